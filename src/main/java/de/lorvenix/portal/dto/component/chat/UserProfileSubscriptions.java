package de.lorvenix.portal.dto.component.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * The channels a chat user has joined.
 */
public class UserProfileSubscriptions {

    private String deviceId;
    private List<String> channelIds = new ArrayList<String>();

}
