package de.lorvenix.portal.dto;

import java.io.Serializable;

/**
 * Legal information of a project (imprint and privacy pages).
 */
public class LegalInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String imprintUrl;
    private String privacyUrl;

    public String getImprintUrl() {
        return imprintUrl;
    }

    public void setImprintUrl(String imprintUrl) {
        this.imprintUrl = imprintUrl;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public void setPrivacyUrl(String privacyUrl) {
        this.privacyUrl = privacyUrl;
    }

}
