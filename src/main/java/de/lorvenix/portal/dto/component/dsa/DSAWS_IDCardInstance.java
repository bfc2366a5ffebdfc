/*
 * Represents one issued card, tied to an app, a component and a device, with card and owner
 * details, images, a set of extra activated component ids and a registration error. Identity rests
 * on id alone: equals and hashCode ignore every other field. DSAWS_IDCardList.removeCard relies on
 * this to find a card by id.
 */
package de.lorvenix.portal.dto.component.dsa;

import java.io.Serializable;
import java.util.HashSet;

public class DSAWS_IDCardInstance implements Serializable {
		
	private static final long serialVersionUID = 2300832510026014628L;
	
	private String id, appId, componentId, deviceId;
	
	/**
	 * cardInfo, ownerInfo and image start as empty objects, so their getters return non-null
	 * values until a setter is given null.
	 */
	private CardInfo cardInfo = new CardInfo();
	private OwnerInfo ownerInfo = new OwnerInfo();
	
	boolean clientUpdateRequired = false;
	
	private DSAWS_IDCardImage image = new DSAWS_IDCardImage();
					
	/**
	 * Transient, so Java serialization drops it and a deserialized instance returns null here.
	 */
	private transient String registrationError = null;

	// extra activators for cards
	private HashSet<String> activatedComponents = new HashSet<String>(); 

	
	
	public static class CardInfo implements Serializable {
		public String type, id, clubname;
		public String clubstate, clubId;
	}

	public static class OwnerInfo implements Serializable {
		public String clubname, type, id;
		public String firstname, lastname;
		public String street, street_number, postal_code, city, gender;
		public String birthday;
	}

	public DSAWS_IDCardInstance() {
		super();
	}
	
	public DSAWS_IDCardInstance(String id) {
		this();
		this.id = id;
	}

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }

	public String getAppId() { return appId; }
	public void setAppId(String appId) { this.appId = appId; }

	public String getComponentId() { return componentId; }
	public void setComponentId(String componentId) { this.componentId = componentId; }

	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public CardInfo getCardInfo() { return cardInfo; }
	public void setCardInfo(CardInfo cardInfo) {
		this.cardInfo = cardInfo;
	}
	public OwnerInfo getOwnerInfo() { return ownerInfo; }
	public void setOwnerInfo(OwnerInfo ownerInfo) {
		this.ownerInfo = ownerInfo;
	}

	public boolean isClientUpdateRequired() {return clientUpdateRequired;}
	public void setClientUpdateRequired(boolean clientUpdateRequired) {this.clientUpdateRequired = clientUpdateRequired;}


	public DSAWS_IDCardImage getImage() {
		return image;
	}
	
	public void setImage(DSAWS_IDCardImage image) {
		this.image = image;
	}

	public HashSet<String> getActivatedComponents() { return activatedComponents; }
	public void setActivatedComponents(HashSet<String> activatedComponents) { this.activatedComponents = activatedComponents; }

	public String getRegistrationError() {
		return registrationError;
	}

	public void setRegistrationError(String registrationError) {
		this.registrationError = registrationError;
	}

	/**
	 * Two instances with the same id are equal even if their card, owner or image data differ. The
	 * receiver's id must be non-null, or the call throws NullPointerException.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		DSAWS_IDCardInstance that = (DSAWS_IDCardInstance) o;

		return id.equals(that.id);

	}

	/**
	 * Matches equals by hashing id only. Changing id with setId while the instance sits in a
	 * HashSet or HashMap leaves it filed under the old hash.
	 */
	@Override
	public int hashCode() {
		return id.hashCode();
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
