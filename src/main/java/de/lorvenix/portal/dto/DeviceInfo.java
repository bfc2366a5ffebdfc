/*
 * Describes a device record: its ids, platform details, push tokens, privacy-consent record, web
 * and connect tokens, PIN, control flags and the list of ComponentReference entries assigned to
 * it. Identity rests on _id alone: equals and hashCode ignore every other field, so two records
 * with equal _id match even when their tokens or flags differ. Changing _id while an instance is a
 * HashMap key or a HashSet element makes it unfindable there.
 */
package de.lorvenix.portal.dto;

import de.lorvenix.portal.dto.component.ComponentReference;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DeviceInfo implements Serializable{

	private static final long serialVersionUID = -6527336490316946108L;

	/**
	 * The only field used by equals and hashCode; it may be null, and all records with a null _id
	 * compare equal to each other.
	 */
	String _id;
	/**
	 * Has no initializer, so it stays null until setComponents runs, and getComponentRefByName
	 * needs it set.
	 */
	List<ComponentReference> components;
	String appId;
	String deviceId;
	String deviceModel;
	String deviceSystem;

	String iosPushToken;
	String aosPushToken;

	Date lastConnect;

	/**
	 * The acceptance date and version are set separately; nothing requires both to be present
	 * together.
	 */
	Date dataPrivacyStatementAcceptedDate;
	String dataPrivacyStatementAcceptedVersion;

	// app build-version
	int appVersion;
	// locale of the app
	String locale;
	// OS-version
	String osVersion;
	// device name
	String deviceName;

	WebToken webToken;
	String connectToken;
	
	/**
	 * Held as a plain String with no format or length check here.
	 */
	String pin;

	String pushNotificationRejectReason;

	/**
	 * Flag to signal the app that it should clear all the cache
	 */
	boolean clearCache = false;
	boolean adminDevice = false;
	
	/**
	 * Starts false like clearCache and adminDevice; each changes only through its setter.
	 */
	boolean resetDevice = false;
	
	public boolean isResetDevice() {
		return resetDevice;
	}

	public void setResetDevice(boolean resetDevice) {
		this.resetDevice = resetDevice;
	}

	public WebToken getWebToken() {
		return webToken;
	}

	public void setWebToken(WebToken webToken) {
		this.webToken = webToken;
	}

	public String getConnectToken() {
		return connectToken;
	}

	public void setConnectToken(String connectToken) {
		this.connectToken = connectToken;
	}

	/**
	 * Starts as an empty list rather than null, and the setter stores the given reference, so the
	 * getter exposes that same live list to mutation by callers.
	 */
	List<String> macAdresses = new ArrayList<String>();

	public List<String> getMacAdresses() {
		return macAdresses;
	}

	public void setMacAdresses(List<String> macAdresses) {
		this.macAdresses = macAdresses;
	}

	public String get_id() {
		return _id;
	}

	public String getAppId() {
		return appId;
	}

	public List<ComponentReference> getComponents() {
		return components;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public boolean isAdminDevice() {
		return adminDevice;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public void setAdminDevice(boolean adminDevice) {
		this.adminDevice = adminDevice;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setComponents(List<ComponentReference> components) {
		this.components = components;
	}

	public int getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(int appVersion) {
		this.appVersion = appVersion;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public String getDeviceSystem() {
		return deviceSystem;
	}

	public void setDeviceSystem(String deviceSystem) {
		this.deviceSystem = deviceSystem;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getIosPushToken() {
		return iosPushToken;
	}

	public void setIosPushToken(String iosPushToken) {
		this.iosPushToken = iosPushToken;
	}

	public Date getLastConnect() {
		return lastConnect;
	}

	public void setLastConnect(Date lastConnect) {
		this.lastConnect = lastConnect;
	}

	public Date getDataPrivacyStatementAcceptedDate() {
		return dataPrivacyStatementAcceptedDate;
	}

	public void setDataPrivacyStatementAcceptedDate(
			Date dataPrivacyStatementAcceptedDate) {
		this.dataPrivacyStatementAcceptedDate = dataPrivacyStatementAcceptedDate;
	}

	public String getDataPrivacyStatementAcceptedVersion() {
		return dataPrivacyStatementAcceptedVersion;
	}

	public void setDataPrivacyStatementAcceptedVersion(
			String dataPrivacyStatementAcceptedVersion) {
		this.dataPrivacyStatementAcceptedVersion = dataPrivacyStatementAcceptedVersion;
	}

	public boolean isClearCache() {
		return clearCache;
	}
	
	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public void setClearCache(boolean clearCache) {
		this.clearCache = clearCache;
	}

	public String getAosPushToken() {
		return aosPushToken;
	}

	public void setAosPushToken(String aosPushToken) {
		this.aosPushToken = aosPushToken;
	}

	public String getPushNotificationRejectReason() {
		return pushNotificationRejectReason;
	}

	public void setPushNotificationRejectReason(
			String pushNotificationRejectReason) {
		this.pushNotificationRejectReason = pushNotificationRejectReason;
	}

	/**
	 * Walks components in list order and returns the first whose getName() equals name, or null if
	 * none does; with duplicate names the earliest entry wins. name must be non-null because
	 * equals is invoked on it.
	 */
	public ComponentReference getComponentRefByName(String name) {
		for (ComponentReference componentRef : getComponents()) {
			if (name.equals(componentRef.getName()))
				return componentRef;
		}
		return null;
	}

	/**
	 * Consistent with equals by hashing only _id: the result is 31 * 1 + _id.hashCode(), or
	 * exactly 31 when _id is null.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((_id == null) ? 0 : _id.hashCode());
		return result;
	}

	/**
	 * Requires the identical runtime class, so a subclass instance is never equal to a plain
	 * DeviceInfo even with the same _id.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DeviceInfo other = (DeviceInfo) obj;
		if (_id == null) {
			if (other._id != null)
				return false;
		} else if (!_id.equals(other._id))
			return false;
		return true;
	}

	/**
	 * Shows only _id, appId and deviceId; tokens, PIN and the other fields stay out of the string.
	 */
	@Override
	public String toString() {
		return "DeviceInfo [_id=" + _id + ", appId=" + appId + ", deviceId="
				+ deviceId + "]";
	}
}
