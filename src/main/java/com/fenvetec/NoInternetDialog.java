/*
 * Builds a title-less dialog from the custom_dialog layout and fills its two texts and two button
 * labels from the constructor's strings. The settings button closes the dialog and opens the
 * wireless settings screen. The exit button closes it, finishes the host when the context is an
 * Activity, and then ends the process.
 */
package com.fenvetec;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * Tells that the network can't be reached, and offers the device's network settings or exit.
 */
public class NoInternetDialog extends Dialog {

    public NoInternetDialog(final Context context, String title, String message, String settingsLabel, String exitLabel) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);
        // Back presses and outside taps can't dismiss it, so the user has to pick one of the two
        // buttons.
        setCancelable(false);

        ((TextView) findViewById(R.id.dialogTitleTxtView)).setText(title);
        ((TextView) findViewById(R.id.dialogMsgTxtView)).setText(message);

        Button settingsBtn = findViewById(R.id.dialogSettingsBtn);
        settingsBtn.setText(settingsLabel);
        settingsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            }
        });

        Button exitBtn = findViewById(R.id.dialogExitBtn);
        exitBtn.setText(exitLabel);
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // finish only runs when the dialog was built with an Activity context; any other
                // context goes straight to System.exit.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
                System.exit(0);
            }
        });
    }
}
