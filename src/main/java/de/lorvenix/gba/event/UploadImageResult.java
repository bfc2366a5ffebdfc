/*
 * Result event holding one content id string, set by the constructor.
 */
package de.lorvenix.gba.event;

public class UploadImageResult {

    public String contentId;

    public UploadImageResult(String contentId) {
        this.contentId = contentId;
    }
}
