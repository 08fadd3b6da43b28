/*
 * Runs the post-login steps of event sync, push registration and profile fetch, each of which only
 * writes a debug log line. All calls them in that order.
 */
package com.dalsato.alleventsorg.test;

import android.content.Context;
import android.util.Log;

public class AELoginServerTask {

    private Context context;

    public AELoginServerTask(Context context) {
        this.context=context;
    }

    public void SyncEvetns() {
        Log.d("AELogin: Login", "sync events called");
    }

    public void RegisterForPush() {
        Log.d("AELogin: Login", "register for push called");
    }

    public void FetchProfile() {
        Log.d("AELogin: Login", "fetch profile called");
    }

    public void All() {

        Log.d("AELogin: Login", "all method called sync,push,fetchprofile");

        SyncEvetns();
        RegisterForPush();
        FetchProfile();

    }




}
