/*
 * Shows event statistics as line charts in cards for impressions, visits, page views, attendees,
 * revenue and tickets sold, over a window of 7, 14, 21 or 30 days. SetGraphInitialData takes a
 * list of graph names, decides which cards are enabled and starts a request chain: impressions,
 * then visits with page views, then attendees, then revenue, then tickets. Each reply builds its
 * chart through a LineCard class and then starts the next step. The four filter headers change
 * default_days and filter_value, which every step reads for its request and its labels, and
 * restart the chain. The stats URL and event id are read once in getIntentDetails during
 * onCreateView.
 */
package com.dalsato.allevents.organizer.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsato.allevents.organizer.activities.Statistics;
import com.dalsato.allevents.organizer.auth.makeLogTag;
import com.dalsato.allevents.organizer.chart.LineCardAttendees;
import com.dalsato.allevents.organizer.chart.LineCardImpressions;
import com.dalsato.allevents.organizer.chart.LineCardRevenue;
import com.dalsato.allevents.organizer.chart.LineCardTicketSold;
import com.dalsato.allevents.organizer.chart.LineCardViews;
import com.dalsato.allevents.organizer.chart.LineCardVisits;
import com.dalsato.allevents.organizer.helpers.AllAPICalls;
import com.dalsato.allevents.organizer.helpers.CommonClass;
import com.dalsato.allevents.organizer.helpers.PreferenceConnector;
import com.dalsato.allevents.organizer.helpers.VolleySingleton;
import com.dalsato.allevents.organizer.model.CustomScrollView;
import com.dalsato.allevents.organizer.model.Graph_Attendees;
import com.dalsato.allevents.organizer.model.Graph_Revenue;
import com.dalsato.allevents.organizer.model.Graph_Tickets;
import com.dalsato.allevents.organizer.model.Graph_impressions;
import com.dalsato.allevents.organizer.model.Graph_visits_pageviews;
import com.dalsato.alleventsorg.R;
import com.db.chart.view.LineChartView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the four filter headers wired in initViews.
 */
public class FragmentGraphs extends Fragment implements View.OnClickListener {

    /**
     * Enabled flags set by SetGraphInitialData; each chain step sends its request only when its
     * flag is true, and the flags keep their values across filter changes. Visits and page views
     * share isVisitshow.
     */
    private boolean isImpressionshow, isVisitshow, isTicketsShow, isRevenueShow, isAttendeesShow;

    private Activity activity;

    /**
     * Tag passed to cancelAll in onClick and onDestroy.
     */
    private String REQUEST_TAG_EVENTSTAT = "EVENTSTAT";

    /**
     * Selected filter index from 0 to 3, matching headers 1 to 4 and windows of 7, 14, 21 and 30
     * days; index 3 also switches the chart labels to every fourth point.
     */
    private int filter_value = 1;

    /**
     * Sent as "last<N>" in every request and used as the length of every point and label array;
     * starts at 14 to match filter_value 1.
     */
    private int default_days = 14;

    /**
     * Overwritten with Statistics.event_id in getIntentDetails before any request is built.
     */
    private String d_event_id = "80001915867257";

    private CardView card_impressions;
    private CardView card_pagevies;
    private CardView card_revenue;
    private CardView card_ticket_sold;
    private CardView card_visits;
    private CardView card_attendees;
    /**
     * Placeholder card shown by refreshGraphData and hidden once SetGraphInitialData finds a
     * connection.
     */
    private CardView card_shimmer;

    private TextView txt_header1, txt_header2, txt_header3, txt_header4;

    private LineChartView chart_impressions, chart_visits, chart_pagevies, chart_attendees, chart_revenue, chart_ticket_sold;

    /**
     * No-internet view, shown in place of the scroll view when the connectivity check fails.
     */
    private View Error_layout;

    private ProgressBar pg_impressions, pg_visits, pg_pageviews, pg_attendees, pg_revenue, pg_tickets_sold;

    /**
     * Each chain step sets its count text to INVISIBLE when it starts; showhideview only changes
     * GONE or VISIBLE views, so it never makes these visible again.
     */
    private TextView txt_chart_impressions_count, txt_chart_ticket_sold_count, txt_chart_pagevies_count, txt_chart_revenue, txt_chart_visits_count, txt_chart_attendees_count;

    private CommonClass internet_check;

    /**
     * Holds the cards; swapped with Error_layout on each connectivity check, and its scrolling is
     * switched on in GetGraphTickets.
     */
    private CustomScrollView lockableScrollView;

    /**
     * Endpoint for every stat request; stays null if getIntentDetails throws before assigning it.
     */
    private String graphStatsURL;

    /**
     * Gate for filter taps: false until SetGraphInitialData runs, so taps before that change
     * nothing.
     */
    private boolean isFilterClick = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View view = inflater.inflate(R.layout.include_graph_layout, container, false);

        // activity was captured in onAttach, which runs before onCreateView in the fragment
        // lifecycle.
        internet_check = new CommonClass(activity);

        // Must run before any chain step, since each step reads d_event_id and graphStatsURL.
        getIntentDetails();

        // Must run before refreshGraphData or SetGraphInitialData, which use these view fields;
        // showhideview throws on a null view.
        initViews(view);

        return view;
    }

    /**
     * Returns the screen to its loading state: clears any view animation on the six charts, hides
     * all six cards and the error view, and shows the shimmer card. Any exception, such as a null
     * view before initViews, is only printed.
     */
    public void refreshGraphData() {

        try {

            if (chart_impressions != null)
                chart_impressions.setAnimation(null);

            if (chart_visits != null)
                chart_visits.setAnimation(null);

            if (chart_ticket_sold != null)
                chart_ticket_sold.setAnimation(null);

            if (chart_revenue != null)
                chart_revenue.setAnimation(null);

            if (chart_pagevies != null)
                chart_pagevies.setAnimation(null);

            if (chart_attendees != null)
                chart_attendees.setAnimation(null);

            // Cards hidden here are shown again by SetGraphInitialData according to the graph
            // names it receives.
            showhideview(card_impressions, false);
            showhideview(card_visits, false);
            showhideview(card_pagevies, false);
            showhideview(card_attendees, false);
            showhideview(card_revenue, false);
            showhideview(card_ticket_sold, false);

            showhideview(card_shimmer, true);
            showhideview(Error_layout, false);

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Takes the graph names to show; e.g. [impressions, revenue] shows those two cards, hides
     * attendees, tickets, visits and page views, and sets only isImpressionshow and isRevenueShow.
     * Then, if connected, starts the chain; otherwise shows the error view. A null list throws.
     */
    public void SetGraphInitialData(ArrayList<String> graphsArray) {

        // Filter taps are accepted from here on, even when the device is offline.
        isFilterClick = true;

        // An empty list skips the whole block and leaves every card and flag as it was; the
        // connectivity check and the chain still run.
        if (graphsArray.size() != 0) {

            if (graphsArray.contains("impressions")) {
                showhideview(card_impressions, true);
                isImpressionshow = true;
            } else {
                showhideview(card_impressions, false);
                isImpressionshow = false;
            }

            if (graphsArray.contains("visits")) {

                showhideview(card_visits, true);

                // The page views card is only shown when visits is also listed; when visits is
                // listed without pageviews, that card keeps its current visibility.
                if (graphsArray.contains("pageviews")) {
                    showhideview(card_pagevies, true);
                }

                // One flag covers both cards, so the visits request runs whenever visits is
                // listed, and its reply fills both charts.
                isVisitshow = true;

            } else {
                showhideview(card_visits, false);
                showhideview(card_pagevies, false);
                isVisitshow = false;
            }

            if (graphsArray.contains("attendees")) {
                showhideview(card_attendees, true);
                isAttendeesShow = true;
            } else {
                showhideview(card_attendees, false);
                isAttendeesShow = false;
            }

            if (graphsArray.contains("revenue")) {
                showhideview(card_revenue, true);
                isRevenueShow = true;
            } else {
                showhideview(card_revenue, false);
                isRevenueShow = false;
            }

            if (graphsArray.contains("tickets")) {
                showhideview(card_ticket_sold, true);
                isTicketsShow = true;
            } else {
                showhideview(card_ticket_sold, false);
                isTicketsShow = false;
            }

        }

        // The shimmer is hidden only on the connected path; when offline it stays as
        // refreshGraphData left it.
        if (internet_check.isConnectingToInternet()) {
            // The chain is started before the shimmer is hidden and the scroll view shown; every
            // later step follows from callbacks.
            GetGraphImpresssions();
            showhideview(card_shimmer, false);
            showhideview(Error_layout, false);
            showhideview(lockableScrollView, true);
        } else {
            // if no internet
            showhideview(Error_layout, true);
            showhideview(lockableScrollView, false);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // If the context is not an Activity, activity stays null, and the CommonClass, toasts and
        // API calls built with it receive null.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    // read the event id and build the stats endpoint URL
    private void getIntentDetails() {

        try {

            // Static field on Statistics, read once here; later changes to it are not picked up
            // until the view is created again.
            d_event_id = Statistics.event_id;

            // Base URL stored in preferences; null when none is saved.
            String baseUrl = PreferenceConnector.readString(getActivity(), "baseUrl", null);

            // Relative path from makeLogTag.GetCreateU(12), appended to the base.
            String RELATIVE_CREATE_URL = new makeLogTag().GetCreateU(12);

            // biturl is 1 only when both parts are non-null: each operand is 1 for non-null, and &
            // keeps 1 only for 1 & 1, so a missing base gives 0 & 1 = 0.
            int biturl = ((baseUrl == null ? 0 : 1)
                    & (RELATIVE_CREATE_URL == null ? 0 : 1));

            if (biturl != 0x0) {
                graphStatsURL = baseUrl + RELATIVE_CREATE_URL;
            } else {
                // When either part is null, both halves come from makeLogTag: GetCreateU(0) in
                // place of the stored base, followed by GetCreateU(12).
                makeLogTag getmake = new makeLogTag();
                graphStatsURL = getmake.GetCreateU(0) + getmake.GetCreateU(12);
            }

        } catch (Exception e) {

            // On an exception graphStatsURL keeps its previous value, which is null on the first
            // call.
            e.printStackTrace();
        }

    }

    /**
     * Head of a strictly sequential chain: impressions, then visits with page views, then
     * attendees, then revenue, then tickets. Each step either sends its request and calls the next
     * step from its reply or error callback, or, when its card is disabled, calls the next step at
     * once. So at most one stat request of a chain is queued at a time.
     */
    private void GetGraphImpresssions() {

        // When impressions are disabled, the step sends nothing and the chain moves straight to
        // visits.
        if (isImpressionshow) {

            showhideview(chart_impressions, false);
            showhideview(pg_impressions, true);
            // Set to INVISIBLE rather than through showhideview, so the count keeps its layout
            // space while the progress bar shows.
            txt_chart_impressions_count.setVisibility(View.INVISIBLE);

            // Request body holds event_id, graph_type and dates, the last as "last" plus the day
            // count, e.g. "last14" for the default filter or "last30" for the fourth.
            JSONObject jsonObject = new JSONObject();

            try {

                jsonObject.put("event_id", d_event_id);
                jsonObject.put("graph_type", "impressions");
                jsonObject.put("dates", "last" + String.valueOf(default_days));

            } catch (JSONException e) {
                // On a JSONException the partly filled body is still sent.
                e.printStackTrace();
            }

            // Either callback ends this step and calls GetGraphViews, so the chain only continues
            // once a reply or an error arrives.
            new AllAPICalls(activity, new AllAPICalls.CallBackEventStat() {
                @Override
                public void onReceiveEventStat(int status, JSONObject responce) {

                    try {

                        showhideview(pg_impressions, false);

                        // error is compared as the string "0"; any other value shows the reply's
                        // message in a toast and builds no chart.
                        if (responce.getString("error").equals("0")) {

                            JSONObject apiResponse = responce.getJSONObject("data").getJSONObject("impressions");

                            Graph_impressions mDataModel = new Graph_impressions(apiResponse);

                            // Arrays are sized to the requested day count, not to the number of
                            // points returned. With fewer points, the tail stays 0 and its labels
                            // null. With more, the write past the end throws and the catch shows
                            // the generic error toast.
                            float[] dates = new float[default_days];

                            String[] labels = new String[default_days];

                            float[] y_impression_val = new float[default_days];

                            ArrayList<HashMap<String, Float>> points = mDataModel.getimpressionsData();

                            HashMap<String, Float> hashMap;

                            for (int i = 0; i < points.size(); i++) {

                                hashMap = points.get(i);
                                // Unboxing a missing date or count key throws a
                                // NullPointerException, which the catch below handles.
                                dates[i] = hashMap.get("date");

                                y_impression_val[i] = hashMap.get("count");

                                // DecimalFormat("#") prints the date value as a whole number
                                // without grouping or decimals, e.g. 7.0 gives "7".
                                DecimalFormat formatter = new DecimalFormat("#");

                                // on the 30-day filter only every fourth date is labelled
                                if (filter_value == 3) {

                                    // With 30 points, indexes 0, 4, 8 and so on up to 28 get
                                    // labels (8 in all), and the other 22 get a single space.
                                    if (i == 0 || i % 4 == 0) {

                                        labels[i] = formatter.format(hashMap.get("date"));

                                    } else {
                                        labels[i] = " ";
                                    }

                                } else {
                                    labels[i] = formatter.format(hashMap.get("date"));
                                }
                            }

                            // Row 0 holds the counts and row 1 the dates, both indexed like
                            // labels; each LineCard class receives them in that order.
                            float[][] values = new float[][]{
                                    y_impression_val,
                                    dates};

                            // The total arrives as a string; it is parsed and given US grouping,
                            // e.g. "1234567" becomes "1,234,567". A non-numeric total throws and
                            // ends in the generic error toast.
                            String impressions_count = NumberFormat.getNumberInstance(Locale.US).format(Double.parseDouble(mDataModel.getImpressions()));

                            // findMaxvalues supplies the largest count, rounded, alongside the
                            // data.
                            new LineCardImpressions(card_impressions, chart_impressions, activity, labels, values, impressions_count, findMaxvalues(y_impression_val)).init();

                        } else {
                            // get("message") throws if the key is missing, and the catch turns
                            // that into the generic toast.
                            Toast.makeText(activity, responce.get("message").toString(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // Any parse or chart error shows a generic toast, but the lines after the
                        // catch still run, so the chain goes on.
                        ShowTryCatchError();
                    }

                    // Runs after success, after an error reply and after an exception alike.
                    showhideview(chart_impressions, true);

                    GetGraphViews();
                }

                @Override
                public void onReceiveEventStatError(int status, String errors) {
                    // A failed request ends its graph as a failed reply does, and the chain goes on.
                    Toast.makeText(activity, errors, Toast.LENGTH_SHORT).show();
                    showhideview(pg_impressions, false);
                    showhideview(chart_impressions, true);
                    GetGraphViews();
                }
            }).getEventStat(jsonObject, graphStatsURL);


        } else {
            GetGraphViews();
        }

    }

    /**
     * Third chain step, built like the impressions step. The count comes straight from getattCount
     * without number formatting, and the revenue step is started before this chart is made
     * visible.
     */
    private void GetGraphAttendees() {

        if (isAttendeesShow) {

            showhideview(chart_attendees, false);
            showhideview(pg_attendees, true);
            txt_chart_attendees_count.setVisibility(View.INVISIBLE);

            JSONObject jsonObject = new JSONObject();

            try {

                jsonObject.put("event_id", d_event_id);
                jsonObject.put("graph_type", "attendees");
                jsonObject.put("dates", "last" + String.valueOf(default_days));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            new AllAPICalls(activity, new AllAPICalls.CallBackEventStat() {
                @Override
                public void onReceiveEventStat(int status, JSONObject responce) {

                    try {

                        showhideview(pg_attendees, false);

                        if (responce.getString("error").equals("0")) {

                            JSONObject apiResponse = responce.getJSONObject("data").getJSONObject("attendees");

                            Graph_Attendees mDataModel = new Graph_Attendees(apiResponse);

                            float[] dates = new float[default_days];

                            String[] labels = new String[default_days];

                            float[] y_att_val = new float[default_days];

                            ArrayList<HashMap<String, Float>> points = mDataModel.getAttendeesData();

                            HashMap<String, Float> hashMap;

                            for (int i = 0; i < points.size(); i++) {

                                hashMap = points.get(i);
                                dates[i] = hashMap.get("date");

                                y_att_val[i] = hashMap.get("count");

                                DecimalFormat formatter = new DecimalFormat("#");

                                if (filter_value == 3) {

                                    if (i == 0 || i % 4 == 0) {

                                        labels[i] = formatter.format(hashMap.get("date"));

                                    } else {
                                        labels[i] = " ";
                                    }

                                } else {
                                    labels[i] = formatter.format(hashMap.get("date"));
                                }
                            }

                            float[][] values = new float[][]{
                                    y_att_val,
                                    dates};

                            // The attendees total is passed as the model returns it, without US
                            // grouping.
                            new LineCardAttendees(card_attendees, chart_attendees, activity, labels, values, mDataModel.getattCount(), findMaxvalues(y_att_val)).init();

                        } else {
                            Toast.makeText(activity, responce.get("message").toString(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        ShowTryCatchError();
                    }

                    GetGraphRevenues();

                    showhideview(chart_attendees, true);

                }

                @Override
                public void onReceiveEventStatError(int status, String errors) {
                    Toast.makeText(activity, errors, Toast.LENGTH_SHORT).show();
                    showhideview(pg_attendees, false);
                    showhideview(chart_attendees, true);
                    GetGraphRevenues();
                }
            }).getEventStat(jsonObject, graphStatsURL);


        } else {
            GetGraphRevenues();
        }

    }

    /**
     * Second chain step: one request with graph_type visits fills two cards, visits and page
     * views, from the same reply. Each point carries date, visits and pageviews, and the two
     * series share the date row and the labels.
     */
    private void GetGraphViews() {

        if (isVisitshow) {

            showhideview(chart_visits, false);
            showhideview(chart_pagevies, false);
            // Both progress bars are shown and both charts hidden, whether or not the page views
            // card is visible.
            showhideview(pg_pageviews, true);
            showhideview(pg_visits, true);
            txt_chart_pagevies_count.setVisibility(View.INVISIBLE);
            txt_chart_visits_count.setVisibility(View.INVISIBLE);

            JSONObject jsonObject = new JSONObject();

            try {

                jsonObject.put("event_id", d_event_id);
                jsonObject.put("graph_type", "visits");
                jsonObject.put("dates", "last" + String.valueOf(default_days));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            new AllAPICalls(activity, new AllAPICalls.CallBackEventStat() {
                @Override
                public void onReceiveEventStat(int status, JSONObject responce) {

                    try {

                        showhideview(pg_pageviews, false);
                        showhideview(pg_visits, false);

                        if (responce.getString("error").equals("0")) {

                            JSONObject apiResponse = responce.getJSONObject("data").getJSONObject("visits");

                            Graph_visits_pageviews mDataModel = new Graph_visits_pageviews(apiResponse);

                            float[] dates = new float[default_days];
                            float[] y_val_pageviews = new float[default_days];
                            float[] y_val_visits = new float[default_days];

                            String[] labels = new String[default_days];

                            ArrayList<HashMap<String, Float>> points = mDataModel.getVisitsData();

                            HashMap<String, Float> hashMap;

                            for (int i = 0; i < points.size(); i++) {

                                hashMap = points.get(i);
                                dates[i] = hashMap.get("date");
                                y_val_visits[i] = hashMap.get("visits");
                                y_val_pageviews[i] = hashMap.get("pageviews");

                                DecimalFormat formatter = new DecimalFormat("#");

                                if (filter_value == 3) {

                                    if (i == 0 || i % 4 == 0) {

                                        labels[i] = formatter.format(hashMap.get("date"));

                                    } else {
                                        labels[i] = " ";
                                    }

                                } else {
                                    labels[i] = formatter.format(hashMap.get("date"));
                                }

                            }

                            // The two value tables share the dates row; e.g. a point with date 5,
                            // visits 40 and pageviews 90 puts 90 in the page views table and 40 in
                            // the visits table at the same index.
                            float[][] values_visits_pageview = new float[][]{
                                    y_val_pageviews,
                                    dates};

                            float[][] values_visits = new float[][]{
                                    y_val_visits,
                                    dates};

                            // The totals from getPageViews and getVisits are passed unformatted.
                            new LineCardViews(card_pagevies, chart_pagevies, activity, labels, values_visits_pageview, mDataModel.getPageViews(), findMaxvalues(y_val_pageviews)).init();

                            new LineCardVisits(card_visits, chart_visits, activity, labels, values_visits, mDataModel.getVisits(), findMaxvalues(y_val_visits)).init();

                        } else {
                            Toast.makeText(activity, responce.get("message").toString(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        ShowTryCatchError();
                    }

                    showhideview(chart_pagevies, true);
                    showhideview(chart_visits, true);

                    GetGraphAttendees();

                }

                @Override
                public void onReceiveEventStatError(int status, String errors) {
                    Toast.makeText(activity, errors, Toast.LENGTH_SHORT).show();
                    showhideview(pg_pageviews, false);
                    showhideview(pg_visits, false);
                    showhideview(chart_pagevies, true);
                    showhideview(chart_visits, true);
                    GetGraphAttendees();
                }
            }).getEventStat(jsonObject, graphStatsURL);
        } else {
            GetGraphAttendees();
        }

    }

    /**
     * Last chain step: on a reply or an error it starts nothing further. When tickets are disabled
     * nothing runs here, so this chain does not switch on the scroll view's scrolling.
     */
    private void GetGraphTickets() {

        if (isTicketsShow) {

            showhideview(chart_ticket_sold, false);
            showhideview(pg_tickets_sold, true);
            txt_chart_ticket_sold_count.setVisibility(View.INVISIBLE);

            JSONObject jsonObject = new JSONObject();

            try {

                jsonObject.put("event_id", d_event_id);
                jsonObject.put("graph_type", "tickets");
                jsonObject.put("dates", "last" + String.valueOf(default_days));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            new AllAPICalls(activity, new AllAPICalls.CallBackEventStat() {
                @Override
                public void onReceiveEventStat(int status, JSONObject responce) {

                    try {

                        showhideview(pg_tickets_sold, false);

                        if (responce.getString("error").equals("0")) {

                            JSONObject apiResponse = responce.getJSONObject("data").getJSONObject("tickets");

                            Graph_Tickets mDataModel = new Graph_Tickets(apiResponse);

                            float[] dates = new float[default_days];

                            String[] labels = new String[default_days];

                            float[] y_ticket_val = new float[default_days];

                            ArrayList<HashMap<String, Float>> points = mDataModel.getTicketsData();

                            HashMap<String, Float> hashMap;

                            for (int i = 0; i < points.size(); i++) {

                                hashMap = points.get(i);
                                dates[i] = hashMap.get("date");
                                y_ticket_val[i] = hashMap.get("count");

                                DecimalFormat formatter = new DecimalFormat("#");

                                if (filter_value == 3) {

                                    if (i == 0 || i % 4 == 0) {

                                        labels[i] = formatter.format(hashMap.get("date"));

                                    } else {
                                        labels[i] = " ";
                                    }

                                } else {
                                    labels[i] = formatter.format(hashMap.get("date"));
                                }
                            }

                            float[][] values = new float[][]{
                                    y_ticket_val,
                                    dates};

                            // The ticket total is passed unformatted.
                            String tickets_count = mDataModel.getTicketCount();

                            new LineCardTicketSold(card_ticket_sold, chart_ticket_sold, activity, labels, values, tickets_count, findMaxvalues(y_ticket_val)).init();

                        } else {
                            Toast.makeText(activity, responce.get("message").toString(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        ShowTryCatchError();
                    }

                    showhideview(chart_ticket_sold, true);
                }

                @Override
                public void onReceiveEventStatError(int status, String errors) {
                    Toast.makeText(activity, errors, Toast.LENGTH_SHORT).show();
                    showhideview(pg_tickets_sold, false);
                    showhideview(chart_ticket_sold, true);
                }
            }).getEventStat(jsonObject, graphStatsURL);

            // Runs right after the request is handed to AllAPICalls, without waiting for its
            // reply, and only when tickets are enabled.
            lockableScrollView.setEnableScrolling(true);
        }

    }

    /**
     * Fourth chain step. Its reply also carries a currency symbol, which is put in front of the
     * formatted total, and both callbacks hand on to GetGraphTickets.
     */
    private void GetGraphRevenues() {

        if (isRevenueShow) {

            showhideview(chart_revenue, false);
            showhideview(pg_revenue, true);
            txt_chart_revenue.setVisibility(View.INVISIBLE);

            JSONObject jsonObject = new JSONObject();

            try {

                jsonObject.put("event_id", d_event_id);
                jsonObject.put("graph_type", "revenue");
                jsonObject.put("dates", "last" + String.valueOf(default_days));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            new AllAPICalls(activity, new AllAPICalls.CallBackEventStat() {
                @Override
                public void onReceiveEventStat(int status, JSONObject responce) {

                    try {

                        showhideview(pg_revenue, false);

                        if (responce.getString("error").equals("0")) {

                            JSONObject apiResponse = responce.getJSONObject("data").getJSONObject("revenue");

                            Graph_Revenue mDataModel = new Graph_Revenue(apiResponse);

                            float[] dates = new float[default_days];

                            String[] labels = new String[default_days];

                            float[] y_revenue_val = new float[default_days];

                            ArrayList<HashMap<String, Float>> points = mDataModel.getRevenueData();

                            HashMap<String, Float> hashMap;

                            for (int i = 0; i < points.size(); i++) {

                                hashMap = points.get(i);
                                dates[i] = hashMap.get("date");

                                y_revenue_val[i] = hashMap.get("count");

                                DecimalFormat formatter = new DecimalFormat("#");

                                if (filter_value == 3) {

                                    if (i == 0 || i % 4 == 0) {

                                        labels[i] = formatter.format(hashMap.get("date"));

                                    } else {
                                        labels[i] = " ";
                                    }

                                } else {
                                    labels[i] = formatter.format(hashMap.get("date"));
                                }
                            }

                            float[][] values = new float[][]{
                                    y_revenue_val,
                                    dates};

                            String currency_val = "";

                            // multi-character symbols arrive as escaped unicode sequences
                            if (mDataModel.getCurrencySymbol().length() > 1) {

                                // A symbol longer than one character is treated as Java escape
                                // text and unescaped. A space and the US-grouped total follow,
                                // e.g. a total of "2500.5" becomes "2,500.5". A null symbol throws
                                // and ends in the generic toast.
                                currency_val = StringEscapeUtils.unescapeJava(mDataModel.getCurrencySymbol()) + " " + NumberFormat.getNumberInstance(Locale.US).format(Double.parseDouble(mDataModel.getRevenue()));

                            } else {
                                // A one-character symbol is used as given.
                                currency_val = mDataModel.getCurrencySymbol() + " " + NumberFormat.getNumberInstance(Locale.US).format(Double.parseDouble(mDataModel.getRevenue()));
                            }

                            new LineCardRevenue(card_revenue, chart_revenue, activity, labels, values, currency_val, findMaxvalues(y_revenue_val)).init();

                        } else {
                            Toast.makeText(activity, responce.get("message").toString(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        ShowTryCatchError();
                    }

                    showhideview(chart_revenue, true);

                    GetGraphTickets();
                }

                @Override
                public void onReceiveEventStatError(int status, String errors) {
                    Toast.makeText(activity, errors, Toast.LENGTH_SHORT).show();
                    showhideview(pg_revenue, false);
                    showhideview(chart_revenue, true);
                    GetGraphTickets();
                }
            }).getEventStat(jsonObject, graphStatsURL);

        } else {

            GetGraphTickets();
        }

    }

    /**
     * Starts from the first value rounded and replaces max whenever a later value exceeds it; e.g.
     * {2.4, 7.6, 5.0} gives 2, then 8, then 5 > 8 fails, so the result is 8. Zero-filled tail
     * slots count too, so any empty slot keeps the result at 0 or above. Callers pass arrays of
     * default_days entries, at least 7.
     */
    private int findMaxvalues(float[] array_vals) {

        int max;

        max = Math.round(array_vals[0]);

        try {

            for (float value : array_vals) {

                if (value > max) {
                    max = Math.round(value);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return max;
    }

    /**
     * Generic failure toast used by the catch block of every chain step; getResources throws if
     * the fragment is no longer attached.
     */
    private void ShowTryCatchError() {
        Toast.makeText(activity, getResources().getString(R.string.try_catch_error), Toast.LENGTH_SHORT).show();
    }

    /**
     * Binds every view field from the inflated layout, looking up each chart inside its own card.
     * Only the four filter headers get click listeners, all pointing at this fragment.
     */
    private void initViews(View layout) {

        txt_header1 = layout.findViewById(R.id.graph_header_filter_1);
        txt_header2 = layout.findViewById(R.id.graph_header_filter_2);
        txt_header3 = layout.findViewById(R.id.graph_header_filter_3);
        txt_header4 = layout.findViewById(R.id.graph_header_filter_4);

        pg_impressions = layout.findViewById(R.id.progressbar_chart_imp);
        pg_visits = layout.findViewById(R.id.progressbar_chart_visits);
        pg_pageviews = layout.findViewById(R.id.progressbar_chart_pageviews);
        pg_attendees = layout.findViewById(R.id.progressbar_chart_attendees);
        pg_revenue = layout.findViewById(R.id.progressbar_chart_revenue);
        pg_tickets_sold = layout.findViewById(R.id.progressbar_chart_tickets_sold);

        Error_layout = layout.findViewById(R.id.include_graph_no_internet);

        lockableScrollView = layout.findViewById(R.id.scrollview_chart);

        // Card ids are numbered differently from the graph order and pair with chart ids:
        // card6/chart6 impressions, card3/chart3 visits, card2/chart2 page views, card1/chart1
        // attendees, card5/chart5 revenue, card4/chart4 tickets.
        card_impressions = layout.findViewById(R.id.card6);
        card_visits = layout.findViewById(R.id.card3);
        card_pagevies = layout.findViewById(R.id.card2);
        card_attendees = layout.findViewById(R.id.card1);
        card_revenue = layout.findViewById(R.id.card5);
        card_ticket_sold = layout.findViewById(R.id.card4);

        card_shimmer = layout.findViewById(R.id.cardshimmer);

        chart_impressions = card_impressions.findViewById(R.id.chart6);
        chart_visits = card_visits.findViewById(R.id.chart3);
        chart_pagevies = card_pagevies.findViewById(R.id.chart2);
        chart_attendees = card_attendees.findViewById(R.id.chart1);
        chart_revenue = card_revenue.findViewById(R.id.chart5);
        chart_ticket_sold = card_ticket_sold.findViewById(R.id.chart4);

        // Each count text id uses the same number as its card.
        txt_chart_impressions_count = layout.findViewById(R.id.chart6_time);
        txt_chart_attendees_count = layout.findViewById(R.id.chart1_att_count);
        txt_chart_pagevies_count = layout.findViewById(R.id.chart2_time);
        txt_chart_revenue = layout.findViewById(R.id.chart5_time);
        txt_chart_ticket_sold_count = layout.findViewById(R.id.chart4_ticket_count);
        txt_chart_visits_count = layout.findViewById(R.id.chart3_time);

        txt_header1.setOnClickListener(this);
        txt_header4.setOnClickListener(this);
        txt_header3.setOnClickListener(this);
        txt_header2.setOnClickListener(this);
    }

    /**
     * Only switches between VISIBLE and GONE: showing changes only a GONE view and hiding only a
     * VISIBLE one, so an INVISIBLE view is left as it is either way. A null view throws.
     */
    private void showhideview(View view, boolean visible) {

        if (visible) {

            if (view.getVisibility() == View.GONE)
                view.setVisibility(View.VISIBLE);
        } else {

            if (view.getVisibility() == View.VISIBLE)
                view.setVisibility(View.GONE);
        }

    }

    /**
     * Repeats the end of SetGraphInitialData without touching the shimmer card or the enabled
     * flags: if offline it shows the error view, otherwise it restarts the chain.
     */
    private void RefreshViews() {

        if (internet_check.isConnectingToInternet()) {
            GetGraphImpresssions();
            showhideview(Error_layout, false);
            showhideview(lockableScrollView, true);
        } else {
            // if no internet
            showhideview(Error_layout, true);
            showhideview(lockableScrollView, false);
        }
    }

    /**
     * Does nothing beyond the superclass; data is loaded only through SetGraphInitialData and the
     * filter taps.
     */
    @Override
    public void onResume() {
        super.onResume();

    }

    // cancel pending stat requests when the fragment is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses activity, so it depends on onAttach having received an Activity.
        VolleySingleton.getInstance(activity).getRequestQueue().cancelAll(REQUEST_TAG_EVENTSTAT);

    }

    /**
     * Header 1 selects 7 days, 2 selects 14, 3 selects 21 and 4 selects 30. A tap is ignored
     * before SetGraphInitialData has run or when its filter is already selected. Otherwise the
     * header styles change, requests queued under the EVENTSTAT tag are cancelled and the chain
     * restarts from impressions.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.graph_header_filter_1:
                if (isFilterClick) {
                    if (filter_value != 0) {
                        // default_days and filter_value are set before the restart because every
                        // chain step reads them for its request and its labels.
                        default_days = 7;
                        filter_value = 0;
                        switchFilterViews(filter_value);

                        VolleySingleton.getInstance(activity).getRequestQueue().cancelAll(REQUEST_TAG_EVENTSTAT);
                        GetGraphImpresssions();
                    }
                }
                // System.gc only requests a collection, and it runs on every tap, whether the tap
                // is accepted or ignored.
                System.gc();
                break;

            case R.id.graph_header_filter_2:
                if (isFilterClick) {
                    if (filter_value != 1) {
                        default_days = 14;
                        filter_value = 1;
                        switchFilterViews(filter_value);

                        VolleySingleton.getInstance(activity).getRequestQueue().cancelAll(REQUEST_TAG_EVENTSTAT);
                        GetGraphImpresssions();
                    }
                }
                System.gc();
                break;

            case R.id.graph_header_filter_3:
                if (isFilterClick) {
                    if (filter_value != 2) {
                        default_days = 21;
                        filter_value = 2;
                        switchFilterViews(filter_value);

                        VolleySingleton.getInstance(activity).getRequestQueue().cancelAll(REQUEST_TAG_EVENTSTAT);
                        GetGraphImpresssions();
                    }
                }
                System.gc();
                break;

            case R.id.graph_header_filter_4:
                if (isFilterClick) {
                    if (filter_value != 3) {
                        default_days = 30;
                        filter_value = 3;
                        switchFilterViews(filter_value);

                        VolleySingleton.getInstance(activity).getRequestQueue().cancelAll(REQUEST_TAG_EVENTSTAT);
                        // Only the 30-day filter goes through RefreshViews, which checks the
                        // connection first; the other three start the chain without a check.
                        RefreshViews();
                    }
                }
                System.gc();
                break;
        }

    }

    /**
     * Clears the chart animations, then gives the selected header the rounded background and white
     * text and sets the other three to a transparent background with grey text. Values outside 0
     * to 3 leave the headers unchanged.
     */
    private void switchFilterViews(int value) {

        try {
            if (chart_impressions != null)
                chart_impressions.setAnimation(null);

            if (chart_visits != null)
                chart_visits.setAnimation(null);

            if (chart_ticket_sold != null)
                chart_ticket_sold.setAnimation(null);

            if (chart_revenue != null)
                chart_revenue.setAnimation(null);

            if (chart_pagevies != null)
                chart_pagevies.setAnimation(null);

            if (chart_attendees != null)
                chart_attendees.setAnimation(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        switch (value) {

            case 0:
                txt_header1.setBackgroundResource(R.drawable.rounded_corner_graph_filter);
                txt_header1.setTextColor(Color.WHITE);

                txt_header2.setBackgroundColor(Color.TRANSPARENT);
                txt_header2.setTextColor(Color.parseColor("#848284"));

                txt_header3.setBackgroundColor(Color.TRANSPARENT);
                txt_header3.setTextColor(Color.parseColor("#848284"));

                txt_header4.setBackgroundColor(Color.TRANSPARENT);
                txt_header4.setTextColor(Color.parseColor("#848284"));
                break;

            case 1:
                txt_header2.setBackgroundResource(R.drawable.rounded_corner_graph_filter);
                txt_header2.setTextColor(Color.WHITE);

                txt_header1.setBackgroundColor(Color.TRANSPARENT);
                txt_header1.setTextColor(Color.parseColor("#848284"));

                txt_header3.setBackgroundColor(Color.TRANSPARENT);
                txt_header3.setTextColor(Color.parseColor("#848284"));

                txt_header4.setBackgroundColor(Color.TRANSPARENT);
                txt_header4.setTextColor(Color.parseColor("#848284"));
                break;

            case 2:
                txt_header3.setBackgroundResource(R.drawable.rounded_corner_graph_filter);
                txt_header3.setTextColor(Color.WHITE);

                txt_header2.setBackgroundColor(Color.TRANSPARENT);
                txt_header2.setTextColor(Color.parseColor("#848284"));

                txt_header1.setBackgroundColor(Color.TRANSPARENT);
                txt_header1.setTextColor(Color.parseColor("#848284"));

                txt_header4.setBackgroundColor(Color.TRANSPARENT);
                txt_header4.setTextColor(Color.parseColor("#848284"));
                break;

            case 3:
                txt_header4.setBackgroundResource(R.drawable.rounded_corner_graph_filter);
                txt_header4.setTextColor(Color.WHITE);

                txt_header2.setBackgroundColor(Color.TRANSPARENT);
                txt_header2.setTextColor(Color.parseColor("#848284"));

                txt_header3.setBackgroundColor(Color.TRANSPARENT);
                txt_header3.setTextColor(Color.parseColor("#848284"));

                txt_header1.setBackgroundColor(Color.TRANSPARENT);
                txt_header1.setTextColor(Color.parseColor("#848284"));
                break;
        }
    }

}
