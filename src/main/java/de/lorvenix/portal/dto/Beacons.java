/*
 * Serializable holder of two public string-keyed hash maps that start empty and are read and
 * filled directly by callers.
 */
package de.lorvenix.portal.dto;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Beacons implements Serializable{
	public Map<String, String> extId2intIdMap = new HashMap<String, String>();
	public Map<String, Beacon> map = new HashMap<String, Beacon>();
}
