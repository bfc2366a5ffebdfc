package de.lorvenix.gba.component.bonusbooklet;

import android.app.Activity;
import android.app.AlertDialog;

import de.lorvenix.R;
import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.BonusBookletResultDTO;
import de.lorvenix.portal.dto.component.BonusBooklet;

/**
 * Asks whether to start a new bonus booklet (warning when the current one is not full yet); on
 * yes the new booklet is requested, and it arrives as a BonusBookletResultDTO.
 */
public class RequestNewBookletDialog {

    private final Activity activity;
    private final BonusBooklet booklet;
    private final String componentRef;

    public RequestNewBookletDialog(Activity activity, BonusBooklet booklet, String componentRef) {
        this.activity = activity;
        this.booklet = booklet;
        this.componentRef = componentRef;
    }

    public void show() {
        String message = booklet.isFull()
                ? "Möchten Sie ein neues Bonusheft beginnen?"
                : "Ihr Bonusheft ist noch nicht voll. Möchten Sie trotzdem ein neues Bonusheft beginnen?";
        new AlertDialog.Builder(activity, R.style.gbaDialogStyle)
                .setTitle(R.string.bonusbookletfragment_menuitem_new)
                .setMessage(message)
                .setPositiveButton(R.string.default_yes, (dialog, which) ->
                        ((GbaApplication) activity.getApplicationContext()).getEventBus()
                                .post(new LoadComponentEvent(BonusBookletResultDTO.class, componentRef, true)))
                .setNegativeButton(R.string.default_no, null)
                .show();
    }
}
