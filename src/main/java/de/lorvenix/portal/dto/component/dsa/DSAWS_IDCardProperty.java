package de.lorvenix.portal.dto.component.dsa;

import java.io.Serializable;

/**
 * A property field of an ID card (label and value).
 */
public class DSAWS_IDCardProperty implements Serializable {

    private static final long serialVersionUID = 1L;

}
