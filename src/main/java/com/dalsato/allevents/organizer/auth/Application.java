/*
 * Sets up process-wide services when the app starts: crash reporting and analytics through Fabric,
 * vector drawables from resources, Facebook request logging, and OneSignal push. attachBaseContext
 * runs before onCreate and installs MultiDex first. This lets classes split into secondary dex
 * files load before any of these SDKs start.
 */
package com.dalsato.allevents.organizer.auth;

import android.content.Context;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatDelegate;

import com.dalsato.allevents.organizer.util.OneSignalNotificationClickHandler;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.onesignal.OneSignal;

import io.fabric.sdk.android.Fabric;

public class Application extends android.app.Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics(), new Answers());
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);

        // OneSignal is started only on devices that are not API 13 and where Play Services reports
        // SUCCESS.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.HONEYCOMB_MR2 && isGooglePlayServicesAvailable(getApplicationContext())) {
            // Opened notifications go to the click handler, and notifications that arrive while
            // the app is in front are still shown as notifications.
            OneSignal.startInit(this)
                    .setNotificationOpenedHandler(new OneSignalNotificationClickHandler(getApplicationContext()))

                    .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                    .unsubscribeWhenNotificationsAreDisabled(true).init();
        }

    }

    public boolean isGooglePlayServicesAvailable(Context context) {
        boolean bGooglePlayAvailable = false;
        // Any result code other than SUCCESS gives false, and so does any exception from the
        // check.
        try {
            GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
            int resultCode = googleAPI.isGooglePlayServicesAvailable(context);
            if (resultCode == ConnectionResult.SUCCESS)
                bGooglePlayAvailable = true;

        } catch (Exception e) {
        }
        return bGooglePlayAvailable;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
