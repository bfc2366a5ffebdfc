/*
 * Holds one app project's settings as a serializable bean: its identity (id, name, groupId),
 * locale, theme color, app icon, event manager e-mail, legal info, the list of component
 * references, and its data privacy statement (URL, path, version, show-on-start flag). Every field
 * is reached only through a plain getter/setter pair, with no checks or derived values.
 */
package de.lorvenix.portal.dto;

import de.lorvenix.portal.dto.component.ComponentReference;

import java.io.Serializable;
import java.util.List;

public class ProjectSpecification implements Serializable {

	/**
	 * Fixed so that serialized instances stay readable after compatible changes to the class;
	 * changing it makes previously serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = -5726804191491673300L;
	/**
	 * These fields have no access modifier, so code in the same package can read or write them
	 * directly without the accessors.
	 */
	String id;
	String name;
	String groupId;
	
	/**
	 * Defaults to false until setPushServiceEnabled is called.
	 */
	boolean pushServiceEnabled;
	
	String locale; // defines the locale of the app
	
	// app color -> theme color
	Color appColor;
	/**
	 * The icon URL and path are stored independently; nothing here keeps them in step.
	 */
	String appIconUrl;
	String appIconPath;
	String eventManagerEMail;
	LegalInfo legalInfo;
	
	/**
	 * Has no initializer, so it is null until setComponents runs; getComponents returns the stored
	 * list itself, so changes made through it alter this object.
	 */
	List<ComponentReference> components;
	
	String dataPrivacyStatementUrl;
	String dataPrivacyStatementPath;
	/**
	 * Every new instance starts at version "1"; the setter replaces it with whatever it gets, null
	 * included.
	 */
	String dataPrivacyStatementVersion="1"; // Default version
	
	boolean dataPrivacyStatementShowOnStart=false; // show data privacy statement on start
	
	
	public Color getAppColor() {
		return appColor;
	}
	public String getAppIconPath() {
		return appIconPath;
	}
	public String getAppIconUrl() {
		return appIconUrl;
	}
	
	public List<ComponentReference> getComponents() {
		return components;
	}
	public String getEventManagerEMail() {
		return eventManagerEMail;
	}
	public String getGroupId() {
		return groupId;
	}
	public String getId() {
		return id;
	}
	public LegalInfo getLegalInfo() {
		return legalInfo;
	}
	public String getLocale() {
		return locale;
	}
	public String getName() {
		return name;
	}
	public boolean isPushServiceEnabled() {
		return pushServiceEnabled;
	}
	public void setAppColor(Color appColor) {
		this.appColor = appColor;
	}
	public void setAppIconPath(String appIconPath) {
		this.appIconPath = appIconPath;
	}
	public void setAppIconUrl(String appIconUrl) {
		this.appIconUrl = appIconUrl;
	}
	
	public void setComponents(List<ComponentReference> components) {
		this.components = components;
	}
	public void setEventManagerEMail(String eventManagerEMail) {
		this.eventManagerEMail = eventManagerEMail;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setLegalInfo(LegalInfo legalInfo) {
		this.legalInfo = legalInfo;
	}
	public void setLocale(String locale) {
		this.locale = locale;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPushServiceEnabled(boolean pushServiceEnabled) {
		this.pushServiceEnabled = pushServiceEnabled;
	}

	
	public String getDataPrivacyStatementUrl() {
		return dataPrivacyStatementUrl;
	}
	public void setDataPrivacyStatementUrl(String dataPrivacyStatementUrl) {
		this.dataPrivacyStatementUrl = dataPrivacyStatementUrl;
	}
	public String getDataPrivacyStatementPath() {
		return dataPrivacyStatementPath;
	}
	public void setDataPrivacyStatementPath(String dataPrivacyStatementPath) {
		this.dataPrivacyStatementPath = dataPrivacyStatementPath;
	}
	public String getDataPrivacyStatementVersion() {
		return dataPrivacyStatementVersion;
	}
	public void setDataPrivacyStatementVersion(String dataPrivacyStatementVersion) {
		this.dataPrivacyStatementVersion = dataPrivacyStatementVersion;
	}
	public boolean isDataPrivacyStatementShowOnStart() {
		return dataPrivacyStatementShowOnStart;
	}
	public void setDataPrivacyStatementShowOnStart(boolean dataPrivacyStatementShowOnStart) {
		this.dataPrivacyStatementShowOnStart = dataPrivacyStatementShowOnStart;
	}
}
