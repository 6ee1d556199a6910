// Stand-in for a missing part of the Dallero ad SDK (kept partly as source; no ad network is reached): only the members this project calls.
package com.dallero.sdk.View;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/** Asks whether to leave the ad video or go on watching. */
public class ExitDialog extends Dialog {
    private final Button exitButton;
    private final Button continueButton;

    public ExitDialog(Activity activity) {
        super(activity);
        LinearLayout layout = new LinearLayout(activity);
        exitButton = new Button(activity);
        exitButton.setText("Exit");
        continueButton = new Button(activity);
        continueButton.setText("Continue");
        layout.addView(exitButton);
        layout.addView(continueButton);
        setContentView(layout);
        setCancelable(false);
    }

    public void setOnExitClickListener(View.OnClickListener listener) {
        exitButton.setOnClickListener(listener);
    }

    public void setOnContinueClickListener(View.OnClickListener listener) {
        continueButton.setOnClickListener(listener);
    }

    public void hideDialog() {
        dismiss();
    }
}
