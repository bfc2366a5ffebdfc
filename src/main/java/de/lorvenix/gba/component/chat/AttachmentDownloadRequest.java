/*
 * Declares an empty chat request type with no fields or methods.
 */
package de.lorvenix.gba.component.chat;

public class AttachmentDownloadRequest {
}
