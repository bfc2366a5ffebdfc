/*
 * Configuration for a resource upload component: how many images may be sent and how they are
 * scaled and compressed, the labels and colors shown, help and confirmation texts, a mail receiver
 * and a list of recipients. Each value sits in a private field with a plain getter and setter, and
 * Recipient pairs a label with an email address.
 */
package de.lorvenix.portal.dto.component;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResourceUploadComponent extends Component implements Serializable {

    private static final long serialVersionUID = 3638798625787615503L;
    /**
     * Boxed Integer starting at 1; setMaxImages accepts null, and unboxing a null value into an
     * int throws NullPointerException.
     */
    private Integer maxImages=1;
    private String backgroundColor;
    private String backgroundImagePath;
    private String backgroundImageUrl;
	private String htmlHelpPath;
	private String htmlHelpUrl;
	private String mailReceiver;
	private String confirmtext;
	private String componentRef;
	/**
	 * Plain flag, false until setGeoTracking(true) is called.
	 */
	private boolean geoTracking;
	private String titleLabel;
	private String contactLabel;
	private String chooseCameraLabel;
	private String chooseLibraryLabel;
	private String uploadLabel;
	private String recipientChooserText;
	private String commentLabel;
	/**
	 * profileName and profileEMail are stored as separate strings, with no check that the address
	 * is well formed.
	 */
	private String profileName;
	private String profileEMail;
	private String buttonTextColor;
	
	
	
	
    /**
     * These three have no initializer, so they start null rather than 0; callers must check for
     * null before unboxing.
     */
    private Integer imageCompression;
    private Integer imageScaleWidth;
    private Integer imageScaleHeight;
    
    /**
     * Starts as an empty list; getRecipients returns this list itself and setRecipients stores the
     * given list by reference.
     */
    private List<Recipient> recipients = new ArrayList<Recipient>();
  
	public List<Recipient> getRecipients() {
		return recipients;
	}

	public void setRecipients(List<Recipient> recipients) {
		this.recipients = recipients;
	}

	public String getMailReceiver() {
		return mailReceiver;
	}

	/**
	 * Stores the argument as mailReceiver; the parameter name differs from the field but the
	 * effect matches the other setters.
	 */
	public void setMailReceiver(String mailReceiver2) {
		this.mailReceiver = mailReceiver2;
	}

	public String getComponentRef() {
		return componentRef;
	}

	public void setComponentRef(String componentRef) {
		this.componentRef = componentRef;
	}

	public boolean isGeoTracking() {
		return geoTracking;
	}

	public void setGeoTracking(boolean geoTracking) {
		this.geoTracking = geoTracking;
	}

	public Integer getImageCompression() {
		return imageCompression;
	}

	public void setImageCompression(Integer imageCompression) {
		this.imageCompression = imageCompression;
	}

	public Integer getImageScaleWidth() {
		return imageScaleWidth;
	}

	public void setImageScaleWidth(Integer imageScaleWidth) {
		this.imageScaleWidth = imageScaleWidth;
	}

	public Integer getImageScaleHeight() {
		return imageScaleHeight;
	}

	public void setImageScaleHeight(Integer imageScaleHeight) {
		this.imageScaleHeight = imageScaleHeight;
	}

	public String getTitleLabel() {
		return titleLabel;
	}

	public void setTitleLabel(String titleLabel) {
		this.titleLabel = titleLabel;
	}

	public String getContactLabel() {
		return contactLabel;
	}

	public void setContactLabel(String contactLabel) {
		this.contactLabel = contactLabel;
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public String getChooseCameraLabel() {
		return chooseCameraLabel;
	}

	public void setChooseCameraLabel(String chooseCameraLabel) {
		this.chooseCameraLabel = chooseCameraLabel;
	}

	public String getChooseLibraryLabel() {
		return chooseLibraryLabel;
	}

	public void setChooseLibraryLabel(String chooseLibraryLabel) {
		this.chooseLibraryLabel = chooseLibraryLabel;
	}

	public String getUploadLabel() {
		return uploadLabel;
	}

	public void setUploadLabel(String uploadLabel) {
		this.uploadLabel = uploadLabel;
	}

	public String getBackgroundImagePath() {
		return backgroundImagePath;
	}

	public void setBackgroundImagePath(String backgroundImagePath) {
		this.backgroundImagePath = backgroundImagePath;
	}

	public String getHtmlHelpPath() {
		return htmlHelpPath;
	}

	public void setHtmlHelpPath(String htmlHelpPath) {
		this.htmlHelpPath = htmlHelpPath;
	}

	public String getHtmlHelpUrl() {
		return htmlHelpUrl;
	}

	public void setHtmlHelpUrl(String htmlHelpUrl) {
		this.htmlHelpUrl = htmlHelpUrl;
	}

	public String getConfirmtext() {
		return confirmtext;
	}

	public void setConfirmtext(String confirmtext) {
		this.confirmtext = confirmtext;
	}

	public String getBackgroundImageUrl() {
		return backgroundImageUrl;
	}

	public void setBackgroundImageUrl(String backgroundImageUrl) {
		this.backgroundImageUrl = backgroundImageUrl;
	}

	public String getRecipientChooserText() {
		return recipientChooserText;
	}

	public void setRecipientChooserText(String recipientChooserText) {
		this.recipientChooserText = recipientChooserText;
	}

	public String getCommentLabel() {
		return commentLabel;
	}

	public void setCommentLabel(String commentLabel) {
		this.commentLabel = commentLabel;
	}

	public String getProfileName() {
		return profileName;
	}

	public void setProfileName(String profileName) {
		this.profileName = profileName;
	}

	public String getProfileEMail() {
		return profileEMail;
	}

	public void setProfileEMail(String profileEMail) {
		this.profileEMail = profileEMail;
	}

	public String getButtonTextColor() {
		return buttonTextColor;
	}

	public void setButtonTextColor(String buttonTextColor) {
		this.buttonTextColor = buttonTextColor;
	}

	public Integer getMaxImages() {
		return maxImages;
	}

	public void setMaxImages(Integer maxImages) {
		this.maxImages = maxImages;
	}



	/**
	 * Static nested and Serializable, so it can be created and serialized without a
	 * ResourceUploadComponent instance; its two public fields start null.
	 */
	public static class Recipient implements Serializable {
		public String label;
		public String email;

		/**
		 * Returns only the label, so any display that calls toString shows the label and never the
		 * email; a null label yields null.
		 */
		@Override
		public String toString() {
			return label;
		}
	}

}
