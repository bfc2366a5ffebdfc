/*
 * Holds the texts, addresses and links a recommendation component offers for sharing by mail, SMS,
 * store links and a Facebook URL, along with its title and background. Every field is
 * package-private with no initializer, so each starts null and reads back whatever its setter last
 * stored.
 */
package de.lorvenix.portal.dto.component;

import java.io.Serializable;

public class RecommendationComponent extends Component implements Serializable {
	private static final long serialVersionUID = 1106363611526748306L;


    String backgroundColor;
	String backgroundImagePath;
	String backgroundImageURL;
	String title;
	/**
	 * Three separate mail template fields: the path, a resolved value and a URL; setting one never
	 * changes the others.
	 */
	String mailTemplatePath;
	String mailTemplateResolved;
	String mailTemplateURL;
	/**
	 * Mail address, SMS text and number and mail subject are stored as given, with no check of
	 * their form.
	 */
	String mailAddress;
	String smsText;
	String smsNumber;
	String mailSubject;
	String shareText;
	/**
	 * The store and Facebook links are kept as plain strings; no setter here validates them.
	 */
	String appStoreURL;
	String androidMarketURL;
	String facebookURL;

	public String getFacebookURL() {
		return facebookURL;
	}

	public void setFacebookURL(String facebookURL) {
		this.facebookURL = facebookURL;
	}

	public String getMailAddress() {
		return mailAddress;
	}

	public void setMailAddress(String mailAddress) {
		this.mailAddress = mailAddress;
	}

	public String getAndroidMarketURL() {
		return androidMarketURL;
	}



	public String getAppStoreURL() {
		return appStoreURL;
	}

	public String getMailTemplateResolved() {
		return mailTemplateResolved;
	}

	public void setMailTemplateResolved(String mailTemplateResolved) {
		this.mailTemplateResolved = mailTemplateResolved;
	}

	public String getBackgroundImagePath() {
		return backgroundImagePath;
	}

	public String getBackgroundImageURL() {
		return backgroundImageURL;
	}

	public String getMailSubject() {
		return mailSubject;
	}

	public String getMailTemplatePath() {
		return mailTemplatePath;
	}

	public String getMailTemplateURL() {
		return mailTemplateURL;
	}

	public String getSmsText() {
		return smsText;
	}

	public String getSmsNumber() {
		return smsNumber;
	}

	public String getTitle() {
		return title;
	}

	public String getShareText() {
		return shareText;
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}



	public void setAndroidMarketURL(String androidMarketURL) {
		this.androidMarketURL = androidMarketURL;
	}

	public void setAppStoreURL(String appStoreURL) {
		this.appStoreURL = appStoreURL;
	}

	public void setBackgroundImagePath(String backgroundImagePath) {
		this.backgroundImagePath = backgroundImagePath;
	}

	public void setBackgroundImageURL(String backgroundImageURL) {
		this.backgroundImageURL = backgroundImageURL;
	}

	public void setMailSubject(String mailSubject) {
		this.mailSubject = mailSubject;
	}

	public void setMailTemplatePath(String mailTemplatePath) {
		this.mailTemplatePath = mailTemplatePath;
	}

	public void setMailTemplateURL(String mailTemplateURL) {
		this.mailTemplateURL = mailTemplateURL;
	}

	public void setSmsText(String smsText) {
		this.smsText = smsText;
	}

	public void setSmsNumber(String smsNumber) {
		this.smsNumber = smsNumber;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setShareText(String shareText) {
		this.shareText = shareText;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}



}
