/*
 * Keeps one shared ProgressDialog. showProgress dismisses any dialog it still holds before it
 * shows a new one that cannot be cancelled, and hideProgress dismisses the dialog and drops the
 * reference.
 */
package com.dalsato.allevents.organizer.helpers;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * One blocking progress dialog at a time.
 */
public class CShowProgress {

    private static CShowProgress mInstance;
    private ProgressDialog mDialog;

    public static CShowProgress getInstance() {
        if (mInstance == null)
            mInstance = new CShowProgress();
        return mInstance;
    }

    public void showProgress(Activity activity) {
        hideProgress();
        mDialog = new ProgressDialog(activity);
        mDialog.setMessage("Please wait...");
        mDialog.setCancelable(false);
        mDialog.show();
    }

    public void hideProgress() {
        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();
        // Cleared even when the dialog is not showing, so the dialog of a finished activity is not
        // kept.
        mDialog = null;
    }
}
