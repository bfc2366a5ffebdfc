/*
 * Carries one image upload request. The file is fixed at construction, while comment, title and
 * contact are optional texts that stay null until set.
 */
package de.lorvenix.gba.event;

import java.io.File;

/**
 * Asks the UploadImageService to upload a picture with its texts.
 */
public class UploadImageEvent {
    /**
     * Final, so a posted event always refers to the same file.
     */
    private final File file;
    private String comment;
    private String title;
    private String contact;

    public UploadImageEvent(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }
}
