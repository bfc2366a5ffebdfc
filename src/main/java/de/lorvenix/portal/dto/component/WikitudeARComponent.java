package de.lorvenix.portal.dto.component;

public class WikitudeARComponent extends Component {

	/**
	 * Wikitude license key used on Android.
	 */
	public String androidLicenseKey;
	
	/**
	 * Plain public fields. Path and URL are set independently and nothing here relates them.
	 */
	public String architectWorldPath;
	public String architectWorldUrl;
	
}
