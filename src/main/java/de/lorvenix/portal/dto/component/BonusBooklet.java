/*
 * Holds one bonus booklet as a serializable component: the ids linking it to a device, a booklet
 * specification and a coupon, styling and image references for booklet and stamp, and the ordered
 * stamp list. Apart from plain accessors, isFull is the only logic, and it reads the stamp list to
 * decide whether every stamp is set. The synced flag and lastModified are plain state that callers
 * set and read.
 */
package de.lorvenix.portal.dto.component;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BonusBooklet extends Component implements Serializable {
    private static final long serialVersionUID = 6567191959766302129L;


    String deviceId;

    String bonusBookletSpecificationId;
	String backgroundColor;
	String bookletImagePath;
	String bookletImageUrl;
	byte[] stampImage;
	String stampImagePath;
	String stampImageUrl;
	Date lastModified;
	/**
	 * Starts true, so a new booklet counts as synced until a caller sets it false.
	 */
	boolean synced = true;
	String couponId;
	/**
	 * Starts as an empty list; getStamps hands out this same list and setStamps replaces it by
	 * reference, so callers that edit the returned list change the booklet.
	 */
	List<Stamp> stamps = new ArrayList<Stamp>();

	public String getCouponId() {
		return couponId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public Date getLastModified() {
		return lastModified;
	}

	public String getStampImagePath() {
		return stampImagePath;
	}

	public String getStampImageUrl() {
		return stampImageUrl;
	}

	public List<Stamp> getStamps() {
		return stamps;
	}


	public void setCouponId(String couponId) {
		this.couponId = couponId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}


    public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}

	public void setStampImagePath(String stampImagePath) {
		this.stampImagePath = stampImagePath;
	}

	public void setStampImageUrl(String stampImageUrl) {
		this.stampImageUrl = stampImageUrl;
	}

	public void setStamps(List<Stamp> stamps) {
		this.stamps = stamps;
	}

	public String getBonusBookletSpecificationId() {
		return bonusBookletSpecificationId;
	}

	public String getBookletImagePath() {
		return bookletImagePath;
	}

	public String getBookletImageUrl() {
		return bookletImageUrl;
	}



	public String getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}



	public boolean isSynced() {
		return synced;
	}

	public void setSynced(boolean synced) {
		this.synced = synced;
	}

	public byte[] getStampImage() {
		return stampImage;
	}

	public void setStampImage(byte[] stampImage) {
		this.stampImage = stampImage;
	}

	public void setBonusBookletSpecificationId(String bonusBookletSpecificationId) {
		this.bonusBookletSpecificationId = bonusBookletSpecificationId;
	}

	public void setBookletImagePath(String bookletImagePath) {
		this.bookletImagePath = bookletImagePath;
	}

	public void setBookletImageUrl(String bookletImageUrl) {
		this.bookletImageUrl = bookletImageUrl;
	}



	/**
	 * Scans the stamps in order and returns false at the first one whose isStamped() is false; an
	 * empty list returns true, and a null list set through setStamps makes the loop throw
	 * NullPointerException.
	 */
	public boolean isFull() {
		for(Stamp stamp: getStamps()) {
			if(!stamp.isStamped())
				return false;
		}
		return true;
	}
}
