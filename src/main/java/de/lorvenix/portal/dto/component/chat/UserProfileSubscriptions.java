package de.lorvenix.portal.dto.component.chat;

/**
 * The channels a chat user has joined.
 */
public class UserProfileSubscriptions {

}
