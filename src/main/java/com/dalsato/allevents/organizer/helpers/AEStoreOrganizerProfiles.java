/*
 * Runs AEDataBaseHelper.storeProfiles on the AsyncTask background thread with the list given at
 * construction, and returns nothing to the UI.
 */
package com.dalsato.allevents.organizer.helpers;

import android.app.Activity;
import android.os.AsyncTask;

import com.dalsato.allevents.organizer.database.AEDataBaseHelper;
import com.dalsato.allevents.organizer.model.Account;

import java.util.ArrayList;

/**
 * Stores the organizer profiles in the local database off the UI thread, replacing the ones
 * stored before.
 */
public class AEStoreOrganizerProfiles extends AsyncTask<Void, Void, Void> {

    private Activity activity;
    private ArrayList<Account> profiles;

    public AEStoreOrganizerProfiles(Activity activity, ArrayList<Account> profiles) {
        this.activity = activity;
        this.profiles = profiles;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // Any exception from the database is printed and swallowed, so the caller gets no sign
            // that storing failed.
            new AEDataBaseHelper(activity, "", 0).storeProfiles(profiles);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
