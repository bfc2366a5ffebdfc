package de.lorvenix.portal.dto;

import java.io.Serializable;

/**
 * Token that identifies the device to the trusted web server (sent as the webToken cookie).
 */
public class WebToken implements Serializable {

    private static final long serialVersionUID = 1L;

    private String tokenValue;

    public String getTokenValue() {
        return tokenValue;
    }

}
