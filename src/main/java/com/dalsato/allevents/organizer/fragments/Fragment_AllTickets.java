/*
 * Shows the confirmed tickets of the event in EventScanActivity.event_id as a list. The list loads
 * page by page from the server, or from the device store when offline, and can be searched.
 * onAttach must run first, because onCreateView builds the views and the ticket URL from the
 * activity it stores. onActivityCreated then wires the listeners and starts the first load. The
 * adapter displays mTicketData, while TicketListTemp keeps the unfiltered tickets so they can be
 * restored. The flags isRefresh, isLoadCompleted, isSearchEnable and isEditTextFocus decide when
 * scrolling may fetch another page.
 */
package com.dalsato.allevents.organizer.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsato.allevents.organizer.activities.EventScanActivity;
import com.dalsato.allevents.organizer.adapters.TicketAdapter;
import com.dalsato.allevents.organizer.auth.makeLogTag;
import com.dalsato.allevents.organizer.helpers.AEStoreTickets;
import com.dalsato.allevents.organizer.helpers.AllAPICalls;
import com.dalsato.allevents.organizer.helpers.CommonClass;
import com.dalsato.allevents.organizer.helpers.FetchSoldTicket;
import com.dalsato.allevents.organizer.helpers.PreferenceConnector;
import com.dalsato.allevents.organizer.helpers.VolleySingleton;
import com.dalsato.allevents.organizer.model.EventTicketList;
import com.dalsato.alleventsorg.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is both the swipe refresh listener and the click handler for the clear button; it
 * registers itself for both in onActivityCreated.
 */
public class Fragment_AllTickets extends Fragment implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener {
    private Button btn_clear_et;
    private RelativeLayout relative_lay_search;
    private EditText inputName;
    private TextView txt_no_attendee;
    private ListView list_allTickets;
    /**
     * The adapter was built around this exact list, so it is changed in place with clear and
     * addAll and never reassigned; it holds either the loaded pages or the current search results.
     */
    private ArrayList<EventTicketList> mTicketData;
    /**
     * Every page appended by LoadRemainTicketList is added here too, so it mirrors all loaded
     * pages, not only the first.
     */
    private ArrayList<EventTicketList> TicketListTemp;
    private TicketAdapter madapter;
    private SwipeRefreshLayout swipe_refresh_all;
    /**
     * While true, reaching the end of the list does not request another page; it is set on touch
     * or focus and cleared by the keyboard search action or clearing the text.
     */
    private boolean isEditTextFocus = false;
    private Activity activity;
    /**
     * isRefresh is true while a load is in flight, which stops overlapping page requests;
     * isSearchEnable is set by any text change and blocks paging while results are filtered.
     */
    private boolean isRefresh = false,isSearchEnable = false;
    //Load more
    private CommonClass cc_internet;
    /**
     * Set when a page comes back empty or fails, which stops all further paging; only onRefresh
     * clears it.
     */
    private boolean isLoadCompleted = false;
    /**
     * free_page_number starts at 1, is incremented by the scroll listener before each extra page
     * and is reset by onRefresh; default_fetch_count is sent as the page size.
     */
    private int free_page_number = 1,default_fetch_count = 20;
    /**
     * A single footer row that is added while a page loads and removed afterwards, reused for
     * every page.
     */
    private View mLoadingView;
    /**
     * Passed to cancelAll on refresh and on every keystroke, dropping queued Volley requests that
     * carry this tag.
     */
    private String REQUEST_TAG_LOG = "EVENTCHECKINS";
    private Typeface proxima_regular;
    private ProgressBar pb;
    /**
     * Built once in onCreateView and passed to both the first-page and next-page requests.
     */
    private String ticket_url;

    public Fragment_AllTickets() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // InitObjects reads the activity field, so onAttach must already have stored it.
        View view = inflater.inflate(R.layout.fragment_taball_tickets, container, false);
        InitObjects(view);

        try{
            // If the stored base URL or the GetCreateU(3) part is missing, the URL is built from
            // GetCreateU(0) and GetCreateU(3) instead; a thrown exception is only logged and
            // leaves ticket_url null.
            String baseUrl = PreferenceConnector.readString(activity,"baseUrl",null);
            String createU = new makeLogTag().GetCreateU(3);
            if (baseUrl != null && createU != null) {
                this.ticket_url = baseUrl + createU;
            }else {
                makeLogTag logTag = new makeLogTag();
                this.ticket_url = logTag.GetCreateU(0)  + logTag.GetCreateU(3);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Looks up the views and creates the empty lists and the adapter bound to mTicketData;
     * listeners are attached later, in onActivityCreated.
     */
    private void InitObjects(View view) {
        cc_internet = new CommonClass(activity);
        btn_clear_et = view.findViewById(R.id.exp_btn_clear);
        relative_lay_search = view.findViewById(R.id.exp_lay_search);
        inputName = view.findViewById(R.id.ticket_et_search);
        list_allTickets = view.findViewById(R.id.listView_allTicket);
        txt_no_attendee = view.findViewById(R.id.txt_allticket_not_found);
        pb = view.findViewById(R.id.pb_search_box);
        swipe_refresh_all = view.findViewById(R.id.swiperefresh_allTickets);
        mTicketData = new ArrayList<>();
        TicketListTemp = new ArrayList<>();
        madapter = new TicketAdapter(mTicketData, activity, false);
        // Passing the list as parent with attachToRoot false gives the footer list layout params
        // without adding it yet.
        mLoadingView = activity.getLayoutInflater().inflate(R.layout.item_loading, list_allTickets, false);
        this.proxima_regular = Typeface.createFromAsset(activity.getAssets(),"fonts/ProximaNova-Regular.otf");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is set here, before any footer is added, which matters for the pre-KitKat
        // handling in AddFooterViewIntoList.
        list_allTickets.setAdapter(madapter);
        list_allTickets.setOnScrollListener(new ListscrollListener());
        btn_clear_et.setOnClickListener(this);
        swipe_refresh_all.setOnRefreshListener(this);
        swipe_refresh_all.setColorSchemeResources(R.color.colorPrimary);
        this.inputName.setTypeface(this.proxima_regular);
        this.inputName.addTextChangedListener(this.textwatcher);

        // Posting defers the work until the refresh layout is attached, so setRefreshing(true)
        // actually shows the spinner; online loads page one from the server, offline loads stored
        // tickets.
        swipe_refresh_all.post(new Runnable() {
            @Override
            public void run() {
                swipe_refresh_all.setRefreshing(true);
                if (cc_internet.isConnectingToInternet()){
                    GetAllAttendeeList();

                }else{

                    GetLocaldata();
                    Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show();
                }
            }

        });

        /*Search button click on the keyboard*/
        inputName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // On the keyboard's search action, the keyboard is hidden and focus cleared, and
                // the focus flag is reset so scroll paging can resume; returning true consumes the
                // action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    try {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(inputName.getWindowToken() , 0);
                        inputName.clearFocus();
                        isEditTextFocus = false;

                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    handled = true;
                }
                return handled;
            }
        });

        inputName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                isEditTextFocus = hasFocus;
            }
        });

        // Marks focus on the first touch, before the focus change arrives; returning false lets
        // the EditText still handle the touch.
        inputName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isEditTextFocus = true;
                return false;
            }
        });
    }

    /**
     * The watcher is removed before setText("") so that clearing the box does not run
     * onTextChanged and its reset of the list; it is added back right after.
     */
    private void closeEditText(){
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputName.getWindowToken() , 0);
        inputName.removeTextChangedListener(textwatcher);
        inputName.setText("");
        inputName.addTextChangedListener(textwatcher);
        inputName.clearFocus();
    }

    /**
     * Loads the tickets stored on the device for the event, sorts them newest first and replaces
     * both lists; an empty result hides the list and the search bar. isRefresh stays true until
     * the callback runs, which blocks paging meanwhile.
     */
    private void GetLocaldata(){
        try {
            isRefresh = true;
            new FetchSoldTicket(activity,new FetchSoldTicket.SoldTicketsCallback(){
                @Override
                public void callback(ArrayList<EventTicketList> mFSoldTickets) {
                    if (mFSoldTickets.size()> 0){
                        try {
                            // If sorting throws, the error is logged and the list is shown in the
                            // order it arrived.
                            Collections.sort(mFSoldTickets,new UpdatedOnComparator());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mTicketData.clear();
                        mTicketData.addAll(mFSoldTickets);
                        // The unfiltered list that clearing a search restores.
                        TicketListTemp.clear();
                        TicketListTemp.addAll(mFSoldTickets);
                        updateList();
                        swipe_refresh_all.setRefreshing(false);

                    }else {
                        VisibleListGone();
                        showhideview(relative_lay_search,false);
                        swipe_refresh_all.setRefreshing(false);
                    }
                    isRefresh = false;
                }
            },EventScanActivity.event_id, false,"1").execute();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity field is set only for an Activity context; every later use of activity
        // depends on this.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the queued requests whose tag is this fragment object.
        VolleySingleton.getInstance(activity).getRequestQueue().cancelAll(this);

    }

    /**
     * Requests page free_page_number (1 after a refresh) with count and page sent as strings. A
     * non-empty answer replaces both lists and is also written to the device store. An empty first
     * page hides the list and search bar. An error shows the server message in the empty-list
     * text.
     */
    private void GetAllAttendeeList() {
        isRefresh = true;
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("event_id", EventScanActivity.event_id);
            jsonBody.put("ticket_type_id", "0");
            jsonBody.put("confirmed","1");
            jsonBody.put("count", String.valueOf(default_fetch_count));
            jsonBody.put("page", String.valueOf(free_page_number));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new AllAPICalls(activity, new AllAPICalls.CallBackTicketList() {
            @Override
            public void onReceiveTicketList(int status_code, ArrayList<EventTicketList> mAllTicketsList) {
                try {
                    // A non-empty response replaces the current data instead of appending to it.
                    if (mAllTicketsList.size() != 0) {
                        mTicketData.clear();
                        mTicketData.addAll(mAllTicketsList);
                        TicketListTemp.clear();
                        // TicketListTemp keeps the unfiltered list (server or device). Clearing
                        // a search restores it into mTicketData.
                        TicketListTemp.addAll(mAllTicketsList);
                        updateList();
                        AEStoreTickets aeStoreTickets = new AEStoreTickets(activity, mAllTicketsList,"1");
                        // SERIAL_EXECUTOR runs queued AsyncTasks one after another, so stores of
                        // successive pages run in order.
                        aeStoreTickets.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                    } else {
                        if (free_page_number== 1) { VisibleListGone(); showhideview(relative_lay_search,false); }

                    }
                    // The flag is cleared in both branches so scrolling can request further pages.
                    isRefresh = false;
                    swipe_refresh_all.setRefreshing(false);
                } catch (Exception e) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.try_catch_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReceiveTicketError(int status_code, String message) {
                isRefresh = false;
                swipe_refresh_all.setRefreshing(false);
                showhideview(list_allTickets,false);
                showhideview(relative_lay_search,false);
                txt_no_attendee.setText(String.format("%s", message));
                showhideview(txt_no_attendee,true);
            }
        }).getTicketAttendeesList(jsonBody,"1",ticket_url);
    }


    /**
     * Only switches between VISIBLE and GONE; a view that is INVISIBLE is left unchanged whichever
     * way operation points.
     */
    private void showhideview(View view, boolean operation) {
        if (operation ) {
            if (view.getVisibility() == View.GONE)
                view.setVisibility(View.VISIBLE);

        } else {
            if (view.getVisibility() == View.VISIBLE)
                view.setVisibility(View.GONE);

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The static flag is cleared before reloading, so each request for a refresh causes
        // exactly one reload from the device store.
        if (EventScanActivity.isrefresh_allTicket){
            EventScanActivity.isrefresh_allTicket = false;
            GetLocaldata();
        }
        try {
            inputName.clearFocus();
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Appends the next page while the loading footer is shown. A non-empty page goes into both
     * lists, is stored, and the host activity refreshes its check-ins. An empty page sets
     * isLoadCompleted. With 45 tickets and a count of 20, pages 1 to 3 return 20, 20 and 5 rows,
     * and page 4 returns none, which ends paging.
     */
    private void LoadRemainTicketList() {
        isRefresh = true;
        // Add footer(Progressbar) to List
        AddFooterViewIntoList(mLoadingView);
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("event_id", EventScanActivity.event_id);
            jsonBody.put("ticket_type_id", "0");
            jsonBody.put("count", default_fetch_count);
            jsonBody.put("confirmed","1");
            jsonBody.put("page", String.valueOf(free_page_number));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new AllAPICalls(activity, new AllAPICalls.CallBackTicketList() {
            @Override
            public void onReceiveTicketList(int status_code, ArrayList<EventTicketList> mAllTicketList) {
                try {
                    if (mAllTicketList.size() > 0) {
                        mTicketData.addAll(mAllTicketList);
                        TicketListTemp.addAll(mAllTicketList);
                        updateList();
                        AEStoreTickets aeStoreTickets = new AEStoreTickets(activity,mAllTicketList,"1");
                        aeStoreTickets.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                        ((EventScanActivity) getActivity()).refreshCheckins();
                    } else if (mAllTicketList.size() == 0) {
                        isLoadCompleted = true;
                        if (list_allTickets.getFooterViewsCount() != 0) removeFooterViewIntoList(mLoadingView);
                    }else {
                        if (list_allTickets.getFooterViewsCount() != 0) removeFooterViewIntoList(mLoadingView);
                    }
                    isRefresh = false;
                } catch (Exception e) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.try_catch_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReceiveTicketError(int status_code, String message) {
                // Failures also set isLoadCompleted, so scrolling does not retry the failed page
                // again and again.
                isLoadCompleted = true;
                Toast.makeText(activity,""+message,Toast.LENGTH_SHORT).show();
                if (list_allTickets.getFooterViewsCount() != 0) removeFooterViewIntoList(mLoadingView);
                isRefresh = false;
            }
        }).getTicketAttendeesList(jsonBody,"1",ticket_url);
    }

    /**
     * Saves the first visible row and its pixel offset before notifying the adapter and restores
     * them after, so an appended page does not move the user. If row 12 is first visible with its
     * top at -30, the list returns to row 12 at -30.
     */
    private void updateList(){
        int currentPosition = list_allTickets.getFirstVisiblePosition();
        View v = list_allTickets.getChildAt(0);
        // Before the list has laid out any rows there is no child, so the offset falls back to 0.
        int offset = (v == null) ? 0 : v.getTop();
        madapter.notifyDataSetChanged();
        list_allTickets.setSelectionFromTop(currentPosition, offset);
        if (list_allTickets.getFooterViewsCount() != 0) removeFooterViewIntoList(mLoadingView);
        swipe_refresh_all.setRefreshing(false);
        VisibleList();

    }

    /**
     * Copies the given rows into mTicketData and hands them to the adapter, then scrolls to the
     * top. When called with TicketListTemp, addAll copies the references, so later clears of
     * mTicketData leave TicketListTemp intact.
     */
    private void updateSearchList(ArrayList<EventTicketList> mTicketDataList){
        mTicketData.clear();
        mTicketData.addAll(mTicketDataList);
        madapter.setNewData(mTicketData);
        list_allTickets.setSelectionAfterHeaderView();
        if (list_allTickets.getFooterViewsCount() != 0) removeFooterViewIntoList(mLoadingView);
        showhideview(pb,false);
        showhideview(btn_clear_et,true);
        VisibleList();
    }

    /**
     * Runs a keyword search on the server while a spinner takes the place of the clear button.
     * Results replace mTicketData; no results or an error show the empty-list text.
     */
    private void SearchTicketNyName(JSONObject jsonObject){
        showhideview(pb,true);
        showhideview(btn_clear_et, false);
        VisibleList();
        new AllAPICalls(activity, new AllAPICalls.CallBackSearchTicket() {
            @Override
            public void onReceiveTicketDetail(int status_code, ArrayList<EventTicketList> mSearchTicketList) {
                try {
                    if (mSearchTicketList.size() > 0) {
                        updateSearchList(mSearchTicketList);

                    } else {
                        VisibleListGone();
                    }
                    showhideview(pb,false);
                } catch (Exception e) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.try_catch_error), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onReceiveSearchError(int status_code, String message) {
                VisibleListGone();
                showhideview(pb,false);
                showhideview(btn_clear_et, true);
            }
        }).Search_Ticket_id(jsonObject);
    }

    /*For adding a progressbar at the bottom*/
    private void AddFooterViewIntoList(View view){
        // Before KitKat, ListView throws IllegalStateException when a footer is added after
        // setAdapter, so the adapter is detached and reattached around the call; the catch
        // reattaches it so the list is never left without one.
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT )  list_allTickets.setAdapter(null);
            list_allTickets.addFooterView(view);
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ) list_allTickets.setAdapter(madapter);
        }catch (IllegalStateException e){
            e.printStackTrace();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT )list_allTickets.setAdapter(madapter);

        }

    }

    /**
     * Uses the same detach and reattach around removeFooterView on versions before KitKat.
     */
    private void removeFooterViewIntoList(View view){
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ) list_allTickets.setAdapter(null);
            list_allTickets.removeFooterView(view);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ) list_allTickets.setAdapter(madapter);


        }catch (IllegalStateException e){
            e.printStackTrace();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ) list_allTickets.setAdapter(madapter);

        }

    }

    /**
     * Shows the list and the search bar and hides the empty-list text.
     */
    private void VisibleList(){
        showhideview(list_allTickets,true);
        showhideview(relative_lay_search,true);
        showhideview(txt_no_attendee,false);

    }
    /**
     * Hides only the list and shows the empty-list text; the search bar keeps its current
     * visibility.
     */
    private void VisibleListGone(){
        showhideview(list_allTickets,false);
        showhideview(txt_no_attendee,true);
    }

    @Override
    public void onRefresh() {
        if (cc_internet.isConnectingToInternet()) {
            VolleySingleton.getInstance(activity).getRequestQueue().cancelAll(REQUEST_TAG_LOG);
            free_page_number = 1;
            isLoadCompleted = false;
            isSearchEnable = false;
            madapter.clearFilter();
            GetAllAttendeeList();
            // A fresh listener resets preLast to 0; the old one would ignore an end position equal
            // to the one that triggered its last load.
            list_allTickets.setOnScrollListener(new ListscrollListener());
        } else {
            Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show();
            swipe_refresh_all.setRefreshing(false);

        }
    }

    @Override
    public void onClick(View view) {
        // Only the clear button does work here, and only while a search is active; it restores the
        // unfiltered list and allows paging again.
        switch (view.getId()) {
            case R.id.ticket_et_search: {
                closeEditText();
                isEditTextFocus = false;
            }
            break;
            case R.id.exp_btn_clear:
                if (isSearchEnable) {
                    // closeEditText empties the box with the watcher detached, so the restore
                    // below runs once, from here.
                    if (!inputName.getText().toString().isEmpty()) closeEditText();
                    isEditTextFocus = false;
                    isSearchEnable = false;
                    list_allTickets.setOnScrollListener(new ListscrollListener());
                    updateSearchList(TicketListTemp);
                    showhideview(pb, false);
                    showhideview(btn_clear_et, false);

                }
                break;
        }
    }

    private class UpdatedOnComparator implements Comparator<EventTicketList> {
        @Override
        public int compare(EventTicketList lhs, EventTicketList rhs) {
            // Sorts newest first by updated_on in "yyyy-MM-dd HH:mm:ss" form. If either value is
            // missing or fails to parse, the texts are compared, which order this form as its
            // date does, so the order stays consistent.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date lDate = formatter.parse(lhs.getUpdated_on());
                Date rDate = formatter.parse(rhs.getUpdated_on());
                // The arguments are reversed, so a later time sorts before an earlier one.
                return rDate.compareTo(lDate);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // String.valueOf turns a null value into the text "null", so this comparison does not
            // throw.
            return String.valueOf(rhs.getUpdated_on()).compareTo(String.valueOf(lhs.getUpdated_on()));
        }
    }

    /**
     * Added to the search box in onActivityCreated. Each change marks a search as active and
     * cancels tagged requests. Non-empty text filters the adapter locally on the trimmed keyword.
     * Past two characters and while online, it also searches the server. So "ab" only filters,
     * while "abc" also sends a request. Empty text restores the unfiltered list and allows paging
     * again.
     */
    public TextWatcher textwatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            isSearchEnable = true;
            String keyword = s.toString().trim();
            VolleySingleton.getInstance(activity).getRequestQueue().cancelAll(REQUEST_TAG_LOG);
            // The test uses the untrimmed text, so text of only spaces counts as non-empty: it
            // filters on an empty keyword and sends no server search.
            if (s.toString().length()!= 0) {
                showhideview(btn_clear_et, true);
                try {
                    madapter.getFilter().filter(keyword);
                    if (keyword.length() > 2 && cc_internet.isConnectingToInternet()) {
                        try {
                            JSONObject jsonBody = new JSONObject();
                            jsonBody.put("event_id", EventScanActivity.event_id);
                            jsonBody.put("keyword", keyword);
                            jsonBody.put("req_event_data","0");
                            jsonBody.put("confirmed","1");
                            SearchTicketNyName(jsonBody);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            } else {

                isEditTextFocus = false;
                isSearchEnable = false;
                // A new listener resets preLast, so the end of the restored list can trigger a
                // page load again.
                list_allTickets.setOnScrollListener(new ListscrollListener());
                updateSearchList(TicketListTemp);
                showhideview(pb, false);
                updateSearchList(TicketListTemp);
                isSearchEnable = false;
                showhideview(pb, false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    };

    /**
     * Loads the next page when the last row comes into view, but only if no search, load, focus or
     * end of data blocks it.
     */
    private class ListscrollListener implements AbsListView.OnScrollListener {
        /**
         * The end position that last triggered a load; repeated scroll callbacks at that same end
         * are ignored until the list grows.
         */
        private int preLast = 0;
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
            if (!isEditTextFocus && !isLoadCompleted && !isRefresh && !isSearchEnable) {
                // Load the next page once the last item becomes visible
                final int lastItem = firstVisibleItem + visibleItemCount;
                if (lastItem == totalItemCount) {
                    if (preLast != lastItem && cc_internet.isConnectingToInternet()) {
                        preLast = lastItem;
                        // The page number is increased before the request, so the request body
                        // carries the next page.
                        free_page_number = free_page_number + 1;
                        LoadRemainTicketList();
                    }
                }
            }
        }
    }
}
