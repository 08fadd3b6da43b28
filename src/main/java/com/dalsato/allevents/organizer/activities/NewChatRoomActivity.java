/*
 * Shows the organizer's chat contacts and lets the user search for other users, then opens a new
 * chat with whichever row is tapped. onCreate wires the list, search box and clear button, then,
 * when online, calls getContacts, which fills both contact_list (what the adapter shows) and
 * contact_listTemp (a saved copy). Typing calls makeSearchFilter, whose server results replace
 * only contact_list, so emptying the box or pressing clear copies contact_listTemp back without a
 * new request. The progress bar and the clear button swap places while a search runs. The loading
 * row is added as a list header before the first fetch and removed when it replies.
 */
package com.dalsato.allevents.organizer.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsato.allevents.organizer.helpers.AllAPICalls;
import com.dalsato.allevents.organizer.helpers.CONSTANT;
import com.dalsato.allevents.organizer.helpers.CommonClass;
import com.dalsato.allevents.organizer.helpers.VolleySingleton;
import com.dalsato.allevents.organizer.model.ContactObj;
import com.dalsato.alleventsorg.R;
import com.android.volley.RequestQueue;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewChatRoomActivity extends AppCompatActivity {
    // == Variables ==
    private CommonClass cc_internet;
    /**
     * contact_list is the list the adapter displays; contact_listTemp keeps the last full contact
     * result so a cleared search can be restored locally.
     */
    private ArrayList<ContactObj> contact_list, contact_listTemp;

    // Views
    private ListView mListview;
    private ListAdapter mAdapter;
    /**
     * mLoadingView is a loading row shown as a list header only during the first fetch;
     * header_search_view is the search bar, hidden when the organizer has no contacts at all.
     */
    private View mLoadingView, header_search_view;
    private EditText mSearchEditText;
    private Button clearButton;
    private TextView noText;
    private RelativeLayout relativeError;
    /**
     * Visible while a search request is in flight; the clear button is hidden for that time and
     * shown again when the reply arrives.
     */
    private ProgressBar pb_search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_chat_room);
        SetupToolbar();
        cc_internet = new CommonClass(this);

        contact_list = new ArrayList<>();
        contact_listTemp = new ArrayList<>();
        mListview = findViewById(R.id.chat_atl_list);
        // The adapter receives the same list object, so clear and addAll on contact_list followed
        // by a data-changed notification are enough to refresh it.
        mAdapter = new ListAdapter(this, contact_list);
        // Inflating with the ListView as parent but attachToRoot false gives the row list layout
        // params without adding it yet.
        mLoadingView = getLayoutInflater().inflate(R.layout.item_loading_bacwhite, mListview, false);
        header_search_view = findViewById(R.id.include_header_search);
        pb_search = findViewById(R.id.chat_friends_pb);
        mSearchEditText = findViewById(R.id.chat_friends_edittext);
        mListview.setAdapter(mAdapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The loading row, while still attached, comes before the contacts.
                    position -= mListview.getHeaderViewsCount();
                    if (position >= 0 && position < contact_list.size()) {
                        ContactObj contactObj = contact_list.get(position);
                        Intent intent = new Intent(NewChatRoomActivity.this, ChatviewNewActivity.class);
                        intent.putExtra("with_user_id", contactObj.getUser_id());
                        intent.putExtra("is_new_room_create", true);
                        intent.putExtra("chat_type", contactObj.getType());
                        startActivity(intent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text means the search was cleared, whether by typing or by the clear
                // button setting "".
                if (s.toString().length() == 0) {
                    // A search still pending would replace the restored list when it replies.
                    VolleySingleton.getInstance(NewChatRoomActivity.this).getRequestQueue().cancelAll(CONSTANT.REQUEST_SEARCH_USERS);
                    clearButton.setVisibility(View.GONE);
                    showhideview(pb_search, false);
                    // With a saved contact list the full list comes back; with none, the "not
                    // following anyone" message is shown instead.
                    if (contact_listTemp.size() > 0) {
                        contact_list.clear();
                        contact_list.addAll(contact_listTemp);
                        mAdapter.notifyDataSetChanged();
                        showhideview(mListview, true);
                        showhideview(relativeError, false);
                    } else {
                        noText.setText(R.string.msg_not_follwing_anyone);
                        showhideview(mListview, false);
                        showhideview(relativeError, true);
                    }
                } else {
                    // request server for search user
                    if (cc_internet.isConnectingToInternet()) {
                        makeSearchFilter(s.toString());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key only closes the keyboard; false is returned in both branches, so
                // the editor's default action handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideSoftKeyboard();
                    return false;
                }
                return false;
            }
        });
        clearButton = findViewById(R.id.chat_friends_clear_btn);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting "" fires onTextChanged with empty text, which already restores the list;
                // the block below restores it again through setNewData.
                mSearchEditText.setText("");
                mSearchEditText.clearFocus();
                hideSoftKeyboard();
                if (contact_listTemp.size() > 0) {
                    contact_list.clear();
                    contact_list.addAll(contact_listTemp);
                    mAdapter.setNewData(contact_list);
                    showhideview(mListview, true);
                    showhideview(relativeError, false);
                } else {
                    noText.setText(getString(R.string.msg_not_follwing_anyone));
                    showhideview(mListview, false);
                    showhideview(relativeError, true);
                }
            }
        });

        // These views are looked up after the listeners above are registered; the listeners only
        // read them when they fire later, not during registration.
        relativeError = findViewById(R.id.ui_msg_no_friend_lay);
        noText = findViewById(R.id.alt_text_chat_contacts);
        noText.setText(getString(R.string.msg_not_follwing_anyone));

        // Online, the loading header is attached before getContacts so it shows while the request
        // runs. Offline, the list is hidden and the "no internet" text is set only if noText is
        // currently GONE; otherwise it keeps the "not following anyone" text set just above.
        if (cc_internet.isConnectingToInternet()) {
            if (mLoadingView != null) AddHeaderViewIntoList(mLoadingView);
            getContacts();
        } else {
            mListview.setVisibility(View.GONE);
            relativeError.setVisibility(View.VISIBLE);
            if (noText.getVisibility() == View.GONE) {
                noText.setVisibility(View.VISIBLE);
                noText.setText(R.string.no_internet);
            }
        }
    }

    /**
     * Cancels any queued or running Volley request tagged REQUEST_SEARCH_USERS first, so a reply
     * to an earlier query is not delivered after this one.
     */
    private void makeSearchFilter(String search_text) {
        try {
            RequestQueue requestQueue = VolleySingleton.getInstance(this).getRequestQueue();
            requestQueue.cancelAll(CONSTANT.REQUEST_SEARCH_USERS);

            // Only queries longer than two characters reach the server: "ab" (2) shows the empty
            // message without a request, while "abc" (3) sends one.
            if (search_text.length() > 2) {
                showhideview(pb_search, true);
                showhideview(clearButton, false);

                // Request body is {"search_text": text, "from_account": {"type": chat_room_type,
                // "id": organizer id}}. If building it throws, the request is still sent with
                // whatever fields were added before the failure.
                JSONObject params = new JSONObject();
                try {
                    params.put("search_text", search_text);
                    JSONObject from_account = new JSONObject();
                    from_account.put("type", CONSTANT.chat_room_type);
                    from_account.put("id", CONSTANT.sel_org_account.getorganizer_id());
                    params.put("from_account", from_account);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AllAPICalls.CallbackSearchUsers callbackSearchUsers = new AllAPICalls.CallbackSearchUsers() {
                    @Override
                    public void onReceiveSearchUsers(int responseCode, JSONArray jsonArray) {
                        try {
                            // Results replace contact_list only; contact_listTemp keeps the full
                            // contacts for when the search is cleared.
                            if (jsonArray.length() > 0) {
                                ArrayList<ContactObj> contactObjs = parseUsers(jsonArray);
                                contact_list.clear();
                                contact_list.addAll(contactObjs);
                                mAdapter.setNewData(contact_list);
                                showhideview(mListview, true);
                                showhideview(relativeError, false);
                            } else {
                                showhideview(mListview, false);
                                showhideview(relativeError, true);
                                noText.setText(getString(R.string.msg_not_follwing_anyone));
                            }
                            showhideview(pb_search, false);
                            showhideview(clearButton, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onReceiveSearchUsersError(int responseCode, String errorMessage) {
                        // The server's error message replaces the empty-list text, and the clear
                        // button returns so the user can reset the search.
                        noText.setText(errorMessage);
                        showhideview(mListview, false);
                        showhideview(relativeError, true);
                        showhideview(pb_search, false);
                        showhideview(clearButton, true);
                    }
                };
                AllAPICalls allAPICalls = new AllAPICalls(NewChatRoomActivity.this, callbackSearchUsers);
                allAPICalls.getSearchUsers(params);
            } else {
                showhideview(pb_search, false);
                showhideview(clearButton, true);
                showhideview(relativeError, true);
                showhideview(mListview, false);
                noText.setText(getString(R.string.msg_not_follwing_anyone));
            }
        } catch (Exception e) {
            // Any exception while preparing the search shows the empty-list message in place of
            // the list.
            showhideview(mListview, false);
            showhideview(relativeError, true);
            noText.setText(getString(R.string.msg_not_follwing_anyone));
        }

    }

    /**
     * The toolbar is optional in the layout; without it no action bar or back arrow is set up.
     */
    private void SetupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_main);
        if (toolbar != null) {
            toolbar.setTitle("New Chat");
            toolbar.setNavigationIcon(R.drawable.logo_back);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Hides the keyboard using the search field's window token; any failure is only logged.
     */
    public void hideSoftKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes visibility only between VISIBLE and GONE, so a view that is INVISIBLE stays
     * unchanged whichever way is requested.
     */
    private void showhideview(View view_obj, boolean is_show) {
        if (is_show) {
            if (view_obj.getVisibility() == View.GONE) {
                view_obj.setVisibility(View.VISIBLE);
            }
        } else {
            if (view_obj.getVisibility() == View.VISIBLE) {
                view_obj.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads the organizer's contacts through the same search call as makeSearchFilter, but the
     * body carries only from_account and no search_text. A non-empty reply fills both contact_list
     * and the saved copy; an empty reply also hides the search bar, because there is nothing to
     * filter.
     */
    public void getContacts() {
        JSONObject params = new JSONObject();
        try {
            JSONObject from_account = new JSONObject();
            from_account.put("type", CONSTANT.chat_room_type);
            from_account.put("id", CONSTANT.sel_org_account.getorganizer_id());
            params.put("from_account", from_account);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AllAPICalls.CallbackSearchUsers callbackSearchUsers = new AllAPICalls.CallbackSearchUsers() {
            @Override
            public void onReceiveSearchUsers(int responseCode, JSONArray jsonArray) {
                try {
                    if (jsonArray.length() > 0) {
                        ArrayList<ContactObj> contactObjs = parseUsers(jsonArray);
                        contact_list.clear();
                        contact_list.addAll(contactObjs);

                        // Saved copy that both the text watcher and the clear button copy back
                        // when the search is emptied.
                        contact_listTemp.clear();
                        contact_listTemp.addAll(contact_list);
                        mAdapter.setNewData(contact_list);
                        showhideview(mListview, true);
                        showhideview(relativeError, false);
                    } else {
                        showhideview(header_search_view, false);
                        showhideview(mListview, false);
                        showhideview(relativeError, true);
                        noText.setText(getString(R.string.msg_not_follwing_anyone));
                    }
                    // The loading header is removed once the reply has been handled, and only
                    // while the list still has a header.
                    if (mLoadingView != null && mListview.getHeaderViewsCount() > 0) {
                        RemoveHeaderViewIntoList(mLoadingView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // After the first load the search box is empty, so the clear button stays hidden.
                showhideview(pb_search, false);
                showhideview(clearButton, false);
            }

            @Override
            public void onReceiveSearchUsersError(int responseCode, String errorMessage) {
                // On failure the loading header is removed too, and the empty-list message is
                // shown rather than the server's error text.
                if (mLoadingView != null && mListview.getHeaderViewsCount() > 0) {
                    RemoveHeaderViewIntoList(mLoadingView);
                }
                noText.setText(getString(R.string.msg_not_follwing_anyone));
                showhideview(mListview, false);
                showhideview(relativeError, true);
                showhideview(pb_search, false);
                showhideview(clearButton, true);
            }
        };
        AllAPICalls allAPICalls = new AllAPICalls(NewChatRoomActivity.this, callbackSearchUsers);
        allAPICalls.getSearchUsers(params);
    }

    /**
     * Builds one ContactObj per array entry; entries that throw JSONException are logged and
     * skipped, so five entries with one non-object give a list of four.
     */
    private ArrayList<ContactObj> parseUsers(JSONArray jarray) {
        ArrayList<ContactObj> arrayList = new ArrayList<>();
        for (int i = 0; i < jarray.length(); i++) {
            try {
                arrayList.add(new ContactObj(jarray.getJSONObject(i), true));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return arrayList;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        // Either home id closes the screen. The method returns true for every item, so every
        // selection counts as handled here.
        if (itemId == android.R.id.home || itemId == com.facebook.R.id.home) {
            finish();
        }
        return true;
    }

    // Adapter class ==
    public class ListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<ContactObj> mData;

        ListAdapter(Context c, ArrayList<ContactObj> mData) {
            this.mData = mData;
            inflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int i) {
            return mData.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Positions double as ids, so ids are not stable across data changes.
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            viewHolder v_holder;
            ContactObj contact = mData.get(position);
            // Rows are recycled: a new row stores its viewHolder as its tag, and a reused row
            // reads it back instead of searching for the child views again.
            if (view == null) {
                view = inflater.inflate(R.layout.item_row_new_chat_views, null);
                v_holder = new viewHolder(view);
                view.setTag(v_holder);
            } else {
                v_holder = (viewHolder) view.getTag();
            }
            try {
                v_holder.title.setText(contact.getName());
                // An avatar that is not null takes precedence even when it is empty: with avatar
                // "" and a thumb URL present, no URL is chosen and the gray placeholder is used.
                String photo_url = null;
                if (contact.getAvatar() != null) {
                    if (!contact.getAvatar().isEmpty()) {
                        photo_url = contact.getAvatar();
                    }
                } else if (contact.getThumb_url() != null && !contact.getThumb_url().isEmpty()) {
                    photo_url = contact.getThumb_url();
                }
                if (photo_url != null) {
                    Picasso.with(NewChatRoomActivity.this)
                            .load(photo_url).fit()
                            .centerCrop()
                            .placeholder(R.drawable.placeholder_gray)
                            .error(R.drawable.placeholder_gray)
                            .into(v_holder.thumb);
                } else {
                    // A load still pending for this recycled row would replace the placeholder.
                    Picasso.with(NewChatRoomActivity.this).cancelRequest(v_holder.thumb);
                    v_holder.thumb.setImageResource(R.drawable.placeholder_gray);
                }
                // "organizer" gets a check badge and "group" a group icon; any other or missing
                // type hides the badge, which also clears a badge left over from a recycled row.
                if (contact.getType() != null) {
                    switch (contact.getType()) {
                        case "organizer":
                            v_holder.type.setVisibility(View.VISIBLE);
                            v_holder.type.setImageResource(R.drawable.ic_check_circle_black_24);
                            break;
                        case "group":
                            v_holder.type.setVisibility(View.VISIBLE);
                            v_holder.type.setImageResource(R.drawable.ic_icon_group_set);
                            break;
                        default:
                            v_holder.type.setVisibility(View.GONE);
                            break;
                    }
                } else {
                    v_holder.type.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        void setNewData(ArrayList<ContactObj> mData) {
            this.mData = mData;
            notifyDataSetChanged();
        }

        /**
         * Caches the row's name, photo and type badge views so getView can reach them on a reused
         * row.
         */
        public class viewHolder {
            public TextView title;
            public ImageView thumb, type;

            viewHolder(View itemView) {
                title = itemView.findViewById(R.id.ustory_media_views_name);
                thumb = itemView.findViewById(R.id.story_img_mediav_user);
                type = itemView.findViewById(R.id.img_user_type);
            }
        }
    }

    /**
     * Before KitKat, ListView accepted header changes only while no adapter was set, so the
     * adapter is removed, the header added, and the adapter set again. If the call still throws
     * IllegalStateException, the adapter is restored so the list is not left empty.
     */
    private void AddHeaderViewIntoList(View header_view) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                mListview.setAdapter(null);
            }
            mListview.addHeaderView(header_view);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                mListview.setAdapter(mAdapter);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                mListview.setAdapter(mAdapter);
            }
        }
    }

    /**
     * Removing the header uses the same pre-KitKat detach and reattach of the adapter as adding
     * it.
     */
    private void RemoveHeaderViewIntoList(View header_view) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                mListview.setAdapter(null);
            }
            mListview.removeHeaderView(header_view);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                mListview.setAdapter(mAdapter);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                mListview.setAdapter(mAdapter);
            }
        }
    }
}
