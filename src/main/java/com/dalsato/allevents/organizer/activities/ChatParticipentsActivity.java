/*
 * Shows the participants of one chat room and lets the organizer remove one. onCreate reads the
 * room id and the organizer account JSON from the launching intent, builds the list with a loading
 * header and calls getUsersList. getUsersList posts the stored email, token, room id and account
 * with Volley, then fills the adapter from the reply's "data" array. onblockCalled is reached from
 * the adapter through OnBlockCallback; it asks for confirmation, runs BlockUser and drops the
 * participant from usersList when that succeeds. Volley's cancelAll is called with this activity
 * as the tag in both onStop and onDestroy.
 */
package com.dalsato.allevents.organizer.activities;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsato.allevents.organizer.adapters.ChatParticipentsAdapter;
import com.dalsato.allevents.organizer.auth.makeLogTag;
import com.dalsato.allevents.organizer.helpers.BlockUser;
import com.dalsato.allevents.organizer.helpers.CommonClass;
import com.dalsato.allevents.organizer.helpers.OnBlockCallback;
import com.dalsato.allevents.organizer.helpers.OnRequestFinished;
import com.dalsato.allevents.organizer.helpers.OnSelectedItem;
import com.dalsato.allevents.organizer.helpers.PreferenceConnector;
import com.dalsato.allevents.organizer.helpers.VolleySingleton;
import com.dalsato.allevents.organizer.library.Utils;
import com.dalsato.allevents.organizer.model.ChatUser;
import com.dalsato.alleventsorg.R;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatParticipentsActivity extends AppCompatActivity implements OnBlockCallback {

    private ListView list_chat_users;
    private View mLoadingView;
    private TextView no_users_found;
    /**
     * Parsed from the "org_object" extra and sent as "from_account" in both requests; it stays
     * null when the extra is missing or not valid JSON.
     */
    private JSONObject jOrganizerObj;
    private String room_id;
    private ChatParticipentsAdapter madapter;
    /**
     * Holds the rows shown by madapter; it is replaced on each successful load and loses one entry
     * on each successful removal.
     */
    private List<ChatUser> usersList=new ArrayList<>();
    /**
     * Set while a load is in flight and cleared in both Volley callbacks; onCreate starts no load
     * while it is set.
     */
    private boolean isRequestingData;
    /**
     * True until the first successful response is processed; the loading header is only added
     * while it is true.
     */
    private boolean isInitialLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a room id the activity returns before setContentView, so no layout is shown, no
        // view field is set and nothing loads.
        if (getIntent().getStringExtra("room_id") == null) {
            return;
        }
        if (getIntent().getStringExtra("org_object")!=null){
            try {
                // A parse failure is only logged and jOrganizerObj stays null; JSONObject.put with
                // a null value removes the key, so "from_account" is then absent from the
                // requests.
                jOrganizerObj=new JSONObject(getIntent().getStringExtra("org_object"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        room_id=getIntent().getStringExtra("room_id");

        setContentView(R.layout.activity_chat_room_participents);

        SetupToolbar();

        list_chat_users=findViewById(R.id.list_chat_users);
        no_users_found=findViewById(R.id.txt_no_rooms_found);
        // The adapter gets this activity as its OnBlockCallback, so a remove action in a row
        // arrives at onblockCalled.
        madapter=new ChatParticipentsAdapter(usersList,ChatParticipentsActivity.this,this);
        list_chat_users.setAdapter(madapter);
        // Inflated once without being attached; RemoveHeaderViewIntoList needs this same instance
        // to take it off again.
        mLoadingView = getLayoutInflater().inflate(R.layout.item_loading_bacwhite, list_chat_users, false);
        if (!isRequestingData) {
            if (new CommonClass(this).isConnectingToInternet()) {
                if (isInitialLoad) {
                    // The header count check keeps the spinner from being added twice.
                    if (list_chat_users.getHeaderViewsCount() == 0 && mLoadingView != null) {
                        AddHeaderViewIntoList(mLoadingView);
                    }
                }
                getUsersList();
            } else {
                // Offline, no request is sent and nothing in this activity retries later.
                Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        }

    }
    /**
     * Each of these three getters returns null when the preference was never written.
     */
    private String getEmail() {
        return PreferenceConnector.readString(this, "email", null);
    }
    private String getToken(){
        return PreferenceConnector.readString(this, "ae_token", null);
    }
    private String getBase(){
        return PreferenceConnector.readString(this, "baseUrl", null);
    }
    public void getUsersList(){
        isRequestingData=true;
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("email", getEmail());
            jsonObject.put("ae_token", getToken());
            jsonObject.put("room_id", room_id);
            jsonObject.put("from_account",jOrganizerObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The endpoint is the stored base URL followed by the value GetCreateU(35) returns; a null
        // base becomes the text "null" at the front through string concatenation.
        String urlString=getBase()+new makeLogTag().GetCreateU(35);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, urlString,jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Success is signalled by "error" equal to "0"; any other value puts
                            // the server's "message" text in the empty label instead of the list.
                            if (response.get("error").toString().equals("0")) {
                                // A null or missing "data" only shows a toast, and the list and
                                // label keep their current visibility.
                                if(!response.isNull("data")){
                                    usersList.clear();
                                    // Entries that fail to parse are skipped, so the size can be
                                    // below the array length; zero parsed users shows the empty
                                    // label.
                                    usersList = parseChatUsers(response.getJSONArray("data"));
                                    if(usersList.size()>0){
                                        madapter.setNewData(usersList);
                                        showhideview(list_chat_users,true);
                                        showhideview(no_users_found,false);
                                    }else{
                                        showhideview(list_chat_users,false);
                                        showhideview(no_users_found,true);
                                        no_users_found.setText("No users found.");

                                    }
                                }else{
                                    Toast.makeText(getApplicationContext(),"No users found.",Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                no_users_found.setText(String.format("%s",response.get("message").toString()));
                                showhideview(list_chat_users,false);
                                showhideview(no_users_found,true);
                            }
                            // Reached on every response branch; if an exception is thrown earlier
                            // in the try, the header stays and isInitialLoad stays true.
                            if (list_chat_users.getHeaderViewsCount() > 0) {
                                RemoveHeaderViewIntoList(mLoadingView);
                            }
                            isInitialLoad = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Cleared outside the try, so a parsing exception still lets a later load
                        // start.
                        isRequestingData=false;

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error path clears the flag and the header but leaves isInitialLoad true and
                // the list as it was.
                isRequestingData=false;
                Toast.makeText(getApplicationContext(),error.getMessage(),Toast.LENGTH_SHORT).show();
                if (list_chat_users.getHeaderViewsCount() > 0) {
                    RemoveHeaderViewIntoList(mLoadingView);
                }
            }
        });
        // Each attempt may take 50000 ms, and up to 3 retries follow a failure, so a silent server
        // keeps the spinner up through as many as four attempts.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Only switches between VISIBLE and GONE; an INVISIBLE view is left unchanged either way.
     */
    private void showhideview(View view,boolean status){
        if(status){
            if(view.getVisibility()== View.GONE){
                view.setVisibility(View.VISIBLE);
            }
        }else{
            if(view.getVisibility()==View.VISIBLE){
                view.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Elements that are not JSON objects, or that ChatUser rejects with JSONException, are logged
     * and skipped.
     */
    private ArrayList<ChatUser>parseChatUsers(JSONArray data_array){
        ArrayList<ChatUser> chatUsers=new ArrayList<>();
        for (int i = 0; i < data_array.length(); i++) {
            try {
                ChatUser chatUser = new ChatUser(data_array.getJSONObject(i));
                chatUsers.add(chatUser);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return chatUsers;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar back arrow sends android.R.id.home, and it closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private void AddHeaderViewIntoList(View newHeaderView) {
        try {
            // Below KitKat the adapter is detached around the header change and set again
            // afterwards; from KitKat on, the header changes with the adapter in place.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                list_chat_users.setAdapter(null);
            }
            list_chat_users.addHeaderView(newHeaderView);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                list_chat_users.setAdapter(madapter);
            }
            list_chat_users.invalidate();
            list_chat_users.requestLayout();
        } catch (Exception e) {
            e.printStackTrace();
            // If the header call throws, the adapter is set again so older devices are not left
            // with a list without an adapter.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                list_chat_users.setAdapter(madapter);
            }
        }
    }

    /**
     * Mirrors AddHeaderViewIntoList and must receive the same View instance that was added.
     */
    private void RemoveHeaderViewIntoList(View newHeaderView) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                list_chat_users.setAdapter(null);
            }
            list_chat_users.removeHeaderView(newHeaderView);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                list_chat_users.setAdapter(madapter);
            }
            list_chat_users.invalidate();
            list_chat_users.requestLayout();
        } catch (Exception e) {

            e.printStackTrace();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                list_chat_users.setAdapter(madapter);
            }
        }
    }
    private void SetupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_main);
        // With no toolbar in the layout, no action bar is set and the back arrow never appears.
        if (toolbar != null) {
            toolbar.setTitle("Participants");
            toolbar.setNavigationIcon(R.drawable.logo_back);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // In Volley a cancelled request delivers neither callback, so a load cancelled here leaves
        // isRequestingData set.
        VolleySingleton.getInstance(this).getRequestQueue().cancelAll(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        VolleySingleton.getInstance(this).getRequestQueue().cancelAll(this);
    }

    @Override
    public void onblockCalled(final String userName, final String user_id, final String type, final int position) {
        try {
            // Taken now: an earlier removal may shrink the list before this one finishes.
            final ChatUser user = usersList.get(position);
            new Utils().showAlertDialog(this, null, "Are you sure you want to remove " + userName + " \n",
                "YES", "NO", new OnSelectedItem() {
                    @Override
                    public void onViewClicked(int index) {
                        // Index 1 from the dialog is taken as the YES choice; any other index does
                        // nothing.
                        if (index == 1) {
                                try {
                                    JSONObject iBlockUserObject = new JSONObject();
                                    iBlockUserObject.put("email", getEmail());
                                    iBlockUserObject.put("ae_token", getToken());
                                    iBlockUserObject.put("room_id", room_id);
                                    iBlockUserObject.put("from_account", jOrganizerObj);
                                    JSONObject jToACcount = new JSONObject();
                                    jToACcount.put("id", user_id);
                                    jToACcount.put("type",type);
                                    // "to_account" names the participant by id and type, while
                                    // room_id and "from_account" match the list request.
                                    iBlockUserObject.put("to_account", jToACcount);
                                    CommonClass commonClass = new CommonClass(ChatParticipentsActivity.this);
                                    if (commonClass.isConnectingToInternet()) {
                                        // BlockUser runs on the serial executor, so several
                                        // confirmed removals run one after another.
                                        new BlockUser(iBlockUserObject, new OnRequestFinished() {
                                            @Override
                                            public void onRequestFinished(int requestCode, String responseString) {
                                                // Code 0 drops the row of this participant. Code 1
                                                // shows the server's message, and any other code is
                                                // ignored.
                                                if (requestCode == 0) {
                                                    // Removing by object means a user who is already
                                                    // gone makes this call change nothing.
                                                    usersList.remove(user);
                                                    madapter.notifyDataSetChanged();
                                                } else if (requestCode == 1) {
                                                    Toast.makeText(ChatParticipentsActivity.this, responseString, Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                                    } else {
                                        Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                        }
                    }
                });

        } catch (Exception e) {
            // A stale position throws here, and the exception is only logged, so no dialog is
            // shown.
            e.printStackTrace();

        }
    }
}
