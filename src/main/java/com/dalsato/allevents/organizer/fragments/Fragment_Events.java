/*
 * Shows the organizer's events in a pull-to-refresh list and handles the actions chosen on each
 * row. Three kinds of load fill one list, mEventistdata, which the adapter keeps. setdata fetches
 * the first page, or the selected organizer's events when the organizer filter is on.
 * loadFilteredData fetches a filtered list or the shared-with-me list. setLoaddata appends the
 * next page when the scroll listener reaches the bottom. The fields page_no, lastItem,
 * isRefreshing and isLoadCompleted gate that paging; static flags in MainActivity pick which
 * request runs. After a non-empty first load, the list header may hold a Facebook page permission
 * prompt or an app update banner, but not both.
 */
package com.dalsato.allevents.organizer.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsato.allevents.organizer.activities.CreateEditEvent;
import com.dalsato.allevents.organizer.adapters.EventListAdapter;
import com.dalsato.allevents.organizer.auth.makeLogTag;
import com.dalsato.allevents.organizer.helpers.AEStoreEvent;
import com.dalsato.allevents.organizer.helpers.AllAPICalls;
import com.dalsato.allevents.organizer.helpers.CONSTANT;
import com.dalsato.allevents.organizer.helpers.CShowProgress;
import com.dalsato.allevents.organizer.helpers.CommonClass;
import com.dalsato.allevents.organizer.helpers.FetchFavoriteEvents;
import com.dalsato.allevents.organizer.helpers.OnSelectedItemMulti;
import com.dalsato.allevents.organizer.helpers.OnShareEventWithImage;
import com.dalsato.allevents.organizer.helpers.OnViewRefresh;
import com.dalsato.allevents.organizer.helpers.PreferenceConnector;
import com.dalsato.allevents.organizer.helpers.VolleySingleton;
import me.drakeet.materialdialog.MaterialDialog;
import com.dalsato.allevents.organizer.model.EventList;
import com.dalsato.allevents.organizer.model.OnPermissionResult;
import com.dalsato.allevents.organizer.util.PopupLoadURLDialog;
import com.dalsato.alleventsorg.MainActivity;
import com.dalsato.alleventsorg.R;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.AccessToken;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Events extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener, OnSelectedItemMulti, OnViewRefresh, OnShareEventWithImage {

    /**
     * Page the next scroll load asks for. It starts at 1, the scroll listener raises it, and
     * refresh, filter and delete reloads set it back to 1.
     */
    private int page_no = 1;
    /**
     * Rows asked for per page, sent as "rows" with every list request. With 50, page 3 asks for
     * rows 101 to 150.
     */
    private int default_request_count = 50;
    private Typeface proxima_bold;
    private Button btn_create_event_button;
    private EventListAdapter adapter;
    /**
     * Filter body from the last applyEventFilterUsingPage call. While it is non-null and the
     * organizer filter is on, onRefresh reloads with it instead of the plain list.
     */
    private JSONObject filtered_jsonObj;
    /**
     * Whether the shared-with-me list is showing. The adapter read only the initial false value
     * when it was built, so later changes reach it through updateUi.
     */
    private boolean isEventSharedWithMe;
    private ArrayList<EventList> mEventistdata;
    private SwipeRefreshLayout swipeLayout;

    /**
     * Endpoints for the organizer filter and the shared-with-me list, built in onCreateView from
     * the stored base URL.
     */
    private String org_filter_url, user_shared_with_url;
    private ListView eventList;
    private TextView no_upcoming_events, header_find_events;
    /**
     * Both views are inflated once and reused as list headers: mHeaderview asks for Facebook page
     * permission and mUpdateApp asks the user to update. AddHeaderViewIntoList adds a header only
     * when none is present, so at most one shows.
     */
    private View mHeaderview, mUpdateApp;

    private RelativeLayout rel_no_event_found;

    private Activity mActivity;
    private CShowProgress cShowProgress;
    private CommonClass cc_internet;
    /**
     * Set when no further pages should be fetched: after an empty page, after an error, or for the
     * shared list. The scroll listener does nothing while it is true.
     */
    private boolean isLoadCompleted = false;

    /**
     * The framework re-creates fragments through a public no-argument constructor, so state comes
     * from lifecycle callbacks, not from arguments here.
     */
    public Fragment_Events() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEventistdata = new ArrayList<>();
        // The adapter keeps this same list object. Every load below changes it in place with
        // clear/addAll and hands it to the adapter with updateNewData, so a search's own copy
        // gives way to the new rows.
        // mActivity is already set because onAttach runs before onCreate. isEventSharedWithMe is
        // still false here.
        adapter = new EventListAdapter(mActivity, mEventistdata, isEventSharedWithMe, Fragment_Events.this, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_home_events, container, false);

        // Each URL is the "baseUrl" preference followed by a path from makeLogTag. They are read
        // only when the view is created, so a base URL stored later takes effect on the next
        // onCreateView.
        org_filter_url = PreferenceConnector.readString(getActivity(), "baseUrl", null) + new makeLogTag().GetCreateU(4);
        user_shared_with_url = PreferenceConnector.readString(getActivity(), "baseUrl", null) + new makeLogTag().GetCreateU(32);
        cc_internet = new CommonClass(mActivity);
        cShowProgress = CShowProgress.getInstance();
        // Loaded once from assets and reused for the header and update banner texts.
        proxima_bold = Typeface.createFromAsset(mActivity.getAssets(), "fonts/ProximaNova-Semibold.otf");


        eventList = rootView.findViewById(R.id.eventsList);

        swipeLayout = rootView.findViewById(R.id.SwipeRefreshLayout);
        LayoutInflater inflater_ = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent so ListView can take them as headers later. Neither view is in
        // the list yet.
        mHeaderview = inflater_.inflate(R.layout.header_personalized_feed, null, false);
        mUpdateApp = View.inflate(getActivity(), R.layout.update_app, null);
        no_upcoming_events = rootView.findViewById(R.id.txt_event_no_upcoming);
        rel_no_event_found = rootView.findViewById(R.id.profile_no_event_lay);
        btn_create_event_button = rootView.findViewById(R.id.btn_event_create_first);


        header_find_events = mHeaderview.findViewById(R.id.feed_tv_change_city);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A null transformation method makes the button show its text as written, with no all-caps
        // transform from the theme.
        btn_create_event_button.setTransformationMethod(null);
        eventList.setDivider(null);

        eventList.setOnScrollListener(new localListscrollListener());
        // Hides the keyboard on any touch of the list. Returning false lets the list still handle
        // the touch, so scrolling works.
        eventList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The cast fails if the host is not MainActivity; the catch keeps the touch
                // harmless.
                try {
                    ((MainActivity) getActivity()).hideKeybaordFromFragment();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });

        // The banner's button and title are set up now, though the banner joins the list only when
        // getUpdateAppNotify finds a newer version.
        RelativeLayout btn_update_app = mUpdateApp.findViewById(R.id.update_app_button);
        TextView txt_update_app = mUpdateApp.findViewById(R.id.update_app_title);
        txt_update_app.setTypeface(proxima_bold);
        txt_update_app.setText(R.string.msg_update_app);

        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.colorPrimary);

        // The adapter was built in onCreate and is attached only now, once the view exists.
        eventList.setAdapter(adapter);
        adapter.setonOptionSelectedInterface(this);
        header_find_events.setTypeface(proxima_bold);



        btn_create_event_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Offline, only a toast appears and the editor screen is not opened.
                    if (cc_internet.isConnectingToInternet()) {
                        Intent i = new Intent(getActivity(), CreateEditEvent.class);
                        i.putExtra("title", "Create Event");
                        i.putExtra("url", new makeLogTag().GetCreateU(23) + "/create.php");
                        startActivity(i);


                    } else {
                        Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The first load runs from the layout's message queue 300 ms later, with the spinner
        // turned on first.
        swipeLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);

                // Without the organizer filter, events from FetchFavoriteEvents are shown first if
                // there are any, and the network page then replaces them. With the filter on, only
                // the network is asked.
                if (!MainActivity.is_org_filterEnabled) {

                    FetchFavoriteEvents favoriteEvents = new FetchFavoriteEvents(mActivity, new FetchFavoriteEvents.EventsCallback() {
                        @Override
                        public void callback(ArrayList<EventList> eventLists) {
                            if (eventLists.size() > 0) {
                                mEventistdata.clear();
                                mEventistdata.addAll(eventLists);
                                // The stored rows appear and the spinner stops at once, even
                                // though a network load may follow.
                                adapter.updateNewData(mEventistdata);
                                swipeLayout.setRefreshing(false);
                                // When online, page one is requested now; on arrival it clears
                                // these rows and takes their place.
                                if (cc_internet.isConnectingToInternet()) {
                                    setdata(page_no);
                                }
                            } else {
                                if (cc_internet.isConnectingToInternet()) {
                                    setdata(page_no);
                                } else {
                                    // No stored rows and no connection: the list stays empty and
                                    // only the toast explains it.
                                    Toast.makeText(mActivity, R.string.no_internet, Toast.LENGTH_SHORT).show();
                                    swipeLayout.setRefreshing(false);
                                }
                            }
                        }
                    });
                    favoriteEvents.execute();
                } else {
                    if (cc_internet.isConnectingToInternet()) {
                        setdata(page_no);
                    } else {
                        Toast.makeText(mActivity, R.string.no_internet, Toast.LENGTH_SHORT).show();
                        swipeLayout.setRefreshing(false);
                    }
                }
            }
        }, 300);

        // One click starts the permission request and also removes the header. The header goes
        // whatever the user answers, and only a grant reloads the feed.
        mHeaderview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ((MainActivity) getActivity()).requestManagepagePermission(new OnPermissionResult() {
                        @Override
                        public void onCallback(boolean granted) {
                            if (granted) {
                                refreshFeed();
                            } else {
                                Toast.makeText(getActivity(), R.string.manage_page_permission_decline, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    RemoveHeaderViewIntoList(mHeaderview);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btn_update_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("market://details?id=com.dalsato.alleventsorg"));
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // If no app can open the store link, startActivity throws before the next
                    // line. The catch takes it, and the banner stays in the list.
                    startActivity(i);
                    RemoveHeaderViewIntoList(mUpdateApp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Reloads page one from scratch when online, resetting paging so the listener starts over.
     * Offline it does nothing and leaves the spinner as it was.
     */
    private void refreshFeed() {
        try {
            if (cc_internet.isConnectingToInternet()) {

                page_no = 1;
                lastItem = 0;
                isLoadCompleted = false;
                swipeLayout.setRefreshing(true);
                setdata(page_no);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Hands the text, empty or not, to the adapter's filter. No request is made here.
     */
    public void makeFilterValue(String newText) {
        if (TextUtils.isEmpty(newText)) {
            adapter.getFilter().filter(newText);
        } else {
            adapter.getFilter().filter(newText);
        }
    }

    /**
     * Starts a filtered load from page one with the given body. The body is kept in
     * filtered_jsonObj so a pull-to-refresh can repeat it.
     */
    public void applyEventFilterUsingPage(JSONObject jsonObjectESS) {

        if (cc_internet.isConnectingToInternet()) {
            page_no = 1;
            lastItem = 0;
            isLoadCompleted = false;
            // Tells the adapter the rows are the organizer's own, not shared ones.
            adapter.updateUi(false);
            this.filtered_jsonObj = jsonObjectESS;
            swipeLayout.setRefreshing(true);
            loadFilteredData(filtered_jsonObj, org_filter_url);
            // A new listener starts with preLast at 0, so paging can begin again even if the new
            // list ends at the same count as the old one.
            eventList.setOnScrollListener(null);
            eventList.setOnScrollListener(new localListscrollListener());
        } else {

            Toast.makeText(mActivity, R.string.no_internet, Toast.LENGTH_SHORT).show();
            swipeLayout.setRefreshing(false);
        }


    }

    /**
     * Loads events shared with the user using an empty JSON body. The static flag makes later
     * refreshes come back to this list. The list comes whole, so it is marked complete and the
     * scroll listener appends no pages of the user's own events to it.
     */
    public void applyEventFilterUsingSharedMe() {
        // Offline, the current rows and flags stay as they were; only a toast and a stopped
        // spinner show.
        if (cc_internet.isConnectingToInternet()) {
            page_no = 1;
            lastItem = 0;
            isLoadCompleted = true;
            isEventSharedWithMe = true;
            adapter.updateUi(true);
            MainActivity.is_share_Event_Clicked = true;
            swipeLayout.setRefreshing(true);
            loadFilteredData(new JSONObject(), user_shared_with_url);
            eventList.setOnScrollListener(null);
            eventList.setOnScrollListener(new localListscrollListener());
        } else {
            Toast.makeText(mActivity, R.string.no_internet, Toast.LENGTH_SHORT).show();
            swipeLayout.setRefreshing(false);
        }

    }

    /**
     * Delegates to the adapter; the rows held here are not changed.
     */
    public void clearFilter() {
        adapter.clearFilter();
    }

    /**
     * Turns off pull-to-refresh and next-page loading together. addScrollListners turns both back
     * on with a fresh listener.
     */
    public void removeScrollListners() {
        swipeLayout.setEnabled(false);
        eventList.setOnScrollListener(null);
    }

    public void addScrollListners() {
        swipeLayout.setEnabled(true);
        eventList.setOnScrollListener(new localListscrollListener());
    }


    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onResume() {
        super.onResume();


    }


    /**
     * mActivity is set only when the context is an Activity; later calls such as the adapter,
     * toasts and request callbacks use it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();

    }


    /**
     * Cancels queued Volley requests tagged "EVENTS" so their callbacks do not reach the views
     * after destroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        VolleySingleton.getInstance(mActivity).getRequestQueue().cancelAll("EVENTS");
    }

    /**
     * True while a first-page or filter request is pending; the scroll listener fetches no next
     * page meanwhile. setLoaddata does not change it.
     */
    private boolean isRefreshing = false;

    /**
     * Replaces the rows with the result of a POST-style filter request to url. On success the list
     * shows; on an empty result or an error the no-events layout shows and paging stops.
     */
    private void loadFilteredData(JSONObject obj, String url) {
        isRefreshing = true;
        new AllAPICalls(this.mActivity, new AllAPICalls.CallBackEventList() {
            @Override
            public void onReceiveEventList(int statusCode, final ArrayList<EventList> listArrayList) {
                try {
                    // A non-empty result replaces every row. Rows from a previous list or earlier
                    // pages do not stay.
                    if (listArrayList.size() > 0) {
                        mEventistdata.clear();
                        mEventistdata.addAll(listArrayList);
                        // The list is refilled on the callback's thread, but the adapter update
                        // runs on the UI thread. The first visible row and its pixel offset are
                        // saved first so the list keeps its place; row 12 drawn 30 px above the
                        // top stays there after the update.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                int currentPosition = eventList.getFirstVisiblePosition();
                                View v = eventList.getChildAt(0);
                                int top = (v == null) ? 0 : v.getTop();

                                adapter.updateNewData(mEventistdata);
                                eventList.setSelectionFromTop(currentPosition, top);
                                swipeLayout.setRefreshing(false);
                            }
                        });

                        showhideview(eventList, true);
                        showhideview(rel_no_event_found, false);
                        // Decides which header, if any, to show, now that there are rows to show
                        // it over.
                        CheckAndSetPermissions();
                    } else {
                        // An empty result empties the list, so no rows of an earlier list stay
                        // under this one, and the no-events layout appears.
                        mEventistdata.clear();
                        adapter.updateNewData(mEventistdata);
                        // Always true right after clear, so the no-events layout shows for every
                        // empty result.
                        if (mEventistdata.size() == 0) {
                            isLoadCompleted = true;
                            no_upcoming_events.setText(R.string.no_upcoming_events);

                            showhideview(rel_no_event_found, true);
                            showhideview(eventList, false);
                        }
                        swipeLayout.setRefreshing(false);
                        isLoadCompleted = true;
                    }
                    // The create-event button is meant only for the "no events to manage" error
                    // below, so any successful result hides it.
                    showhideview(btn_create_event_button, false);
                    // With the organizer filter on, MainActivity reopens its overflow menu after
                    // the list settles.
                    if (MainActivity.is_org_filterEnabled) {
                        ((MainActivity) mActivity).OpenOverFlowMenu();
                    }
                } catch (Exception e) {
                    swipeLayout.setRefreshing(false);
                    e.printStackTrace();
                }
                isRefreshing = false;
            }

            @Override
            public void onReceiveEventListError(int statusCode, String message) {
                // Any error ends paging and puts the server message in the no-events layout.
                isRefreshing = false;
                isLoadCompleted = true;
                no_upcoming_events.setText(message);

                showhideview(rel_no_event_found, true);
                showhideview(eventList, false);
                swipeLayout.setRefreshing(false);
                // This server message also shows the create button and empties the list. Other
                // messages hide the button and leave the old rows in the adapter, out of sight.
                if (message.contains("have no events to manage")) {
                    showhideview(btn_create_event_button, true);
                    mEventistdata.clear();
                    adapter.updateNewData(mEventistdata);
                    if (MainActivity.is_org_filterEnabled) {
                        ((MainActivity) mActivity).OpenOverFlowMenu();
                    }
                } else {
                    showhideview(btn_create_event_button, false);
                }

            }

        }).manageEventsByPage(obj, url);

    }

    /**
     * Loads the first view of the list and replaces all rows. It uses paging fields when the
     * organizer filter is off; otherwise it uses the selected organizer with fixed page one of
     * upcoming events. The same values go in both the JSON body and the URI parameters.
     */
    private void setdata(final int page) {
        isRefreshing = true;
        JSONObject jsonObject = new JSONObject();
        HashMap<String, String> uriParams = new HashMap<>();

        try {
            if (!MainActivity.is_org_filterEnabled) {
                jsonObject.put("page", String.valueOf(page));
                jsonObject.put("rows", String.valueOf(default_request_count));

                uriParams.put("page", String.valueOf(page));
                uriParams.put("rows", String.valueOf(default_request_count));

            } else {
                // With the filter on but no organizer selected, both maps stay empty and the
                // request carries no parameters.
                if (null != MainActivity.selected_Organizer_Account) {

                    if (null != MainActivity.selected_Organizer_Account.organizer_id) {
                        jsonObject.put("organizer_id", MainActivity.selected_Organizer_Account.organizer_id);
                        uriParams.put("organizer_id", MainActivity.selected_Organizer_Account.organizer_id);
                    } else {
                        // No id on the selected account falls back to the stored filter id, or to
                        // "" if none is stored.
                        jsonObject.put("organizer_id", PreferenceConnector.readString(getActivity(), CONSTANT.ORG_FILTER_ORG_ID, ""));
                        uriParams.put("organizer_id", PreferenceConnector.readString(getActivity(), CONSTANT.ORG_FILTER_ORG_ID, ""));
                    }
                    // The filtered first load always asks for page one of upcoming events ("past"
                    // 0), whatever page_no holds.
                    jsonObject.put("past", "0");
                    jsonObject.put("page", "1");
                    jsonObject.put("rows", String.valueOf(default_request_count));

                    uriParams.put("past", "0");
                    uriParams.put("page", "1");
                    uriParams.put("rows", String.valueOf(default_request_count));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        new AllAPICalls(this.mActivity, new AllAPICalls.CallBackEventList() {
            @Override
            public void onReceiveEventList(int statusCode, final ArrayList<EventList> listArrayList) {
                try {
                    if (listArrayList.size() > 0) {
                        mEventistdata.clear();
                        mEventistdata.addAll(listArrayList);
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int currentPosition = eventList.getFirstVisiblePosition();
                                View v = eventList.getChildAt(0);
                                int top = (v == null) ? 0 : v.getTop();


                                adapter.updateNewData(mEventistdata);
                                eventList.setSelectionFromTop(currentPosition, top);
                                swipeLayout.setRefreshing(false);

                                /*Store events*/
                                AEStoreEvent storeEvent = new AEStoreEvent(mActivity, mEventistdata);
                                // Runs on the thread pool executor so storing does not wait behind
                                // other AsyncTasks on the default serial executor.
                                storeEvent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        });

                        showhideview(eventList, true);
                        showhideview(rel_no_event_found, false);
                        // Header choice happens only after a non-empty result, as in
                        // loadFilteredData.
                        CheckAndSetPermissions();
                    } else {


                        // An empty first page empties the list, as in loadFilteredData, so
                        // paging stops and the no-events layout appears.
                        mEventistdata.clear();
                        adapter.updateNewData(mEventistdata);
                        if (mEventistdata.size() == 0) {
                            isLoadCompleted = true;
                            no_upcoming_events.setText(R.string.no_upcoming_events);

                            showhideview(rel_no_event_found, true);
                            showhideview(eventList, false);
                        }
                        swipeLayout.setRefreshing(false);
                    }
                    showhideview(btn_create_event_button, false);
                    if (MainActivity.is_org_filterEnabled) {
                        ((MainActivity) mActivity).OpenOverFlowMenu();
                    }
                } catch (Exception e) {
                    // Any exception in handling the result only stops the spinner; isRefreshing is
                    // still cleared below.
                    swipeLayout.setRefreshing(false);
                }
                isRefreshing = false;
            }

            @Override
            public void onReceiveEventListError(int statusCode, String message) {
                // Clears the pending flag first so that, after a retry, the scroll listener is not
                // blocked.
                isRefreshing = false;
                no_upcoming_events.setText(message);
                // Same message check as loadFilteredData: show the create button and empty the
                // list for an organizer with no events.
                if (message.contains("have no events to manage")) {
                    showhideview(btn_create_event_button, true);
                    mEventistdata.clear();
                    adapter.updateNewData(mEventistdata);
                    if (MainActivity.is_org_filterEnabled) {
                        ((MainActivity) mActivity).OpenOverFlowMenu();
                    }
                } else {
                    showhideview(btn_create_event_button, false);
                }
                showhideview(rel_no_event_found, true);
                showhideview(eventList, false);
                swipeLayout.setRefreshing(false);

            }
        }).manageEventsOrganizer(jsonObject, uriParams);

    }

    /**
     * Fetches page `page` and appends it to the rows already shown. Unlike setdata, it sends page
     * and rows in filtered mode too, plus "past" from MainActivity's isShowUpcoming. Page 3 sends
     * "page":"3","rows":"50".
     */
    private void setLoaddata(final int page) {
        JSONObject jsonObject = new JSONObject();
        HashMap<String, String> uriParams = new HashMap<>();
        try {
            jsonObject.put("page", String.valueOf(page));
            jsonObject.put("rows", String.valueOf(default_request_count));

            uriParams.put("page", String.valueOf(page));
            uriParams.put("rows", String.valueOf(default_request_count));


            if (MainActivity.is_org_filterEnabled) {
                if (null != MainActivity.selected_Organizer_Account) {
                    if (null != MainActivity.selected_Organizer_Account.organizer_id) {
                        jsonObject.put("organizer_id", MainActivity.selected_Organizer_Account.organizer_id);

                        uriParams.put("organizer_id", MainActivity.selected_Organizer_Account.organizer_id);
                    } else {
                        jsonObject.put("organizer_id", PreferenceConnector.readString(getActivity(), CONSTANT.ORG_FILTER_ORG_ID, ""));

                        uriParams.put("organizer_id", PreferenceConnector.readString(getActivity(), CONSTANT.ORG_FILTER_ORG_ID, ""));
                    }

                    // Upcoming events send "past" 0; otherwise 1 asks for past events.
                    if (((MainActivity) getActivity()).isShowUpcoming) {
                        jsonObject.put("past", "0");
                        uriParams.put("past", "0");
                    } else {
                        jsonObject.put("past", "1");
                        uriParams.put("past", "1");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        new AllAPICalls(this.mActivity, new AllAPICalls.CallBackEventList() {
            @Override
            public void onReceiveEventList(int statusCode, final ArrayList<EventList> listArrayList) {
                try {
                    if (listArrayList.size() > 0) {
                        // Appended with no clear, so pages add up: after pages 1 and 2 of 50 rows
                        // each, the adapter holds 100.
                        mEventistdata.addAll(listArrayList);
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                int currentPosition = eventList.getFirstVisiblePosition();
                                View v = eventList.getChildAt(0);
                                int top = (v == null) ? 0 : v.getTop();

                                adapter.updateNewData(mEventistdata);
                                eventList.setSelectionFromTop(currentPosition, top);
                                swipeLayout.setRefreshing(false);
                                /*Store events*/
                                AEStoreEvent storeEvent = new AEStoreEvent(mActivity, mEventistdata);
                                storeEvent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        });
                    } else {
                        // An empty page means the end of the list; paging stops until a reload
                        // resets the flag.
                        isLoadCompleted = true;
                        swipeLayout.setRefreshing(false);
                    }
                    showhideview(btn_create_event_button, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // An error also stops paging, so the listener does not retry the same page on every
            // scroll.
            @Override
            public void onReceiveEventListError(int statusCode, String description) {
                isLoadCompleted = true;
                swipeLayout.setRefreshing(false);
                if (mEventistdata.size() > 0) {
                    showhideview(btn_create_event_button, false);
                }
            }
        }).manageEventsOrganizer(jsonObject, uriParams);
    }

    /**
     * Pull-to-refresh. With the organizer filter on and a saved filter body, the filter reloads.
     * Otherwise, once the shared list was chosen, the shared list reloads. Failing both, page one
     * of the plain list reloads.
     */
    @Override
    public void onRefresh() {
        try {
            if (cc_internet.isConnectingToInternet()) {

                if (MainActivity.is_org_filterEnabled && null != filtered_jsonObj) {
                    // Filter is applied, so reload using the filter api
                    page_no = 1;
                    lastItem = 0;
                    isLoadCompleted = false;
                    isEventSharedWithMe = false;
                    adapter.updateUi(false);
                    swipeLayout.setRefreshing(true);
                    loadFilteredData(filtered_jsonObj, org_filter_url);
                } else {
                    // The static flag makes a refresh return to the shared list after
                    // applyEventFilterUsingSharedMe was used.
                    if (MainActivity.is_share_Event_Clicked) {
                        isEventSharedWithMe = true;
                        applyEventFilterUsingSharedMe();
                    } else {
                        page_no = 1;
                        lastItem = 0;
                        isLoadCompleted = false;
                        isEventSharedWithMe = false;
                        adapter.updateUi(false);
                        setdata(page_no);
                    }
                }

            } else {
                Toast.makeText(mActivity, R.string.no_internet, Toast.LENGTH_SHORT).show();
                swipeLayout.setRefreshing(false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Count of items up to the last visible one, from the latest scroll. Reloads reset it to 0.
     */
    private int lastItem;

    /**
     * Requests the next page when the list is scrolled to its last item. It stays quiet while
     * paging is complete, while a first load is pending, or when there are 10 items or fewer.
     */
    private class localListscrollListener implements AbsListView.OnScrollListener {
        /**
         * Bottom count at which this listener last started a page load. A new listener starts at
         * 0.
         */
        private int preLast = 0;

        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (!isLoadCompleted) {
                if (totalItemCount > 10 && !isRefreshing) {
                    // With 44 as the first visible position and 6 visible, lastItem is 50. If 50
                    // items are loaded, that is the bottom, and page_no goes from 1 to 2.
                    lastItem = firstVisibleItem + visibleItemCount;
                    if (lastItem == totalItemCount) {
                        if (preLast != lastItem) { //to avoid multiple calls for last item
                            // Offline, preLast is not updated, so the next scroll at the same
                            // bottom tries again.
                            if (cc_internet.isConnectingToInternet()) {
                                preLast = lastItem;
                                page_no++;
                                swipeLayout.setRefreshing(true);
                                setLoaddata(page_no);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only switches between VISIBLE and GONE. A view that is INVISIBLE is left as it is in both
     * directions.
     */
    private void showhideview(View v, boolean show) {
        if (show) {
            if (v.getVisibility() == View.GONE) {
                v.setVisibility(View.VISIBLE);
            }
        } else {
            if (v.getVisibility() == View.VISIBLE) {
                v.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handles a row action from the adapter by code: 0 view, 1 delete, 2 broadcast, 3 sell, 4
     * duplicate, 5 tickets. Other codes do nothing.
     */
    @Override
    public void onViewClicked(int action, int position, String eventId) {
        Intent i;
        try {
            switch (action) {
                case 0: // view
                    try {
                        // First tries to open the event page in one given app package.
                        i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://events.example/e/" + eventId));
                        i.setPackage("com.dalsato.allevents");
                        startActivity(i);

                    } catch (ActivityNotFoundException entException) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://events.example/e/" + eventId)));
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    } catch (Exception e) {
                        try {
                            Toast.makeText(getActivity(), getResources().getString(R.string.try_catch_error), Toast.LENGTH_SHORT).show();

                        } catch (Exception e1) {
                            e1.printStackTrace();
                            return;
                        }
                    }
                    try {
                        CallFabricEvent("View event (List)", eventId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 4: // duplicate
                    try {
                        if (cc_internet.isConnectingToInternet()) {

                            i = new Intent(getActivity(), CreateEditEvent.class);
                            i.putExtra("title", "Duplicate Event");
                            // The editor screen opens with a create URL that carries this event's
                            // id, so it starts as a copy of the event.
                            i.putExtra("url", new makeLogTag().GetCreateU(23) + "/create-event.php?event_id=" + eventId);
                            startActivity(i);

                        } else {
                            Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 5: // view tickets
                    try {
                        // Skipped when the fragment is detached, since there is no activity to
                        // open tickets in.
                        if (null != getActivity()) {
                            ((MainActivity) getActivity()).openIssueTickets(eventId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 2: // broadcast
                    try {
                        // Shows a dialog chosen by the mode string, "broadcast" here and "sell"
                        // below, for this event.
                        new PopupLoadURLDialog(mActivity, "broadcast", eventId);
                        CallFabricEvent("Broadcast", eventId);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 3: // sell from Facebook
                    try {
                        new PopupLoadURLDialog(mActivity, "sell", eventId);
                        CallFabricEvent("Sell From Facebook", eventId);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // Deletion goes through a confirmation dialog; nothing is sent until the user says
                // yes.
                case 1: // delete
                    try {
                        showDeleteConformationPopup(eventId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Logs a Crashlytics Answers custom event with the event id and a "Name" attribute built as
     * user name plus id in brackets. With nothing stored, it reads "Not found (0)".
     */
    private void CallFabricEvent(String action, String value) {
        try {
            Answers.getInstance().logCustom(new CustomEvent(action)
                    .putCustomAttribute("event_id", value)
                    .putCustomAttribute("Name", PreferenceConnector.readString(getActivity(), CONSTANT.key_user_name, "Not found") + " (" + PreferenceConnector.readString(getActivity(), "ae_user_id", "0") + ")"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Show delete event popup

    private void showDeleteConformationPopup(final String event_id) {
        // A positive answer dismisses the dialog and, when online, shows a progress indicator,
        // sends the delete and logs it. Offline, only a toast shows and the event is kept.
        final MaterialDialog mdialog = new MaterialDialog(mActivity);
        mdialog.setMessage("Are you sure want to delete this event?")
                .setPositiveButton("Yes\t", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mdialog.dismiss();
                        if (cc_internet.isConnectingToInternet()) {
                            cShowProgress.showProgress(mActivity);
                            callOnEventDeleteFunction(event_id);
                            CallFabricEvent("Delete event", event_id);
                        } else {
                            Toast.makeText(mActivity, R.string.no_internet, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("No", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mdialog.dismiss();
                    }
                })
                .setCanceledOnTouchOutside(true)
                .show();

    }


    /**
     * Sends the delete request. On success it reloads page one of the organizer's own list; on
     * failure it shows a toast. The progress indicator is hidden on every path, including an
     * exception here.
     */
    private void callOnEventDeleteFunction(String event_id) {
        try {
            JSONObject jsonObject = new JSONObject();
            try {
                // A failed put leaves the body empty, and the request is still sent.
                jsonObject.put("event_id", event_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            new AllAPICalls(mActivity, new AllAPICalls.CallBackDeleteEvent() {
                @Override
                public void onReceiveDeleteEvent(int statusCode, JSONObject objectDeleteEvent) {
                    try {
                        cShowProgress.hideProgress();
                        /*Refresh feed*/
                        if (cc_internet.isConnectingToInternet()) {
                            page_no = 1;
                            lastItem = 0;
                            // After a delete the view goes back to the organizer's own events,
                            // even if the shared list was showing.
                            isEventSharedWithMe = false;
                            adapter.updateUi(false);
                            isLoadCompleted = false;
                            swipeLayout.setRefreshing(true);
                            setdata(page_no);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onReceiveDeleteEventError(int statusCode, String description) {
                    cShowProgress.hideProgress();
                    // Status 1 shows the server's own description; any other status shows the
                    // generic error text.
                    if (statusCode == 1) {
                        Toast.makeText(mActivity, description, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mActivity, getString(R.string.try_catch_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }).deleteEvent(jsonObject);
        } catch (Exception e) {
            cShowProgress.hideProgress();
            e.printStackTrace();
        }
    }

    /**
     * Called back by the adapter. true shows the list; false hides it and shows the no-events
     * layout with the "no events found" text.
     */
    @Override
    public void onViewRefreshCalled(boolean value) {
        showhideview(eventList, value);
        showhideview(rel_no_event_found, !value);
        if (!value) {
            no_upcoming_events.setText(R.string.msg_no_events_found);
        }
    }

    /**
     * Passes the image and text to MainActivity's share dialog; a host that is not MainActivity
     * fails inside the catch.
     */
    @Override
    public void onShareImageSelected(BitmapDrawable bitmapDrawable, String shareText) {
        try {
            ((MainActivity) getActivity()).showShareDialog(bitmapDrawable, shareText);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Picks the list header after a load. A Facebook-logged-in user whose token lacks
     * "pages_show_list" gets the permission prompt. Otherwise the prompt is removed and the update
     * check runs; a user not logged in to Facebook gets only the update check.
     */
    private void CheckAndSetPermissions() {
        try {
//            Check whether the user has loged in to Facebook or not.
            if (PreferenceConnector.readBoolean(getActivity().getApplicationContext(), CONSTANT.key_fb_login, false)) {
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                // Logged in by the preference but with no current token: no header is changed and
                // no update check runs.
                if (null != accessToken) {
                    if (!accessToken.getPermissions().contains("pages_show_list")) {
                        AddHeaderViewIntoList(mHeaderview);
                    } else {
                        RemoveHeaderViewIntoList(mHeaderview);
                        //Update app notify
                        getUpdateAppNotify();
                    }
                }
            } else {
                //Update app notify
                getUpdateAppNotify();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the given header if the list has any header; removing a view that is not a header
     * leaves the list as it was.
     */
    private void RemoveHeaderViewIntoList(View header) {
        try {

            // Before KitKat, ListView headers could change only while no adapter was set, so the
            // adapter is detached around the change and attached again.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                eventList.setAdapter(null);
            }
            if (eventList.getHeaderViewsCount() > 0) {
                eventList.removeHeaderView(header);
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                eventList.setAdapter(adapter);
            }

        } catch (IllegalStateException e) {
            e.printStackTrace();
            // The adapter is put back even when the header change fails, so the list is not left
            // without one.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                eventList.setAdapter(adapter);
            }
        }
    }

    /**
     * Adds the header only when the list has none, so a prompt already shown blocks the update
     * banner and the other way round.
     */
    public void AddHeaderViewIntoList(View header) {
        try {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                eventList.setAdapter(null);
            }
            if (eventList.getHeaderViewsCount() == 0) {
                eventList.addHeaderView(header);
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                eventList.setAdapter(adapter);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                eventList.setAdapter(adapter);
            }
        }
    }


    /**
     * Shows the update banner when the installed versionName is below the server's "data" value,
     * compared part by part as whole numbers. Example: installed "2.9" and server "2.10" add the
     * banner; "2.10" against "2.6" removes it. If a part is not numeric, NumberFormatException
     * reaches the outer catch and the header stays as it was.
     */
    private void getUpdateAppNotify() {
        // The version endpoint is a makeLogTag path followed by a fixed resource name.
        final String url = new makeLogTag().GetCreateU(16) + "mbl.org.android.ver";
        // A null body makes this a GET request.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null,

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        try {
                            // A response without "data" throws, and the outer catch leaves the
                            // header unchanged.
                            String data = obj.get("data").toString();
                            try {
                                // The response can arrive after the fragment is detached; in that
                                // case nothing is changed.
                                if (getActivity() != null) {
                                    String[] installedParts = getActivity().getPackageManager().
                                            getPackageInfo(getActivity().getPackageName(), 0).versionName.split("\\.");
                                    String[] serverParts = data.split("\\.");
                                    int diff = 0;
                                    // Missing parts count as 0, so "2.1" against "2.1.0" gives
                                    // diff 0 and the banner is removed. The loop stops at the
                                    // first part that differs.
                                    for (int i = 0; diff == 0 && i < Math.max(installedParts.length, serverParts.length); i++) {
                                        diff = (i < installedParts.length ? Integer.parseInt(installedParts[i]) : 0)
                                                - (i < serverParts.length ? Integer.parseInt(serverParts[i]) : 0);
                                    }
                                    if (diff < 0) {
                                        AddHeaderViewIntoList(mUpdateApp);
                                    } else {
                                        RemoveHeaderViewIntoList(mUpdateApp);
                                    }
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Errors are ignored; the header stays as it was.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        );
        // Volley adds timeout times multiplier on each retry. The first try and three retries
        // therefore wait 50, 100, 200 and 400 seconds.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                3,
                1.0F));

        // Lets Volley answer from its cache when it holds a usable response for this URL.
        jsonRequest.setShouldCache(true);
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(jsonRequest);

    }

}
