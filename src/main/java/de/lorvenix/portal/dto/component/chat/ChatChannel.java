package de.lorvenix.portal.dto.component.chat;

import java.io.Serializable;

/**
 * A channel of a chat component; id and password authenticate the chat server calls.
 */
public class ChatChannel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String label;
    private String password;
    private boolean passwordProtected;

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isPasswordProtected() {
        return passwordProtected;
    }

}
