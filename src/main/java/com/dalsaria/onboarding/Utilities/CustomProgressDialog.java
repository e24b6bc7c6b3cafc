/*
 * A dialog with the caller's title and message and no buttons of its own, so it closes only when
 * the caller dismisses it or the user cancels it with back.
 */
package com.dalsaria.onboarding.Utilities;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.dalsaria.onboarding.R;

/**
 * Dialog shown while something is being done: a title and a message.
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context, String title, String message) {
        super(context);
        // Android requires the window feature to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_progress_dialog);

        ((TextView) findViewById(R.id.dialog_title)).setText(title);
        ((TextView) findViewById(R.id.dialog_message)).setText(message);
    }
}
