/*
 * Carries the settings for a WLAN access component: an access point id and SSID, a background
 * image, store links, a session time and, for each platform, an initial page and a
 * post-authorization page. Every page and the background image come as a URL plus a path, and
 * Android and iOS values are kept apart, so a client reads the pair for its own platform. All
 * accessors store and return values as given, with no checks or fallbacks between fields.
 */
package de.lorvenix.portal.dto.component;

public class WlanAccessComponent extends Component {
	private static final long serialVersionUID = 3304707077731442924L;
	/**
	 * Each image and page entry is stored twice, as a URL and as a path. The two are independent
	 * fields, and setting one never fills the other.
	 */
	private String accessPointId, backgroundImageUrl, backgroundImagePath;
	
	// initial web page
	private String initialAccessPageAndroidUrl, initialAccessPageAndroidPath;
	private String initialAccessPageIOSUrl, initialAccessPageIOSPath;
	
	// post authorization
	private String postAccessPageAndroidUrl, postAccessPageAndroidPath;
	private String postAccessPageIOSUrl, postAccessPageIOSPath;
	
	
	private String accessPointSSID;
	public String getAccessPointSSID() {
		return accessPointSSID;
	}
	public void setAccessPointSSID(String accessPointSSID) {
		this.accessPointSSID = accessPointSSID;
	}

	private String playStoreLink, appStoreLink;
	/**
	 * Starts at 3600 for every new instance, so a component whose setUserSessionTime is never
	 * called still reports that value. The setter accepts any int, including zero or negative
	 * values.
	 */
	private int userSessionTime = 3600;
	
	public String getPlayStoreLink() {
		return playStoreLink;
	}
	public void setPlayStoreLink(String playStoreLink) {
		this.playStoreLink = playStoreLink;
	}
	public String getAppStoreLink() {
		return appStoreLink;
	}
	public void setAppStoreLink(String appStoreLink) {
		this.appStoreLink = appStoreLink;
	}
	public int getUserSessionTime() {
		return userSessionTime;
	}
	public void setUserSessionTime(int userSessionTime) {
		this.userSessionTime = userSessionTime;
	}
	public String getAccessPointId() {
		return accessPointId;
	}
	public void setAccessPointId(String accessPointId) {
		this.accessPointId = accessPointId;
	}
	public String getBackgroundImageUrl() {
		return backgroundImageUrl;
	}
	public void setBackgroundImageUrl(String backgroundImageUrl) {
		this.backgroundImageUrl = backgroundImageUrl;
	}
	public String getBackgroundImagePath() {
		return backgroundImagePath;
	}
	public void setBackgroundImagePath(String backgroundImagePath) {
		this.backgroundImagePath = backgroundImagePath;
	}
	/**
	 * Android and iOS variants share no storage: a value set for one platform leaves the other
	 * platform's getter returning null until it is set too.
	 */
	public String getInitialAccessPageAndroidUrl() {
		return initialAccessPageAndroidUrl;
	}
	public void setInitialAccessPageAndroidUrl(String initialAccessPageAndroidUrl) {
		this.initialAccessPageAndroidUrl = initialAccessPageAndroidUrl;
	}
	public String getInitialAccessPageAndroidPath() {
		return initialAccessPageAndroidPath;
	}
	public void setInitialAccessPageAndroidPath(String initialAccessPageAndroidPath) {
		this.initialAccessPageAndroidPath = initialAccessPageAndroidPath;
	}
	public String getPostAccessPageAndroidUrl() {
		return postAccessPageAndroidUrl;
	}
	public void setPostAccessPageAndroidUrl(String postAccessPageAndroidUrl) {
		this.postAccessPageAndroidUrl = postAccessPageAndroidUrl;
	}
	public String getPostAccessPageAndroidPath() {
		return postAccessPageAndroidPath;
	}
	public void setPostAccessPageAndroidPath(String postAccessPageAndroidPath) {
		this.postAccessPageAndroidPath = postAccessPageAndroidPath;
	}
	public String getInitialAccessPageIOSUrl() {
		return initialAccessPageIOSUrl;
	}
	public void setInitialAccessPageIOSUrl(String initialAccessPageIOSUrl) {
		this.initialAccessPageIOSUrl = initialAccessPageIOSUrl;
	}
	public String getInitialAccessPageIOSPath() {
		return initialAccessPageIOSPath;
	}
	public void setInitialAccessPageIOSPath(String initialAccessPageIOSPath) {
		this.initialAccessPageIOSPath = initialAccessPageIOSPath;
	}
	public String getPostAccessPageIOSUrl() {
		return postAccessPageIOSUrl;
	}
	public void setPostAccessPageIOSUrl(String postAccessPageIOSUrl) {
		this.postAccessPageIOSUrl = postAccessPageIOSUrl;
	}
	public String getPostAccessPageIOSPath() {
		return postAccessPageIOSPath;
	}
	public void setPostAccessPageIOSPath(String postAccessPageIOSPath) {
		this.postAccessPageIOSPath = postAccessPageIOSPath;
	}
}
