package de.lorvenix.portal.dto;

import de.lorvenix.portal.dto.component.Component;

/**
 * Project Metadata for Stores
 *
 */
public class ProjectMetadata extends Component {

	/**
	 * Only Java serialization reads this value. Keep it when fields change compatibly, because a
	 * new value makes instances serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 7764358267663722283L;

	// general app data

	// project Description
	private String projectDescription;
	/**
	 * Each store image is held as a pair: a _path field and a matching _url field. Each has its
	 * own accessors and nothing links them, so setting one never updates the other.
	 */
	private String aos_appicon_path;
	private String aos_appicon_url;
	private String aos_splasscreenicon_path;
	private String aos_splasscreenicon_url;
	private String aos_high_resolution_icon_path;
	private String aos_high_resolution_icon_url;
	private String aos_function_icon_path;
	private String aos_function_icon_url;
	private String aos_advert_icon_path;
	private String aos_advert_icon_url;
	/**
	 * Plain text fields start as null. No setter checks or trims its argument, so null and empty
	 * strings pass through unchanged.
	 */
	private String aos_appname;
	private String aos_adverttext;
	private String aos_website;
	private String aos_category;
	private String portalAppIconPath;
	private String portalAppIconUrl;

	/**
	 * The ios_ fields parallel the aos_ group but are never synchronised with it. Each platform's
	 * values must be set separately.
	 */
	private String ios_appname;
	private String ios_description;
	private String ios_keywords;
	private String ios_support_url;
	private String ios_marketing_url;
	private String ios_copyright;
	private String ios_category_a;
	private String ios_category_b;
	private String ios_app_short_name;
	private String ios_appicon_medium_path;
	private String ios_appicon_medium_url;

	private String aos_description;

	/**
	 * Both flags default to false until set. Their getters use the is- prefix, the JavaBeans form
	 * for a primitive boolean.
	 */
	private boolean ios_askForUpdate;
	private boolean aos_askForUpdate;
	

	/**
	 * apple splashscreen icon path
	 */
	private String ios_splasscreenicon_1_path;

	private String ios_splasscreenicon_1_url;

	/**
	 * apple splashscreen icon path
	 */
	private String ios_splasscreenicon_2_path;

	private String ios_splasscreenicon_2_url;

	/**
	 * apple splashscreen icon path
	 */
	private String ios_splasscreenicon_3_path;

	private String ios_splasscreenicon_3_url;

	/**
	 * ios high resolution icon
	 */
	private String ios_high_resolution_icon_path;

	private String ios_high_resolution_icon_url;
	private String ios_appicon_small_url;
	private String ios_appicon_small_path;

	/**
	 * A public no-argument constructor lets bean-based tools create an empty instance. Every
	 * String field then reads null and both flags read false.
	 */
	public ProjectMetadata() {
		super();
	}

	/**
	 * @return the ios_askForUpdate
	 */
	public boolean isIos_askForUpdate() {
		// Returns the stored flag as it is. Nothing here derives it from the aos_ flag.
		return ios_askForUpdate;
	}

	/**
	 * @param ios_askForUpdate
	 *            the ios_askForUpdate to set
	 */
	public void setIos_askForUpdate(boolean ios_askForUpdate) {
		// Setters assign directly with no side effects. Call order between setters therefore does
		// not matter, and the last call for a field wins.
		this.ios_askForUpdate = ios_askForUpdate;
	}

	/**
	 * @return the aos_askForUpdate
	 */
	public boolean isAos_askForUpdate() {
		return aos_askForUpdate;
	}

	/**
	 * @param aos_askForUpdate
	 *            the aos_askForUpdate to set
	 */
	public void setAos_askForUpdate(boolean aos_askForUpdate) {
		this.aos_askForUpdate = aos_askForUpdate;
	}

	/**
	 * @return the aos_description
	 */
	public String getAos_description() {
		// aos_description is declared apart from the other aos_ fields but follows the same plain
		// get/set pattern with no validation.
		return aos_description;
	}

	/**
	 * @param aos_description
	 *            the aos_description to set
	 */
	public void setAos_description(String aos_description) {
		this.aos_description = aos_description;
	}

	/**
	 * @return the aos_appicon_url
	 */
	public String getAos_appicon_url() {
		// Accessor names, underscores and spelling included, define the JavaBeans property names.
		// For example, getAos_appicon_url yields the property aos_appicon_url, so renaming a
		// getter or setter changes the name any bean-based mapping sees.
		return aos_appicon_url;
	}

	/**
	 * @param appicon_url
	 *            the aos_appicon_url to set
	 */
	public void setAos_appicon_url(String appicon_url) {
		// Parameter names here drop the aos_ prefix. Only the method name matters to callers and
		// to bean mapping.
		this.aos_appicon_url = appicon_url;
	}

	/**
	 * @return the aos_appicon_path
	 */
	public String getAos_appicon_path() {
		return aos_appicon_path;
	}

	/**
	 * @param appicon_path
	 *            the aos_appicon_path to set
	 */
	public void setAos_appicon_path(String appicon_path) {
		this.aos_appicon_path = appicon_path;
	}

	/**
	 * @return the aos_splasscreenicon_url
	 */
	public String getAos_splasscreenicon_url() {
		return aos_splasscreenicon_url;
	}

	/**
	 * @param splasscreenicon_url
	 *            the aos_splasscreenicon_url to set
	 */
	public void setAos_splasscreenicon_url(String splasscreenicon_url) {
		// Keep the splasscreen spelling identical in field, getter and setter. Changing it on the
		// getter but not the setter splits one bean property into a read-only one and a write-only
		// one.
		this.aos_splasscreenicon_url = splasscreenicon_url;
	}

	/**
	 * @return the aos_splasscreenicon_path
	 */
	public String getAos_splasscreenicon_path() {
		return aos_splasscreenicon_path;
	}

	/**
	 * @param splasscreenicon_path
	 *            the aos_splasscreenicon_path to set
	 */
	public void setAos_splasscreenicon_path(String splasscreenicon_path) {
		this.aos_splasscreenicon_path = splasscreenicon_path;
	}

	/**
	 * @return the aos_high_resolution_icon_url
	 */
	public String getAos_high_resolution_icon_url() {
		return aos_high_resolution_icon_url;
	}

	/**
	 * @param high_resolution_icon_url
	 *            the aos_high_resolution_icon_url to set
	 */
	public void setAos_high_resolution_icon_url(
			String high_resolution_icon_url) {
		this.aos_high_resolution_icon_url = high_resolution_icon_url;
	}

	/**
	 * @return the aos_high_resolution_icon_path
	 */
	public String getAos_high_resolution_icon_path() {
		return aos_high_resolution_icon_path;
	}

	/**
	 * @param high_resolution_icon_path
	 *            the aos_high_resolution_icon_path to set
	 */
	public void setAos_high_resolution_icon_path(
			String high_resolution_icon_path) {
		this.aos_high_resolution_icon_path = high_resolution_icon_path;
	}

	/**
	 * @return the aos_function_icon_url
	 */
	public String getAos_function_icon_url() {
		return aos_function_icon_url;
	}

	/**
	 * @param function_icon_url
	 *            the aos_function_icon_url to set
	 */
	public void setAos_function_icon_url(String function_icon_url) {
		this.aos_function_icon_url = function_icon_url;
	}

	/**
	 * @return the aos_function_icon_path
	 */
	public String getAos_function_icon_path() {
		return aos_function_icon_path;
	}

	/**
	 * @param function_icon_path
	 *            the aos_function_icon_path to set
	 */
	public void setAos_function_icon_path(String function_icon_path) {
		this.aos_function_icon_path = function_icon_path;
	}

	/**
	 * @return the aos_advert_icon_url
	 */
	public String getAos_advert_icon_url() {
		return aos_advert_icon_url;
	}

	/**
	 * @param advert_icon_url
	 *            the aos_advert_icon_url to set
	 */
	public void setAos_advert_icon_url(String advert_icon_url) {
		this.aos_advert_icon_url = advert_icon_url;
	}

	/**
	 * @return the aos_advert_icon_path
	 */
	public String getAos_advert_icon_path() {
		return aos_advert_icon_path;
	}

	/**
	 * @param advert_icon_path
	 *            the aos_advert_icon_path to set
	 */
	public void setAos_advert_icon_path(String advert_icon_path) {
		this.aos_advert_icon_path = advert_icon_path;
	}

	/**
	 * @return the aos_appname
	 */
	public String getAos_appname() {
		return aos_appname;
	}

	/**
	 * @param appname
	 *            the aos_appname to set
	 */
	public void setAos_appname(String appname) {
		this.aos_appname = appname;
	}

	/**
	 * @return the aos_adverttext
	 */
	public String getAos_adverttext() {
		return aos_adverttext;
	}

	/**
	 * @param adverttext
	 *            the aos_adverttext to set
	 */
	public void setAos_adverttext(String adverttext) {
		this.aos_adverttext = adverttext;
	}

	/**
	 * @return the aos_website
	 */
	public String getAos_website() {
		return aos_website;
	}

	/**
	 * @param website
	 *            the aos_website to set
	 */
	public void setAos_website(String website) {
		this.aos_website = website;
	}

	/**
	 * @return the aos_category
	 */
	public String getAos_category() {
		return aos_category;
	}

	/**
	 * @param category
	 *            the aos_category to set
	 */
	public void setAos_category(String category) {
		this.aos_category = category;
	}

	// iOS

	/**
	 * @return the ios_appicon_medium_path
	 */
	public String getIos_appicon_medium_path() {
		return ios_appicon_medium_path;
	}

	/**
	 * @param ios_appicon_medium_path
	 *            the ios_appicon_medium_path to set
	 */
	public void setIos_appicon_medium_path(String ios_appicon_medium_path) {
		this.ios_appicon_medium_path = ios_appicon_medium_path;
	}

	/**
	 * @return the ios_splasscreenicon_1_path
	 */
	public String getIos_splasscreenicon_1_path() {
		// Splash-screen slots 1 to 3 are independent fields with no list behind them. Adding a
		// slot means a new path/url field pair and its accessors.
		return ios_splasscreenicon_1_path;
	}

	/**
	 * @param ios_splasscreenicon_1_path
	 *            the ios_splasscreenicon_1_path to set
	 */
	public void setIos_splasscreenicon_1_path(String ios_splasscreenicon_1_path) {
		this.ios_splasscreenicon_1_path = ios_splasscreenicon_1_path;
	}

	/**
	 * @return the ios_splasscreenicon_2_path
	 */
	public String getIos_splasscreenicon_2_path() {
		return ios_splasscreenicon_2_path;
	}

	/**
	 * @param ios_splasscreenicon_2_path
	 *            the ios_splasscreenicon_2_path to set
	 */
	public void setIos_splasscreenicon_2_path(String ios_splasscreenicon_2_path) {
		this.ios_splasscreenicon_2_path = ios_splasscreenicon_2_path;
	}

	/**
	 * @return the ios_splasscreenicon_3_path
	 */
	public String getIos_splasscreenicon_3_path() {
		return ios_splasscreenicon_3_path;
	}

	/**
	 * @param ios_splasscreenicon_3_path
	 *            the ios_splasscreenicon_3_path to set
	 */
	public void setIos_splasscreenicon_3_path(String ios_splasscreenicon_3_path) {
		this.ios_splasscreenicon_3_path = ios_splasscreenicon_3_path;
	}

	/**
	 * @return the ios_high_resolution_icon_path
	 */
	public String getIos_high_resolution_icon_path() {
		return ios_high_resolution_icon_path;
	}

	/**
	 * @param ios_high_resolution_icon_path
	 *            the ios_high_resolution_icon_path to set
	 */
	public void setIos_high_resolution_icon_path(
			String ios_high_resolution_icon_path) {
		this.ios_high_resolution_icon_path = ios_high_resolution_icon_path;
	}

	/**
	 * @return the ios_app_short_name
	 */
	public String getIos_app_short_name() {
		return ios_app_short_name;
	}

	/**
	 * @param ios_app_short_name
	 *            the ios_app_short_name to set
	 */
	public void setIos_app_short_name(String ios_app_short_name) {
		this.ios_app_short_name = ios_app_short_name;
	}

	/**
	 * @return the ios_high_resolution_icon_url
	 */
	public String getIos_high_resolution_icon_url() {
		return ios_high_resolution_icon_url;
	}

	/**
	 * @param ios_high_resolution_icon_url
	 *            the ios_high_resolution_icon_url to set
	 */
	public void setIos_high_resolution_icon_url(
			String ios_high_resolution_icon_url) {
		this.ios_high_resolution_icon_url = ios_high_resolution_icon_url;
	}

	/**
	 * @return the ios_appicon_medium_url
	 */
	public String getIos_appicon_medium_url() {
		return ios_appicon_medium_url;
	}

	/**
	 * @param ios_appicon_medium_url
	 *            the ios_appicon_medium_url to set
	 */
	public void setIos_appicon_medium_url(String ios_appicon_medium_url) {
		this.ios_appicon_medium_url = ios_appicon_medium_url;
	}

	/**
	 * @return the ios_splasscreenicon_1_url
	 */
	public String getIos_splasscreenicon_1_url() {
		return ios_splasscreenicon_1_url;
	}

	/**
	 * @param ios_splasscreenicon_1_url
	 *            the ios_splasscreenicon_1_url to set
	 */
	public void setIos_splasscreenicon_1_url(String ios_splasscreenicon_1_url) {
		this.ios_splasscreenicon_1_url = ios_splasscreenicon_1_url;
	}

	/**
	 * @return the ios_splasscreenicon_2_url
	 */
	public String getIos_splasscreenicon_2_url() {
		return ios_splasscreenicon_2_url;
	}

	/**
	 * @param ios_splasscreenicon_2_url
	 *            the ios_splasscreenicon_2_url to set
	 */
	public void setIos_splasscreenicon_2_url(String ios_splasscreenicon_2_url) {
		this.ios_splasscreenicon_2_url = ios_splasscreenicon_2_url;
	}

	/**
	 * @return the ios_splasscreenicon_3_url
	 */
	public String getIos_splasscreenicon_3_url() {
		return ios_splasscreenicon_3_url;
	}

	/**
	 * @param ios_splasscreenicon_3_url
	 *            the ios_splasscreenicon_3_url to set
	 */
	public void setIos_splasscreenicon_3_url(String ios_splasscreenicon_3_url) {
		this.ios_splasscreenicon_3_url = ios_splasscreenicon_3_url;
	}

	/**
	 * @return the ios_appicon_small_url
	 */
	public String getIos_appicon_small_url() {
		return ios_appicon_small_url;
	}

	/**
	 * @param ios_appicon_small_url
	 *            the ios_appicon_small_url to set
	 */
	public void setIos_appicon_small_url(String ios_appicon_small_url) {
		this.ios_appicon_small_url = ios_appicon_small_url;
	}

	/**
	 * @return the ios_appicon_small_path
	 */
	public String getIos_appicon_small_path() {
		return ios_appicon_small_path;
	}

	/**
	 * @param ios_appicon_small_path
	 *            the ios_appicon_small_path to set
	 */
	public void setIos_appicon_small_path(String ios_appicon_small_path) {
		this.ios_appicon_small_path = ios_appicon_small_path;
	}

	/**
	 * @return the ios_appname
	 */
	public String getIos_appname() {
		return ios_appname;
	}

	/**
	 * @param ios_appname
	 *            the ios_appname to set
	 */
	public void setIos_appname(String ios_appname) {
		this.ios_appname = ios_appname;
	}

	/**
	 * @return the ios_description
	 */
	public String getIos_description() {
		return ios_description;
	}

	/**
	 * @param ios_description
	 *            the ios_description to set
	 */
	public void setIos_description(String ios_description) {
		this.ios_description = ios_description;
	}

	/**
	 * @return the ios_keywords
	 */
	public String getIos_keywords() {
		return ios_keywords;
	}

	/**
	 * @param ios_keywords
	 *            the ios_keywords to set
	 */
	public void setIos_keywords(String ios_keywords) {
		// Keywords are held as one String. Nothing here splits or counts them, so separators and
		// length are not checked.
		this.ios_keywords = ios_keywords;
	}

	/**
	 * @return the ios_support_url
	 */
	public String getIos_support_url() {
		return ios_support_url;
	}

	/**
	 * @param ios_support_url
	 *            the ios_support_url to set
	 */
	public void setIos_support_url(String ios_support_url) {
		// URL fields are plain Strings. Nothing here parses them or checks their form.
		this.ios_support_url = ios_support_url;
	}

	/**
	 * @return the ios_marketing_url
	 */
	public String getIos_marketing_url() {
		return ios_marketing_url;
	}

	/**
	 * @param ios_marketing_url
	 *            the ios_marketing_url to set
	 */
	public void setIos_marketing_url(String ios_marketing_url) {
		this.ios_marketing_url = ios_marketing_url;
	}

	/**
	 * @return the ios_copyright
	 */
	public String getIos_copyright() {
		return ios_copyright;
	}

	/**
	 * @param ios_copyright
	 *            the ios_copyright to set
	 */
	public void setIos_copyright(String ios_copyright) {
		this.ios_copyright = ios_copyright;
	}

	/**
	 * @return the ios_category_a
	 */
	public String getIos_category_a() {
		return ios_category_a;
	}

	/**
	 * @param ios_category_a
	 *            the ios_category_a to set
	 */
	public void setIos_category_a(String ios_category_a) {
		this.ios_category_a = ios_category_a;
	}

	/**
	 * @return the ios_category_b
	 */
	public String getIos_category_b() {
		return ios_category_b;
	}

	/**
	 * @param ios_category_b
	 *            the ios_category_b to set
	 */
	public void setIos_category_b(String ios_category_b) {
		this.ios_category_b = ios_category_b;
	}

	/**
	 * @return the portalAppIconPath
	 */
	public String getPortalAppIconPath() {
		return portalAppIconPath;
	}

	/**
	 * @param portalAppIconPath
	 *            the portalAppIconPath to set
	 */
	public void setPortalAppIconPath(String portalAppIconPath) {
		// The portalAppIcon fields carry no platform prefix, unlike the other icon pairs. Their
		// property names are therefore portalAppIconPath and portalAppIconUrl.
		this.portalAppIconPath = portalAppIconPath;
	}

	/**
	 * @return the portalAppIconUrl
	 */
	public String getPortalAppIconUrl() {
		return portalAppIconUrl;
	}

	/**
	 * @param portalAppIconUrl
	 *            the portalAppIconUrl to set
	 */
	public void setPortalAppIconUrl(String portalAppIconUrl) {
		this.portalAppIconUrl = portalAppIconUrl;
	}

	public String getProjectDescription() {
		// projectDescription belongs to neither the aos_ nor the ios_ group.
		return projectDescription;
	}

	public void setProjectDescription(String projectDescription) {
		this.projectDescription = projectDescription;
	}
}
