package de.lorvenix.portal.dto;

import java.io.Serializable;

/**
 * Load type of the barcode loader; the codes themselves are kept in the Paper book "barcodes".
 */
public class Barcodes implements Serializable {

    private static final long serialVersionUID = 1L;


}
