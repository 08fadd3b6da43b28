// Stand-in for OneSignal's OSNotification: a notification, of which the app reads only its payload.
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
}
