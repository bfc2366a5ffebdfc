package de.lorvenix.portal.dto;

import java.io.Serializable;

/**
 * A code that can be scanned into a bonus booklet; score is the number of stamps it gives.
 */
public class Barcode implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String componentSpecificationId;
    private Integer score;
    private BarcodeValidationType barcodeValidationType;

    public String getId() {
        return id;
    }

    public String getComponentSpecificationId() {
        return componentSpecificationId;
    }

    public Integer getScore() {
        return score;
    }

    public BarcodeValidationType getBarcodeValidationType() {
        return barcodeValidationType;
    }

}
