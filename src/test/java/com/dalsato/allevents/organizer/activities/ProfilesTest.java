/*
 * Tests OrganizerProfiles, the screen reached from MainActivity's manage-profiles menu item,
 * against the server object. The static helpers write the sign-in preferences, switch the shadowed
 * network on or off, and bind list rows through the adapter, so rows can be read without a
 * laid-out ListView. The first test follows one path from the menu through the profile list, its
 * local database copy, the share chooser and the inbox into ChatRoomListActivity. The second
 * covers a rejected token and a missing network.
 */
package com.dalsato.allevents.organizer.activities;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsato.allevents.organizer.auth.makeLogTag;
import com.dalsato.allevents.organizer.database.AEDataBaseHelper;
import com.dalsato.allevents.organizer.helpers.PreferenceConnector;
import com.dalsato.allevents.organizer.model.Account;
import com.dalsato.alleventsorg.MainActivity;
import com.dalsato.alleventsorg.R;
import com.dalsato.alleventsorg.ServerTest;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfilesTest extends ServerTest {

    /**
     * Used for the preference writes, the database helper and string lookups.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /** The prefs the sign-in of user 1001 writes (token as given, or another one). */
    static void signIn(String token) {
        Application app = RuntimeEnvironment.getApplication();
        // These are the same five preferences StatisticsTest.signIn writes, but the caller can
        // pass a token the server rejects.
        PreferenceConnector.writeString(app, "baseUrl", new makeLogTag().GetCreateU(0));
        PreferenceConnector.writeString(app, "email", "maria.keller@example.com");
        PreferenceConnector.writeString(app, "ae_token", token);
        PreferenceConnector.writeString(app, "ae_user_id", "1001");
        PreferenceConnector.writeBoolean(app, "isLoggedIn", true);
    }

    static void signIn() {
        signIn("ef80ddd758949ecaf2f76edc15a8e07a");
    }

    static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what makes the screens treat the device as offline; online
        // installs a connected Wi-Fi NetworkInfo.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Row view of position i, bound by the list's own adapter. */
    static View row(ListView list, int i) {
        // Passing null as convertView makes the adapter inflate a fresh row, so nothing from
        // another position is left in it.
        return list.getAdapter().getView(i, null, list);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** OrganizerProfiles started as MainActivity's "Manage profiles" item starts it (see the first test). */
    OrganizerProfiles profiles() {
        // Built with an explicit intent and no extras, like the one the menu item starts.
        return Robolectric.buildActivity(OrganizerProfiles.class, new Intent(app, OrganizerProfiles.class)).setup().get();
    }

    @Test
    public void profilesAreListedStoredSharedAndOpenTheirInbox() throws Exception {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_manage_profiles);
        Intent manage = shadowOf(main).getNextStartedActivity();
        // The intent the menu item actually started is used here, so any extras it carries reach
        // the screen.
        OrganizerProfiles a = Robolectric.buildActivity(OrganizerProfiles.class, manage).setup().get();
        final ListView list = (ListView) a.findViewById(R.id.list_profiles);
        // Two profiles are expected: the first shows 1240 followers, and the second row has its
        // about view set to GONE.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        View first = row(list, 0);
        assertEquals("Keller Live", text(first, R.id.txt_row_profiles_name));
        assertEquals("1240", text(first, R.id.txt_row_profile_follwers_count));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.txt_row_profile_about).getVisibility());
        // The local database copy is also written asynchronously, so its size is polled; the empty
        // name and 0 are passed to the helper as they stand.
        waitUntil(() -> new AEDataBaseHelper(app, "", 0).GetAllProfileList().size() == 2);
        assertEquals("Harbour Talks", new AEDataBaseHelper(app, "", 0).GetProfileDetailsByID("2002").get(0).getname());

        // Share starts a chooser whose inner intent carries, as EXTRA_TEXT, the follow message
        // ending in the profile's link.
        first.findViewById(R.id.ui_row_profile_share).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Follow Keller Live on All Events in City and stay updated about their upcoming events. https://org.example/kl",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // Inbox opens ChatRoomListActivity with the row's Account as org_account.
        first.findViewById(R.id.ui_row_profile_inbox).performClick();
        Intent inbox = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatRoomListActivity.class.getName(), inbox.getComponent().getClassName());
        assertEquals("2001", ((Account) inbox.getParcelableExtra("org_account")).getorganizer_id());
        ActivityController<ChatRoomListActivity> rooms = Robolectric.buildActivity(ChatRoomListActivity.class, inbox).setup();
        final ListView roomList = (ListView) rooms.get().findViewById(R.id.list_rooms);
        // The wait also requires that the list has no header view, so it holds only once the three
        // rooms themselves are in place.
        waitUntil(() -> roomList.getHeaderViewsCount() == 0 && roomList.getAdapter().getCount() == 3);
        assertEquals("Anna Berg", text(row(roomList, 0), R.id.txt_roomname));
        // Destroying the controller shuts the rooms screen down before the test ends.
        rooms.destroy();
    }

    @Test
    public void profilesShowNoInternetAndTheServersMessage() throws Exception {
        // A rejected token shows the server's message in the no-internet panel and hides the
        // profile list.
        signIn("wrong-token");
        OrganizerProfiles a = profiles();
        final TextView message = (TextView) a.findViewById(R.id.txt_no_internet);
        waitUntil(() -> a.findViewById(R.id.include_profile_internet).getVisibility() == View.VISIBLE);
        assertEquals("Invalid email or token", message.getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.linear_profiles).getVisibility());

        setOnline(false);
        OrganizerProfiles offline = profiles();
        // The main looper is drained so that posted UI work has run before the offline panel is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.no_internet), ((TextView) offline.findViewById(R.id.txt_no_internet)).getText().toString());
        assertTrue(offline.findViewById(R.id.include_profile_internet).getVisibility() == View.VISIBLE);
    }
}
