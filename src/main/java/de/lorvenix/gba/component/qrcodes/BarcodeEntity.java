package de.lorvenix.gba.component.qrcodes;

import de.lorvenix.portal.dto.BarcodeValidationType;

/**
 * Inspector Barcode object.
 * <p/>
 * - type is the ordinal of the barcode's validation type; in single mode only the first scan is valid
 *
 * @see BarcodeValidationType
 */
public class BarcodeEntity {
    public String uuid;
    public String componentId;
    /**
     * Stored as an enum ordinal and compared by ordinal in isSingle, so reordering
     * BarcodeValidationType changes the meaning of stored values.
     */
    public int type = 1;
    public Integer score;

    public boolean isSingle() {
        return type == BarcodeValidationType.SimpleBarcode_Single.ordinal();
    }
}
