// Stand-in for the OneSignal push SDK. It never receives pushes by itself and sends no tags.
// init() registers the opened-handler given to the builder; handleNotificationOpened(OSNotification)
// is the one hand-over: it passes a notification to that handler as if the user had tapped it.
package com.onesignal;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public final class OneSignal {
    private static final String TAG = "OneSignal(stand-in)";
    private static NotificationOpenedHandler openedHandler;

    private OneSignal() {
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public enum OSInFocusDisplayOption {
        Notification
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static void setSubscription(boolean enable) {
        Log.i(TAG, "setSubscription " + enable);
    }

    public static void sendTags(JSONObject tags) {
        Log.i(TAG, "sendTags " + tags);
    }

    /**
     * Delivers a notification to the opened-handler registered by init(), on the calling thread.
     * Returns false when no handler is registered.
     */
    public static boolean handleNotificationOpened(OSNotification notification) {
        if (openedHandler == null) {
            Log.i(TAG, "no opened-handler registered");
            return false;
        }
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = notification;
        openedHandler.notificationOpened(result);
        return true;
    }

    public static class Builder {
        private NotificationOpenedHandler handler;

        Builder() {
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.handler = handler;
            return this;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            return this;
        }

        public void init() {
            openedHandler = handler;
            Log.i(TAG, "init");
        }
    }
}
