package de.lorvenix.portal.dto;

import java.io.Serializable;
import java.util.Date;

/**
 * One file of the app's CDN bucket listing.
 */
public class S3Object implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;
    private Date lastModified;

    public String getUrl() {
        return url;
    }

    public Date getLastModified() {
        return lastModified;
    }

}
