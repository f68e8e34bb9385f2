/*
 * Base activity that gives subclasses a short toast and one progress dialog, held in a single
 * field so this helper shows at most one at a time.
 */
package com.ralvazo.easyhome.activity;

import android.app.Activity;
import android.widget.Toast;

import com.ralvazo.easyhome.utils.LoadProgressDialog;

public class BaseActivity extends Activity {
    private LoadProgressDialog progressDialog;

    public BaseActivity getActivity() {
        return this;
    }

    public void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showProgress(int resId) {
        // Dismisses any earlier dialog first, so repeated calls never leave one behind on screen.
        dismissProgress();
        progressDialog = LoadProgressDialog.createDialog(this);
        progressDialog.setMessage(resId);
        progressDialog.show();
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so a later dismissProgress finds nothing
        // to do.
        progressDialog = null;
    }
}
