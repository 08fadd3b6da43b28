/*
 * Holds one dialog helper that passes the button choice to an OnSelectedItem callback; AlertDialog
 * closes itself after either button is clicked.
 */
package com.dalsato.allevents.organizer.library;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.dalsato.allevents.organizer.helpers.OnSelectedItem;

public class Utils {

    /**
     * A confirm dialog: the positive button reports 1, the negative one 0.
     */
    public void showAlertDialog(Activity activity, String title, String message, String positive,
                                String negative, final OnSelectedItem callback) {
        // Dismissing by the back key or an outside touch calls neither listener, so the callback
        // may never be called for a shown dialog.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onViewClicked(1);
                    }
                })
                .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onViewClicked(0);
                    }
                })
                .show();
    }
}
