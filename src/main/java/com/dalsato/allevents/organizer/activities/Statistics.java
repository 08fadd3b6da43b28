/*
 * Shows statistics for one event. It reads the event details from the launching intent, builds the
 * stats request URL, and fetches the stats through AllAPICalls when the device is online. The
 * response becomes title/value rows for a grid. Online and offline revenue rows go to a separate
 * list that a dialog shows when the revenue tile is tapped, and graph type tags are passed to a
 * FragmentGraphs child. initObjects must find the layout views before any request callback touches
 * them. The book-now action first requests a cookie value, then opens the ticket URL in a custom
 * tab with that value as a header, and onResume repeats the request while it is flagged pending.
 */
package com.dalsato.allevents.organizer.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Browser;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsato.allevents.organizer.adapters.StatisticsRowAdapter;
import com.dalsato.allevents.organizer.auth.makeLogTag;
import com.dalsato.allevents.organizer.fragments.FragmentGraphs;
import com.dalsato.allevents.organizer.helpers.AllAPICalls;
import com.dalsato.allevents.organizer.helpers.CONSTANT;
import com.dalsato.allevents.organizer.helpers.CommonClass;
import com.dalsato.allevents.organizer.helpers.CustomTabActivityHelper;
import com.dalsato.allevents.organizer.helpers.PreferenceConnector;
import com.dalsato.allevents.organizer.helpers.Utility;
import com.dalsato.allevents.organizer.helpers.VolleySingleton;
import com.dalsato.allevents.organizer.model.EventStatatics;
import com.dalsato.allevents.organizer.model.MyGridView;
import com.dalsato.allevents.organizer.util.ShowRevenueDialog;
import com.dalsato.alleventsorg.R;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own grid item click listener and as the cancel listener of the loading dialog
 * built in initObjects.
 */
public class Statistics extends AppCompatActivity implements AdapterView.OnItemClickListener, DialogInterface.OnCancelListener {
    /**
     * Static, so one value is shared by every instance and is read by onItemClick through
     * Statistics.event_id; onCreate overwrites it with the intent extra, which is null when that
     * extra is absent.
     */
    public static String event_id = "80006373451847";
    /**
     * Rows for the stats grid, each map holding "title" and "value" keys; created in initObjects
     * and cleared on refresh before new rows are appended.
     */
    private ArrayList<HashMap<String, String>> mStatisticsGridArray;
    private String event_name, event_ticket_url, event_share_url;
    private View no_internet_view;
    private TextView no_internet_text, view_all_ticket;
    /**
     * Assigned in onCreateOptionsMenu, so it stays null until the menu is built; every callback
     * checks it before use.
     */
    private MenuItem menu_refresh;
    private Activity activity;
    private RelativeLayout relative_view_tickets;
    private CommonClass cc_internet;
    private ScrollView scrollView_dashboard;
    private Fragment newFragment;
    /**
     * Parsed from a string extra; Boolean.parseBoolean yields false for null and for anything
     * other than "true" in any letter case.
     */
    private boolean has_ticketing = false;
    private String eventStatsURL;
    private MyGridView gridView;
    private LinearLayout linear_shimmer;
    /**
     * Online and offline revenue rows, filled by the stats response and shown by
     * ShowRevenueDialog; refresh clears it so a second response does not duplicate rows.
     */
    private ArrayList<HashMap<String, String>> revenue_list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        activity = this;
        cc_internet = new CommonClass(activity);

        try {
            Intent intent = getIntent();
            event_name = intent.getStringExtra("event_name");
            event_id = intent.getStringExtra("event_id");
            if (intent.getStringExtra("issue_ticket_url") != null) {
                event_ticket_url = intent.getStringExtra("issue_ticket_url");

            }
            event_share_url = intent.getStringExtra("share_url");
            has_ticketing = Boolean.parseBoolean(intent.getStringExtra("has_ticketing"));

            String checkURL = PreferenceConnector.readString(getApplicationContext(), "baseUrl", null);
            // eventStatsURL is the stored base URL plus the piece returned by GetCreateU(11).
            // Without either, it is built from GetCreateU(0) and GetCreateU(11).
            boolean isconnect = (checkURL == null) ? false : true;

            makeLogTag log_tag = new makeLogTag();
            String mlog = log_tag.GetCreateU(11);
            isconnect = (mlog != null) | isconnect;

            if (isconnect) {
                eventStatsURL = checkURL + mlog;

            } else {
                makeLogTag obj_make_tag = new makeLogTag();
                eventStatsURL = obj_make_tag.GetCreateU(0) + obj_make_tag.GetCreateU(11);

            }
        } catch (Exception e) {
            // Failures are only logged, so the screen still builds its toolbar and views with
            // whichever fields were set before the exception.
            e.printStackTrace();
        }

        // Runs after the intent is read because the toolbar title is event_name.
        SetupToolbar();

        // Must run before initData, since the request callbacks and the click listener use the
        // views it finds and the list it creates.
        initObjects();
        // Offline, no request is made here; the refresh menu item checks connectivity again when
        // tapped.
        if (cc_internet.isConnectingToInternet()) {
            initData();
        }


    }


    /**
     * Starts the stats request and then binds the view-all-tickets link; the request is
     * asynchronous, so the link is bound before any response arrives.
     */
    private void initData() {
        GetEventStats();
        // initData runs again on each refresh, and the new listener replaces the earlier one.
        view_all_ticket.setOnClickListener(null);
        view_all_ticket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Statistics.this, EventScanActivity.class);
                    intent.putExtra("event_name", event_name);
                    intent.putExtra("event_id", event_id);
                    intent.putExtra("event_ticket_url", event_ticket_url);
                    startActivity(intent);
                    // Finishes this screen, so the scan screen replaces it rather than stacking on
                    // top of it.
                    activity.finish();
                } catch (Exception e) {
                    ShowTryCatchError();
                }

            }
        });
    }

    private void ShowTryCatchError() {
        Toast.makeText(activity, getResources().getString(R.string.try_catch_error), Toast.LENGTH_SHORT).show();
    }

    /**
     * Posts event_id to eventStatsURL and, on success, appends grid rows in a fixed order:
     * impressions, total views, visits, interested, revenue, tickets sold. Each of these rows is
     * skipped when its getter returns null, except revenue, which has no null check and is added
     * whenever parsing gets that far.
     */
    private void GetEventStats() {
        // The grid stays hidden until the callback shows it, and the callback also hides the
        // shimmer placeholder.
        showhideview(gridView, false);
        JSONObject parameters = new JSONObject();
        try {
            parameters.put("event_id", event_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new AllAPICalls(activity, new AllAPICalls.CallBackEventStat() {
            @Override
            public void onReceiveEventStat(int responseCode, JSONObject response) {
                try {
                    showhideview(gridView, true);
                    showhideview(linear_shimmer, false);
                    // The server signals success with the string "0" in "error"; any other value
                    // shows the response's "message" in the no-internet panel instead of the
                    // stats.
                    if (response.getString("error").equals("0")) {
                        JSONObject newSegment = response.getJSONObject("data");
                        final EventStatatics res_eventstats = new EventStatatics(newSegment);
                        if (res_eventstats.getImpressions() != null) {
                            HashMap<String, String> data = new HashMap<>();
                            data.put("title", "IMPRESSIONS");
                            // Example: an impressions value of "12345" is parsed as a double and
                            // formatted with US grouping as "12,345"; a non-numeric string throws
                            // NumberFormatException and lands in the catch block below.
                            data.put("value", NumberFormat.getNumberInstance(Locale.US).format(Double.parseDouble(res_eventstats.getImpressions())));
                            mStatisticsGridArray.add(data);
                        }

                        if (res_eventstats.getPageviews() != null) {
                            HashMap<String, String> data = new HashMap<>();
                            data.put("title", "TOTAL VIEWS");
                            // Page views and interested counts are shown exactly as sent, with no
                            // grouping separators.
                            data.put("value", res_eventstats.getPageviews());
                            mStatisticsGridArray.add(data);
                        }


                        if (res_eventstats.getVisits() != null) {
                            HashMap<String, String> data = new HashMap<>();
                            data.put("title", "VISITS");
                            data.put("value", NumberFormat.getNumberInstance(Locale.US).format(Double.parseDouble(res_eventstats.getVisits())));

                            mStatisticsGridArray.add(data);
                        }


                        if (res_eventstats.getInterested() != null) {
                            HashMap<String, String> data = new HashMap<>();
                            data.put("title", "INTERESTED");
                            data.put("value", res_eventstats.getInterested());
                            mStatisticsGridArray.add(data);
                        }

                        if (res_eventstats.getCurrency_symbol().length() > 1) {
                            HashMap<String, String> data = new HashMap<>();
                            data.put("title", "REVENUE");

                            data.put("value", StringEscapeUtils.unescapeJava(res_eventstats.getCurrency_symbol()) + " " + NumberFormat.getNumberInstance(Locale.US).format(Double.parseDouble(res_eventstats.getRevenue())));

                            mStatisticsGridArray.add(data);
                        } else {
                            HashMap<String, String> data = new HashMap<>();
                            data.put("title", "REVENUE");
                            data.put("value", res_eventstats.getCurrency_symbol() + " " + NumberFormat.getNumberInstance(Locale.US).format(Double.parseDouble(res_eventstats.getRevenue())));

                            mStatisticsGridArray.add(data);

                        }


                        if (res_eventstats.getTicket_sold() != null) {
                            HashMap<String, String> data = new HashMap<>();
                            data.put("title", "TICKETS SOLD");
                            data.put("value", res_eventstats.getTicket_sold());
                            mStatisticsGridArray.add(data);
                        }

                        // Online and offline revenue go only into revenue_list, never into the
                        // grid, and use the same currency handling as the revenue tile.
                        if (res_eventstats.getOnline_revenue() != null) {
                            HashMap<String, String> data = new HashMap<>();
                            data.put("title", "Online Revenue");

                            if (res_eventstats.getCurrency_symbol().length() > 1) {
                                data.put("value", StringEscapeUtils.unescapeJava(res_eventstats.getCurrency_symbol()) + " " + NumberFormat.getNumberInstance(Locale.US).format(Double.parseDouble(res_eventstats.getOnline_revenue())));
                            } else {
                                data.put("value", res_eventstats.getCurrency_symbol() + " " + NumberFormat.getNumberInstance(Locale.US).format(Double.parseDouble(res_eventstats.getOnline_revenue())));
                            }
                            revenue_list.add(data);
                        }

                        if (res_eventstats.getOffline_revenue() != null) {
                            HashMap<String, String> data = new HashMap<>();
                            data.put("title", "Offline Revenue");
                            if (res_eventstats.getCurrency_symbol().length() > 1) {
                                data.put("value", StringEscapeUtils.unescapeJava(res_eventstats.getCurrency_symbol()) + " " + NumberFormat.getNumberInstance(Locale.US).format(Double.parseDouble(res_eventstats.getOffline_revenue())));
                            } else {
                                data.put("value", res_eventstats.getCurrency_symbol() + " " + NumberFormat.getNumberInstance(Locale.US).format(Double.parseDouble(res_eventstats.getOffline_revenue())));
                            }
                            revenue_list.add(data);
                        }


                        showhideview(no_internet_view, false);
                        showhideview(scrollView_dashboard, true);

                        // Builds a new adapter over the whole list on each response; taps are
                        // handled by this activity's onItemClick.
                        gridView.setAdapter(new StatisticsRowAdapter(Statistics.this, mStatisticsGridArray));
                        gridView.setOnItemClickListener(null);
                        gridView.setOnItemClickListener(Statistics.this);
                        // getJSONArray throws when "graph_types" is missing, which sends control
                        // to the catch block after the grid has already been filled.
                        JSONArray jsonArray = response.getJSONArray("graph_types");
                        if (jsonArray != null) {
                            ArrayList<String> tags = new ArrayList<>();
                            for (int i = 0; i < (jsonArray.length()); i++) {
                                tags.add(jsonArray.get(i).toString());
                            }
                            // The fragment can be null if the lookup in initObjects threw, so the
                            // type check also guards against null.
                            if (newFragment instanceof FragmentGraphs) {
                                ((FragmentGraphs) newFragment).SetGraphInitialData(tags);
                            }
                        }

                        // The tickets section appears only for events that have ticketing.
                        if (!has_ticketing) {
                            showhideview(relative_view_tickets, false);
                        } else {
                            showhideview(relative_view_tickets, true);
                        }

                    } else {
                        no_internet_text.setText(response.get("message").toString());
                        showhideview(no_internet_view, true);
                        showhideview(relative_view_tickets, false);
                        showhideview(scrollView_dashboard, false);
                    }
                    // Re-enables refresh, which onOptionsItemSelected disables before it starts
                    // this request.
                    if (menu_refresh != null) {
                        menu_refresh.setEnabled(true);
                        menu_refresh.setVisible(true);
                    }


                } catch (Exception e) {
                    // Any parse or view error replaces the stats with a generic error message;
                    // here refresh is re-enabled but its visibility is left unchanged.
                    no_internet_text.setText(getResources().getString(R.string.try_catch_error));
                    showhideview(no_internet_view, true);
                    showhideview(relative_view_tickets, false);
                    showhideview(scrollView_dashboard, false);
                    if (menu_refresh != null) {
                        menu_refresh.setEnabled(true);
                    }

                }

                // Logged after both success and handled failure, with the user's name, id and
                // email read from preferences, and fixed defaults used for any value that is
                // missing.
                Answers.getInstance().logCustom(new CustomEvent("Event Statistics")
                        .putCustomAttribute("Name", PreferenceConnector.readString(activity, CONSTANT.key_user_name, "Not found") + " (" + PreferenceConnector.readString(activity, "ae_user_id", "000") + ")")
                        .putCustomAttribute("Email", PreferenceConnector.readString(activity, "user_email", "name@gmail.com")));


            }

            @Override
            public void onReceiveEventStatError(int responseCode, String response) {
                // On a network error only a toast is shown; shimmer and grid visibility stay as
                // they were.
                if (menu_refresh != null) {
                    menu_refresh.setEnabled(true);
                }
                Toast.makeText(activity, response, Toast.LENGTH_SHORT).show();

            }
        }).getEventStat(parameters, eventStatsURL);
    }

    /**
     * Uses the overload that takes a flag on Android N and later, and the one-argument form on
     * earlier releases.
     */
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }


    /**
     * Finds the views, makes sure there is a single graphs fragment, and configures the progress
     * dialog so that cancelling it calls onCancel.
     */
    private void initObjects() {
        gridView = findViewById(R.id.gridView1);
        no_internet_view = findViewById(R.id.include_dashboard_no_internet);
        relative_view_tickets = findViewById(R.id.relative_dashboard_view_tickets);
        scrollView_dashboard = findViewById(R.id.scrollView_dashboard_main);
        no_internet_text = findViewById(R.id.txt_no_internet);
        view_all_ticket = findViewById(R.id.txt_dashboard_view_all_tickets);
        linear_shimmer = findViewById(R.id.linear_statistics_shimmer);
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Loading stats...");
        progressDialog.setOnCancelListener(this);
        progressDialog.setCanceledOnTouchOutside(false);

        try {
            // A recreated screen gets its graphs fragment back from the fragment manager, so it is
            // added only once; refresh reuses this instance through refreshGraphData.
            newFragment = getSupportFragmentManager().findFragmentById(R.id.frame_containerone);
            if (newFragment == null) {
                newFragment = new FragmentGraphs();
                getSupportFragmentManager().beginTransaction().add(R.id.frame_containerone, newFragment).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The list must exist before the GetEventStats callback appends to it and before refresh
        // clears it.
        mStatisticsGridArray = new ArrayList<>();

    }


    /**
     * The toolbar is optional in the layout; when found it becomes the action bar, and its back
     * icon arrives as android.R.id.home in onOptionsItemSelected.
     */
    private void SetupToolbar() {

        Toolbar toolbar = findViewById(R.id.toolbar_main);
        if (toolbar != null) {
            toolbar.setTitle(event_name);
            toolbar.setNavigationIcon(R.drawable.logo_back);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * Keeps a reference to the refresh item for the request callbacks; the book-now item is made
     * visible only when has_ticketing is true and otherwise keeps whatever visibility the menu
     * resource sets.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.statistics, menu);

            if (menu != null) {
                menu_refresh = menu.findItem(R.id.action_dashboard_refresh);
                MenuItem book_now = menu.findItem(R.id.action_dashboard_book_now);
                if (has_ticketing) {
                    book_now.setVisible(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();

            switch (id) {
                case R.id.action_dashboard_book_now:
                    // A missing or empty ticket URL opens the ticketing blog page instead. A missing
                    // browser is reported with a toast.
                    if (event_ticket_url != null && !event_ticket_url.isEmpty()) {
                        if (cc_internet.isConnectingToInternet()) {
                            // The ticket page opens only from the callback of this cookie request,
                            // not directly here.
                            GetCookieValue(event_ticket_url);
                        } else
                            Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_LONG).show();

                    } else {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://events-portal.example/blog/ticketing-blog")));
                        } catch (Exception e) {
                            Toast.makeText(activity, "Ticket url not found", Toast.LENGTH_SHORT).show();
                        }

                    }
                    break;
                // Cancels requests tagged with this activity, disables refresh until a response
                // arrives, and clears both row lists so new rows don't pile onto old ones. It then
                // asks the graphs fragment to reload and requests the stats again.
                case R.id.action_dashboard_refresh:
                    if (cc_internet.isConnectingToInternet()) {
                        (VolleySingleton.getInstance(activity).getRequestQueue()).cancelAll(this);
                        menu_refresh.setEnabled(false);
                        showhideview(linear_shimmer, true);
                        showhideview(gridView, false);
                        showhideview(relative_view_tickets, false);
                        mStatisticsGridArray.clear();
                        revenue_list.clear();
                        gridView.setAdapter(null);

                        if (newFragment instanceof FragmentGraphs) {
                            ((FragmentGraphs) newFragment).refreshGraphData();
                        }

                        initData();
                    } else
                        Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    break;
                case android.R.id.home:
                    finish();
                    break;
                case R.id.action_dashboard_share_event:
                    if (!event_share_url.isEmpty()) {
                        Utility shareUtil = new Utility(activity);
                        shareUtil.Share_simpleText(event_share_url);

                    }
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Every branch falls through to this call, so the superclass supplies the return value
        // even for items handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Cancels queued Volley requests tagged with this activity; Volley delivers no response
        // for a cancelled request.
        super.onDestroy();
        (VolleySingleton.getInstance(activity).getRequestQueue()).cancelAll(this);

    }

    /**
     * Switches only between VISIBLE and GONE; a view that is INVISIBLE stays that way in both
     * directions.
     */
    private void showhideview(View view, boolean isshow) {
        if (isshow) {
            if (view.getVisibility() == View.GONE) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            if (view.getVisibility() == View.VISIBLE) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs when the loading dialog is cancelled: it cancels this activity's requests and shows the
     * generic error panel in place of the stats.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        (VolleySingleton.getInstance(activity).getRequestQueue()).cancelAll(this);
        no_internet_text.setText(getResources().getString(R.string.try_catch_error));
        showhideview(no_internet_view, true);
        showhideview(relative_view_tickets, false);
        showhideview(scrollView_dashboard, false);
    }

    /**
     * GetCookieValue uses a null result here to skip the cookie request entirely.
     */
    private String getEmail() {
        return PreferenceConnector.readString(activity, "email", null);

    }

    private String getToken() {
        return PreferenceConnector.readString(activity, "ae_token", null);

    }

    /**
     * isTabOpenRequestPending is true from the start of a cookie request until its response or
     * error, and onResume uses it to reissue the request; isRequestingTabsCookie follows the same
     * request but is cleared at the end of each callback.
     */
    private boolean isRequestingTabsCookie, isTabOpenRequestPending;

    /**
     * Requests a cookie value for the stored user id from the address GetCreateU(30) returns, then
     * opens ticket_url in a custom tab, passing that value as an "x-trace" request header through
     * Browser.EXTRA_HEADERS. Nothing happens when no email is stored.
     */
    private void GetCookieValue(final String ticket_url) {
        try {
            if (getEmail() != null) {
                isRequestingTabsCookie = true;
                isTabOpenRequestPending = true;
                String xtract = new makeLogTag().GetCreateU(30);
                JSONObject parameters = new JSONObject();
                try {
                    parameters.put("user_id", PreferenceConnector.readString(activity, "ae_user_id", null));
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                new AllAPICalls(this, new AllAPICalls.CallBackCookie() {
                    @Override
                    public void onReceiveCookie(int responseCode, JSONObject response) {
                        // Cleared as soon as any response arrives, so onResume does not send the
                        // request again.
                        isTabOpenRequestPending = false;
                        if (response != null) {
                            try {
                                // get throws JSONException when "data" is missing; the catch below
                                // logs it and no tab is opened.
                                if ((response.get("data")).toString() != null) {
                                    String cookie = (response.get("data")).toString();
                                    Bundle headers = new Bundle();
                                    headers.putString("x-trace", cookie);

                                    CustomTabsIntent builder = new CustomTabsIntent.Builder()
                                            .setShowTitle(true).build();
                                    builder.intent.putExtra(Browser.EXTRA_HEADERS, headers);
                                    CustomTabActivityHelper.openCustomTab(Statistics.this, builder, Uri.parse(ticket_url),
                                            new CustomTabActivityHelper.CustomTabFallback() {
                                                @Override
                                                public void openUri(Activity activity, Uri uri) {
                                                    Intent intent = new Intent(Statistics.this, RegistrationWebView.class);
                                                    intent.putExtra("url", ticket_url);
                                                    startActivity(intent);
                                                }
                                            });
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        isRequestingTabsCookie = false;
                    }

                    @Override
                    public void onReceiveCookieError(int responseCode, String response) {
                        // Clearing the pending flag on error stops onResume from retrying.
                        isRequestingTabsCookie = false;
                        isTabOpenRequestPending = false;

                    }


                }).GetXtraCookieValue(parameters, xtract);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reissues the cookie request if one was left unanswered, for example while the screen was
     * stopped. This needs a connection and uses the stored event_ticket_url.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (isTabOpenRequestPending && cc_internet.isConnectingToInternet()) {
                GetCookieValue(event_ticket_url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        // Requests tagged "x_trace_cookie" are dropped when the screen stops; a pending flag that
        // is still set lets onResume send the cookie request again.
        super.onStop();
        //Cancel API request call
        VolleySingleton.getInstance(this).getRequestQueue().cancelAll("x_trace_cookie");
    }


    /**
     * Chooses the action from the tapped tile's displayed title, lowercased. "interested" opens
     * InterestedPeopleActivity unless the shown count is "0", and "revenue" opens the revenue
     * breakdown dialog when it has rows. Other tiles do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {

            String title = ((TextView) view.findViewById(R.id.statistics_row_title)).getText().toString().toLowerCase();
            if (title.equals("interested")) {
                String value = ((TextView) view.findViewById(R.id.txt_dashboard_Totalview)).getText().toString();
                // Compares the displayed text, so only a count shown as exactly "0" blocks the
                // list; any other text opens it.
                if (!value.equals("0")) {
                    Intent intent = new Intent(this, InterestedPeopleActivity.class);
                    intent.putExtra("event_id", Statistics.event_id);
                    startActivity(intent);
                }
            } else if (title.equals("revenue")) {

                //show revenue list
                if (revenue_list.size() > 0) {
                    new ShowRevenueDialog(this, revenue_list);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
