/*
 * Reads the full event list from the local database on a worker thread and passes it to an
 * EventsCallback on the main thread once the task finishes. Unlike the ticket loaders, it takes no
 * filter values.
 */
package com.dalsato.allevents.organizer.helpers;

import android.app.Activity;
import android.os.AsyncTask;

import com.dalsato.allevents.organizer.database.AEDataBaseHelper;
import com.dalsato.allevents.organizer.model.EventList;

import java.util.ArrayList;

public class FetchFavoriteEvents extends AsyncTask<String, Void, ArrayList<EventList>> {

    private EventsCallback callback;
    private Activity activity;

    public FetchFavoriteEvents(Activity activity, EventsCallback callback) {
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    protected ArrayList<EventList> doInBackground(String... param) {
        // Starts as an empty list, so if the database call throws, the callback receives that
        // empty list instead of null.
        ArrayList<EventList> data = new ArrayList<>();
        try {
            AEDataBaseHelper aeDataBaseHelper = new AEDataBaseHelper(activity, "", 1);
           data = aeDataBaseHelper.GetAllEventsList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public interface EventsCallback {
        void callback(ArrayList<EventList> eventLists);
    }

    @Override
    protected void onPostExecute(ArrayList<EventList> eventLists) {
        super.onPostExecute(eventLists);
        if (callback != null )
            callback.callback(eventLists);
    }

}
