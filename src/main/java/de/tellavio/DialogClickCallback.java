package de.tellavio;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * A button of a dialog of DialogHelper was pressed.
 */
public interface DialogClickCallback {
    void click(MaterialDialog dialog);
}
