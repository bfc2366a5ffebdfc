package de.lorvenix.portal.dto.component.chat;

import de.lorvenix.portal.dto.component.Component;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Chat component: the channels and the chat server's home page (a URL ending in "index").
 */
public class ChatComponent extends Component implements Serializable {
    private static final long serialVersionUID = 1L;

    public String chatHomeUrl;
    public String adminUserName;
    public String adminUserPasswd;
    public List<ChatChannel> channels = new ArrayList<ChatChannel>();

    /**
     * The channel with the given id, or null.
     */
    public ChatChannel findById(String chatId) {
        for (ChatChannel channel : channels) {
            if (channel.getId().equals(chatId))
                return channel;
        }
        return null;
    }
}
