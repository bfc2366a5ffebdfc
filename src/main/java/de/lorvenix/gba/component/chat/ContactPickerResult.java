/*
 * Carries the Uri of a contact picked by the user, set at construction.
 */
package de.lorvenix.gba.component.chat;

import android.net.Uri;

public class ContactPickerResult {
    Uri contactUri;

    public ContactPickerResult(Uri contactUri) {
        this.contactUri = contactUri;
    }
}
