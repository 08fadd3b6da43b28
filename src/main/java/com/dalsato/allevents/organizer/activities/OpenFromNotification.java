/*
 * Opened from a notification carrying the extra "ticket_ids", it looks up that ticket order with
 * confirmed set to "1". A loading toast stays on screen until the lookup replies. Several matching
 * tickets are listed by name, a single one opens its details marked as confirmed, and an empty
 * result only ends the toast.
 */
package com.dalsato.allevents.organizer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.dalsato.allevents.organizer.helpers.AllAPICalls;
import com.dalsato.allevents.organizer.helpers.Utility;
import com.dalsato.allevents.organizer.library.LoadToast;
import com.dalsato.allevents.organizer.model.EventTicketList;
import com.dalsato.alleventsorg.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenFromNotification extends AppCompatActivity {

    private Utility utils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_from_url);
        utils = new Utility(this);

        try {
            JSONObject jdata = new JSONObject();
            // The same ticket_ids value is the order id sent to the server and the message shown
            // in the loading toast.
            jdata.put("ticket_order_id", getIntent().getStringExtra("ticket_ids"));
            jdata.put("confirmed", "1");
            ValidateTicket(jdata, getIntent().getStringExtra("ticket_ids"));
        } catch (JSONException e) {
            // If the request body cannot be built, no lookup is made and the screen stays on its
            // layout.
            e.getLocalizedMessage();
        }
    }

    private void ValidateTicket(JSONObject jdata, final String message) {
        // The toast is finished with success or error by whichever callback replies, or by the
        // catch below.
        final LoadToast lt = utils.ShowLoadToast(message);
        try {
            AllAPICalls allAPICalls = new AllAPICalls(this, new AllAPICalls.CallBackSearchTicket() {
                @Override
                public void onReceiveTicketDetail(int responseCode, ArrayList<EventTicketList> ticketLists) {
                    lt.success();
                    try {
                        // More than one ticket shows a list to pick by name; exactly one is marked
                        // confirmed and opened directly.
                        if (ticketLists.size() > 1) {
                            utils.ShowTicketListByName(ticketLists);
                        } else if (ticketLists.size() == 1) {
                            EventTicketList eventTicketList = ticketLists.get(0);
                            eventTicketList.setConfirm("1");
                            utils.SwitchToTicketDetails(eventTicketList, false);
                        }
                    } catch (Exception e) {
                        Toast.makeText(OpenFromNotification.this,
                                OpenFromNotification.this.getResources().getString(R.string.try_catch_error),
                                Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onReceiveSearchError(int responseCode, String error_msg) {
                    lt.error();
                    Toast.makeText(OpenFromNotification.this.getApplicationContext(),
                            error_msg,
                            Toast.LENGTH_LONG).show();
                }
            });

            allAPICalls.Search_Ticket_id(jdata);
        } catch (Exception e) {
            lt.error();
        }
    }

    /**
     * Replaces the stored intent so getIntent returns the newest one; the lookup runs only in
     * onCreate, so a new intent does not start another lookup.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }
}
