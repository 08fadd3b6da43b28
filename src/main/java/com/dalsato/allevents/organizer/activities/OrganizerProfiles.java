/*
 * Lists the organizer profiles returned by AllAPICalls.GetAllProfiles in a ListView. The list sits
 * in a pull-to-refresh layout with two fallback views: a no-internet panel that also carries error
 * text, and a no-profiles message. onCreate wires the views in initializeObjects and then posts
 * the first load to the swipe layout. GetAndSetData copies a non-empty result into the list the
 * adapter already holds and uses showhideview to choose which of the three views is visible.
 * Pending Volley requests tagged with this activity are cancelled when it is destroyed.
 */
package com.dalsato.allevents.organizer.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsato.allevents.organizer.adapters.ProfileListAdapter;
import com.dalsato.allevents.organizer.helpers.AEStoreOrganizerProfiles;
import com.dalsato.allevents.organizer.helpers.AllAPICalls;
import com.dalsato.allevents.organizer.helpers.CommonClass;
import com.dalsato.allevents.organizer.helpers.VolleySingleton;
import com.dalsato.allevents.organizer.model.Account;
import com.dalsato.alleventsorg.R;

import java.util.ArrayList;

/**
 * activity for managing your profiles
 **/
public class OrganizerProfiles extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    private ProfileListAdapter adapter_profile;
    private Activity activity;
    /**
     * The same list object is given to ProfileListAdapter, so results are copied into it with
     * clear and addAll; assigning a new list would leave the adapter showing the old one.
     */
    private ArrayList<Account> profileList = new ArrayList<>();
    private TextView txt_no_internet;
    private TextView txt_no_organizer_profiles;
    private View layout_no_internet;
    private LinearLayout layout_profiles;
    private SwipeRefreshLayout swipeLayout;
    private CommonClass cc_internet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        activity = this;
        initializeObjects();

        // Posting defers the first load until the swipe layout is attached, since
        // setRefreshing(true) called directly in onCreate may not show the spinner.
        swipeLayout.post(
                new Runnable() {
                    @Override
                    public void run() {
                        swipeLayout.setRefreshing(true);
                        // Offline, no request is made: the no-internet panel replaces the list and
                        // the spinner is stopped.
                        if (cc_internet.isConnectingToInternet()) {
                            GetAndSetData();
                        } else {
                            txt_no_internet.setText(R.string.no_internet);
                            showhideview(layout_no_internet, true);
                            showhideview(layout_profiles, false);
                            showhideview(txt_no_organizer_profiles, false);
                            swipeLayout.setRefreshing(false);
                        }
                    }
                }
        );

    }

    /**
     * initialize views and components
     */
    private void initializeObjects() {
        cc_internet = new CommonClass(activity);
        Toolbar toolbar = findViewById(R.id.toolbar_main);
        ListView listProfiles = findViewById(R.id.list_profiles);
        layout_profiles = findViewById(R.id.linear_profiles);
        layout_no_internet = findViewById(R.id.include_profile_internet);
        // The no-internet text lives inside the included layout, so it is looked up from that view
        // rather than from the activity.
        txt_no_internet = layout_no_internet.findViewById(R.id.txt_no_internet);
        swipeLayout = findViewById(R.id.SwipeRefreshLayoutprofile);
        txt_no_organizer_profiles = findViewById(R.id.txt_no_organizer_profilee);
        adapter_profile = new ProfileListAdapter(activity, profileList);
        // Set toolbar title to manage profiles

        if (toolbar != null) {
            toolbar.setTitle(R.string.manage_profiles);
            toolbar.setNavigationIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.logo_back, null));
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        listProfiles.setDivider(null);
        listProfiles.setAdapter(adapter_profile);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.colorPrimary);
    }

    /**
     * API call is done through this function to get organizers
     */
    private void GetAndSetData() {
        new AllAPICalls(activity, new AllAPICalls.CallBackProfiles() {
            @Override
            public void onReceiveProfiles(int responseCode, ArrayList<Account> profileList) {
                try {
                    // An empty result shows the no-profiles message and hides the list, leaving
                    // its previous contents untouched.
                    if (profileList.size() > 0) {
                        OrganizerProfiles.this.profileList.clear();
                        OrganizerProfiles.this.profileList.addAll(profileList);
                        adapter_profile.notifyDataSetChanged();
                        showhideview(layout_profiles, true);
                        showhideview(layout_no_internet, false);
                        showhideview(txt_no_organizer_profiles, false);
                        // The store task starts only after the adapter has the new data, and it
                        // receives the activity's own list rather than the callback's.
                        new AEStoreOrganizerProfiles(activity, OrganizerProfiles.this.profileList).execute();
                    } else { // if there is no organizer profiles, it displays the message
                        showhideview(layout_profiles, false);
                        showhideview(txt_no_organizer_profiles, true);
                        showhideview(layout_no_internet, false);
                    }
                    swipeLayout.setRefreshing(false);
                } catch (Exception e) {
                    // Any failure while updating the views is reported through the no-internet
                    // panel with a generic error text.
                    txt_no_internet.setText(getResources().getString(R.string.try_catch_error));
                    showhideview(layout_profiles, false);
                    showhideview(layout_no_internet, true);
                    showhideview(txt_no_internet, true);
                    swipeLayout.setRefreshing(false);
                }
            }

            @Override
            public void onReceiveProfilesError(int errorCode, String error_message) {

                // The error text from the request replaces the no-internet message, so the same
                // panel serves both offline and failed requests.
                txt_no_internet.setText(error_message);
                showhideview(layout_profiles, false);
                showhideview(txt_no_organizer_profiles, false);
                showhideview(layout_no_internet, true);
                swipeLayout.setRefreshing(false);
            }
        }).GetAllProfiles();
    }

    /**
     * @param v    view which is to be hidden or shown
     * @param show true if to be displayed and false if not
     */
    private void showhideview(View v, boolean show) {
        // Only GONE and VISIBLE are switched; a view that is INVISIBLE stays INVISIBLE whichever
        // way show is set.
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

    @Override
    public void onRefresh() {
        // Pull-to-refresh stops the spinner after 1000 ms; the profiles shown remain those from
        // the first load.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                swipeLayout.setRefreshing(false);
            }
        }, 1000);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // close the screen on up button
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests in the shared Volley queue whose tag is this activity, so none remain
        // queued for it after it is destroyed.
        VolleySingleton.getInstance(activity).getRequestQueue().cancelAll(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
