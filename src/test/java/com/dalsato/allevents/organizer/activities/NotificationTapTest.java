/*
 * Tests the OneSignal notification-open handling. Each test feeds
 * OneSignal.handleNotificationOpened a notification titled with an event name, whose JSON
 * additionalData has a type field that selects the screen, and then reads the activity the
 * application started. tap checks that the handler accepted the notification and returns the next
 * started intent, or null when nothing was started. openTicket also writes the sign-in
 * preferences, builds the OpenFromNotification screen that a registration tap with ticket_ids
 * starts, and waits until that screen's lookup has finished; after that the tests check what it
 * started or showed.
 */
package com.dalsato.allevents.organizer.activities;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalsato.allevents.organizer.auth.makeLogTag;
import com.dalsato.allevents.organizer.helpers.PreferenceConnector;
import com.dalsato.allevents.organizer.model.Account;
import com.dalsato.allevents.organizer.model.EventTicketList;
import com.dalsato.alleventsorg.MainActivity;
import com.dalsato.alleventsorg.R;
import com.dalsato.alleventsorg.ServerTest;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's own Application starts OneSignal with the tap handler, as at a real start. */
public class NotificationTapTest extends ServerTest {

    /**
     * Shared by the preference writes in openTicket and by the intent lookups.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The token the sign-in accepts; openTicket is also called with "wrong" to reach the error
     * path.
     */
    private static final String TOKEN = "ef80ddd758949ecaf2f76edc15a8e07a";

    private Intent next() {
        // Intents started from the tap handler are recorded on the application's shadow rather
        // than an activity's, and getNextStartedActivity removes the intent it returns, so each
        // call sees the following one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private Intent tap(JSONObject data) {
        OSNotification notification = new OSNotification();
        notification.payload = new OSNotificationPayload();
        notification.payload.title = "Riverside Jazz Night";
        notification.payload.additionalData = data;
        // The handler must report true for every payload used here, a null additionalData
        // included.
        assertTrue(OneSignal.handleNotificationOpened(notification));
        return next();
    }

    private Intent tap(String type, String key, Object value) throws Exception {
        // Builds {"type": type, key: value}; value may be a number, as the RSVP case passes
        // event_id as an int.
        return tap(new JSONObject().put("type", type).put(key, value));
    }

    /** Taps a registration that names these tickets and lets OpenFromNotification look them up. */
    private OpenFromNotification openTicket(String ticketIds, String token) throws Exception {
        PreferenceConnector.writeString(app, "baseUrl", new makeLogTag().GetCreateU(0));
        PreferenceConnector.writeString(app, "email", "maria.keller@example.com");
        PreferenceConnector.writeString(app, "ae_token", token);
        Intent open = tap("ORGNEWREGISTRATION", "ticket_ids", ticketIds);
        assertEquals(OpenFromNotification.class.getName(), open.getComponent().getClassName());
        // The handler starts OpenFromNotification with FLAG_ACTIVITY_NEW_TASK, which Android
        // requires when an activity is started from a non-activity context.
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        final OpenFromNotification activity = Robolectric.buildActivity(OpenFromNotification.class, open).setup().get();
        // the loading toast's spinner stops when the reply has arrived
        final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // The toast view is taken to be the content frame's last child, and its spinner that
        // view's first child.
        final ViewGroup loadToast = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        waitUntil(() -> loadToast.getChildAt(0).getVisibility() == View.GONE);
        return activity;
    }

    /**
     * A ticket opened from a notification carries confirm "1" and isLeads false; the default of
     * true makes a missing extra fail the check.
     */
    private static void assertTicketDetails(Intent details, String id) {
        assertEquals(TicketDetails.class.getName(), details.getComponent().getClassName());
        EventTicketList ticket = details.getParcelableExtra("ticket_details");
        assertEquals(id, ticket.getTicket_order_id());
        assertEquals("1", ticket.getConfirm());
        assertFalse(details.getBooleanExtra("isLeads", true));
    }

    @Test
    public void registrationNamingATicketOpensThatTicket() throws Exception {
        // A single id opens TicketDetails directly, with the matching ticket from the reply.
        openTicket("700102", TOKEN);
        Intent details = next();
        assertTicketDetails(details, "700102");
        assertEquals("Ben Fischer", ((EventTicketList) details.getParcelableExtra("ticket_details")).getBuyer_name());
    }

    @Test
    public void severalTicketsAreListedAndNoneOrAFailureOpensNothing() throws Exception {
        // Two comma-separated ids start nothing at once and instead fill a dialog list with both
        // tickets; choosing the second one opens its details.
        openTicket("700101, 700102", TOKEN);
        assertNull(next());
        ListView names = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_popup_search_name);
        assertEquals(2, names.getAdapter().getCount());
        shadowOf(names).performItemClick(1);
        assertTicketDetails(next(), ((EventTicketList) names.getAdapter().getItem(1)).getTicket_order_id());

        // An id the server does not know starts nothing and shows no toast, while a rejected token
        // also starts nothing but toasts the server's message.
        openTicket("999999", TOKEN);
        assertNull(next());
        assertNull(ShadowToast.getTextOfLatestToast());
        openTicket("700102", "wrong");
        assertNull(next());
        assertEquals("Invalid email or token", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachTypeOpensItsScreen() throws Exception {
        // ORGNEWREGISTRATION with an event_id instead of ticket_ids opens EventScanActivity on tab
        // 0 with check-in and mark-as-paid both enabled; ORGNEWLEAD differs only in opening tab 1.
        Intent scan = tap("ORGNEWREGISTRATION", "event_id", "5001");
        assertEquals(EventScanActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("Riverside Jazz Night", scan.getStringExtra("event_name"));
        assertEquals("5001", scan.getStringExtra("event_id"));
        assertEquals(0, scan.getIntExtra("tabPosition", -1));
        assertTrue(scan.getBooleanExtra("isCheckinEnabled", false) && scan.getBooleanExtra("isMarAsPaidEnabled", false));
        assertEquals(1, tap("ORGNEWLEAD", "event_id", "5001").getIntExtra("tabPosition", -1));

        // An event_id sent as the number 5001 arrives as the string "5001"; an RSVP without
        // event_id starts nothing.
        Intent interested = tap("ORGNEWRSVP", "event_id", 5001);
        assertEquals(InterestedPeopleActivity.class.getName(), interested.getComponent().getClassName());
        assertEquals("5001", interested.getStringExtra("event_id"));
        assertEquals("Riverside Jazz Night", interested.getStringExtra("event_name"));
        assertTrue(interested.getBooleanExtra("isFromNotification", false));
        assertNull(tap("ORGNEWRSVP", "title", "no event"));

        // A chat message carries room, message and account fields; the account id and name are
        // packed into an Account parcel for ChatviewNewActivity.
        Intent chat = tap(new JSONObject().put("type", "NEWMESSAGETOORG").put("room_id", "77")
                .put("message_id", "9").put("account_id", "2001").put("account_name", "Keller Live"));
        assertEquals(ChatviewNewActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("77", chat.getStringExtra("room_id"));
        assertEquals("9", chat.getStringExtra("message_id"));
        Account organizer = chat.getParcelableExtra("organizer_object");
        assertEquals("2001", organizer.getorganizer_id());
        assertEquals("Keller Live", organizer.getname());

        assertEquals("market://details?id=com.dalsato.alleventsorg", tap("APP_UPDATE", "x", 1).getDataString());
        for (JSONObject data : new JSONObject[]{new JSONObject().put("type", "SOMETHING_NEW"),
                new JSONObject().put("type", ""), new JSONObject(), null}) {
            assertEquals(MainActivity.class.getName(), tap(data).getComponent().getClassName());
        }
    }
}
