/*
 * Shows the chat rooms of one organizer profile and lets the user switch profiles from a toolbar
 * popup. On the first onResume it reads profiles from the local database. It then picks the last
 * used profile, or the first one, or opens the popup; if the database has no profiles it fetches
 * them from the server. A chosen profile is kept in selected_account, copied into the shared
 * static CONSTANT.sel_org_account, and its id is saved for the next launch. requestDataFromServer
 * and getRoomList then post a Volley request and fill RoomsAdapter from the reply. The flags
 * isInitialLoad and isRequestingData control whether old rows are cleared, whether the loading
 * header is shown, and whether a second request may start.
 */
package com.dalsato.allevents.organizer.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsato.allevents.organizer.adapters.RoomsAdapter;
import com.dalsato.allevents.organizer.auth.makeLogTag;
import com.dalsato.allevents.organizer.database.AEDataBaseHelper;
import com.dalsato.allevents.organizer.helpers.AEStoreOrganizerProfiles;
import com.dalsato.allevents.organizer.helpers.AllAPICalls;
import com.dalsato.allevents.organizer.helpers.CONSTANT;
import com.dalsato.allevents.organizer.helpers.CommonClass;
import com.dalsato.allevents.organizer.helpers.OnSelectedItem;
import com.dalsato.allevents.organizer.helpers.PreferenceConnector;
import com.dalsato.allevents.organizer.helpers.VolleySingleton;
import com.dalsato.allevents.organizer.library.CircleTransform;
import com.dalsato.allevents.organizer.model.Account;
import com.dalsato.allevents.organizer.model.Room;
import com.dalsato.alleventsorg.R;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoomListActivity extends AppCompatActivity implements View.OnClickListener {
    private Activity activity;
    /**
     * The adapter is built on this list in onCreate. getRoomList later clears it, replaces the
     * field with a newly parsed list and hands that list to the adapter through setNewData.
     */
    private List<Room> roomsList = new ArrayList<>();
    private CommonClass internet_check;
    private ListView list_rooms;
    private TextView no_rooms_found;
    private RoomsAdapter madapter;
    /**
     * A loading row that is attached as a ListView header only while a fetch runs; the list's
     * header count is the test used everywhere for whether it is showing.
     */
    private View mLoadingView;
    /**
     * isInitialLoad true means the next room request clears old rows and shows the loading header;
     * any response or error resets it, and picking a profile sets it again. isRequestingData
     * blocks a second room request while one is in flight.
     */
    private boolean isInitialLoad = true, isRequestingData;
    /**
     * Null until the first onResume and non-null afterwards, so the profile-choosing branch in
     * onResume runs once per activity instance.
     */
    private ArrayList<Account> orgProfiles;
    private Account selected_account;
    private ImageView img_toolbar_user;
    /**
     * Picasso holds its Target callbacks only weakly, so the menu-icon targets are kept here to
     * stop them being collected before their bitmaps arrive.
     */
    final Set<Target> targets = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages_new_home);

        // SetupToolbar must run before getIntentValues, because loadUserIconProfile draws into
        // img_toolbar_user, which SetupToolbar looks up.
        SetupToolbar();
        getIntentValues();
        activity = this;
        internet_check = new CommonClass(activity);

        list_rooms = findViewById(R.id.list_rooms);
        no_rooms_found = findViewById(R.id.txt_no_rooms_found);
        FloatingActionButton fab_create_new_chatroom = findViewById(R.id.fab_create_new_chatroom);
        madapter = new RoomsAdapter(roomsList, this);
        list_rooms.setAdapter(madapter);

        // Inflated against list_rooms for its layout params but not attached;
        // AddHeaderViewIntoList attaches it.
        mLoadingView = activity.getLayoutInflater().inflate(R.layout.item_loading_bacwhite, list_rooms, false);

        fab_create_new_chatroom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChatRoomListActivity.this, NewChatRoomActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * A profile passed as the "org_account" extra becomes the selection before onResume runs, so
     * onResume skips choosing one and goes straight to loading its rooms.
     */
    private void getIntentValues() {
        Bundle extra = getIntent().getExtras();
        if (getIntent().getExtras() != null) {
            if (extra.getParcelable("org_account") != null) {
                selected_account = extra.getParcelable("org_account");
                CONSTANT.sel_org_account = selected_account;
                loadUserIconProfile();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (orgProfiles == null) {
                orgProfiles = new AEDataBaseHelper(this,"",0).GetAllProfileList();
                if (orgProfiles.size() > 0) {
                    // The flag becomes true after the first rooms response or the first profile
                    // pick; until then the user must choose from the popup.
                    if (PreferenceConnector.readBoolean(getApplicationContext(), CONSTANT.IS_SELECTED_ORG_ONCE, false)) {

                        if (selected_account == null) {

                            // select last used profile id
                            if (PreferenceConnector.readString(getApplicationContext(), CONSTANT.LAST_INBOX_ORG_ID, null) != null) {
                                // containsId returns 0 when the saved id is not among the stored
                                // profiles, so a stale id falls back to the first profile.
                                int pos = containsId(orgProfiles, PreferenceConnector.readString(getApplicationContext(), CONSTANT.LAST_INBOX_ORG_ID, null));
                                selected_account = orgProfiles.get(pos);
                                CONSTANT.sel_org_account = null;
                                CONSTANT.sel_org_account = selected_account;
                            } else {
                                selected_account = orgProfiles.get(0);
                                CONSTANT.sel_org_account = null;
                                CONSTANT.sel_org_account = selected_account;
                            }
                            loadUserIconProfile();
                        }
                    } else {
                        // open profiles list popup
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                OpenOverFlowMenu(findViewById(R.id.img_explore_user));
                            }
                        }, 300);
                    }
                } else {
                    // get all orgProfiles and select one as current selected profile
                    getProfilesFromServer();
                }
            }
            // Runs on every resume while a profile is selected, so returning to this screen
            // reloads the rooms; isRequestingData prevents overlapping calls.
            if (selected_account != null) {
                requestDataFromServer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear search for the first profile whose organizer id equals id. For ids "17", "42", "90":
     * id "42" gives 1, while "55" or an empty list gives 0, so callers must have at least one
     * element before using the result.
     */
    public int containsId(List<Account> list, String id) {
        int i = -1;
        for (Account account : list) {
            i++;
            if (account.getorganizer_id().equals(id)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The toolbar image is loaded only for a non-empty thumbnail URL, but the id is saved either
     * way. onResume reads that saved id back through LAST_INBOX_ORG_ID to reselect this profile.
     */
    private void loadUserIconProfile() {
        try {
            if (selected_account != null) {
                // Picasso throws on an empty URL, which would skip saving the id below.
                if (selected_account.getthumb_url() != null && !selected_account.getthumb_url().isEmpty()) {
                    Picasso.with(this)
                            .load(selected_account.getthumb_url())
                            .placeholder(R.drawable.imgmiss)
                            .into(img_toolbar_user);
                }
                PreferenceConnector.writeString(getApplicationContext(), CONSTANT.LAST_INBOX_ORG_ID, selected_account.getorganizer_id());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The offline message replaces the list only when no profiles are known. Callers must have set
     * orgProfiles to non-null first, because it is dereferenced here.
     */
    private void getProfilesFromServer() {
        try {
            if (internet_check.isConnectingToInternet()) {
                getAllOrgProfiles();
            } else {
                if (orgProfiles.size() == 0) {
                    no_rooms_found.setText(getString(R.string.no_internet));
                    showhideview(list_rooms, false);
                    showhideview(no_rooms_found, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestDataFromServer() {
        try {
            if (!isRequestingData) {
                if (internet_check.isConnectingToInternet()) {
                    // On an initial load, rows from a previously selected profile are removed
                    // before the loading header appears, so they never show under the new profile.
                    if (roomsList.size() > 0 && isInitialLoad) {
                        roomsList.clear();
                        madapter.notifyDataSetChanged();
                    }
                    if (isInitialLoad) {
                        // The header count check stops a second loading row from being stacked
                        // when a load is already showing one.
                        if (list_rooms.getHeaderViewsCount() == 0) {
                            if (mLoadingView != null)
                                AddHeaderViewIntoList(mLoadingView);
                        }
                    }
                    getRoomList();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancelAll(this) drops queued Volley requests whose tag is this activity, so no callback
        // touches views after destruction.
        VolleySingleton.getInstance(ChatRoomListActivity.this).getRequestQueue().cancelAll(this);
        selected_account = null;
        // The shared static is cleared so other screens do not keep seeing this screen's profile
        // after it is gone.
        CONSTANT.sel_org_account = null;
    }

    @Override
    protected void onStop() {
        super.onStop();
        VolleySingleton.getInstance(ChatRoomListActivity.this).getRequestQueue().cancelAll(this);
    }


    private void SetupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_main);
        img_toolbar_user = toolbar.findViewById(R.id.img_explore_user);
        ImageView imgBack = toolbar.findViewById(R.id.img_logo_back_chat_romm_list);
        setSupportActionBar(toolbar);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);

        img_toolbar_user.setOnClickListener(this);
        imgBack.setOnClickListener(this);
    }

    /**
     * These three helpers read the credentials and base URL from preferences and return null when
     * a key is missing. A null value passed to JSONObject.put removes the key, so a missing value
     * leaves that field out of the request body.
     */
    private String getEmail() {
        return PreferenceConnector.readString(activity, "email", null);
    }

    private String getToken() {
        return PreferenceConnector.readString(activity, "ae_token", null);
    }

    private String getBase() {
        return PreferenceConnector.readString(activity, "baseUrl", null);
    }

    /**
     * Posts the selected profile's id, with the saved email and token, and replaces the list from
     * the reply. selected_account must be non-null here; both callers ensure that before calling.
     */
    public void getRoomList() {
        isRequestingData = true;
        JSONObject params = new JSONObject();
        try {
            JSONObject from_account_js = new JSONObject();
            from_account_js.put("type", CONSTANT.chat_room_type);
            from_account_js.put("id", selected_account.getorganizer_id());
            params.put("from_account", from_account_js);
            params.put("email", getEmail());
            params.put("ae_token", getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String Url = getBase() + new makeLogTag().GetCreateU(26);
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.POST, Url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // An "error" of "0" means success. "1" carries a message that is shown in
                    // place of the list. Any other value changes nothing but the loading state
                    // below.
                    if (response.get("error").toString().equals("0")) {
                        // A null "data" leaves the current rows untouched; an empty array switches
                        // to the "no rooms" view.
                        if (!response.isNull("data")) {
                            roomsList.clear();
                            roomsList = parseRooms(response.getJSONArray("data"));
                            if (roomsList.size() > 0) {
                                madapter.setNewData(roomsList);
                                showhideview(list_rooms, true);
                                showhideview(no_rooms_found, false);
                            } else {
                                showhideview(list_rooms, false);
                                showhideview(no_rooms_found, true);
                            }
                        }
                    } else if (response.get("error").toString().equals("1")) {
                        no_rooms_found.setText(response.get("message").toString());
                        showhideview(list_rooms, false);
                        showhideview(no_rooms_found, true);
                    }
                    if (list_rooms.getHeaderViewsCount() > 0)
                        RemoveHeaderViewIntoList(mLoadingView);
                    isInitialLoad = false;
                    // Any successful reply marks a profile as chosen, so later launches stop
                    // forcing the profile popup.
                    PreferenceConnector.writeBoolean(getApplicationContext(), CONSTANT.IS_SELECTED_ORG_ONCE, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reset outside the try block, so a parse failure still unblocks later requests.
                isRequestingData = false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On network or server failure the old rows stay, the error text is toasted and
                // the loading row is removed.
                isInitialLoad = false;
                isRequestingData = false;
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                if (list_rooms.getHeaderViewsCount() > 0)
                    RemoveHeaderViewIntoList(mLoadingView);
            }
        });
        // 50000 ms socket timeout, up to 3 retries, with Volley's default backoff multiplier
        // between attempts.
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(50000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(activity).addToRequestQueue(jsonReq);
    }


    /**
     * Elements that fail to build a Room are logged and skipped, so the result can be shorter than
     * arr; an empty array yields an empty list.
     */
    private ArrayList<Room> parseRooms(JSONArray arr) {
        ArrayList<Room> data = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            try {
                Room child = new Room(arr.getJSONObject(i));
                data.add(child);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Only switches between VISIBLE and GONE; a view that is INVISIBLE is left as it is in both
     * directions.
     */
    private void showhideview(View view, boolean show) {
        if (show) {
            if (view.getVisibility() == View.GONE) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            if (view.getVisibility() == View.VISIBLE) {
                view.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_explore_user:
                OpenOverFlowMenu(view);
                break;
            case R.id.img_logo_back_chat_romm_list:
                finish();
                break;
        }
    }

    /**
     * With two or more profiles a popup lets the user choose. With exactly one, that profile is
     * picked directly without a popup. With none, or with a null view or list, nothing happens.
     */
    private void OpenOverFlowMenu(View view) {
        try {
            if (orgProfiles != null) {
                if (view != null) {
                    if (orgProfiles.size() > 1) {
                        showPopupmenu(view, orgProfiles, new OnSelectedItem() {
                            @Override
                            public void onViewClicked(int position) {
                                try {
                                    makeRequestSelectedOrg(position);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else if (orgProfiles.size() == 1) {
                        makeRequestSelectedOrg(0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * selindx indexes orgProfiles, and the popup supplies it as the menu item id.
     */
    private void makeRequestSelectedOrg(int selindx) {
        try {

            // The flag is written before anything else, so the popup's dismiss listener does not
            // finish the activity after a real pick.
            PreferenceConnector.writeBoolean(getApplicationContext(), CONSTANT.IS_SELECTED_ORG_ONCE, true);
            // Picking the profile that is already selected does nothing once its rooms have come
            // back; before that (the server's first profile is preselected) the pick loads it.
            boolean isChanged = selected_account == null || isInitialLoad || !selected_account.organizer_id.equals(orgProfiles.get(selindx).getorganizer_id());

            if (isChanged) {
                selected_account = orgProfiles.get(selindx);
                CONSTANT.sel_org_account = null;
                CONSTANT.sel_org_account = selected_account;

                loadUserIconProfile();

                // After 300 ms the list is shown again, and isInitialLoad is set so
                // requestDataFromServer clears the old profile's rooms and shows the loading
                // header.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showhideview(list_rooms, true);
                        showhideview(no_rooms_found, false);
                        isInitialLoad = true;
                        requestDataFromServer();
                    }
                }, 300);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one menu item per profile, with its name and round thumbnail, and reports the tapped
     * item's id to callback.
     */
    private void showPopupmenu(View v, ArrayList<Account> orgProfiles, final OnSelectedItem callback) {
        try {
            PopupMenu popup = new PopupMenu(this, v);
            try { // show icons to popup
                // PopupMenu hides item icons by default. This reaches its private mPopup helper by
                // reflection and calls setForceShowIcon(true). If that fails, the exception is
                // only logged and the menu still shows, without icons.
                Field[] fields = popup.getClass().getDeclaredFields();
                for (Field field : fields) {
                    if ("mPopup".equals(field.getName())) {
                        field.setAccessible(true);
                        Object menuPopupHelper = field.get(popup);
                        Class<?> classPopupHelper = Class.forName(menuPopupHelper
                                .getClass().getName());
                        Method setForceIcons = classPopupHelper.getMethod(
                                "setForceShowIcon", boolean.class);
                        setForceIcons.invoke(menuPopupHelper, true);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Menu menu = popup.getMenu();
            for (int i = 0; i < orgProfiles.size(); i++) {
                // Each item's id is its index in orgProfiles, which is what the callback receives.
                // The orders 100, 101, ... keep items in insertion order, so getItem(i) is the
                // item just added.
                menu.add(12, i, i + 100, orgProfiles.get(i).getname());
                loadMenuIcon(menu.getItem(i), orgProfiles.get(i).getthumb_url());
            }
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (callback != null)
                        callback.onViewClicked(item.getItemId());
                    return true;
                }
            });
            // While no profile has ever been chosen, closing the popup ends the activity, so the
            // screen is never left without a selection.
            popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                        @Override
                        public void onDismiss(PopupMenu menu) {
                            if (!PreferenceConnector.readBoolean(getApplicationContext(), CONSTANT.IS_SELECTED_ORG_ONCE, false)) {
                                if (menu != null) {
                                    menu.dismiss();
                                }
                                finish();
                            }
                        }
                    }
            );
            popup.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null URL leaves the item without an icon. Otherwise the circle-cropped bitmap, or imgmiss
     * on failure, is set when Picasso calls back.
     */
    private void loadMenuIcon(final android.view.MenuItem menuItem, String iconUrl) {
        if (iconUrl != null) {
            try {
                Target mTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                        menuItem.setIcon(new BitmapDrawable(getResources(), bitmap));
                    }

                    @Override
                    public void onBitmapFailed(final Drawable errorDrawable) {
                        menuItem.setIcon(R.drawable.imgmiss);
                    }

                    @Override
                    public void onPrepareLoad(final Drawable placeHolderDrawable) {
                    }
                };
                targets.add(mTarget);
                Picasso.with(this)
                        .load(iconUrl)
                        .transform(new CircleTransform())
                        .placeholder(R.drawable.imgmiss)
                        .error(R.drawable.imgmiss)
                        .into(mTarget);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Before KitKat, ListView throws IllegalStateException if a header is added after setAdapter.
     * The adapter is therefore detached around the change and reattached even when the exception
     * occurs. RemoveHeaderViewIntoList follows the same pattern.
     */
    private void AddHeaderViewIntoList(View viewHeader) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                list_rooms.setAdapter(null);
            }
            list_rooms.addHeaderView(viewHeader);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                list_rooms.setAdapter(madapter);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                list_rooms.setAdapter(madapter);
            }
        }
    }

    private void RemoveHeaderViewIntoList(View view) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                list_rooms.setAdapter(null);
            }
            list_rooms.removeHeaderView(view);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                list_rooms.setAdapter(madapter);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                list_rooms.setAdapter(madapter);
            }
        }
    }

    /**
     * Fetches profiles through AllAPICalls, showing the loading row when nothing is listed yet.
     * The loading row stays until a rooms request finishes.
     */
    private void getAllOrgProfiles() {
        if (orgProfiles.size() == 0 && list_rooms.getHeaderViewsCount() == 0) {
            if (mLoadingView != null)
                AddHeaderViewIntoList(mLoadingView);
        }
        new AllAPICalls(activity, new AllAPICalls.CallBackProfiles() {
            @Override
            public void onReceiveProfiles(int responseCode, ArrayList<Account> data) {
                try {
                    // An empty reply changes nothing. A non-empty one is adopted only if no
                    // profiles were loaded before; it is then saved locally, which lets the local
                    // database supply profiles on a later launch.
                    if (data.size() > 0) {
                        if (orgProfiles.size() == 0) {
                            orgProfiles = data;
                            if (orgProfiles.size() > 0) {
                                // The first profile is preselected so selected_account is
                                // non-null, but its rooms load only after the user picks in the
                                // popup.
                                selected_account = orgProfiles.get(0);
                                CONSTANT.sel_org_account = null;
                                CONSTANT.sel_org_account = selected_account;
                                // open orgProfiles list popup
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        OpenOverFlowMenu(findViewById(R.id.img_explore_user));
                                    }
                                }, 300);
                            }
                        }
                        new AEStoreOrganizerProfiles(activity, data).execute();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReceiveProfilesError(int responseCode, String message) {
                // A server error is shown in place of the list only when there are no profiles to
                // fall back on.
                if (orgProfiles.size() == 0) {
                    no_rooms_found.setText(message);
                    showhideview(list_rooms, false);
                    showhideview(no_rooms_found, true);
                }
            }
        }).GetAllProfiles();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_room_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_menu_room_list_refresh) {
            try {
                if (!isRequestingData) {
                    if (internet_check.isConnectingToInternet()) {
                        if (mLoadingView != null)
                            AddHeaderViewIntoList(mLoadingView);
                        getRoomList();
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }
}
