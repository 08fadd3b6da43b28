package com.dalsato.allevents.organizer.activities;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.dalsato.allevents.organizer.helpers.FlagCallBack;

/**
 * Bridge of the web pages shown in PopupLoadURLDialog ("BroadcastMsg": the page height) and
 * RegistrationWebView ("Android": 1 = close without asking).
 */
public class WebviewInterface {
    private FlagCallBack flagCall;

    public WebviewInterface(Activity c, FlagCallBack mIface) {
        flagCall = mIface;
    }

    @JavascriptInterface
    public void onCallback(int value) {
        flagCall.onCallback(value);
    }
}
