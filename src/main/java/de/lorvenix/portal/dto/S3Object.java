package de.lorvenix.portal.dto;

import java.io.Serializable;
import java.util.Date;

/**
 * One file of the app's CDN bucket listing.
 */
public class S3Object implements Serializable {

    private static final long serialVersionUID = 1L;

    private String key;
    private String url;
    private Date lastModified;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

}
