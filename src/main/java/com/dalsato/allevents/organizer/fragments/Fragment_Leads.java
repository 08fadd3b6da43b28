/*
 * Shows the unconfirmed registrations of the event in EventScanActivity.event_id, taking them from
 * the server or from the device copy. onCreateView builds the views, the adapter and the request
 * URL. onActivityCreated then runs GetLeads when a connection is reported and GetLocalLeads
 * otherwise. Both paths end in ShowLeads, which refills the one LeadList the adapter was given. A
 * server result is also stored through AEStoreTickets under "0", so the offline path has data to
 * read. onResume reloads from the device only while EventScanActivity.isrefresh_leads is set.
 */
package com.dalsato.allevents.organizer.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsato.allevents.organizer.activities.EventScanActivity;
import com.dalsato.allevents.organizer.adapters.TicketAdapter;
import com.dalsato.allevents.organizer.auth.makeLogTag;
import com.dalsato.allevents.organizer.helpers.AEStoreTickets;
import com.dalsato.allevents.organizer.helpers.AllAPICalls;
import com.dalsato.allevents.organizer.helpers.CommonClass;
import com.dalsato.allevents.organizer.helpers.FetchLeads;
import com.dalsato.allevents.organizer.helpers.PreferenceConnector;
import com.dalsato.allevents.organizer.model.EventTicketList;
import com.dalsato.alleventsorg.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tab 1 of EventScanActivity: the leads, registrations not confirmed yet (confirm "0"). They are
 * loaded from the server when online and stored on the device, and read from the device
 * otherwise or after a lead was marked as paid (EventScanActivity.isrefresh_leads). A tap opens
 * TicketDetails in leads mode.
 */
public class Fragment_Leads extends Fragment {

    private ListView list_leads;
    private TextView no_lead_found;
    /**
     * ShowLeads refills this list in place and then notifies madapter, which was given this same
     * list in onCreateView.
     */
    private ArrayList<EventTicketList> LeadList = new ArrayList<>();
    private TicketAdapter madapter;
    /**
     * Header row shown while the server request runs: it is added in onActivityCreated and removed
     * in both request callbacks.
     */
    private View mLoadingView;
    /**
     * Set in onAttach and used by onCreateView, so the fragment must be attached to an Activity
     * before its view is made.
     */
    private Activity activity;
    private CommonClass internet_check;
    private String Leads_baseurl;

    public Fragment_Leads() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_taball_leads, container, false);
        internet_check = new CommonClass(activity);
        list_leads = rootView.findViewById(R.id.listview_leads);
        no_lead_found = rootView.findViewById(R.id.txt_no_lead_found);
        madapter = new TicketAdapter(LeadList, activity, true);
        // Inflated with list_leads as the parent for its layout params but not attached; it only
        // appears once it is added as a header.
        mLoadingView = activity.getLayoutInflater().inflate(R.layout.item_loading, list_leads, false);
        list_leads.setAdapter(madapter);

        // A stored baseUrl preference is used as the base when present; otherwise part 0 from
        // makeLogTag is the base. Part 3 is appended in both cases.
        String baseurl = PreferenceConnector.readString(activity, "baseUrl", null);
        makeLogTag mm = new makeLogTag();
        if (baseurl != null) {
            Leads_baseurl = baseurl + mm.GetCreateU(3);
        } else {
            Leads_baseurl = mm.GetCreateU(0) + mm.GetCreateU(3);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loading header is added only on the online path, because only GetLeads removes it.
        if (internet_check.isConnectingToInternet()) {
            list_leads.addHeaderView(mLoadingView);
            GetLeads();
        } else {
            GetLocalLeads();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (EventScanActivity.isrefresh_leads) {
            // Cleared before the reload, so the same flag does not trigger another read on the
            // next resume.
            EventScanActivity.isrefresh_leads = false;
            GetLocalLeads();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    /**
     * Copies into LeadList instead of reassigning it, so the adapter keeps its list. An empty
     * result hides the list and shows the no-lead text; for example, 0 leads gives the list GONE
     * and the text VISIBLE.
     */
    private void ShowLeads(ArrayList<EventTicketList> leads) {
        LeadList.clear();
        LeadList.addAll(leads);
        madapter.notifyDataSetChanged();
        list_leads.setVisibility(leads.size() > 0 ? View.VISIBLE : View.GONE);
        no_lead_found.setVisibility(leads.size() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Reads the stored tickets with confirm "0" for the current event. A null result leaves the
     * list already shown as it is.
     */
    private void GetLocalLeads() {
        new FetchLeads(activity, new FetchLeads.LeadsCallback() {
            @Override
            public void callback(ArrayList<EventTicketList> eventLists) {
                if (eventLists != null) {
                    ShowLeads(eventLists);
                }
            }
        }, EventScanActivity.event_id, false, "0").execute();
    }

    /**
     * Sends event_id, with ticket_type_id and confirmed both "0", to the URL built in
     * onCreateView.
     */
    private void GetLeads() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event_id", EventScanActivity.event_id);
            jsonObject.put("ticket_type_id", "0");
            jsonObject.put("confirmed", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new AllAPICalls(activity, new AllAPICalls.CallBackTicketList() {
            @Override
            public void onReceiveTicketList(int responseCode, ArrayList<EventTicketList> ticketList) {
                // The header is removed first on every answer, whether it is a success or an
                // error.
                list_leads.removeHeaderView(mLoadingView);
                // A null list shows a generic error toast and keeps the previous list; nothing is
                // stored.
                if (ticketList == null) {
                    Toast.makeText(activity, R.string.try_catch_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                ShowLeads(ticketList);
                // Storing starts only after the list is shown. The serial executor runs this write
                // one after another with any other tasks on that executor.
                new AEStoreTickets(activity, ticketList, "0").executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }

            @Override
            public void onReceiveTicketError(int errorCode, String msg) {
                list_leads.removeHeaderView(mLoadingView);
                // The server message replaces the no-lead text, so a later empty ShowLeads keeps
                // showing this message.
                no_lead_found.setText(msg);
                list_leads.setVisibility(View.GONE);
                no_lead_found.setVisibility(View.VISIBLE);
            }
        }).getTicketAttendeesList(jsonObject, "0", Leads_baseurl);
    }
}
