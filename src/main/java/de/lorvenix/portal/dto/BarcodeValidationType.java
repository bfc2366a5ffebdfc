/*
 * Two constants naming variants of barcode validation; nothing else defined.
 */
package de.lorvenix.portal.dto;

public enum BarcodeValidationType {
	SimpleBarcode, SimpleBarcode_Single;
}
