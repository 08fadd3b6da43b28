/*
 * Sends the signed-in user's id, email and login method to OneSignal as tags, off the main thread.
 * Each call to the public method starts a new background task that builds the tags and sends them.
 */
package com.dalsato.allevents.organizer.auth;

import android.os.AsyncTask;
import android.util.Log;

import com.onesignal.OneSignal;

import org.json.JSONObject;

public class AEServerTask {
    private static final String TAG = "AE Login Server Task";

    public void SendOneSignalTag(String email, String userid, boolean isFbLogin, boolean isGoogleLogin) {
        new SendOneSignalTag(email, userid, isFbLogin, isGoogleLogin).execute();
    }

    private class SendOneSignalTag extends AsyncTask<String, Void, String> {
        String email;
        String userid;
        boolean isFbLogin, isGoogleLogin;

        SendOneSignalTag(String email, String userid, boolean isFbLogin, boolean isGoogleLogin) {
            this.email = email;
            this.userid = userid;
            this.isFbLogin = isFbLogin;
            this.isGoogleLogin = isGoogleLogin;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                JSONObject tags = new JSONObject();
                // A null id or email is left out rather than sent, while both login flags are
                // always sent.
                if (userid != null)
                    tags.put("user_id", userid);
                if (email != null)
                    tags.put("email", email);
                tags.put("isFbLogin", isFbLogin);
                tags.put("isGoogleLogin", isGoogleLogin);
                OneSignal.sendTags(tags);
            } catch (Exception e) {
                // Failures are only logged, and the caller is not told.
                Log.i(TAG, "send Tag " + e.getLocalizedMessage());
            }
            // The result is never used.
            return "";

        }
    }
}
