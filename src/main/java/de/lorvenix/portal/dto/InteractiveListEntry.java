/*
 * Write-only list message: the sender name and text are set before it is passed on, and there are
 * no getters here.
 */
package de.lorvenix.portal.dto;

import java.io.Serializable;

/**
 * One message posted to an interactive list.
 */
public class InteractiveListEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    private String senderName;
    private String message;

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
