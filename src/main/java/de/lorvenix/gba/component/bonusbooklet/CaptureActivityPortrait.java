/*
 * Capture screen that the booklet scan starts; it adds nothing to CaptureActivity.
 */
package de.lorvenix.gba.component.bonusbooklet;

import com.journeyapps.barcodescanner.CaptureActivity;

public class CaptureActivityPortrait extends CaptureActivity {
}
