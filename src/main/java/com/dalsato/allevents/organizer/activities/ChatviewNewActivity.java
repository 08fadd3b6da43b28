/*
 * Shows one chat room for an organizer account: it loads the messages, sends new ones and keeps
 * the list current by polling. onCreate reads the intent, builds the fetch and send URLs from the
 * stored base URL and calls getConversation. When that call succeeds, its reply fills roomsList,
 * records the newest message id in last_chat_id and starts a java.util.Timer whose ticks call
 * CallNewDataTimer, while online and with no poll open, to fetch messages after that id and append
 * those not yet listed. A send puts a pending placeholder with a random key into roomsList, pauses
 * polling, and on reply puts the server's row where the placeholder with that key sits. stopTimer
 * and startTimerForNewData are synchronized because the timer thread and the request listeners
 * both call them, and isRequestingNewData keeps a tick from opening a second poll.
 */
package com.dalsato.allevents.organizer.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsato.allevents.organizer.adapters.ChatAdapter;
import com.dalsato.allevents.organizer.auth.makeLogTag;
import com.dalsato.allevents.organizer.helpers.BlockUser;
import com.dalsato.allevents.organizer.helpers.CONSTANT;
import com.dalsato.allevents.organizer.helpers.CShowProgressAE;
import com.dalsato.allevents.organizer.helpers.CommonClass;
import com.dalsato.allevents.organizer.helpers.OnRequestFinished;
import com.dalsato.allevents.organizer.helpers.OnSelectedItem;
import com.dalsato.allevents.organizer.helpers.PreferenceConnector;
import com.dalsato.allevents.organizer.helpers.VolleySingleton;
import com.dalsato.allevents.organizer.model.Account;
import com.dalsato.allevents.organizer.model.Room;
import com.dalsato.alleventsorg.R;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatviewNewActivity extends AppCompatActivity implements OnSelectedItem {

    /**
     * Null until the intent's "room_id" extra supplies it or, for a new room, until the first
     * conversation reply sets it; every poll, send, clear and leave request sends it.
     */
    private String room_id;

    /**
     * Its organizer id and CONSTANT.chat_room_type form the from_account object of every request,
     * and a row whose account id equals this id is marked as the user's own.
     */
    private Account organizer_Object;
    private CommonClass internet_check;
    private TextView tv_no_msg;
    private ListView list_conversation;

    private EditText edit_send_comment;

    /**
     * Rows in display order; getConversation swaps in a freshly parsed list and hands it to the
     * adapter through setNewData, while polls and sends add rows to it or set rows in place.
     */
    private List<Room> roomsList = new ArrayList<>();
    /**
     * Sent as after_id by each poll; it starts at "-1" and then becomes the id of the last row of
     * the first load and of each non-empty poll reply.
     */
    private String last_chat_id = "-1";
    private String mRoomName = "Chat";
    private CShowProgressAE mProgress;
    private String chaturl;
    private String sendURL;
    private ChatAdapter madapter;

    private boolean isNewChatRoomCreate, isFirstScroll, isTopReached;
    private boolean isFromNotification;
    /**
     * volatile because the timer task reads it on the timer thread while CallNewDataTimer,
     * stopTimer and the poll listeners write it.
     */
    private volatile boolean isRequestingNewData;
    /**
     * newRoomWithUserID is used only when a new room is created; msg_id_noti is the message to
     * scroll to when the screen was opened from a notification.
     */
    private String newRoomWithUserID, msg_id_noti;

    private MenuItem menu_delete;
    /**
     * Account id of the last row parsed or sent; the next row from the same id is flagged as a
     * repeat. It carries over between batches, so the first row of a poll is compared with the
     * last row already shown.
     */
    private String last_user_id = "";
    /**
     * Each entry is a one-key map from a placeholder's random key to the list size at send time,
     * which is the index the placeholder took; an entry is removed when a send reply matches it.
     */
    private ArrayList<HashMap<String, Integer>> mTempSendKeys = new ArrayList<>();
    /**
     * startTimerForNewData replaces this with a new Timer and stopTimer sets it to null; the
     * instance created here is cancelled before anything is scheduled on it.
     */
    private Timer mTimer = new Timer();
    /**
     * The to_account type sent when a new room is created; a "chat_type" extra replaces "user".
     */
    private String chat_type = "user";

    /**
     * Makes later getIntent calls return the new intent; the extras are read into fields only in
     * onCreate, so nothing here rereads them.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * The intent's "organizer_object" parcelable is preferred over the shared
     * CONSTANT.sel_org_account; with neither, it returns after setting the layout, before any
     * view, URL or request is set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_view_new);

        if (getIntent().getParcelableExtra("organizer_object") != null) {
            organizer_Object = getIntent().getParcelableExtra("organizer_object");
        } else {
            if (CONSTANT.sel_org_account != null) {
                organizer_Object = CONSTANT.sel_org_account;
            } else {
                return;
            }
        }
        // getIntentValues has to run before SetupToolbar, which titles the toolbar with the room
        // name read there.
        getIntentValues();
        SetupToolbar();
        internet_check = new CommonClass(this);
        mProgress = CShowProgressAE.getInstance();
        // Both endpoints are the stored "baseUrl" preference followed by a path from makeLogTag;
        // clearConversation builds its endpoint the same way.
        chaturl = getBase() + (new makeLogTag().GetCreateU(27));
        sendURL = getBase() + (new makeLogTag().GetCreateU(28));
        tv_no_msg = findViewById(R.id.txt_no_msg_found);
        list_conversation = findViewById(R.id.list_conversation);
        edit_send_comment = findViewById(R.id.edt_comment_chat_room);
        ImageView iv_send_comment = findViewById(R.id.comment_iv_box_root_send);

        madapter = new ChatAdapter(roomsList, this, this);
        list_conversation.setAdapter(madapter);

        // A "text" extra pre-fills the input and puts the cursor at its end.
        if (getIntent().getStringExtra("text") != null) {
            edit_send_comment.setText(getIntent().getStringExtra("text"));
            edit_send_comment.setSelection(edit_send_comment.getText().length());
        }
        iv_send_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (!edit_send_comment.getText().toString().trim().isEmpty()) {
                        if (internet_check.isConnectingToInternet()) {
                            // The random key is sent to the server as match_key and is how the
                            // reply finds this placeholder again.
                            String message_id = GenerateRandomString();
                            HashMap<String, Integer> mTemp = new HashMap<>();
                            // Recorded before the add, so roomsList.size() is the index the
                            // placeholder is about to take; with three rows listed, the key maps
                            // to 3.
                            mTemp.put(message_id, roomsList.size());
                            mTempSendKeys.add(mTemp);
                            Room room = new Room();
                            room.setMessage(edit_send_comment.getText().toString().trim());
                            // The placeholder shows "1s" as its time and stays flagged pending
                            // until a server row replaces it; markNotSent relabels it if the send
                            // is refused or fails.
                            room.setCreated_on("1s");
                            room.setFromMe(true);
                            room.setSentPending(true);
                            room.setMessage_id(message_id);

                            roomsList.add(room);
                            madapter.notifyDataSetChanged();
                            // The first message typed in an empty room reveals the list and hides
                            // the no-messages text.
                            showhideview(list_conversation, true);
                            showhideview(tv_no_msg, false);
                            // The text is read before the field is cleared on the next line;
                            // sendComment trims it again, which gives the same string.
                            sendComment(edit_send_comment.getText().toString().trim(), message_id);
                            edit_send_comment.setText("");
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        edit_send_comment.setError("Enter some message");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The first load runs only when online; otherwise the screen closes at once, so polling
        // never starts without a loaded conversation.
        if (internet_check.isConnectingToInternet()) {
            getConversation();
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Copies extras into fields; a missing string extra keeps the field's default, and
     * "message_id" is read only when "room_id" is present, since only an existing room has a
     * message to highlight.
     */
    private void getIntentValues() {
        try {
            isNewChatRoomCreate = getIntent().getBooleanExtra("is_new_room_create", false);
            if (getIntent().getStringExtra("with_user_id") != null) {
                // Create Room With UserID
                newRoomWithUserID = getIntent().getStringExtra("with_user_id");
            }
            if (getIntent().getStringExtra("chat_type") != null) {
                chat_type = getIntent().getStringExtra("chat_type");
            }
            isFromNotification = getIntent().getBooleanExtra("isFromNotification", false);
            if (getIntent().getStringExtra("room_name") != null) {
                mRoomName = getIntent().getStringExtra("room_name");
            }
            if (getIntent().getStringExtra("room_id") != null) {
                room_id = getIntent().getStringExtra("room_id");

                // for highlight
                if (getIntent().getStringExtra("message_id") != null) {
                    msg_id_noti = getIntent().getStringExtra("message_id");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ListView.OnScrollListener scrollListner = new ListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            //Top Reached
            if (firstVisibleItem == 0) {
                View v = list_conversation.getChildAt(0);
                int offset = (v == null) ? 0 : v.getTop();
                if (offset == 0) {
                    if (isFirstScroll) {
                        if (!isTopReached) {
                            isTopReached = true;
                            System.out.println("=============rooms top listner reahed " + roomsList.get(0).getMessage_id() + " last is  " + roomsList.get(roomsList.size() - 1).getMessage_id());
                        }
                        System.out.println("=============inside scroll true");
                    } else {
                        System.out.println("=============1st scroll making true ");
                        isFirstScroll = true;
                    }
                }
            } else {
                if ((totalItemCount - visibleItemCount) == firstVisibleItem) {
                    {
                        View v = list_conversation.getChildAt(totalItemCount - 1);
                        int offset = (v == null) ? 0 : v.getTop();
                        if (offset == 0) {
                            isTopReached = false;
                            System.out.println("=============reached bottom ");
                        }
                    }
                }
            }
        }
    };

    /**
     * Builds the poll body from the organizer's from_account, the stored credentials, room_id,
     * ascending order and after_id set to last_chat_id, asking only for rows after the newest one
     * already shown.
     */
    private void CallNewDataTimer() {
        // Cancelling the timer and every request tagged "timer_response_tag" leaves at most one
        // poll outstanding; the timer is created again only by resumeTimer after a parsed
        // response or an error.
        stopTimer();
        // Set before the request is queued, so a timer restarted by a send reply while this poll
        // is open skips its ticks; the listeners clear it before they restart the timer.
        isRequestingNewData = true;
        JSONObject object = new JSONObject();
        try {
            JSONObject from_acount = new JSONObject();
            from_acount.put("type", CONSTANT.chat_room_type);
            from_acount.put("id", organizer_Object.getorganizer_id());
            object.put("from_account", from_acount);
            object.put("email", getEmail());
            object.put("ae_token", getAeToken());
            object.put("room_id", room_id);
            object.put("sort_dir", "asc");
            object.put("after_id", last_chat_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, chaturl, object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // "error" is compared as text, so a numeric 0 and the string "0" both count as
                    // success.
                    if (response.get("error").toString().equals("0")) {
                        if (!response.isNull("data")) {
                            // parseRooms also sets the repeat and own-message flags, continuing
                            // from last_user_id.
                            ArrayList<Room> tempArray = parseRooms(response.getJSONArray("data"));
                            if (tempArray.size() > 0) {
                                for (Room room : tempArray) {
                                    // The user's own sent message comes back once, as sending
                                    // leaves after_id as it was; it is already in the list.
                                    if (getMessagePosition(roomsList, room.getMessage_id()) == -1)
                                        roomsList.add(room);
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // updateNewData gets the whole list, including the rows
                                        // just appended.
                                        madapter.updateNewData(roomsList);
                                    }
                                });
                                // The reply's last id becomes the next after_id, so the following
                                // poll continues from here.
                                last_chat_id = tempArray.get(tempArray.size() - 1).getMessage_id();
                                // A non-empty reply also reveals the list and the clear menu item,
                                // which covers a room that was empty at the first load.
                                showhideview(list_conversation, true);
                                showhideview(tv_no_msg, false);
                                if (menu_delete != null) {
                                    menu_delete.setVisible(true);
                                }
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), response.get("message").toString(), Toast.LENGTH_SHORT).show();
                    }
                    // Cleared before resumeTimer so the restarted timer's ticks can poll again.
                    isRequestingNewData = false;
                    resumeTimer();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                isRequestingNewData = false;
                resumeTimer();
            }
        });
        // stopTimer cancels requests by this tag; sends and loads are tagged with the activity
        // instead, so stopping polling leaves them running.
        request.setTag("timer_response_tag");
        // 50 s timeout, up to 3 retries, and the backoff multiplier of 1 doubles the timeout each
        // attempt: up to four attempts of 50, 100, 200 and 400 s before the error listener runs.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 3, 1.0f));
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Scrolls to the notification's message after the list is loaded, posting the scroll 1000 ms
     * later on a Handler for the calling thread's looper. containsId returns 0 both for the first
     * row and for no match, so neither case scrolls.
     */
    private void checkAndScrollData() {
        try {
            if (msg_id_noti != null) {
                final int messagePosition = containsId(roomsList, msg_id_noti);
                if (messagePosition != 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            list_conversation.smoothScrollToPosition(messagePosition);
                        }
                    }, 1000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Index of the first row whose id equals message_id, else 0. k goes up before each test and is
     * stepped back on a match, so a match at the third row returns 2. Each row's id must be
     * non-null for equals to be called.
     */
    public int containsId(List<Room> array, String message_id) {
        int k = 0;
        for (Room room : array) {
            k++;
            if (room.getMessage_id().equals(message_id)) {
                return --k;
            }
        }
        return 0;
    }

    /**
     * Same walk as containsId but returns -1 when nothing matches, so callers can tell the first
     * row apart from no match; a key found in the second row gives 1.
     */
    public int getMessagePosition(List<Room> array, String message_id) {
        int k = 0;
        for (Room room : array) {
            k++;
            if (room.getMessage_id().equals(message_id)) {
                return --k;
            }
        }
        return -1;
    }
    /**
     * Cancelling from inside a running TimerTask, as CallNewDataTimer does, lets that task finish
     * and prevents further runs. The method is synchronized with startTimerForNewData so the timer
     * thread and the listeners cannot swap mTimer at the same time.
     */
    private synchronized void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        VolleySingleton.getInstance(this).getRequestQueue().cancelAll("timer_response_tag");
        // A cancelled poll's listener never runs, so no poll is open any more.
        isRequestingNewData = false;
    }

    /**
     * Always builds a fresh timer, so the first tick after any reply comes 2 s later.
     */
    private void resumeTimer()
    {
        startTimerForNewData();
    }

    /**
     * Stops polling and cancels the requests tagged with this activity, the first load and any
     * send, so their listeners do not run for a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTimer();
        VolleySingleton.getInstance(this).getRequestQueue().cancelAll(this);
    }

    /**
     * The title is the room name, "Chat" when none was given; the subtitle names the replying
     * organizer only when a name is known.
     */
    private void SetupToolbar() {
        Toolbar mToolbar = findViewById(R.id.toolbar_main);
        if (mToolbar != null) {
            mToolbar.setTitle(mRoomName);
            if (organizer_Object != null && organizer_Object.getname() != null)
                mToolbar.setSubtitle("Replying as " + organizer_Object.getname());

            mToolbar.setNavigationIcon(R.drawable.logo_back);
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Posts the message with match_key set to the placeholder's random key; the reply's match_key
     * is then looked up in roomsList to put the server row where the placeholder sits.
     */
    private void sendComment(String mMessage, final String message_id) {
        // Polling is stopped while a message is in flight so a poll cannot pull the new message in
        // before its placeholder is swapped; resumeTimer at the end of either listener starts it
        // again.
        stopTimer();
        JSONObject object = new JSONObject();
        try {
            JSONObject from_acount = new JSONObject();
            from_acount.put("type", CONSTANT.chat_room_type);
            from_acount.put("id", organizer_Object.getorganizer_id());
            object.put("from_account", from_acount);
            object.put("email", getEmail());
            object.put("ae_token", getAeToken());
            object.put("room_id", room_id);
            object.put("message", mMessage.trim());
            object.put("match_key", message_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, sendURL, object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // On success the server row is flagged as the user's own and as a repeat the
                    // same way parseRooms flags rows, and last_user_id moves to its account.
                    if (response.get("error").toString().equals("0")) {
                        if (!response.isNull("data")) {

                            Room room = new Room(response.getJSONObject("data"));
                            if (room.getMessage_acc_id() != null) {
                                if (room.getMessage_acc_id().equals(organizer_Object.getorganizer_id())) {
                                    room.setFromMe(true);
                                }
                                if (last_user_id.equals(room.getMessage_acc_id())) {
                                    room.setRepeatIDMsg(true);
                                }

                                last_user_id = room.getMessage_acc_id();
                            }

                            // While keys are pending, the row replaces the placeholder whose key
                            // the reply returns, and that key is dropped; if no row has that key,
                            // the server row is appended instead. With no pending keys it is
                            // always appended.
                            if (mTempSendKeys.size() > 0) {

                                final int messagePosition = getMessagePosition(roomsList, response.get("match_key").toString());
                                if (messagePosition != -1) {

                                    removeKeyValue(response.get("match_key").toString());
                                    roomsList.set(messagePosition, room);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            madapter.setNewData(roomsList);
                                        }
                                    });
                                } else {
                                    roomsList.add(roomsList.size(), room);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            madapter.setNewData(roomsList);
                                        }
                                    });
                                }
                                // last_chat_id stays where the polls left it, so messages others
                                // posted meanwhile are still fetched; the poll skips this row.
                            } else {
                                roomsList.add(roomsList.size(), room);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        madapter.setNewData(roomsList);
                                    }
                                });
                            }

                            showhideview(list_conversation, true);
                            showhideview(tv_no_msg, false);
                        } else {
                            Toast.makeText(getApplicationContext(), "something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // A refusal from the server keeps the placeholder in the list, relabelled
                        // by markNotSent, and its key stays in mTempSendKeys.
                        Toast.makeText(getApplicationContext(), "" + response.get("message").toString(), Toast.LENGTH_SHORT).show();
                        markNotSent(message_id);
                    }
                    // Polling resumes after both success and refusal, and the error listener below
                    // does the same.
                    resumeTimer();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                markNotSent(message_id);
                resumeTimer();
            }
        });
        // Tagged with the activity so onDestroy cancels a send still in flight, while stopTimer's
        // tag leaves it alone.
        request.setTag(this);
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 3, 1.0f));
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Labels the placeholder of a message the server did not take; its text stays in the list.
     */
    private void markNotSent(String message_id) {
        // A key that no longer matches any row gives -1 and changes nothing.
        int position = getMessagePosition(roomsList, message_id);
        if (position != -1) {
            roomsList.get(position).setCreated_on("Not sent");
            madapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes the map holding key from mTempSendKeys; maps for other pending sends stay.
     */
    private void removeKeyValue(String key) {
        for (int i = 0; i < mTempSendKeys.size(); i++) {
            if (mTempSendKeys.get(i).containsKey(key)) {
                mTempSendKeys.remove(i);
            }
        }
    }

    /**
     * Ten letters drawn at random from the 26 lowercase ones, used as a placeholder's message id
     * and match_key; the fixed string after the catch is returned only if building the key throws.
     */
    private String GenerateRandomString() {
        try {
            char[] chars = "abcdefghijklmnopqrstuvwxyz".toCharArray();
            StringBuilder sb = new StringBuilder();
            Random random = new Random();
            for (int i = 0; i < 10; i++) {
                char c = chars[random.nextInt(chars.length)];
                sb.append(c);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "hb234hb2h34bhbh2b";
    }

    /**
     * The stored email, null when absent; each request body here includes it together with the
     * ae_token.
     */
    private String getEmail() {
        return PreferenceConnector.readString(this, "email", null);
    }

    private String getAeToken() {
        return PreferenceConnector.readString(this, "ae_token", null);
    }

    /**
     * First load. With isNewChatRoomCreate the body names the other account in to_account and
     * leaves out room_id, so the room is created on the server; otherwise it names room_id. Both
     * ask for ascending order and show "Loading messages..." until the reply.
     */
    public void getConversation() {

        tv_no_msg.setText("Loading messages...");
        showhideview(tv_no_msg, true);

        JSONObject object = new JSONObject();
        try {
            JSONObject from_acount = new JSONObject();
            from_acount.put("type", CONSTANT.chat_room_type);
            from_acount.put("id", organizer_Object.getorganizer_id());
            object.put("from_account", from_acount);

            object.put("email", getEmail());
            object.put("ae_token", getAeToken());

            if (isNewChatRoomCreate) {
                //Create New Room if required
                JSONObject createRoom = new JSONObject();
                createRoom.put("type", chat_type);
                createRoom.put("id", newRoomWithUserID);
                object.put("to_account", createRoom);

                //for room data read all in ascending order
                object.put("sort_dir", "asc");
            }
            else {
                object.put("room_id", room_id);
                object.put("sort_dir", "asc");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, chaturl, object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.get("error").toString().equals("0")) {
                        if (!response.isNull("data")) {
                            // The parsed list replaces roomsList, and its last row's id seeds
                            // last_chat_id, where polling continues from.
                            roomsList = parseRooms(response.getJSONArray("data"));
                            if (roomsList.size() > 0) {
                                madapter.setNewData(roomsList);
                                last_chat_id = roomsList.get(roomsList.size() - 1).getMessage_id();
                                showhideview(list_conversation, true);
                                showhideview(tv_no_msg, false);
                                // The highlight scroll runs only when the screen was opened from a
                                // notification and rows were loaded.
                                if (isFromNotification) {
                                    checkAndScrollData();
                                }        //scrolled to message position

                                if (menu_delete != null) {
                                    menu_delete.setVisible(true);
                                }
                            } else {
                                madapter.setNewData(roomsList);
                                tv_no_msg.setText(getString(R.string.no_msg_found));
                                showhideview(list_conversation, false);
                                showhideview(tv_no_msg, true);
                                if (menu_delete != null) {
                                    menu_delete.setVisible(false);
                                }
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "No message present", Toast.LENGTH_SHORT).show();
                        }

                        // The new room's id is read from the reply's "room_id", and the flag is
                        // cleared so later polls, sends and menu actions use that id.
                        if (isNewChatRoomCreate) {
                            room_id = response.opt("room_id").toString();
                            isNewChatRoomCreate = false;
                        }
                    } else {
                        tv_no_msg.setText(getString(R.string.no_msg_found));
                        showhideview(list_conversation, false);
                        showhideview(tv_no_msg, true);
                    }
                    // Polling starts only from a reply handled this far; the error listener below
                    // starts no timer, so after a failed first load the screen does not poll.
                    resumeTimer();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                tv_no_msg.setText(error.getMessage());
                showhideview(list_conversation, false);
                showhideview(tv_no_msg, true);
            }
        });
        request.setTag(this);
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 3, 1.0f));
        VolleySingleton.getInstance(ChatviewNewActivity.this).addToRequestQueue(request);
    }

    /**
     * After a 2000 ms delay and then every 1500 ms, the task polls unless a poll is open or the
     * device is offline; it runs on the timer's own thread. Any running timer is cancelled first,
     * so a single timer schedules the polls.
     */
    private synchronized void startTimerForNewData() {
        TimerTask pollTask = new TimerTask() {
            @Override
            public void run() {

                if(!isRequestingNewData) {
                    if(internet_check.isConnectingToInternet()) {
                        CallNewDataTimer();
                    }
                }
            }
        };

        if (mTimer != null) // timer is already running
            mTimer.cancel();
        mTimer = new Timer();
        mTimer.schedule(pollTask, 2000L, 1500L);
    }

    /**
     * Base URL from preferences, null when absent; all endpoints are built on it.
     */
    private String getBase() {
        return PreferenceConnector.readString(ChatviewNewActivity.this, "baseUrl", null);
    }

    /**
     * Builds rows in reply order, skipping a row whose JSON fails to parse. Rows from accounts A,
     * A, B get repeat flags false, true, false, and a row is marked as the user's own when its
     * account id equals the organizer id.
     */
    private ArrayList<Room> parseRooms(JSONArray dataArray) {
        ArrayList<Room> tempRoomsList = new ArrayList<>();
        for (int i = 0; i < dataArray.length(); i++) {
            try {
                Room room = new Room(dataArray.getJSONObject(i));
                if (last_user_id.equals(room.getMessage_acc_id())) {
                    room.setRepeatIDMsg(true);
                }
                last_user_id = room.getMessage_acc_id();
                if (room.getMessage_acc_id() != null) {
                    if (room.getMessage_acc_id().equals(organizer_Object.getorganizer_id())) {
                        room.setFromMe(true);
                    }
                }
                tempRoomsList.add(room);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return tempRoomsList;
    }

    /**
     * Switches only between VISIBLE and GONE; an INVISIBLE view is left as it is.
     */
    private void showhideview(View view, boolean b) {
        if (b) {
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
     * Hides the delete item and shows progress before the request; on success it empties the list
     * and shows the no-messages text. last_chat_id is not reset, so polling keeps asking for rows
     * after the last cleared one. Progress is hidden after both success and error.
     */
    private void clearConversation() {
        menu_delete.setVisible(false);
        if (mProgress != null) {
            mProgress.showProgress(ChatviewNewActivity.this);
        }
        JSONObject object = new JSONObject();
        try {
            JSONObject from_acount = new JSONObject();
            from_acount.put("type", CONSTANT.chat_room_type);
            from_acount.put("id", organizer_Object.getorganizer_id());
            object.put("from_account", from_acount);
            object.put("room_id", room_id);
            object.put("email", getEmail());
            object.put("ae_token", getAeToken());

        } catch (Exception e) {
            e.printStackTrace();
        }
        String clearUrl = getBase() + (new makeLogTag().GetCreateU(29));
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, clearUrl, object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.get("error").toString().equals("0")) {
                        roomsList.clear();
                        madapter.notifyDataSetChanged();
                        tv_no_msg.setText(getString(R.string.no_msg_found));
                        showhideview(tv_no_msg, true);
                        showhideview(list_conversation, false);
                        menu_delete.setVisible(false);
                    }
                    if (mProgress != null) {
                        mProgress.hideProgress();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                if (mProgress != null) {
                    mProgress.hideProgress();
                }
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 3, 1.0f));
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Asks before clearing; "Yes" checks connectivity before calling clearConversation and "No"
     * cancels the dialog.
     */
    private void showDeleteConformationDialog() {
        try {
            android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(ChatviewNewActivity.this);
            alert.setTitle("Clear Conversation");
            alert.setMessage("Are you sure you want to clear this conversation?");
            alert.setCancelable(true);
            alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (internet_check.isConnectingToInternet()) {
                        clearConversation();
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            alert.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the delete item so the load, poll and clear paths can show or hide it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.personal_chat_menu, menu);
            menu_delete = menu.findItem(R.id.personal_chat_delete);
            // Messages that arrived before the menu existed show it here.
            menu_delete.setVisible(roomsList.size() > 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Both home ids close the screen; the delete item opens the confirmation dialog.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case com.facebook.R.id.home:
                finish();
                break;
            case R.id.personal_chat_delete:
                showDeleteConformationDialog();
                break;
            // Leaving sends the organizer's own account as both from_account and to_account.
            // BlockUser runs on AsyncTask's serial executor; error code 0 hides progress and
            // closes the screen, and 1 hides progress and shows the server's message.
            case R.id.personal_chat_leave:
                try {
                    CommonClass common = new CommonClass(ChatviewNewActivity.this);
                    if (common.isConnectingToInternet()) {

                        JSONObject object = new JSONObject();
                        object.put("email", getEmail());
                        object.put("ae_token", getAeToken());
                        object.put("room_id", room_id);

                        JSONObject from_account = new JSONObject();
                        from_account.put("type", CONSTANT.chat_room_type);
                        from_account.put("id", organizer_Object.getorganizer_id());
                        object.put("from_account", from_account);

                        JSONObject to_account = new JSONObject();
                        to_account.put("id", organizer_Object.getorganizer_id());
                        to_account.put("type", CONSTANT.chat_room_type);
                        object.put("to_account", to_account);

                        if (mProgress != null)
                            mProgress.showProgress(ChatviewNewActivity.this);

                        new BlockUser(object, new OnRequestFinished() {
                            @Override
                            public void onRequestFinished(int errorcode, String message) {
                                if (errorcode == 0) {
                                    if (mProgress != null)
                                        mProgress.hideProgress();
                                    finish();
                                } else if (errorcode == 1) {
                                    if (mProgress != null)
                                        mProgress.hideProgress();
                                    Toast.makeText(ChatviewNewActivity.this, message, Toast.LENGTH_LONG).show();
                                }
                            }
                        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Opens only when room_id is known, meaning an existing room or one created by the
            // first load; the organizer's from_account goes along as a JSON string extra.
            case R.id.personal_chat_participats:
                if (room_id != null) {
                    try {
                        Intent intent = new Intent(ChatviewNewActivity.this, ChatParticipentsActivity.class);
                        intent.putExtra("room_id", room_id);

                        JSONObject from_account = new JSONObject();
                        from_account.put("type", CONSTANT.chat_room_type);
                        from_account.put("id", organizer_Object.getorganizer_id());
                        intent.putExtra("org_object", from_account.toString());

                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Called with a row position; shows a one-item list whose item 0 copies the text of that row
     * in roomsList.
     */
    @Override
    public void onViewClicked(final int mPosition) {

        try {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
            arrayAdapter.add("Copy Text");
            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        System.out.println("================== " + roomsList.get(mPosition).getMessage());
                        onClickCopyEventText(roomsList.get(mPosition).getMessage());
                    }
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the text on the clipboard as plain text labelled "Message Copy" and confirms with a
     * toast.
     */
    public void onClickCopyEventText(String copyText) {
        try {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(ChatviewNewActivity.this.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Message Copy", copyText);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(ChatviewNewActivity.this, "Copied to clipboard", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
