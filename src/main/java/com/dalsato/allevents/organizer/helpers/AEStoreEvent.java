package com.dalsato.allevents.organizer.helpers;

import android.app.Activity;
import android.os.AsyncTask;

import com.dalsato.allevents.organizer.database.AEDataBaseHelper;
import com.dalsato.allevents.organizer.model.EventList;

import java.util.ArrayList;

/**
 * Stores the event list in the local database off the UI thread; FetchFavoriteEvents reads it back.
 */
public class AEStoreEvent extends AsyncTask<Void, Void, Void> {

    private Activity activity;
    private ArrayList<EventList> eventList;

    public AEStoreEvent(Activity activity, ArrayList<EventList> eventList) {
        this.activity = activity;
        this.eventList = eventList;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        new AEDataBaseHelper(activity, "", 1).storeEvent(eventList);
        return null;
    }
}
