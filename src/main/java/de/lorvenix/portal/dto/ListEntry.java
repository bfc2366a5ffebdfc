/*
 * Describes one list entry tied to an app and component: its position, content, preview, image and
 * audio media, text, event times, address, display flags, links and a PIN code, on top of whatever
 * CMSObject holds. Each media item is kept as both a path and a URL, assigned independently, so
 * either may be null while the other is set. Fields are reached through getter and setter pairs,
 * except videoDownloadUrl, which is a public field without accessors.
 */
package de.lorvenix.portal.dto;

import java.io.Serializable;
import java.util.Date;

/**
 * The serialVersionUID covers this class only; CMSObject's fields are written by Java
 * serialization only if CMSObject is itself Serializable.
 */
public class ListEntry extends CMSObject implements Serializable{

	private static final long serialVersionUID = -904201687224120022L;

	String appId;
	String componentId;
	/**
	 * Ordering value stored as given; no uniqueness or range check happens here.
	 */
	int position;
	String contentPath;
	String contentUrl;
	
	String previewImagePath;
	String previewImageUrl;
	
	String imagePath;
	String imageUrl;
	
	String audioPath;
	String audioUrl;
	
	String title;
	String message;
	String snippet;
	
	/**
	 * Start and end are set separately and nothing checks that start precedes end; either may be
	 * null.
	 */
	private Date eventStart;
	private Date eventEnd;
	
	private String address;
	
	private boolean facebookEnabled;
	private boolean zoomEnabled;
	/**
	 * Defaults to true, as does enabled, while facebookEnabled and zoomEnabled default to false.
	 */
	private boolean androidWidescreenEnabled = true;
	
	private String backgroundColor;
	// used to link with pointOfInterest
	String poiId;
	/**
	 * Stored as a plain String; no format is checked here.
	 */
	String pinCode;
	
	public String videoDownloadUrl;
	
	/**
	 * Entries are enabled unless setEnabled(false) is called.
	 */
	private boolean enabled = true;
	
	/**
	 * Kept as an opaque string; this class neither parses nor resolves it.
	 */
	String componentLink;
	
	public String getAppId() {
		return appId;
	}
	public String getAudioPath() {
		return audioPath;
	}
	
	public String getAudioUrl() {
		return audioUrl;
	}
	public String getBackgroundColor() {
		return backgroundColor;
	}
	public String getComponentId() {
		return componentId;
	}
	public String getContentPath() {
		return contentPath;
	}
	public String getContentUrl() {
		return contentUrl;
	}
	public Date getEventEnd() {
		return eventEnd;
	}
	public Date getEventStart() {
		return eventStart;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getImagePath() {
		return imagePath;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public String getMessage() {
		return message;
	}
	public String getPinCode() {
		return pinCode;
	}	
	public String getPoiId() {
		return poiId;
	}	
	public int getPosition() {
		return position;
	}
	public String getPreviewImagePath() {
		return previewImagePath;
	}
	public String getPreviewImageUrl() {
		return previewImageUrl;
	}
	public String getSnippet() {
		return snippet;
	}
	public String getTitle() {
		return title;
	}

	public boolean isAndroidWidescreenEnabled() {
		return androidWidescreenEnabled;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public boolean isFacebookEnabled() {
		return facebookEnabled;
	}

	public boolean isZoomEnabled() {
		return zoomEnabled;
	}	
	public void setAndroidWidescreenEnabled(boolean androidWidescreenEnabled) {
		this.androidWidescreenEnabled = androidWidescreenEnabled;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public void setAudioPath(String audioPath) {
		this.audioPath = audioPath;
	}
	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}
	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
	public void setComponentId(String componentId) {
		this.componentId = componentId;
	}
	public void setContentPath(String contentPath) {
		this.contentPath = contentPath;
	}
	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public void setEventEnd(Date eventEnd) {
		this.eventEnd = eventEnd;
	}
	public void setEventStart(Date eventStart) {
		this.eventStart = eventStart;
	}
	public void setFacebookEnabled(boolean facebookEnabled) {
		this.facebookEnabled = facebookEnabled;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public void setPinCode(String pinCode) {
		this.pinCode = pinCode;
	}	
	public void setPoiId(String poiId) {
		this.poiId = poiId;
	}	
	public void setPosition(int position) {
		this.position = position;
	}
	public void setPreviewImagePath(String previewImagePath) {
		this.previewImagePath = previewImagePath;
	}
	public void setPreviewImageUrl(String previewImageUrl) {
		this.previewImageUrl = previewImageUrl;
	}
	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setZoomEnabled(boolean zoomEnabled) {
		this.zoomEnabled = zoomEnabled;
	}
	public String getComponentLink() {
		return componentLink;
	}
	public void setComponentLink(String componentLink) {
		this.componentLink = componentLink;
	}
}
