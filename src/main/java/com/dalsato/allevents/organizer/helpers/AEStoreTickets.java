package com.dalsato.allevents.organizer.helpers;

import android.app.Activity;
import android.os.AsyncTask;

import com.dalsato.allevents.organizer.database.AEDataBaseHelper;
import com.dalsato.allevents.organizer.model.EventTicketList;

import java.util.ArrayList;

/**
 * Stores a page of tickets in the local database in the background under the given confirm value
 * ("1" sold tickets, "0" leads), so the lists can be shown offline.
 */
public class AEStoreTickets extends AsyncTask<Void, Void, Void> {

    private Activity activity;
    private ArrayList<EventTicketList> tickets;
    private String confirm;

    public AEStoreTickets(Activity activity, ArrayList<EventTicketList> tickets, String confirm) {
        this.activity = activity;
        this.tickets = tickets;
        this.confirm = confirm;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            new AEDataBaseHelper(activity, "", 1).storeTickets(tickets, confirm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
