package de.lorvenix.portal.dto;

import java.io.Serializable;

/**
 * Base of the CMS content DTOs (list entries): the server id.
 */
public class CMSObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    public String getId() {
        return id;
    }

}
