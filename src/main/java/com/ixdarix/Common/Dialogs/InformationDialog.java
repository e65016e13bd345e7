/*
 * Alert dialog with a title, a message and a single OK button.
 */
package com.ixdarix.Common.Dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A titled message with an OK button.
 */
public class InformationDialog extends AlertDialog {

    public InformationDialog(Context context, String title, String message) {
        super(context);
        setTitle(title);
        setMessage(message);
        // The listener is null, so OK does nothing except close the dialog, which AlertDialog
        // buttons do by default.
        setButton(DialogInterface.BUTTON_POSITIVE, "OK", (DialogInterface.OnClickListener) null);
    }
}
