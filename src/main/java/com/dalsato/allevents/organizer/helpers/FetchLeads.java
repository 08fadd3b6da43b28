/*
 * Runs the ticket query for one event on a background thread and delivers the rows to a
 * LeadsCallback on the main thread. The event id, check-in flag and confirmation value are
 * captured in the constructor and passed unchanged to GetAllEventTickets, and the execute
 * arguments are ignored.
 */
package com.dalsato.allevents.organizer.helpers;

import android.app.Activity;
import android.os.AsyncTask;

import com.dalsato.allevents.organizer.database.AEDataBaseHelper;
import com.dalsato.allevents.organizer.model.EventTicketList;

import java.util.ArrayList;

public class FetchLeads extends AsyncTask<String, Void, ArrayList<EventTicketList>> {

    private LeadsCallback callback;
    private Activity activity;
    String Event_id="";
    String is_conform="";
    boolean is_checkin=false;
    public FetchLeads(Activity activity, LeadsCallback callback,String eventid,boolean is_checkin,String is_conform) {
        this.callback = callback;
        this.activity = activity;
        this.Event_id=eventid;
        this.is_conform=is_conform;
        this.is_checkin=is_checkin;
    }

    @Override
    protected ArrayList<EventTicketList> doInBackground(String... param) {
        ArrayList<EventTicketList> data = null;
        try {
            AEDataBaseHelper aeDataBaseHelper = new AEDataBaseHelper(activity, "", 2);
             data = aeDataBaseHelper.GetAllEventTickets(Event_id,is_checkin,is_conform);

        } catch (Exception e) {
            // Failures are only printed to standard output with the exception's message. The
            // callback then receives null, so callers must null-check it.
            System.out.println("===========db error lead "+e.getLocalizedMessage());
            data = null;
        }
        return data;
    }

    public interface LeadsCallback {
        void callback(ArrayList<EventTicketList> eventLists);
    }

    @Override
    protected void onPostExecute(ArrayList<EventTicketList> eventLists) {
        super.onPostExecute(eventLists);
        // Skipped when no callback was supplied.
        if (callback != null )
            callback.callback(eventLists);
    }

}
