/*
 * Exercises EventScanActivity, the per-event screen with three ticket lists (sold tickets,
 * check-ins, leads) in a pager, together with its ticket id lookup, camera scan, exports and up
 * navigation. Static helpers build its launching intent from an event record in ServerTest's
 * server, wait until its lists have loaded and the background storage has finished, and read rows
 * back from the lists' adapters. The screen keeps its refresh flags in static fields, which
 * outlive one test, so @Before resets them. Online and offline are switched through the shadowed
 * ConnectivityManager; an offline open reads the tickets that an earlier online open stored on the
 * device.
 */
package com.dalsato.allevents.organizer.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsato.allevents.organizer.auth.makeLogTag;
import com.dalsato.allevents.organizer.database.AEDataBaseHelper;
import com.dalsato.allevents.organizer.helpers.CONSTANT;
import com.dalsato.allevents.organizer.helpers.PreferenceConnector;
import com.dalsato.allevents.organizer.model.EventTicketList;
import com.dalsato.alleventsorg.MainActivity;
import com.dalsato.alleventsorg.R;
import com.dalsato.alleventsorg.ServerTest;
import com.dalsato.camera.FrameSource;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EventScanTest extends ServerTest {

    /** The screen's refresh flags are statics: each test starts with none set. */
    @Before
    public void clearRefreshFlags() {
        // One chained assignment sets all three flags to false.
        EventScanActivity.isrefresh_allTicket = EventScanActivity.isrefresh_checkin = EventScanActivity.isrefresh_leads = false;
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The prefs the sign-in of user 1001 writes. */
    static void signIn() {
        // The same session prefs as the deep-link tests plus the user id; start() compares each
        // event's owner with "1001", so the two must agree.
        PreferenceConnector.writeString(app(), "baseUrl", new makeLogTag().GetCreateU(0));
        PreferenceConnector.writeString(app(), "email", "maria.keller@example.com");
        PreferenceConnector.writeString(app(), "ae_token", "ef80ddd758949ecaf2f76edc15a8e07a");
        PreferenceConnector.writeString(app(), "ae_user_id", "1001");
    }

    static void setOnline(boolean online) {
        // Online installs a connected Wi-Fi network info; offline removes the active network
        // altogether (null), the case the screen treats as no connection.
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** EventScanActivity with the extras of the events list's ticket-sales row (check-ins row: tab 2). */
    /** ... once its three lists have loaded and been stored on the device. */
    EventScanActivity open(String eventId, int tab) throws Exception {
        // Besides start(), waits until the sold list stopped refreshing and neither the check-in
        // nor the lead list has header views left, then for the queued storage tasks, then idles
        // the main looper so posted UI work has run.
        final EventScanActivity a = start(server, eventId, tab).get();
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) a.findViewById(R.id.swiperefresh_allTickets);
        waitUntil(() -> !refresh.isRefreshing() && ((ListView) a.findViewById(R.id.listview_checkin)).getHeaderViewsCount() == 0
                && ((ListView) a.findViewById(R.id.listview_leads)).getHeaderViewsCount() == 0);
        waitForTasks();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    static ActivityController<EventScanActivity> start(ApiServer server, String eventId, int tab) throws Exception {
        signIn();
        JSONObject e = server.find("events", "event_id", eventId);
        // The owner gets every right; for anyone else the permissions of the first shared_with
        // entry decide the check-in and mark-paid flags, e.g. check_in 1 and mark_paid 0 enable
        // only check-in.
        boolean own = "1001".equals(e.getString("owner"));
        JSONObject perm = own ? null : e.getJSONArray("shared_with").getJSONObject(0).getJSONObject("permissions");
        // has_ticketing is passed as the string "true" or "false", built by concatenating the
        // boolean with an empty string.
        Intent intent = new Intent(app(), EventScanActivity.class)
                .putExtra("event_name", e.getString("eventname")).putExtra("event_id", eventId)
                .putExtra("event_ticket_url", e.getString("ticket_url"))
                .putExtra("isCheckinEnabled", own || perm.getInt("check_in") == 1)
                .putExtra("isMarAsPaidEnabled", own || perm.getInt("mark_paid") == 1)
                .putExtra("has_ticketing", "" + e.optBoolean("has_tickets"))
                .putExtra("issue_ticket_url", e.getString("issue_tickets"));
        // tabPosition is added only for tab > 0, so tab 0 exercises the screen's default tab.
        if (tab > 0)
            intent.putExtra("tabPosition", tab);
        // setup() runs create, start and resume, so loading has begun when the controller is
        // returned; callers that skip open() must wait themselves.
        return Robolectric.buildActivity(EventScanActivity.class, intent).setup();
    }

    /** The buyer names a ticket list shows. */
    static List<String> names(ListView list) {
        // Adapter items that are not EventTicketList are skipped; the order is the adapter's
        // order.
        List<String> names = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++)
            if (a.getItem(i) instanceof EventTicketList)
                names.add(((EventTicketList) a.getItem(i)).getBuyer_name());
        return names;
    }

    /** Waits until the tickets stored in the background (AsyncTask.SERIAL_EXECUTOR) are stored. */
    static void waitForTasks() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in submission order, so this countdown runs
        // only after every task queued before it; the 10 s bound fails the test instead of hanging
        // it.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /** Taps row i (the adapter's own row view) and returns the intent that starts TicketDetails. */
    static Intent tap(EventScanActivity a, ListView list, int i) {
        // The ListView's adapter counts header rows too, so row i sits at headerCount + i; the
        // click must start TicketDetails.
        list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(TicketDetails.class.getName(), next.getComponent().getClassName());
        return next;
    }

    static EventTicketList ticket(Intent detailsIntent) {
        return detailsIntent.getParcelableExtra("ticket_details");
    }

    /** The paid label of row i of the sold tickets. */
    static String paidLabel(ListView list, int i) {
        // Unlike tap, i goes to the adapter as it is, with no header offset.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txt_Uunpaid)).getText().toString();
    }

    @Test
    public void soldTicketsComeFromTheServerAndOfflineFromTheDevice() throws Exception {
        setOnline(true);
        // A blank price on ticket 700102 before loading checks the row of a price that is not a
        // number.
        server.find("tickets", "ticket_order_id", "700102").put("ticket_price", "");
        EventScanActivity a = open("5001", 0);
        final ListView list = (ListView) a.findViewById(R.id.listView_allTicket);
        // The rows keep the server's order, and one buyer appears twice because she has two
        // orders.
        assertEquals("[Anna Schmidt, Clara Wagner, Ben Fischer, Anna Schmidt]", names(list).toString());
        assertEquals("Unpaid", paidLabel(list, 1));
        // Ben's ticket, whose price is no number, bound into Clara's recycled row
        View row = list.getAdapter().getView(2, list.getAdapter().getView(1, null, list), list);
        assertEquals("Paid", ((TextView) row.findViewById(R.id.txt_Uunpaid)).getText().toString());
        // A click on the recycled view must open the ticket now bound to it, not the one the view
        // first showed.
        row.performClick();
        assertEquals("700102", ticket(shadowOf(a).getNextStartedActivity()).getTicket_order_id());
        // tap() reaches the same ticket through the header offset; its confirm value is "1".
        EventTicketList t = ticket(tap(a, list, 2));
        assertEquals("700102", t.getTicket_order_id());
        assertEquals("1", t.getConfirm());

        // paid at the box office: a pull to refresh shows it
        server.find("tickets", "ticket_order_id", "700103").put("paid", "1");
        ((SwipeRefreshLayout.OnRefreshListener) a.getSupportFragmentManager().getFragments().get(0)).onRefresh();
        waitUntil(() -> "Paid".equals(paidLabel(list, 1)));

        // Waiting for the stored copies before going offline lets the second open read all four
        // tickets from the device.
        waitForTasks();
        setOnline(false);
        EventScanActivity offline = open("5001", 0);
        final ListView stored = (ListView) offline.findViewById(R.id.listView_allTicket);
        assertEquals(4, names(stored).size());
        // a search cleared again shows the stored tickets again
        EditText search = (EditText) offline.findViewById(R.id.ticket_et_search);
        // The search matches case-insensitively: "ann" keeps the two rows of the buyer who has two
        // orders.
        search.setText("ann");
        waitUntil(() -> names(stored).size() == 2);
        // Clearing the field restores all four rows at once, with no wait.
        search.setText("");
        assertEquals(4, names(stored).size());
        // The check-in and lead lists are restored from the device as well, one row each.
        assertEquals("[Anna Schmidt]", names((ListView) offline.findViewById(R.id.listview_checkin)).toString());
        assertEquals("[David Becker]", names((ListView) offline.findViewById(R.id.listview_leads)).toString());
    }

    @Test
    public void pagingLoadsTheNextPageAndSearchAsksTheServer() throws Exception {
        setOnline(true);
        JSONObject ben = server.find("tickets", "ticket_order_id", "700102");
        // Adds 22 copies of ticket 700102 with ids 700910 to 700931, names Guest 10 to 31 and
        // later update times, making 26 tickets of which the first page shows 20.
        for (int i = 10; i < 32; i++)
            server.collection("tickets").put(new JSONObject(ben.toString()).put("ticket_order_id", "7009" + i)
                    .put("buyer_name", "Guest " + i).put("updated_on", "2030-03-01 10:" + i + ":00"));
        EventScanActivity a = open("5001", 0);
        final ListView list = (ListView) a.findViewById(R.id.listView_allTicket);
        assertEquals(20, names(list).size());

        // page 1 holds Guest 31..12: "gu" filters it, "guest 1" also finds Guest 11 and 10 on the server
        EditText search = (EditText) a.findViewById(R.id.ticket_et_search);
        // Every loaded row contains "gu", so the local filter keeps all 20.
        search.setText("gu");
        waitUntil(() -> names(list).size() == 20);
        // a name that none has empties the rows shown
        search.setText("zz");
        waitUntil(() -> names(list).isEmpty());
        // Idling 100 ms lets the emptied list lay out, after which it has no child views.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertEquals(0, list.getChildCount());
        search.setText("guest 1");
        waitUntil(() -> names(list).toString().equals("[Guest 19, Guest 18, Guest 17, Guest 16, Guest 15, Guest 14, Guest 13, Guest 12, Guest 11, Guest 10]"));
        // With no match, the not-found text is shown and the list is hidden; clearing the field
        // brings both back.
        search.setText("nobody");
        final TextView notFound = (TextView) a.findViewById(R.id.txt_allticket_not_found);
        waitUntil(() -> notFound.getVisibility() == View.VISIBLE && list.getVisibility() == View.GONE);
        search.setText("");
        assertEquals(20, names(list).size());
        assertEquals(View.VISIBLE, list.getVisibility());

        // Selecting the last row of the first page (index 19) loads the next page: 26 rows, the
        // last being one of the original tickets.
        list.setSelection(19);
        waitUntil(() -> names(list).size() == 26);
        assertEquals("Anna Schmidt", names(list).get(25));
    }

    @Test
    public void checkInAndPaymentInDetailsReachTheListsOfTheScreen() throws Exception {
        setOnline(true);
        // start() with tab 1 rather than open(), so the test waits for the three lists itself and
        // checks the pager opened on item 1.
        ActivityController<EventScanActivity> c = start(server, "5001", 1);
        EventScanActivity a = c.get();
        final ListView checkins = (ListView) a.findViewById(R.id.listview_checkin);
        final ListView leads = (ListView) a.findViewById(R.id.listview_leads);
        final ListView sold = (ListView) a.findViewById(R.id.listView_allTicket);
        waitUntil(() -> names(checkins).size() == 1 && names(leads).size() == 1 && names(sold).size() == 4);
        assertEquals("[Anna Schmidt]", names(checkins).toString());
        assertEquals(1, ((android.support.v4.view.ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
        waitForTasks();

        // the lead is paid in its details: it leaves the leads and joins the sold tickets
        Intent lead = tap(a, leads, 0);
        // A lead's ticket has confirm "0", and its details are opened with isLeads set.
        assertEquals("0", ticket(lead).getConfirm());
        assertTrue(lead.getBooleanExtra("isLeads", false));
        // The details screen is built from the intent the tap produced; tapping make-payment ends
        // in the verification toast.
        Robolectric.buildActivity(TicketDetails.class, lead).setup().get().findViewById(R.id.btn_popup_make_payment).performClick();
        waitUntil(() -> "Payment verified.".equals(ShadowToast.getTextOfLatestToast()));
        // a sold ticket is checked in in its details: it joins the check-ins
        final TextView checkIn = (TextView) Robolectric.buildActivity(TicketDetails.class, tap(a, sold, 2)).setup().get()
                .findViewById(R.id.btn_popup_check_in);
        checkIn.performClick();
        waitUntil(() -> "Check-in successful".equals(checkIn.getText().toString()));
        // The check-in is stored on the server for ticket 700102 as well as shown on the button.
        assertEquals("1", server.find("tickets", "ticket_order_id", "700102").getString("checked_in"));
        // Pausing and resuming makes the screen reload the lists: the lead leaves the leads,
        // check-ins grow to 2, and sold tickets to 5 (four plus the paid lead), and the no-lead
        // text shows.
        c.pause().resume();
        waitUntil(() -> names(leads).isEmpty() && names(checkins).size() == 2 && names(sold).size() == 5);
        assertEquals(View.VISIBLE, a.findViewById(R.id.txt_no_lead_found).getVisibility());
    }

    /** Enters the id in the popup of the menu's "enter ticket id" and taps its button. */
    static EditText findById(EventScanActivity a, String id) {
        // The id is typed into the latest dialog's field before its button is tapped; the field is
        // returned so the caller can read its error.
        shadowOf(a).clickMenuItem(R.id.action_scan_viaticketid);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = (EditText) dialog.findViewById(R.id.et_ticket_id);
        field.setText(id);
        dialog.findViewById(R.id.button_checkIn_viaId).performClick();
        return field;
    }

    @Test
    public void aTicketIdIsLookedUpOnTheDeviceThenOnTheServer() throws Exception {
        setOnline(true);
        EventScanActivity a = open("5004", 0);
        // "70a401" is not a number, so it is rejected on the spot with the field error, the popup
        // stays open and nothing is started.
        assertEquals(app().getString(R.string.error_valid_ticket), findById(a, "70a401").getError().toString());
        // the popup stays open to show the error
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(a).getNextStartedActivity());

        // The padded id is accepted, so surrounding spaces are trimmed; online the details start
        // after a lookup, hence the wait.
        findById(a, " 700401 ");
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals("Farid Nasser", ticket(shadowOf(a).getNextStartedActivity()).getBuyer_name());
        setOnline(false);
        // Offline, the same id is found among the stored tickets and the details start without a
        // wait.
        findById(a, "700401");
        assertEquals("Farid Nasser", ticket(shadowOf(a).getNextStartedActivity()).getBuyer_name());

        setOnline(true);
        // Looking up 700101 on event 5004 ends in the try_catch_error toast.
        findById(a, "700101");
        waitUntil(() -> app().getString(R.string.try_catch_error).equals(ShadowToast.getTextOfLatestToast()));
        // a group order: one row per attendee
        JSONObject farid = server.find("tickets", "ticket_order_id", "700401");
        // Two server records with the same id 700402 make the lookup show a popup list with one
        // row per attendee instead of opening details.
        server.collection("tickets").put(new JSONObject(farid.toString()).put("ticket_order_id", "700402"))
                .put(new JSONObject(farid.toString()).put("ticket_order_id", "700402").put("buyer_name", "Gina Nasser"));
        findById(a, "700402");
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.list_popup_search_name) != null);
        assertEquals("[Farid Nasser, Gina Nasser]", names((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_popup_search_name)).toString());
    }

    /** A camera frame (NV21: luminance plane first) showing the QR code of the text. */
    static byte[] frame(String text) throws Exception {
        // The QR matrix fills only the 200x200 luminance plane, dark modules 0 and light 255; the
        // buffer is 200*300, the NV21 size of 1.5 bytes per pixel, with the chroma left zero.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        byte[] yuv = new byte[200 * 300];
        for (int y = 0; y < 200; y++)
            for (int x = 0; x < 200; x++)
                yuv[y * 200 + x] = (byte) (m.get(x, y) ? 0 : 255);
        return yuv;
    }

    @Test
    public void aScannedTicketOpensItsDetailsOrIsCheckedInAutomatically() throws Exception {
        setOnline(true);
        EventScanActivity a = open("5001", 0);
        // Without the camera permission the FAB starts the permission request; after the camera
        // feature and permission are granted it starts ScannerActivity.
        a.findViewById(R.id.fab_scan_ticketactivity).performClick();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(a).getNextStartedActivity().getAction());
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        a.findViewById(R.id.fab_scan_ticketactivity).performClick();
        Intent scan = shadowOf(a).getNextStartedActivity();
        assertEquals(ScannerActivity.class.getName(), scan.getComponent().getClassName());

        ScannerActivity s = Robolectric.buildActivity(ScannerActivity.class, scan).setup().get();
        // A blank frame decodes nothing; "hello" decodes but is no ticket id, hence the error
        // toast; 700102 opens that ticket's details from the scanner.
        FrameSource.deliver(new byte[200 * 300], 200, 200);
        FrameSource.deliver(frame("hello"), 200, 200);
        assertEquals(app().getString(R.string.error_valid_ticket), ShadowToast.getTextOfLatestToast());
        FrameSource.deliver(frame("700102"), 200, 200);
        waitUntil(() -> shadowOf(s).peekNextStartedActivity() != null);
        assertEquals("Ben Fischer", ticket(shadowOf(s).getNextStartedActivity()).getBuyer_name());

        // With auto check-in on, the scanned ticket 700104 is checked in without opening details:
        // a toast, the server's checked_in set to "1", and the static check-in refresh flag set.
        PreferenceConnector.writeBoolean(app(), CONSTANT.ORG_AUTO_CHECKIN, true);
        FrameSource.deliver(frame("700104"), 200, 200);
        waitUntil(() -> "Checked in: Anna Schmidt".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", server.find("tickets", "ticket_order_id", "700104").getString("checked_in"));
        assertTrue(EventScanActivity.isrefresh_checkin);
        // an unpaid ticket is not checked in: its details open
        FrameSource.deliver(frame("700103"), 200, 200);
        waitUntil(() -> shadowOf(s).peekNextStartedActivity() != null);
        assertEquals("Clara Wagner", ticket(shadowOf(s).getNextStartedActivity()).getBuyer_name());
        assertEquals("0", server.find("tickets", "ticket_order_id", "700103").getString("checked_in"));
    }

    @Test
    public void exportsTakeTheSessionCookieAndEnqueueADownload() throws Exception {
        setOnline(true);
        EventScanActivity a = open("5001", 0);
        // The sold-tickets export enqueues one DownloadManager request for the export URL with
        // paid=1 and the event id.
        shadowOf(a).clickMenuItem(R.id.action_download_sold);
        waitUntil(() -> "Download Started. Check Notification Panel.".equals(ShadowToast.getTextOfLatestToast()));
        DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager sdm = shadowOf(dm);
        DownloadManager.Request r = sdm.getRequest(0);
        assertEquals("https://eventportal.example/manage/export-tickets.php?paid=1&event_id=5001", shadowOf(r).getUri().toString());
        // The cookie header is built from the session stored under old_cookie_org, followed by the
        // user's timezone and a fixed version field.
        String cookie = shadowOf(r).getRequestHeaders().get(0).second;
        String session = PreferenceConnector.readString(app(), "old_cookie_org", null);
        assertTrue(cookie, cookie.startsWith("PHPSESSID=" + session + ";user_timezone=") && cookie.endsWith(";version=2.2"));

        // With a wrong token the lead export fails with the server's message and enqueues nothing,
        // so the request count stays 1.
        PreferenceConnector.writeString(app(), "ae_token", "wrong");
        shadowOf(a).clickMenuItem(R.id.action_download_lead);
        waitUntil(() -> "Invalid email or token".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, sdm.getRequestCount());
    }

    @Test
    public void upFromANotificationOpensTheHomeScreen() throws Exception {
        setOnline(true);
        // Only name, id and isFromNotification are given, as a notification or link would open the
        // screen.
        Intent fromUrl = new Intent(app(), EventScanActivity.class).putExtra("event_name", "Riverside Jazz Night")
                .putExtra("event_id", "5001").putExtra("isFromNotification", true);
        signIn();
        EventScanActivity a = Robolectric.buildActivity(EventScanActivity.class, fromUrl).setup().get();
        // Up from a notification screen starts MainActivity and finishes the scan screen, since
        // there is no parent in the back stack to return to.
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
