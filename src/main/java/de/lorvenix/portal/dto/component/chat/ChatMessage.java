package de.lorvenix.portal.dto.component.chat;

/**
 * A chat message as the chat server returns it after an upload.
 */
public class ChatMessage {

}
