/*
 * Carries one coupon's state: a CouponStatus, independent enabled, used, startupCoupon and synced
 * flags, used and expire dates, and ids tying it to an app, device, specification, bonus program,
 * booklet or event registration. Setters assign fields directly, so no call keeps status, flags
 * and dates consistent with one another, and the caller decides which to update together.
 * deviceName is transient, so Java serialization drops it and a deserialized coupon reports null
 * until setDeviceName is called again.
 */
package de.lorvenix.portal.dto;

import java.io.Serializable;
import java.util.Date;

public class Coupon implements Serializable{

	/**
	 * Must stay fixed for previously serialized coupons to remain readable.
	 */
	private static final long serialVersionUID = -1444438061449311508L;
	String id;
	String title;
	String description;
	/**
	 * A new coupon starts inactive; setStatus changes only this field and leaves used, usedDate
	 * and enabled as they were.
	 */
	CouponStatus status = CouponStatus.inactive;
	boolean enabled;
	boolean used;
	boolean startupCoupon;
	/**
	 * The only flag that defaults to true, so a coupon counts as synced until setSynced(false) is
	 * called.
	 */
	boolean synced = true;
	
	Date usedDate;
	Date expireDate;
	
	String imageURL;
	String imagePath;
	
	String tanCode;
	String tanUrl;
	
	String appId;
	String deviceId;	
	transient String deviceName;
	
	String couponSpecificationId;
	
	String bonusProgramId;
	String bonusBookletId;
	
	String eventRegistrationId;
	
	/**
	 * Plain int defaulting to 0; no unit or range is enforced here.
	 */
	int value;
	
	public boolean isSynced() {
		return synced;
	}
	public void setSynced(boolean synced) {
		this.synced = synced;
	}
	public String getAppId() {
		return appId;
	}
	public String getBonusBookletId() {
		return bonusBookletId;
	}
	public String getBonusProgramId() {
		return bonusProgramId;
	}
	public String getCouponSpecificationId() {
		return couponSpecificationId;
	}
	public String getDescription() {
		return description;
	}
	public String getDeviceId() {
		return deviceId;
	}

	public String getEventRegistrationId() {
		return eventRegistrationId;
	}
	public Date getExpireDate() {
		return expireDate;
	}
	public String getId() {
		return id;
	}
	public String getTanCode() {
		return tanCode;
	}
	public void setTanCode(String tanCode) {
		this.tanCode = tanCode;
	}
	public String getTanUrl() {
		return tanUrl;
	}
	public void setTanUrl(String tanUrl) {
		this.tanUrl = tanUrl;
	}
	public String getImagePath() {
		return imagePath;
	}
	public String getImageURL() {
		return imageURL;
	}

	public CouponStatus getStatus() {
		return status;
	}
	public String getTitle() {
		return title;
	}
	public Date getUsedDate() {
		return usedDate;
	}
	public int getValue() {
		return value;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public boolean isStartupCoupon() {
		return startupCoupon;
	}
	public boolean isUsed() {
		return used;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public void setBonusBookletId(String bonusBookletId) {
		this.bonusBookletId = bonusBookletId;
	}
	public void setBonusProgramId(String bonusProgramId) {
		this.bonusProgramId = bonusProgramId;
	}
	public void setCouponSpecificationId(String couponSpecificationId) {
		this.couponSpecificationId = couponSpecificationId;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public void setEventRegistrationId(String eventRegistrationId) {
		this.eventRegistrationId = eventRegistrationId;
	}
	public void setExpireDate(Date expireDate) {
		this.expireDate = expireDate;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}
	public void setStartupCoupon(boolean startupCoupon) {
		this.startupCoupon = startupCoupon;
	}
	public void setStatus(CouponStatus status) {
		this.status = status;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setUsed(boolean used) {
		this.used = used;
	}
	public void setUsedDate(Date usedDate) {
		this.usedDate = usedDate;
	}
	public void setValue(int value) {
		this.value = value;
	}
	public String getDeviceName() {
		return deviceName;
	}
	public void setDeviceName(String devicename) {
		this.deviceName = devicename;
	}
	/**
	 * Lists most fields, but synced, expireDate, imagePath, tanCode, tanUrl and deviceName are
	 * omitted, so a new field shows up here only if it is added explicitly.
	 */
	@Override
	public String toString() {
		return "Coupon [appId=" + appId + ", couponSpecificationId="
				+ couponSpecificationId + ", description=" + description
				+ ", deviceId=" + deviceId + ", status=" + status
				+ ", enabled=" + enabled + ", id=" + id + ", imageURL="
				+ imageURL + ", startupCoupon=" + startupCoupon + ", title="
				+ title + ", used=" + used + ", usedDate=" + usedDate
				+ ", bonusProgramId=" + bonusProgramId + ", bonusBookletId="
				+ bonusBookletId + ", eventRegistrationId="
				+ eventRegistrationId + ", value=" + value + "]";
	}
}
