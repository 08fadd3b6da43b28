/*
 * Bridges JavaScript in a WebView to the hosting Activity: the page can show a toast, report a
 * finished login to a LoginFlagCallBack, or close the Activity.
 */
package com.dalsato.allevents.organizer.util;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

public class LoginInterface {
    private Activity mActivity;
    private LoginFlagCallBack flagCall;

    public LoginInterface(Activity c, LoginFlagCallBack mIface) {
        mActivity = c;
        flagCall = mIface;
    }

    /**
     * Show a toast from the web page
     */
    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(mActivity, toast, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void onFinishedLogin(String data) {
        // Called on the WebView's bridge thread, not the UI thread.
        flagCall.onFinishedLogin(data);
    }

    @JavascriptInterface
    public void goBack() {
        mActivity.finish();

    }
}
