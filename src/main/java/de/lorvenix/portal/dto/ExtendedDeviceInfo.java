/*
 * Bundles a DeviceInfo with a list of full Component objects; both fields are public and the list
 * starts empty.
 */
package de.lorvenix.portal.dto;

import de.lorvenix.portal.dto.component.Component;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExtendedDeviceInfo implements Serializable {

	private static final long serialVersionUID = -5040312815038600480L;

	public DeviceInfo deviceInfo;
	public List<Component> components = new ArrayList<Component>();
}
