/*
 * Builds a loading dialog styled with loading_dialog and laid out with comm_load_progress. The
 * setters change the message text view inside that layout.
 */
package com.ralvazo.easyhome.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.ralvazo.easyhome.R;

public class LoadProgressDialog extends Dialog {

    /**
     * Holds the most recently created dialog.
     */
    private static LoadProgressDialog loadProgressDialog;

    public LoadProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Each call builds a fresh dialog and overwrites the static field. The content view is set
     * here because setMessage can only find its text view afterwards.
     */
    public static LoadProgressDialog createDialog(Context context) {
        loadProgressDialog = new LoadProgressDialog(context, R.style.loading_dialog);
        loadProgressDialog.setContentView(R.layout.comm_load_progress);

        return loadProgressDialog;
    }

    /**
     * Looks up android.R.id.text1 inside the inflated layout, so it works only after
     * setContentView.
     */
    public void setMessage(String msg) {
        ((TextView) findViewById(android.R.id.text1)).setText(msg);
    }

    public void setMessage(int resId) {
        ((TextView) findViewById(android.R.id.text1)).setText(resId);
    }
}
