package de.lorvenix.gba.utils;

/**
 * Asks the main activity to start the QR code scanner; the scan comes back as an IntentResult.
 */
public class InitiateScanEvent {
}
