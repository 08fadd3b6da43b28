// Stand-in for OneSignal's OSNotificationPayload: the title and the custom data of a notification.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public String title;
    public JSONObject additionalData;
}
