/*
 * Top-level builders that create, show and return a material-dialogs dialog, each starting from
 * the shared title, icon and message header. Callers keep the returned dialog to dismiss it later.
 * Java callers pass DialogClickCallback objects, which the button lambdas forward to.
 */
package de.tellavio

import android.app.Activity
import android.text.InputType
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.input.input
import com.afollestad.materialdialogs.list.listItemsMultiChoice

/**
 * Dialogs of the app (material-dialogs). An icon is a drawable resource id or null; the buttons
 * call back with the dialog, which the callback dismisses when it wants to.
 */
private fun MaterialDialog.header(title: String, icon: Int?, message: String?): MaterialDialog {
    title(text = title)
    // 0 is treated like null, so an unset resource id adds no icon.
    if (icon != null && icon != 0) icon(icon)
    // A null message leaves the dialog without message text.
    if (message != null) message(text = message)
    return this
}

fun showCustomViewDialog(activity: Activity, title: String, icon: Int?, message: String?, view: View,
                         positive: String, negative: String,
                         onPositive: DialogClickCallback, onNegative: DialogClickCallback): MaterialDialog =
    MaterialDialog(activity).header(title, icon, message).show {
        // The custom view gets no extra vertical padding.
        customView(view = view, noVerticalPadding = true)
        cancelable(false)
        // With cancelable(false) and noAutoDismiss, neither back press nor the buttons close the
        // dialog; a callback must dismiss it, e.g. after checking the view's input.
        noAutoDismiss()
        positiveButton(text = positive) { onPositive.click(it) }
        negativeButton(text = negative) { onNegative.click(it) }
    }

fun showYesNoDialog(activity: Activity, title: String, icon: Int?, message: String, yes: String, no: String,
                    onYes: DialogClickCallback, onNo: DialogClickCallback): MaterialDialog =
    MaterialDialog(activity).header(title, icon, message).show {
        // Not cancelable, but the buttons still close the dialog when pressed.
        cancelable(false)
        positiveButton(text = yes) { onYes.click(it) }
        negativeButton(text = no) { onNo.click(it) }
    }

fun showSingle(activity: Activity, title: String, icon: Int?, message: String, button: String,
               onClick: DialogClickCallback): MaterialDialog =
    MaterialDialog(activity).header(title, icon, message).show {
        // Back press can close this dialog, but its button cannot; onClick must dismiss it.
        noAutoDismiss()
        positiveButton(text = button) { onClick.click(it) }
    }

fun showMultiChoiceDialog(activity: Activity, title: String, icon: Int?, message: String?, items: List<String>,
                          selected: List<Int>, positive: String,
                          callback: (MaterialDialog, IntArray, List<CharSequence>) -> Unit): MaterialDialog =
    MaterialDialog(activity).header(title, icon, message).show {
        // the selection reaches the callback when the button is pressed
        listItemsMultiChoice(items = items, initialSelection = selected.toIntArray(), allowEmptySelection = true,
                selection = callback)
        // This button only closes the dialog; because allowEmptySelection is set, the callback may
        // receive empty arrays.
        positiveButton(text = positive)
    }

fun showPinDialog(activity: Activity, title: String, icon: Int?, message: String, callback: InputCallback): MaterialDialog =
    MaterialDialog(activity).header(title, icon, message).show {
        // Number keyboard only; with waitForPositiveButton, the text reaches the callback only on
        // OK, and Cancel closes the dialog without calling it.
        input(inputType = InputType.TYPE_CLASS_NUMBER, waitForPositiveButton = true) { _, text ->
            callback.input(text.toString())
        }
        // The system's OK and Cancel strings, so these buttons follow the device language.
        positiveButton(android.R.string.ok)
        negativeButton(android.R.string.cancel)
    }
