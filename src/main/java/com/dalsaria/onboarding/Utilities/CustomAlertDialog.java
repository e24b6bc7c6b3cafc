package com.dalsaria.onboarding.Utilities;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dalsaria.onboarding.R;

/**
 * Error dialog: a title (hidden when null), a message, a detail line and an OK button
 * that cancels the dialog unless the caller gives it another listener.
 */
public class CustomAlertDialog extends Dialog {

    public CustomAlertDialog(Context context, String title, String message, String detail) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_alert_dialog);

        TextView titleView = (TextView) findViewById(R.id.errortitle);
        if (title == null) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        ((TextView) findViewById(R.id.errortext)).setText(message);
        ((TextView) findViewById(R.id.errortext2)).setText(detail);

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }
}
