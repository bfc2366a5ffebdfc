/*
 * Display settings for a push history component, with two background colors, a header image, text
 * colors and a limit, together with the list of notifications it holds.
 */
package de.lorvenix.portal.dto.component;

import de.lorvenix.portal.dto.PushNotification;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PushHistoryComponent extends Component implements Serializable {

	private static final long serialVersionUID = 7025470708608887288L;
	private String backgroundColor;
	private String backgroundColor2;
	/**
	 * Starts at 10; setLimit accepts any int without checking.
	 */
	private int limit = 10;
	private String headerImagePath;
	private String headerImageUrl;
	
	/**
	 * Both text colors start as the string "#000000" and afterwards hold whatever string their
	 * setter stores.
	 */
	private String messageTextColor = "#000000";
	private String dateTextColor = "#000000";

	public String getMessageTextColor() {
		return messageTextColor;
	}

	public void setMessageTextColor(String messageTextColor) {
		this.messageTextColor = messageTextColor;
	}

	public String getDateTextColor() {
		return dateTextColor;
	}

	public void setDateTextColor(String dateTextColor) {
		this.dateTextColor = dateTextColor;
	}

	public String getBackgroundColor2() {
		return backgroundColor2;
	}

	public void setBackgroundColor2(String backgroundColor2) {
		this.backgroundColor2 = backgroundColor2;
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	/**
	 * Declared after the methods but still initialized along with the other fields, so a new
	 * object starts with an empty list; setNotifications swaps in the caller's list by reference.
	 */
	private List<PushNotification> notifications = new ArrayList<PushNotification>();

	public List<PushNotification> getNotifications() {
		return notifications;
	}
	
	public void setNotifications(List<PushNotification> list) {
		this.notifications = list;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public String getHeaderImagePath() {
		return headerImagePath;
	}

	public void setHeaderImagePath(String headerImagePath) {
		this.headerImagePath = headerImagePath;
	}

	public String getHeaderImageUrl() {
		return headerImageUrl;
	}

	public void setHeaderImageUrl(String headerImageUrl) {
		this.headerImageUrl = headerImageUrl;
	}	
	
	
}
