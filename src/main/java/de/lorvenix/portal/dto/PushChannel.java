package de.lorvenix.portal.dto;

import java.io.Serializable;

/**
 * A channel push messages can be sent to.
 */
public class PushChannel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

}
