package de.lorvenix.portal.dto.component.chat;

import java.util.Date;

/**
 * A chat message as the chat server returns it after an upload.
 */
public class ChatMessage {

    private String id;
    private String message;
    private Date creationDate;

}
