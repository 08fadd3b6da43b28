package com.dalsato.allevents.organizer.activities;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalsato.allevents.organizer.adapters.ChatAdapter;
import com.dalsato.allevents.organizer.adapters.RoomsAdapter;
import com.dalsato.allevents.organizer.database.AEDataBaseHelper;
import com.dalsato.allevents.organizer.helpers.CONSTANT;
import com.dalsato.allevents.organizer.helpers.PreferenceConnector;
import com.dalsato.allevents.organizer.model.Account;
import com.dalsato.allevents.organizer.model.Room;
import com.dalsato.alleventsorg.R;
import com.dalsato.alleventsorg.ServerTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apiserver.ApiServer;

import static com.dalsato.allevents.organizer.activities.ProfilesTest.row;
import static com.dalsato.allevents.organizer.activities.ProfilesTest.signIn;
import static com.dalsato.allevents.organizer.activities.ProfilesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatTest extends ServerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void destroyActivities() {
        // newest first: the conversations stop polling, the inbox clears the selected profile
        for (int i = started.size() - 1; i >= 0; i--)
            started.get(i).destroy();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c.get();
    }

    /** The activity the given one started last, started for real. */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** The inbox of a profile, started as ProfileListAdapter's inbox button starts it. */
    private ChatRoomListActivity inbox(String orgId) throws Exception {
        signIn();
        ChatRoomListActivity a = start(ChatRoomListActivity.class, new Intent(app, ChatRoomListActivity.class)
                .putExtra("org_account", new Account(find("profiles", "organizer_id", orgId))));
        ListView rooms = (ListView) a.findViewById(R.id.list_rooms);
        waitUntil(() -> rooms.getHeaderViewsCount() == 0);
        return a;
    }

    /** The conversation of an inbox row, opened by tapping it. */
    private ChatviewNewActivity room(ChatRoomListActivity inbox, int position, int messages) throws Exception {
        row((ListView) inbox.findViewById(R.id.list_rooms), position).performClick();
        ChatviewNewActivity a = next(inbox, ChatviewNewActivity.class);
        waitUntil(() -> list(a).getAdapter().getCount() == messages && list(a).getVisibility() == View.VISIBLE);
        return a;
    }

    private static ListView list(ChatviewNewActivity a) {
        return (ListView) a.findViewById(R.id.list_conversation);
    }

    private static Room message(ChatviewNewActivity a, int i) {
        return (Room) list(a).getAdapter().getItem(i);
    }

    private void send(ChatviewNewActivity a, String text) {
        ((EditText) a.findViewById(R.id.edt_comment_chat_room)).setText(text);
        a.findViewById(R.id.comment_iv_box_root_send).performClick();
    }

    private void addMessage(String id, String roomId, String text) throws Exception {
        synchronized (server) {
            server.collection("messages").put(new JSONObject().put("id", id).put("room_id", roomId).put("message", text)
                    .put("created_on", "2026-12-17 10:00:00").put("account", new JSONObject().put("id", "4001").put("type", "user")));
        }
    }

    /** A copy of the server's record, read while no request changes it. */
    private JSONObject find(String collection, String key, String value) throws Exception {
        synchronized (server) {
            return new JSONObject(server.find(collection, key, value).toString());
        }
    }

    private String unread(String roomId) throws Exception {
        return find("rooms", "id", roomId).getString("unread_messages");
    }

    private void setUnread(String roomId, String count) throws Exception {
        synchronized (server) {
            server.find("rooms", "id", roomId).put("unread_messages", count);
        }
    }

    private int members(String roomId) throws Exception {
        return find("rooms", "id", roomId).getJSONArray("members").length();
    }

    private static void clickPositive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void inboxListsRoomsSwitchesProfileAndStartsChats() throws Exception {
        ChatRoomListActivity a = inbox("2001");
        ListView rooms = (ListView) a.findViewById(R.id.list_rooms);
        assertEquals(3, rooms.getAdapter().getCount());
        View anna = row(rooms, 0);
        assertEquals("Anna Berg", text(anna, R.id.txt_roomname));
        assertEquals("Great, see you Friday.", text(anna, R.id.txt_room_msg));
        assertEquals("2", text(anna, R.id.txt_unread_count));
        View group = row(rooms, 1);
        assertEquals("Anna Berg : I will.", text(group, R.id.txt_room_msg));
        assertEquals(View.VISIBLE, group.findViewById(R.id.img_room_type).getVisibility());

        anna.performClick();
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals("3001", chat.getStringExtra("room_id"));
        assertEquals("Anna Berg", chat.getStringExtra("room_name"));
        a.findViewById(R.id.fab_create_new_chatroom).performClick();
        assertEquals(NewChatRoomActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        addMessage("7100", "3003", "May works for us.");
        shadowOf(a).clickMenuItem(R.id.action_menu_room_list_refresh);
        waitUntil(() -> rooms.getHeaderViewsCount() == 0 && text(row(rooms, 0), R.id.txt_room_msg).equals("May works for us."));

        waitUntil(() -> new AEDataBaseHelper(app, "", 0).GetAllProfileList().size() == 2); // the profiles' reply is in
        a.findViewById(R.id.img_explore_user).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView profiles = (ListView) popup.getContentView();
        assertEquals(2, profiles.getAdapter().getCount());
        profiles.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        TextView none = (TextView) a.findViewById(R.id.txt_no_rooms_found);
        waitUntil(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.chat_no_rooms), none.getText().toString());
        assertEquals(View.GONE, rooms.getVisibility());
    }

    @Test
    public void conversationLoadsSendsShowsMoreAndCopies() throws Exception {
        ChatviewNewActivity a = room(inbox("2001"), 0, 3);
        Toolbar toolbar = (Toolbar) a.findViewById(R.id.toolbar_main);
        assertEquals("Anna Berg", toolbar.getTitle().toString());
        assertEquals("Replying as Keller Live", toolbar.getSubtitle().toString());
        assertEquals("Anna Berg", text(row(list(a), 0), R.id.txt_roomname));
        assertEquals("Yes, right behind the hall.", text(row(list(a), 1), R.id.txt_room_msg));
        assertEquals("0", find("rooms", "id", "3001").getString("unread_messages"));

        StringBuilder longText = new StringBuilder();
        while (longText.length() < 600)
            longText.append("See you at the harbour. ");
        send(a, longText.toString());
        assertTrue(message(a, 3).isSentPending());
        waitUntil(() -> !message(a, 3).isSentPending());
        assertEquals(4, list(a).getAdapter().getCount());
        assertEquals("7007", message(a, 3).getMessage_id());
        assertEquals(longText.toString().trim(), find("messages", "id", "7007").getString("message"));

        View mine = row(list(a), 3);
        TextView body = (TextView) mine.findViewById(R.id.txt_room_msg);
        assertEquals(500, body.getText().length());
        mine.findViewById(R.id.txt_room_msg_me_more).performClick();
        assertEquals(longText.toString().trim(), body.getText().toString());

        body.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(longText.toString().trim(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sentMessageReplacesItsPlaceholderAndPollingAddsOnlyNewerMessages() throws Exception {
        ChatviewNewActivity a = room(inbox("2001"), 0, 3);
        send(a, "  Doors open at seven.  ");
        waitUntil(() -> !message(a, 3).isSentPending());
        assertEquals("Doors open at seven.", message(a, 3).getMessage());
        assertTrue(message(a, 3).isFromMe());

        addMessage("7101", "3001", "Perfect.");
        waitUntil(() -> list(a).getAdapter().getCount() == 5);
        addMessage("7102", "3001", "Thanks!");
        waitUntil(() -> list(a).getAdapter().getCount() == 6);
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < 6; i++)
            ids.append(message(a, i).getMessage_id()).append(' ');
        assertEquals("7004 7005 7006 7007 7101 7102 ", ids.toString());
        assertFalse(message(a, 4).isRepeatIDMsg());
        assertTrue(message(a, 5).isRepeatIDMsg());
    }

    @Test
    public void conversationIsClearedAndLeft() throws Exception {
        ChatviewNewActivity a = room(inbox("2001"), 0, 3);
        assertTrue(shadowOf(a).getOptionsMenu().findItem(R.id.personal_chat_delete).isVisible());
        shadowOf(a).clickMenuItem(R.id.personal_chat_delete);
        clickPositive();
        TextView none = (TextView) a.findViewById(R.id.txt_no_msg_found);
        waitUntil(() -> list(a).getAdapter().getCount() == 0 && none.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.no_msg_found), none.getText().toString());
        assertFalse(shadowOf(a).getOptionsMenu().findItem(R.id.personal_chat_delete).isVisible());

        PreferenceConnector.writeString(app, "ae_token", "expired-token");
        shadowOf(a).clickMenuItem(R.id.personal_chat_leave);
        Dialog progress = ShadowDialog.getLatestDialog();
        waitUntil(() -> !progress.isShowing());
        assertFalse(a.isFinishing());
        signIn();
        shadowOf(a).clickMenuItem(R.id.personal_chat_leave);
        waitUntil(a::isFinishing);
        assertEquals(1, members("3001"));
        ListView rooms = (ListView) inbox("2001").findViewById(R.id.list_rooms);
        assertEquals(2, rooms.getAdapter().getCount());
    }

    /** The participants screen of the inbox's second room, once its 3 members are listed. */
    private ChatParticipentsActivity participants() throws Exception {
        ChatviewNewActivity chat = room(inbox("2001"), 1, 2);
        shadowOf(chat).clickMenuItem(R.id.personal_chat_participats);
        ChatParticipentsActivity a = next(chat, ChatParticipentsActivity.class);
        ListView users = (ListView) a.findViewById(R.id.list_chat_users);
        waitUntil(() -> users.getHeaderViewsCount() == 0 && users.getAdapter().getCount() == 3);
        return a;
    }

    @Test
    public void participantsAreListedRemovedAndOpened() throws Exception {
        ChatParticipentsActivity a = participants();
        ListView users = (ListView) a.findViewById(R.id.list_chat_users);
        View me = row(users, 0);
        assertEquals("Keller Live", text(me, R.id.txt_roomname));
        assertEquals(View.VISIBLE, me.findViewById(R.id.img_room_type).getVisibility());
        assertEquals(View.GONE, me.findViewById(R.id.txt_user_remove).getVisibility());

        row(users, 1).performClick();
        Intent link = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://people.example/u/4001", link.getDataString());

        View ben = row(users, 2);
        assertEquals("Ben Hartmann", text(ben, R.id.txt_roomname));
        ben.findViewById(R.id.txt_user_remove).performClick();
        clickPositive();
        waitUntil(() -> users.getAdapter().getCount() == 2);
        assertEquals("Anna Berg", text(row(users, 1), R.id.txt_roomname));
        assertEquals(2, members("3002"));
    }

    @Test
    public void newChatListsContactsAndOpensARoomWithThePickedOne() throws Exception {
        ChatRoomListActivity inbox = inbox("2001");
        inbox.findViewById(R.id.fab_create_new_chatroom).performClick();
        NewChatRoomActivity a = next(inbox, NewChatRoomActivity.class);
        ListView contacts = (ListView) a.findViewById(R.id.chat_atl_list);
        waitUntil(() -> contacts.getHeaderViewsCount() == 0 && contacts.getAdapter().getCount() == 3);
        assertEquals("Clara Jung", text(row(contacts, 2), R.id.ustory_media_views_name));

        contacts.performItemClick(row(contacts, 2), 2, 2);
        assertTrue(a.isFinishing());
        // the first reply comes before the screen's first frame creates its menu
        ActivityController<ChatviewNewActivity> c = Robolectric.buildActivity(ChatviewNewActivity.class,
                shadowOf(a).getNextStartedActivity()).create().start().postCreate(null).resume();
        started.add(c);
        ChatviewNewActivity chat = c.get();
        TextView none = (TextView) chat.findViewById(R.id.txt_no_msg_found);
        waitUntil(() -> none.getText().toString().equals(chat.getString(R.string.no_msg_found)));
        c.visible();
        send(chat, "Welcome!");
        waitUntil(() -> list(chat).getAdapter().getCount() == 1 && !message(chat, 0).isSentPending());
        JSONObject room = find("rooms", "id", "3004");
        assertEquals("[{\"id\":\"2001\",\"type\":\"organizer\"},{\"id\":\"4003\",\"type\":\"user\"}]", room.getJSONArray("members").toString());
        assertEquals("3004", find("messages", "id", "7007").getString("room_id"));
    }

    @Test
    public void contactSearchFiltersFromThreeLettersAndClearRestores() throws Exception {
        ChatRoomListActivity inbox = inbox("2001");
        inbox.findViewById(R.id.fab_create_new_chatroom).performClick();
        NewChatRoomActivity a = next(inbox, NewChatRoomActivity.class);
        ListView contacts = (ListView) a.findViewById(R.id.chat_atl_list);
        View error = a.findViewById(R.id.ui_msg_no_friend_lay);
        EditText search = (EditText) a.findViewById(R.id.chat_friends_edittext);
        waitUntil(() -> contacts.getHeaderViewsCount() == 0 && contacts.getAdapter().getCount() == 3);

        search.setText("an");
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, contacts.getVisibility());
        search.setText("anna");
        waitUntil(() -> contacts.getVisibility() == View.VISIBLE);
        assertEquals(1, contacts.getAdapter().getCount());
        assertEquals("Anna Berg", text(row(contacts, 0), R.id.ustory_media_views_name));
        search.setText("jonas");
        waitUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(a.getString(R.string.msg_not_follwing_anyone), text(a.getWindow().getDecorView(), R.id.alt_text_chat_contacts));

        a.findViewById(R.id.chat_friends_clear_btn).performClick();
        assertEquals("", search.getText().toString());
        assertEquals(3, contacts.getAdapter().getCount());
        assertEquals(View.VISIBLE, contacts.getVisibility());
    }

    @Test
    public void firstVisitLoadsTheServersFirstProfileWhenItIsPicked() throws Exception {
        signIn();
        ChatRoomListActivity a = start(ChatRoomListActivity.class, new Intent(app, ChatRoomListActivity.class));
        // the picker opens 300 ms after the server's profiles arrive (the database is not read
        // here: its reads close the database the inbox's background store is writing to)
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(app).getLatestPopupWindow() != null;
        });
        ((ListView) shadowOf(app).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ListView rooms = (ListView) a.findViewById(R.id.list_rooms);
        waitUntil(() -> rooms.getHeaderViewsCount() == 0 && rooms.getAdapter().getCount() == 3);
        assertEquals("2001", PreferenceConnector.readString(app, CONSTANT.LAST_INBOX_ORG_ID, null));
    }

    @Test
    public void aSendDuringAPollMissesNoMessage() throws Exception {
        ChatviewNewActivity a = room(inbox("2001"), 0, 3);
        setUnread("3001", "5");
        // a poll is answered; its reply waits on the main looper, which is not run here
        long end = System.currentTimeMillis() + 10000;
        while (!unread("3001").equals("0") && System.currentTimeMillis() < end)
            Thread.sleep(10);
        addMessage("7101", "3001", "Perfect.");
        send(a, "Doors open at seven.");
        waitUntil(() -> list(a).getAdapter().getCount() == 5);
        assertEquals("7102", message(a, 3).getMessage_id());
        assertEquals("7101", message(a, 4).getMessage_id());
    }

    @Test
    public void aFailedSendIsMarkedAndPollingOutlastsTheOutage() throws Exception {
        ChatviewNewActivity a = room(inbox("2001"), 0, 3);
        int port = server.getPort();
        server.stop();
        send(a, "Doors open at seven.");
        waitUntil(() -> list(a).getAdapter().getCount() == 4 && message(a, 3).getCreated_on().equals("Not sent"));
        int toasts = ShadowToast.shownToastCount();
        waitUntil(() -> ShadowToast.shownToastCount() > toasts); // a poll failed too
        server = ApiServer.start(new File("stubs/data.json"), port);
        addMessage("7101", "3001", "Perfect.");
        waitUntil(() -> list(a).getAdapter().getCount() == 5);
        assertEquals("7101", message(a, 4).getMessage_id());
    }

    @Test
    public void leavingBeforeTheFirstReplyStartsNoPolling() throws Exception {
        signIn();
        Intent intent = new Intent(app, ChatviewNewActivity.class).putExtra("room_id", "3001")
                .putExtra("organizer_object", new Account(find("profiles", "organizer_id", "2001")));
        synchronized (server) { // the server answers once the screen is gone
            Robolectric.buildActivity(ChatviewNewActivity.class, intent).setup().destroy();
        }
        waitUntil(() -> unread("3001").equals("0")); // the load was answered
        setUnread("3001", "5");
        long end = System.currentTimeMillis() + 3600;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertEquals("5", unread("3001"));
    }

    @Test
    public void twoRemovalsInARowRemoveBothParticipants() throws Exception {
        ChatParticipentsActivity a = participants();
        ListView users = (ListView) a.findViewById(R.id.list_chat_users);
        row(users, 1).findViewById(R.id.txt_user_remove).performClick();
        clickPositive();
        row(users, 2).findViewById(R.id.txt_user_remove).performClick();
        clickPositive();
        waitUntil(() -> users.getAdapter().getCount() == 1 && members("3002") == 1);
        assertEquals("Keller Live", text(row(users, 0), R.id.txt_roomname));
    }

    @Test
    public void aContactFoundBeforeTheContactsArriveOpensItsOwnChat() throws Exception {
        ChatRoomListActivity inbox = inbox("2001");
        inbox.findViewById(R.id.fab_create_new_chatroom).performClick();
        NewChatRoomActivity a;
        synchronized (server) { // the contacts are slow to come
            a = next(inbox, NewChatRoomActivity.class);
            ((EditText) a.findViewById(R.id.chat_friends_edittext)).setText("ann");
        }
        ListView contacts = (ListView) a.findViewById(R.id.chat_atl_list);
        waitUntil(() -> contacts.getAdapter().getCount() - contacts.getHeaderViewsCount() == 2);
        contacts.performItemClick(null, contacts.getHeaderViewsCount(), 0);
        assertEquals("4001", shadowOf(a).getNextStartedActivity().getStringExtra("with_user_id"));
    }

    @Test
    public void recycledRowsShowTheirOwnTimeAndOpenTheirOwnRoom() throws Exception {
        ChatRoomListActivity a = inbox("2001");
        ListView list = (ListView) a.findViewById(R.id.list_rooms);
        String late = "{\"created_on\":\"2026-12-16 09:21:30\"}", odd = "{\"created_on\":\"16.12.2026 09:21\"}";
        RoomsAdapter rooms = new RoomsAdapter(Arrays.asList(
                new Room(new JSONObject("{\"room\":{\"id\":\"3001\",\"unread_messages\":\"2\"},\"message\":" + late + "}")),
                new Room(new JSONObject("{\"room\":{\"id\":\"3002\"}}")),
                new Room(new JSONObject("{\"room\":{\"id\":\"3003\",\"unread_messages\":\"0\"},\"message\":" + odd + "}"))), a);
        View row = rooms.getView(0, null, list);
        for (int i = 1; i < 3; i++) {
            rooms.getView(i, row, list).performClick();
            assertEquals("300" + (i + 1), shadowOf(a).getNextStartedActivity().getStringExtra("room_id"));
            assertEquals("", text(row, R.id.txt_room_time));
        }
        ChatAdapter chat = new ChatAdapter(Arrays.asList(new Room(new JSONObject("{\"message\":" + late + "}")),
                new Room(new JSONObject("{\"message\":" + odd + "}"))), a, null);
        View message = chat.getView(0, null, list);
        chat.getView(1, message, list);
        assertEquals("", text(message, R.id.txt_room_time));
    }

    @Test
    public void inboxShowsTheServersMessageAndChatNeedsTheNetwork() throws Exception {
        signIn("wrong-token");
        ChatRoomListActivity a = start(ChatRoomListActivity.class, new Intent(app, ChatRoomListActivity.class)
                .putExtra("org_account", new Account(find("profiles", "organizer_id", "2001"))));
        TextView none = (TextView) a.findViewById(R.id.txt_no_rooms_found);
        waitUntil(() -> none.getVisibility() == View.VISIBLE);
        assertEquals("Invalid email or token", none.getText().toString());

        ProfilesTest.setOnline(false);
        ChatviewNewActivity chat = start(ChatviewNewActivity.class, new Intent(app, ChatviewNewActivity.class).putExtra("room_id", "3001"));
        assertTrue(chat.isFinishing());
        assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    }
}
