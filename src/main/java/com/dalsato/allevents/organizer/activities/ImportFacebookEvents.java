/*
 * Shows the organizer's events, fetched from a backend, in a card list, but only after the needed
 * Facebook permissions are in place. onCreate checks connectivity and the permissions granted to
 * the current Facebook access token. When they are present, or when a stored boolean flag allows
 * it, onCreate calls getFacebookEvents directly. Otherwise showPermissionDialog asks the user, and
 * its PermissionCallback either fetches or finishes the activity. getFacebookEvents posts the
 * stored email and token, and its listeners append rows to mListData (shared with mAdapter) and
 * switch between the list, the empty-state text and the progress bar. onActivityResult forwards
 * results to AELogin so that permission requests started from the dialog can complete.
 */
package com.dalsato.allevents.organizer.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsato.allevents.organizer.adapters.EventAdapterCardView;
import com.dalsato.allevents.organizer.auth.makeLogTag;
import com.dalsato.allevents.organizer.helpers.CONSTANT;
import com.dalsato.allevents.organizer.helpers.CommonClass;
import com.dalsato.allevents.organizer.helpers.PreferenceConnector;
import com.dalsato.allevents.organizer.helpers.VolleySingleton;
import me.drakeet.materialdialog.MaterialDialog;
import com.dalsato.allevents.organizer.model.Event;
import com.dalsato.alleventsorg.test.AELogin;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.AccessToken;
import com.facebook.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImportFacebookEvents extends AppCompatActivity {


    private ListView mEventList;
    private ProgressBar mProgressbar;
    private EventAdapterCardView mAdapter;
    /**
     * Backing list handed to mAdapter. Rows appended here appear only after notifyDataSetChanged,
     * and item clicks index into it by position, so it must keep the adapter's order.
     */
    private ArrayList<Event> mListData;
    /**
     * Empty-state text. Its message switches between no events (the default from onCreate), no
     * internet and a generic error, depending on the path taken.
     */
    private TextView noevents;


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both home ids behave like the back button. Any other item goes to the superclass, so
        // only handled items return true here.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }


    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Asks the shared Volley queue to cancel every pending request whose tag is this activity.
        VolleySingleton.getInstance(this).getRequestQueue().cancelAll(this);

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Result hook for showPermissionDialog. isSuccessful carries what the permission flow
     * reported, and each caller decides for itself whether to fetch or to close.
     */
    interface PermissionCallback {
        void onCompleateAction(boolean isSuccessful);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Hands the result to the AELogin singleton, so it can handle the outcome of the
        // permission requests that showPermissionDialog starts.
        AELogin.getInstance(this).onActivityResult(requestCode, resultCode, data);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.dalsato.alleventsorg.R.layout.activity_import_from_fb);

        SetupToolbar();

        mProgressbar=findViewById(com.dalsato.alleventsorg.R.id.progress_import_fb);
        noevents = findViewById(com.dalsato.alleventsorg.R.id.import_fb_noevents_txt);
        noevents.setText(com.dalsato.alleventsorg.R.string.no_events_found);

        mListData = new ArrayList<Event>();
        // The adapter wraps mListData itself, so later addAll calls followed by
        // notifyDataSetChanged update the visible list without a new adapter.
        mAdapter = new EventAdapterCardView(getApplicationContext(), mListData);
        mEventList=findViewById(com.dalsato.alleventsorg.R.id.import_fb_listview);

        mEventList.setDividerHeight(0);

        mEventList.setAdapter(mAdapter);
        // Any exception in the checks below ends in finish(). This includes the
        // NullPointerException raised when there is no current Facebook access token.
        try{
            if(new CommonClass(ImportFacebookEvents.this).isConnectingToInternet()){
                // With both user_events and pages_show_list granted, the fetch starts at once.
                // With user_events granted but pages_show_list missing, the dialog asks for
                // "manage_page" and the fetch follows.
                if(AccessToken.getCurrentAccessToken().getPermissions().contains("user_events")){
                    if(AccessToken.getCurrentAccessToken().getPermissions().contains("pages_show_list")){

                        getFacebookEvents();

                    }else{

                        showPermissionDialog("You haven't allowed access to Facebook Manage Events permission. Please grant permission to see and manage your events dashboard.", "manage_page", new PermissionCallback() {
                            @Override
                            public void onCompleateAction(boolean isSuccessful) {

                                // Fetches whatever isSuccessful says. The manage_page branch of
                                // showPermissionDialog always passes true anyway.
                                getFacebookEvents();

                            }
                        });
                    }
                }
                else {

                    // Without user_events, a stored flag (default false) still allows the fetch.
                    // Otherwise the user is asked, and a refusal shows a toast and closes the
                    // activity.
                    if (PreferenceConnector.readBoolean(getApplicationContext(), CONSTANT.key_import_fb_pages, false)){

                        getFacebookEvents();

                    }else{

                        showPermissionDialog("You haven't allowed access to Facebook Manage Events permission. Please grant permission to see and manage your events dashboard..", "user_events", new PermissionCallback() {
                            @Override
                            public void onCompleateAction(boolean isSuccessful) {
                                if(isSuccessful){

                                    getFacebookEvents();

                                }else{
                                    Toast.makeText(ImportFacebookEvents.this, com.dalsato.alleventsorg.R.string.no_events_permission, Toast.LENGTH_SHORT).show();
                                    ImportFacebookEvents.this.finish();
                                }

                            }
                        });
                    }
                }
            }else{

                // Offline: the list and spinner are hidden and the empty-state text is reused for
                // the no-internet message. No request is sent.
                showhideview(mEventList, false);
                showhideview(mProgressbar, false);
                noevents.setText(com.dalsato.alleventsorg.R.string.no_internet);
                showhideview(noevents,true);
            }
        }catch (Exception e){
            finish();
        }



        // Opens the event's web page, built from its name and id, first restricted to one fixed
        // app package. If no activity in that package handles it, ActivityNotFoundException falls
        // back to any handler of the same URL. Other failures, such as a position outside
        // mListData, only show a toast.
        mEventList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                try{
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://allevents.in/"+ mListData.get(position).getEventname()+"/"+mListData.get(position).getEvent_id()));
                    myIntent.setPackage("com.dalsato.allevents");
                    startActivity(myIntent);
                }
                catch (ActivityNotFoundException exception) {
                    Intent openBrow=new Intent(Intent.ACTION_VIEW, Uri.parse("https://allevents.in/"+ mListData.get(position).getEventname()+"/"+mListData.get(position).getEvent_id()));
                    startActivity(openBrow);
                }
                catch(Exception e){
                    Toast.makeText(ImportFacebookEvents.this,getResources().getString(com.dalsato.alleventsorg.R.string.try_catch_error),Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    /**
     * Installs the toolbar as the action bar with a back icon. If the layout has no toolbar,
     * nothing is set and the home item never appears.
     */
    private void SetupToolbar() {

        Toolbar toolbar = findViewById(com.dalsato.alleventsorg.R.id.toolbar_main);
        if (toolbar != null) {
            toolbar.setTitle("Import Events From Facebook");
            toolbar.setNavigationIcon(com.dalsato.alleventsorg.R.drawable.logo_back);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        }

    }

    /**
     * Each of these three getters reads a stored string preference and returns null when the key
     * was never written.
     */
    private String getEmail(){
        return PreferenceConnector.readString(this,"email",null);
    }

    private String getAeToken(){
        return PreferenceConnector.readString(this,"ae_token",null);
    }

    /**
     * If baseUrl is missing, the string concatenation in getFacebookEvents turns null into the
     * text "null", so the URL starts with that text.
     */
    private String getBase(){
        return PreferenceConnector.readString(this,"baseUrl",null);
    }

    /**
     * Posts a JSON body holding email, plus ae_token only when one is stored. The response is
     * expected to look like {data:[{events:[...]}, ...]}. The events of every data entry are
     * flattened into one list, so entries with 3 and 2 events give 5 rows. Results are appended to
     * mListData rather than replacing it.
     */
    private void getFacebookEvents(){

        String url = getBase() + new makeLogTag().GetCreateU(15);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("email",getEmail());
        if(getAeToken()!=null) {
            params.put("ae_token",getAeToken());
        }
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST,url,new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        ArrayList<Event> mList = new ArrayList<>();
                        try {
                            // A missing or malformed data array is only logged. mList keeps
                            // whatever was parsed before the failure, and if that is nothing, the
                            // branch below shows the no-events text.
                            JSONArray dataArray = response.getJSONArray("data");

                            for (int i = 0; i<dataArray.length();i++)
                            {
                                JSONObject data = dataArray.getJSONObject(i);
                                mList.addAll(parseEvents(data));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // With at least one event, the rows are appended and the list replaces the
                        // empty-state text. With none, the reverse happens. Either way the spinner
                        // is hidden afterwards.
                        if(mList.size()>0){
                            mListData.addAll(mList);
                            mAdapter.notifyDataSetChanged();
                            if(noevents.getVisibility()==View.VISIBLE)
                            {
                                noevents.setVisibility(View.GONE);
                            }
                            if(mEventList.getVisibility()==View.GONE)
                            {
                                mEventList.setVisibility(View.VISIBLE);
                            }

                        }else{
                            if(mEventList.getVisibility()==View.VISIBLE)
                            {
                                mEventList.setVisibility(View.GONE);
                            }
                            if(noevents.getVisibility()==View.GONE)
                            {
                                noevents.setVisibility(View.VISIBLE);
                            }

                        }
                        // The progress bar is hidden here, after a parsed response, and by the
                        // error listener, which also shows the error text.
                        mProgressbar.setVisibility(View.GONE);
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server failure: the spinner goes, the list is hidden, and the
                // empty-state text shows the generic error message.
                Log.d("volley", "error " + error);
                mProgressbar.setVisibility(View.GONE);
                noevents.setText(com.dalsato.alleventsorg.R.string.try_catch_error);
                showhideview(mEventList, false);
                showhideview(noevents, true);
            }
        });
        // Adding request to request queue
        req.setRetryPolicy(new DefaultRetryPolicy(50000,3,1.0f));

        VolleySingleton.getInstance(ImportFacebookEvents.this).addToRequestQueue(req);

    }

    /**
     * Turns one data entry's events array into Event objects. A missing events key or a null json
     * yields an empty list. An entry whose Event constructor throws is skipped, and the rest are
     * kept.
     */
    public ArrayList<Event> parseEvents(JSONObject json) {
        ArrayList<Event> mList = new ArrayList<Event>();
        try {
            JSONArray eventsArray = json.getJSONArray("events");

            for (int j = 0; j < eventsArray.length(); j++){
                try {
                    JSONObject eventJson = eventsArray.getJSONObject(j);
                    Event event = new Event(eventJson);
                    mList.add(event);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }


        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        return mList;
    }

    /**
     * Toggles only between VISIBLE and GONE. A view that is INVISIBLE stays unchanged whichever
     * status is passed.
     */
    private void showhideview(View mView,boolean status){
        if(status){
            if(mView.getVisibility()==View.GONE)
            {
                mView.setVisibility(View.VISIBLE);
            }
        }else{
            if(mView.getVisibility()==View.VISIBLE)
            {
                mView.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Allow dismisses the dialog and starts the matching AELogin permission request. Cancel shows
     * a toast and finishes. A tap outside dismisses the dialog without calling the callback or
     * finishing, which leaves the activity open with no fetch started.
     */
    public void showPermissionDialog(final String message, final String permission, final PermissionCallback callback) {

        // A one-element array lets the anonymous button listeners reach the dialog built on the
        // next line, since captured locals must be final.
        final MaterialDialog[] dialog = new MaterialDialog[1];
        dialog[0] = new MaterialDialog(ImportFacebookEvents.this);
        dialog[0].setMessage(message)
                .setPositiveButton("Allow", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog[0].dismiss();


                        // A permission string other than these two cases only dismisses the
                        // dialog.
                        switch (permission){


                            case "manage_page":

                                AELogin.getInstance(getApplicationContext()).getManagePagesPermission(ImportFacebookEvents.this, new AELogin.LoginManager() {
                                        @Override
                                        public void onLogin(boolean isSuccess, AELogin.error AeError) {

                                            if(callback != null){

                                                // Reports true to the callback whatever isSuccess
                                                // holds.
                                                callback.onCompleateAction(true);
                                            }
                                        }
                                    });
                                break;

                            case "user_events":

                                AELogin.getInstance(getApplicationContext()).getUserEventsPermission(ImportFacebookEvents.this, new AELogin.LoginManager() {
                                    @Override
                                    public void onLogin(boolean isSuccess, AELogin.error AeError) {

                                        // Passes isSuccess straight through, so the caller's false
                                        // branch (toast and finish) runs when the user events
                                        // request is refused.
                                        if(isSuccess){
                                            if(callback != null){
                                                callback.onCompleateAction(true);
                                            }
                                        }else{
                                            if(callback != null){
                                                callback.onCompleateAction(false);
                                            }
                                        }
                                    }
                                });

                                break;
                        }

                    }
                })
                .setNegativeButton("Cancel", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog[0].dismiss();
                        Toast.makeText(ImportFacebookEvents.this, com.dalsato.alleventsorg.R.string.no_events_permission, Toast.LENGTH_SHORT).show();

                        finish();

                    }
                }).setCanceledOnTouchOutside(true).show();
    }
}
