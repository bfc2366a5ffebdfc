/*
 * Describes a chat user by identity, nickname, device, avatar, last channel and last error, plus a
 * list of channel subscriptions, each with a label, a chat id and a connection time.
 */
package de.lorvenix.portal.dto.component.chat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatAccount implements Serializable {

	public static class ChatSubscription implements Serializable {
		public String chatLabel;
		public String chatId;
		
		/**
		 * Transient, so Java serialization drops it and a deserialized subscription has connected
		 * set to null.
		 */
		public transient Date connected; 
	}
	private String id;
	private String nickname;
	private String lastChannel;
	private String lastError;
	private String deviceId;
	
	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	private String avatarUrl;
	/**
	 * Starts as an empty list, so getChannelAccess is non-null until a caller passes null to the
	 * setter. The getter hands out this same list, so changes to it change the account.
	 */
	private List<ChatSubscription> channelAccess= new ArrayList<ChatSubscription>();
	
	public List<ChatSubscription> getChannelAccess() {
		return channelAccess;
	}

	public void setChannelAccess(List<ChatSubscription> channelAccess) {
		this.channelAccess = channelAccess;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getLastChannel() {
		return lastChannel;
	}

	public void setLastChannel(String lastChannel) {
		this.lastChannel = lastChannel;
	}

	public String getLastError() {
		return lastError;
	}

	public void setLastError(String lastError) {
		this.lastError = lastError;
	}
	
}
