package com.dalsaria.onboarding.Utilities;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dalsaria.onboarding.R;

/**
 * Success dialog: a title, a message and an OK button that cancels the dialog
 * (so an OnCancelListener set by the caller runs).
 */
public class CustomMessageSuccessDialog extends Dialog {

    public CustomMessageSuccessDialog(Context context, String title, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_message_success_dialog);

        ((TextView) findViewById(R.id.dialog_title)).setText(title);
        ((TextView) findViewById(R.id.dialog_message)).setText(message);

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }
}
