package de.lorvenix.portal.dto;

import java.io.Serializable;
import java.util.Date;

/**
 * Base of the CMS content DTOs (list entries): the server id and the creation date.
 */
public class CMSObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private Date creationDate;
    private Date lastModified;

    public String getId() {
        return id;
    }

}
