// Stand-in for OneSignal's OSNotificationOpenResult: what the opened-handler gets for a tapped notification.
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
}
