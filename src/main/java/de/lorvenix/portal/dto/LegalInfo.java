package de.lorvenix.portal.dto;

import java.io.Serializable;

/**
 * Legal information of a project (imprint and privacy pages).
 */
public class LegalInfo implements Serializable {

    private static final long serialVersionUID = 1L;

}
