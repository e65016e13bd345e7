/*
 * Dialog with one text field prefilled with initialText and an OK button that passes the current
 * text to the listener and then closes the dialog.
 */
package com.ixdarix.Common.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Edits one piece of text; OK hands it to the listener.
 */
public class TextInputDialog extends Dialog {

    public interface OnTextSetListener {
        void textSetEvent(String text);
    }

    public TextInputDialog(Context context, final OnTextSetListener listener, String title, String initialText) {
        super(context);
        setTitle(title);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText editText = new EditText(context);
        editText.setText(initialText);
        layout.addView(editText);
        Button ok = new Button(context);
        ok.setText("OK");
        // The listener runs before dismiss. Closing the dialog any other way, such as with back,
        // never calls it.
        ok.setOnClickListener(v -> {
            // listener is called without a null check, so a tap throws if it is null.
            listener.textSetEvent(editText.getText().toString());
            dismiss();
        });
        layout.addView(ok);
        setContentView(layout);
    }
}
