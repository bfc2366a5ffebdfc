package de.lorvenix.portal.dto.component.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * The channels a chat user has joined.
 */
public class UserProfileSubscriptions {

    private String deviceId;
    private List<String> channelIds = new ArrayList<String>();

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public List<String> getChannelIds() {
        return channelIds;
    }

    public void setChannelIds(List<String> channelIds) {
        this.channelIds = channelIds;
    }

}
