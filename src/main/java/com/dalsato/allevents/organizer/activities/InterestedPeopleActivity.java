/*
 * Lists the people interested in one event, given as the event_id extra, and opens a chat with a
 * chosen person. onCreate builds the list with a loading header, then getInterestedPeople asks
 * AllAPICalls for page 1 of up to 50 users. The callback replaces contact_list, which it shares
 * with the inner ListAdapter, removes the header, and builds current_account from the organizer
 * object; chat intents carry that account. A row tap or the adapter's chat button (reported
 * through OnSelectedItem.onViewClicked) starts a chat. When the screen was opened from a
 * notification, back and home lead to the Statistics screen instead of only closing.
 */
package com.dalsato.allevents.organizer.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsato.allevents.organizer.helpers.AllAPICalls;
import com.dalsato.allevents.organizer.helpers.CommonClass;
import com.dalsato.allevents.organizer.helpers.OnSelectedItem;
import com.dalsato.allevents.organizer.model.Account;
import com.dalsato.allevents.organizer.model.ContactObj;
import com.dalsato.alleventsorg.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterestedPeopleActivity extends AppCompatActivity implements OnSelectedItem{

    private View mLoadingView;
    private ListView mListview;
    private ListAdapter mAdapter;
    private ArrayList<ContactObj> contact_list;
    private String event_id;
    private RelativeLayout relativeError;
    private TextView noText;
    private Account current_account;
    /**
     * Set from the intent. When true, both back and home open Statistics for this event instead of
     * just finishing.
     */
    private boolean isFromNotification;
    /**
     * Used in the share text sent to Statistics. On the notification path it is overwritten by the
     * extra, which becomes null if that extra is absent, so the text then reads "null".
     */
    private String event_name="Event";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interested_people);

        isFromNotification = getIntent().getBooleanExtra("isFromNotification",false);

        if(isFromNotification){
            event_name = getIntent().getStringExtra("event_name");
        } if(getIntent().getStringExtra("event_id") != null){
            event_id = getIntent().getStringExtra("event_id");

            SetupToolbar();

            CommonClass cc = new CommonClass(InterestedPeopleActivity.this);

            contact_list = new ArrayList<>();
            mListview = findViewById(R.id.chat_atl_list);
            mAdapter = new ListAdapter(InterestedPeopleActivity.this, contact_list, InterestedPeopleActivity.this);
            // The loading row is inflated against the list for its layout params but not attached.
            // It is added as a header only when online.
            mLoadingView = getLayoutInflater().inflate(R.layout.item_loading_bacwhite, mListview, false);
            mListview.setAdapter(mAdapter);
            mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                    // Positions count the loading header while it is present. The range check
                    // ignores taps on the header and any index outside contact_list.
                    if(position >= 0 && position < contact_list.size()){
                        ContactObj obj = contact_list.get(position);
                        Intent mIntent = null;
                        try {
                            // A row tap opens a chat using the contact's own type and closes this
                            // screen. The chat button path in onViewClicked instead fixes the type
                            // to "user" and keeps this screen.
                            mIntent = new Intent(InterestedPeopleActivity.this,ChatviewNewActivity.class);
                            mIntent.putExtra("with_user_id", obj.getUser_id());
                            mIntent.putExtra("is_new_room_create", true);
                            mIntent.putExtra("chat_type", obj.getType());
                            mIntent.putExtra("organizer_object", current_account);
                            startActivity(mIntent);
                            finish();
                        }catch(Exception e){
                            e.printStackTrace();
                        }


                    }

                }
            });
            relativeError = findViewById(R.id.ui_msg_no_friend_lay);
            noText = findViewById(R.id.alt_text_chat_contacts);

            if(cc.isConnectingToInternet()){
                if(mLoadingView != null ){
                    AddHeaderViewIntoList(mLoadingView);
                }

                getInterestedPeople();
            }else{
                mListview.setVisibility(View.GONE);
                relativeError.setVisibility(View.VISIBLE);
                // The no-internet text is set only when the view was hidden. If it was already
                // visible, its current text stays.
                if(noText.getVisibility() == View.GONE){
                    noText.setVisibility(View.VISIBLE);
                    noText.setText(R.string.no_internet);
                }


            }

        }
    }

    private void SetupToolbar(){

        Toolbar toolbar = findViewById(R.id.toolbar_main);
        if (toolbar != null) {
            toolbar.setTitle("Interested People");
            toolbar.setNavigationIcon(R.drawable.logo_back);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        }

    }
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
     * The request values are strings, and only page 1 with count 50 is requested here. No later
     * pages are fetched.
     */
    public void getInterestedPeople(){

        JSONObject obj  = new JSONObject();
        try {
            obj.put("count","50");
            obj.put("page","1");
            obj.put("event_id",event_id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        new AllAPICalls(InterestedPeopleActivity.this, new AllAPICalls.CallbackInterestedUsers() {
            @Override
            public void onReceiveInterestedUsers(int iStaus, JSONArray response, JSONObject orgObj) {
                // An exception anywhere in this block, such as a null response or orgObj, is
                // logged and skips every step after it.
                try{
                    if(response.length() > 0){

                        ArrayList<ContactObj> tempNames = parseUsers(response);
                        // Clears and refills the same list object the adapter holds. setNewData
                        // then reassigns that reference and notifies the adapter.
                        contact_list.clear();
                        contact_list.addAll(tempNames);
                        mAdapter.setNewData(contact_list);
                        showhideview(mListview,true);
                        showhideview(relativeError,false);
                    }else{
                        showhideview(mListview,false);
                        showhideview(relativeError,true);
                        noText.setText(R.string.no_interested_people_found);
                    }
                    // The header is removed only if one was added, which happens only on the
                    // online path in onCreate.
                    if(mLoadingView != null &&
                            mListview.getHeaderViewsCount()>0
                            ){
                        RemoveHeaderViewIntoList(mLoadingView);
                    }


                    current_account = new Account();
                    // A field that is missing or JSON null leaves that Account setter uncalled, so
                    // the account keeps its defaults.
                    if (orgObj.isNull("org_id") == false && orgObj.optString("org_id") != null) {
                        current_account.setorganizer_id(orgObj.optString("org_id"));
                    }
                    if (orgObj.isNull("name") == false && orgObj.optString("name") != null) {
                        current_account.setname(orgObj.optString("name"));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onReceiveInterestedUsersError(int iStatus, String message) {

                if(mLoadingView != null &&
                        mListview.getHeaderViewsCount()>0
                        ){
                    RemoveHeaderViewIntoList(mLoadingView);
                }

                noText.setText(R.string.no_interested_people_found);
                showhideview(mListview,false);
                showhideview(relativeError,true);

            }
        }).getInterestedPeople(obj);
    }

    /**
     * Builds one ContactObj per array entry. An entry that is not a JSON object is logged and
     * skipped, so the result can be shorter than the input.
     */
    private ArrayList<ContactObj> parseUsers(JSONArray mArray) {
        ArrayList<ContactObj> mLists = new ArrayList<>();
        for (int i = 0; i < mArray.length(); i++) {
            try {
                JSONObject obj = mArray.getJSONObject(i);
                ContactObj mObj = new ContactObj(obj);
                mLists.add(mObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return mLists;
    }

    /**
     * Called by the adapter's chat button. An out-of-range pos throws inside the try and is only
     * logged.
     */
    @Override
    public void onViewClicked(int pos) {
        try{
            Intent mIntent = new Intent(InterestedPeopleActivity.this,ChatviewNewActivity.class);
            mIntent.putExtra("with_user_id", contact_list.get(pos).getUser_id());
            mIntent.putExtra("is_new_room_create", true);
            mIntent.putExtra("chat_type", "user");
            mIntent.putExtra("organizer_object", current_account);
            startActivity(mIntent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // On the notification path, home builds a share text from the event name and id, opens
        // Statistics with it, and then finishes this screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                if (!isFromNotification) {
                    finish();
                }else{
                    String share_url = "Hey, check out "+ event_name +" . For more details : https://allevents.in/e/"+ event_id;
                    Intent  intent = new Intent(InterestedPeopleActivity.this, Statistics.class);
                    intent.putExtra("event_name", event_name);
                    intent.putExtra("event_id", ""+ event_id);
                    intent.putExtra("share_url",share_url);
                    startActivity(intent);
                    finish();

                }
                break;

            case com.facebook.R.id.home:
                finish();
                break;
        }
        // Returns true for every item, including unmatched ones, so nothing falls through to the
        // superclass.
        return true;
    }

    /**
     * Before KitKat, ListView throws IllegalStateException on addHeaderView once an adapter is
     * set. So the adapter is detached first and reattached after, and the catch also restores it.
     */
    private void AddHeaderViewIntoList(View mview){

        try{
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                mListview.setAdapter(null);
            }
            mListview.addHeaderView(mview);
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                mListview.setAdapter(mAdapter);
            }
        }catch (IllegalStateException e){
            e.printStackTrace();
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                mListview.setAdapter(mAdapter);
            }
        }

    }
    /**
     * Mirrors the home button. If building the Statistics intent fails, the default back behaviour
     * still runs.
     */
    @Override
    public void onBackPressed() {

        try {
            if (!isFromNotification) {
              super.onBackPressed();
            }else{
                String share_url = "Hey, check out "+ event_name +" . For more details : https://allevents.in/e/"+ event_id;
                Intent  intent = new Intent(InterestedPeopleActivity.this, Statistics.class);
                intent.putExtra("event_name", event_name);
                intent.putExtra("event_id", ""+ event_id);
                intent.putExtra("share_url",share_url);
                startActivity(intent);
                finish();

            }
        }catch (Exception e){
            e.printStackTrace();
            super.onBackPressed();
        }

    }

    /**
     * Holds a reference to the activity's contact_list rather than a copy, so changes to that list
     * show after notifyDataSetChanged.
     */
    public class ListAdapter extends BaseAdapter{
        private OnSelectedItem callback;
        private ArrayList<ContactObj> mData;
        private LayoutInflater inflater;
        ListAdapter(Context mContext, ArrayList<ContactObj> contactObjs,OnSelectedItem callbacks) {

            mData = contactObjs;
            callback = callbacks;
            inflater = LayoutInflater.from(mContext);
        }

        void setNewData(ArrayList<ContactObj> contacts){
            mData = contacts;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply its position, so ids are not stable across data changes.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final viewHolder holder;

                ContactObj obj = mData.get(position);


                if (convertView == null) {
                    // Inflating with a null parent drops the root layout params defined in the
                    // item XML.
                    convertView = inflater.inflate(R.layout.item_row_interested, null);
                    holder = new viewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (viewHolder) convertView.getTag();
                }
                try {
                    holder.title.setText(obj.getName());
                    String urlThumb =null;
                    // A non-empty avatar wins, and a null avatar falls back to thumb_url. An
                    // avatar that is present but empty gets the placeholder without thumb_url
                    // being tried.
                    if(obj.getAvatar() !=null ){
                        if(!obj.getAvatar().isEmpty()){
                            urlThumb = obj.getAvatar();
                        }
                    }else{
                        if(obj.getThumb_url() !=null && !obj.getThumb_url().isEmpty()){
                            urlThumb = obj.getThumb_url();
                        }
                    }

                    if (urlThumb != null) {
                        Picasso
                                .with(InterestedPeopleActivity.this)
                                .load(urlThumb)
                                .fit().centerCrop()
                                .placeholder(R.drawable.placeholder_gray)
                                .error(R.drawable.placeholder_gray)
                                .into(holder.thumb);
                    } else {
                        holder.thumb.setImageResource(R.drawable.placeholder_gray);
                    }

                    // The listener is set again on every bind, so a recycled row reports its
                    // current position and not the one it was first created for.
                    holder.txt_user_chat.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if(callback != null){
                                callback.onViewClicked(position);
                            }
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            return convertView;
        }

        /**
         * Caches the three child lookups per row view, so recycled views skip findViewById.
         */
        class viewHolder {
            TextView title,txt_user_chat;
            ImageView thumb;

            viewHolder(View convertView){
                title = convertView.findViewById(R.id.txt_uname);
                txt_user_chat = convertView.findViewById(R.id.txt_user_chat);
                thumb = convertView.findViewById(R.id.img_user_avtar);
            }
        }
    }
    /**
     * Mirror of AddHeaderViewIntoList. Before KitKat the adapter is detached around
     * removeHeaderView and restored, including when the removal throws.
     */
    private void RemoveHeaderViewIntoList(View mview){
        try{

            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                mListview.setAdapter(null);
            }
            mListview.removeHeaderView(mview);
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                mListview.setAdapter(mAdapter);
            }
        }catch (IllegalStateException e){
            e.printStackTrace();
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                mListview.setAdapter(mAdapter);
            }

        }

    }

}
