package de.lorvenix.portal.dto;

import java.io.Serializable;
import java.util.Date;

/**
 * Token that identifies the device to the trusted web server (sent as the webToken cookie).
 */
public class WebToken implements Serializable {

    private static final long serialVersionUID = 1L;

    private String tokenValue;
    private Date validUntil;

    public String getTokenValue() {
        return tokenValue;
    }

    public void setTokenValue(String tokenValue) {
        this.tokenValue = tokenValue;
    }

    public Date getValidUntil() {
        return validUntil;
    }

    public void setValidUntil(Date validUntil) {
        this.validUntil = validUntil;
    }

}
