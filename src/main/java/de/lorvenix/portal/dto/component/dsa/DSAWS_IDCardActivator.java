/*
 * Links an activation key to a target component, tagged with an activator type and a creation
 * date; the class only stores these values.
 */
package de.lorvenix.portal.dto.component.dsa;

import java.util.Date;

public class DSAWS_IDCardActivator implements java.io.Serializable {

	private String activationKey;
	private String targetComponent;
	
	public static enum DSAWS_IDCardActivatorType {
		CARD_TYPE
	}
	
	/**
	 * CARD_TYPE is the enum's only constant, so it is also the default until setActivatorType
	 * replaces it.
	 */
	private DSAWS_IDCardActivatorType activatorType = DSAWS_IDCardActivatorType.CARD_TYPE;
	
	/**
	 * Set to the time the object is constructed; setCreationDate overwrites it.
	 */
	private Date creationDate = new Date (); 

	public String getTargetComponent() { return targetComponent; }
	public String getActivationKey() { return activationKey; }
	public void setActivationKey(String activationKey) { this.activationKey = activationKey; }
	public void setTargetComponent(String targetComponent) { this.targetComponent = targetComponent; }

	public DSAWS_IDCardActivatorType getActivatorType() { return activatorType; }
	public void setActivatorType(DSAWS_IDCardActivatorType activatorType) { this.activatorType = activatorType; }
	
	public Date getCreationDate() { return creationDate; }
	public void setCreationDate(Date creationDate) { this.creationDate = creationDate; }

}
