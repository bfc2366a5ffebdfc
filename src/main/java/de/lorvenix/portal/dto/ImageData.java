/*
 * Serializable picture entry that holds a URL, raw bytes, or both, plus texts. After construction
 * only text and creationDate can be changed.
 */
package de.lorvenix.portal.dto;

import java.io.Serializable;
import java.util.Date;

/**
 * One image of a gallery or an image navigation, with its optional title, text and link.
 */
public class ImageData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String imageUrl;
    private String title;
    private String text;
    private String link;
    /**
     * getData returns this array itself, so a caller's changes show up in this object.
     */
    private byte[] data;
    private Date creationDate;

    public ImageData() {
    }

    /**
     * Leaves text, link, data and creationDate null.
     */
    public ImageData(String imageUrl, String title) {
        this.imageUrl = imageUrl;
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getLink() {
        return link;
    }

    public byte[] getData() {
        return data;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

}
