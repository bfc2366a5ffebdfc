/*
 * Fragment subclass that adds nothing to GbaFragment.
 */
package de.lorvenix.gba.component.wikitude;

import de.lorvenix.gba.GbaFragment;

public class WikitudeARViewerPlaceHolder extends GbaFragment {
}
