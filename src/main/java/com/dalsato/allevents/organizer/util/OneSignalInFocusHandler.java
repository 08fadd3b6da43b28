/*
 * Implements OneSignal's notification-received callback, invoked as notifications arrive; it keeps
 * its construction context and reads each payload's additional data.
 */
package com.dalsato.allevents.organizer.util;

import android.content.Context;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class OneSignalInFocusHandler implements OneSignal.NotificationReceivedHandler {
    private Context mContext;

    public OneSignalInFocusHandler(Context mContexts){
        this.mContext = mContexts;
    }
    @Override
    public void notificationReceived(OSNotification notification) {
        JSONObject data = notification.payload.additionalData;
    }
}
