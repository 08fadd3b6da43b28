/*
 * Exercises the signed-in events list screen from launch to each row action, against a fresh copy
 * of the server data in every test. Each test reaches the screen through start, which launches
 * from the splash screen and waits for the first page of rows, or through launch and looper idling
 * where the list may stay empty. Many tests first change the server's collections, such as
 * copying, renaming or deleting events, and then check the list, the menus, the dialogs, the
 * opened intents and the web pages that follow. The static filter fields of MainActivity are reset
 * by the superclass, and filteredStartWithNoMatchingEventSaysSo sets them before its launch so the
 * first load already uses them.
 */
package com.dalsato.alleventsorg;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsato.allevents.organizer.activities.CreateEditEvent;
import com.dalsato.allevents.organizer.activities.EventScanActivity;
import com.dalsato.allevents.organizer.activities.ImportFacebookEvents;
import com.dalsato.allevents.organizer.activities.RegistrationWebView;
import com.dalsato.allevents.organizer.activities.Statistics;
import com.dalsato.allevents.organizer.activities.WebviewInterface;
import com.dalsato.allevents.organizer.database.AEDataBaseHelper;
import com.dalsato.allevents.organizer.helpers.CONSTANT;
import com.dalsato.allevents.organizer.helpers.PreferenceConnector;
import com.dalsato.allevents.organizer.model.Account;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The server data gives user 1001 three own events, with 5001 first, and one shared event, 5004;
 * most row counts below follow from these.
 */
public class EventsListTest extends AppTest {

    /**
     * Set by start or by a direct launch; each test builds its own activity.
     */
    private MainActivity main;
    /**
     * Captured by start after the first load; tests that never call start use list() instead.
     */
    private ListView list;

    @Before
    public void signIn() {
        signedIn("1001", "maria.keller@example.com", MARIA_TOKEN);
    }

    /**
     * Fails through waitUntil if the list does not reach exactly rows non-header rows within 10 s.
     */
    private void start(int rows) throws Exception {
        main = launch(MainActivity.class);
        list = loadedList(main, rows);
    }

    /**
     * Only valid for an event row view, not for a header.
     */
    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.txt_row_event_name)).getText().toString();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so these calls must follow the order
     * of the clicks; with no started activity the getComponent call throws.
     */
    private Intent next(Class<?> expected) {
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * A null active network makes the app's connectivity check report no connection for the rest
     * of the test, including later launches.
     */
    private static void offline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Looks the view up again, for tests where start did not set the field.
     */
    private ListView list() {
        return (ListView) main.findViewById(R.id.eventsList);
    }

    /**
     * Action and filter items live on the toolbar's menu; performIdentifierAction on it runs the
     * activity's menu handler as a tap would.
     */
    private Menu menu() {
        return ((Toolbar) main.findViewById(R.id.toolbar_main)).getMenu();
    }

    /**
     * A second launch while offline still lists the events, so they must come from the local
     * database copy written during the first launch.
     */
    @Test
    public void listShowsTheEventsAndKeepsAnOfflineCopy() throws Exception {
        start(3);
        View first = row(list, 0);
        assertEquals("Riverside Jazz Night", name(first));
        assertEquals("4", ((TextView) first.findViewById(R.id.txt_ticket_sells)).getText().toString());
        assertEquals("1", ((TextView) first.findViewById(R.id.txt_ticket_checkins)).getText().toString());
        // Polls instead of reading once, so the check does not depend on when the copy is written
        // relative to the list update.
        waitUntil(() -> new AEDataBaseHelper(main, "", 1).GetAllEventsList().size() == 3);
        offline();
        start(3);
        assertEquals("Riverside Jazz Night", name(row(list, 0)));
    }

    /**
     * 3 events plus 57 copies make 60: page 1 shows 50, page 2 adds the remaining 10, and page 3
     * is empty and stops further paging.
     */
    @Test
    public void pagingLoadsThe50RowPagesUntilAnEmptyOne() throws Exception {
        // The toString round trip gives an independent copy, so setting event_id and eventname
        // leaves event 5003 itself unchanged.
        for (int i = 0; i < 57; i++)
            server.collection("events").put(new JSONObject(server.find("events", "event_id", "5003").toString())
                    .put("event_id", "" + (6000 + i)).put("eventname", "Extra " + i));
        start(50);
        // Bringing the 50th row, the last of page 1, into view is what asks for page 2.
        row(list, 49);
        waitUntil(() -> list.getAdapter().getCount() == 60);
        // The last row of page 2 asks for page 3, which has nothing left to return.
        row(list, 59);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.SwipeRefreshLayout);
        // The refresh indicator going off marks the end of that page-3 request.
        waitUntil(() -> !swipe.isRefreshing());
        // page 3 came back empty: no more pages are asked for, even when the server has more
        server.collection("events").put(new JSONObject(server.find("events", "event_id", "5003").toString()).put("event_id", "7000"));
        // Scrolling away and back to the end would ask again if paging were still open; the event
        // added above would then make 61 rows.
        row(list, 0);
        row(list, 59);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(swipe.isRefreshing());
        assertEquals(60, list.getAdapter().getCount());
    }

    /**
     * The shared list has 5004 plus 10 copies, 11 rows; the own list has 53, so its page 2 would
     * bring 3 rows that must not be appended to the shared list.
     */
    @Test
    public void sharedListGetsNoPagesOfTheOwnList() throws Exception {
        // 10 more events shared with the user, and 50 more own ones: page 2 of the own list has rows
        for (int i = 0; i < 60; i++)
            server.collection("events").put(new JSONObject(server.find("events", "event_id", i < 10 ? "5004" : "5003").toString())
                    .put("event_id", "" + (6000 + i)));
        // The own list's first page is full at 50 of 53 rows.
        start(50);
        menu().performIdentifierAction(R.id.menu_shared_with_me, 0);
        waitUntil(() -> list.getAdapter().getCount() == 11);
        // Scrolling to the 11th and last shared row gives the list the chance to page.
        row(list, 10);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.SwipeRefreshLayout);
        waitUntil(() -> !swipe.isRefreshing());
        assertEquals(11, list.getAdapter().getCount());
    }

    /**
     * Clearing the search restores all three rows; the refresh afterwards must fetch from the
     * server rather than reuse the list shown before.
     */
    @Test
    public void pullToRefreshAfterASearchShowsTheServersChanges() throws Exception {
        start(3);
        SearchView search = (SearchView) menu().findItem(R.id.action_search).getActionView();
        search.setQuery("jazz", false);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        search.setQuery("", false);
        waitUntil(() -> list.getAdapter().getCount() == 3);
        server.find("events", "event_id", "5001").put("eventname", "Riverside Jazz Night II");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.SwipeRefreshLayout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        waitUntil(() -> name(row(list, 0)).equals("Riverside Jazz Night II"));
    }

    /**
     * The organizer submenu fills from the server with two organizers; choosing one opens the
     * upcoming/past dialog, and the upcoming/past menu item stays hidden until an organizer is
     * chosen.
     */
    @Test
    public void organizerFilterWithUpcomingOrPast() throws Exception {
        start(3);
        // The submenu is filled by a request after the first load, so its size is polled.
        waitUntil(() -> menu().findItem(R.id.menu_filter_organizer).getSubMenu().size() == 2);
        // upcoming/past is only sent with an organizer, so it is only offered with one
        assertFalse(menu().findItem(R.id.menu_filter_events).isVisible());
        // Submenu item ids start at Menu.FIRST in the order the organizers are added; the first
        // one is organizer 2001.
        menu().findItem(R.id.menu_filter_organizer).getSubMenu().performIdentifierAction(Menu.FIRST, 0);
        assertEquals("2001", MainActivity.selected_Organizer_Account.getorganizer_id());
        ShadowDialog.getLatestDialog().findViewById(R.id.radioButton_past).performClick();
        // Organizer 2001 has one past event and, below, one upcoming event.
        waitUntil(() -> list.getAdapter().getCount() == 1 && name(row(list, 0)).equals("Winter Club Session"));
        assertFalse(main.isShowUpcoming);
        assertTrue(menu().findItem(R.id.menu_filter_events).isVisible());
        // The now visible item reopens the same upcoming/past dialog.
        menu().performIdentifierAction(R.id.menu_filter_events, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.radioButton_upcoming).performClick();
        waitUntil(() -> name(row(list, 0)).equals("Riverside Jazz Night"));
        assertEquals(1, list.getAdapter().getCount());
        // the second organizer has no past events: no rows of the earlier list stay
        menu().findItem(R.id.menu_filter_organizer).getSubMenu().performIdentifierAction(Menu.FIRST + 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.radioButton_past).performClick();
        waitUntil(() -> list.getAdapter().getCount() == 0);
        // An empty result hides the list rather than showing it with no rows.
        assertEquals(View.GONE, list.getVisibility());
        // Back to all events clears the organizer choice, which hides the upcoming/past item
        // again.
        menu().performIdentifierAction(R.id.menu_all_events, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(menu().findItem(R.id.menu_filter_events).isVisible());
    }

    @Test
    public void filteredStartWithNoMatchingEventSaysSo() throws Exception {
        // MainActivity reads these static fields when it starts, so they must be set before
        // launch; organizer 2003 has no upcoming events.
        MainActivity.is_org_filterEnabled = true;
        MainActivity.selected_Organizer_Account = new Account(new JSONObject().put("organizer_id", "2003"));
        main = launch(MainActivity.class);
        // The first load is posted 300 ms after start, so the clock is advanced past it before
        // polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitUntil(() -> text(main, R.id.txt_event_no_upcoming).equals("You have no upcoming events."));
        assertEquals(View.GONE, list().getVisibility());
    }

    /**
     * The shared event's permissions allow statistics, viewing and check-in, but no editing, no
     * ticket issuing and no marking as paid.
     */
    @Test
    public void sharedWithMeFollowsThePermissions() throws Exception {
        start(3);
        menu().performIdentifierAction(R.id.menu_shared_with_me, 0);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        View shared = row(list, 0);
        assertEquals("Maker Meetup", name(shared));
        assertEquals(View.GONE, shared.findViewById(R.id.ui_row_events_linear_edit).getVisibility());
        shared.findViewById(R.id.ui_row_events_linear_analytics).performClick();
        assertEquals("5004", next(Statistics.class).getStringExtra("event_id"));
        shared.findViewById(R.id.ui_row_events_linear_view_event).performClick();
        // The view-event tap starts an intent whose data is the event's public page.
        assertEquals("https://events.example/e/5004", shadowOf(main).getNextStartedActivity().getDataString());
        shared.findViewById(R.id.ui_row_events_linear_checkin).performClick();
        assertEquals("You are not allowed to Issue Tickets to this event.", ShadowToast.getTextOfLatestToast());
        shared.findViewById(R.id.relative_ticket_sales).performClick();
        // The ticket-sales area opens the scan screen with flags taken from the share permissions:
        // check-in on, mark-as-paid off.
        Intent scan = next(EventScanActivity.class);
        assertTrue(scan.getBooleanExtra("isCheckinEnabled", false));
        assertFalse(scan.getBooleanExtra("isMarAsPaidEnabled", true));
        menu().performIdentifierAction(R.id.menu_all_events, 0);
        waitUntil(() -> list.getAdapter().getCount() == 3);
        // Leaving the shared list resets the static shared flag along with showing the three own
        // events again.
        assertFalse(MainActivity.is_share_Event_Clicked);
    }

    /**
     * Matching ignores case: JAZZ still finds the one jazz event.
     */
    @Test
    public void searchFiltersTheListByName() throws Exception {
        start(3);
        SearchView search = (SearchView) menu().findItem(R.id.action_search).getActionView();
        search.setQuery("JAZZ", false);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        // the list is told of the empty result too
        final boolean[] told = {false};
        // Registered after the first search, so only a later change can set it.
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            public void onChanged() {
                told[0] = true;
            }
        });
        search.setQuery("opera", false);
        // A query with no match hides the list, and the observer must still have been called for
        // that empty result.
        waitUntil(() -> list.getVisibility() == View.GONE);
        assertTrue(told[0]);
        assertEquals("No events found.", text(main, R.id.txt_event_no_upcoming));
    }

    @Test
    public void newOrganizerCreatesTheFirstEventInTheWebView() throws Exception {
        // Gives the server user 1003 with this email and token and no events, so the list comes
        // back empty for a new organizer.
        server.collection("users").put(new JSONObject().put("user_id", "1003").put("email", "new@example.com").put("ae_token", "t1003"));
        signedIn("1003", "new@example.com", "t1003");
        main = launch(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The create-first button only shows for a user with no events at all, unlike an organizer
        // filter with no match.
        waitUntil(() -> main.findViewById(R.id.btn_event_create_first).getVisibility() == View.VISIBLE);
        assertEquals("You have no events to manage", text(main, R.id.txt_event_no_upcoming));
        main.findViewById(R.id.btn_event_create_first).performClick();
        CreateEditEvent create = follow(main, CreateEditEvent.class);
        assertEquals("Create Event", ((Toolbar) create.findViewById(R.id.toolbar_main)).getTitle());
        WebView web = (WebView) create.findViewById(R.id.prize_win);
        waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The create screen asks the server for a session before loading the create page with it.
        assertEquals(server.getBaseUrl() + "/api/23/create.php", shadowOf(web).getLastLoadedUrl());
        // The session is sent as a Cookie header on the first load only.
        assertTrue(shadowOf(web).getLastAdditionalHttpHeaders().get("Cookie").startsWith("PHPSESSID="));
        // the page's own links load without that header: the cookie store holds each cookie
        String cookies = CookieManager.getInstance().getCookie("https://organizer-site.example/");
        assertTrue(cookies.startsWith("PHPSESSID=") && cookies.contains("user_timezone=") && cookies.contains("version=3.7"));
        // the page's import link opens the Facebook import screen
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://organizer-site.example/screen/import-from-facebook");
        assertEquals(ImportFacebookEvents.class.getName(), shadowOf(create).getNextStartedActivity().getComponent().getClassName());
        assertTrue(create.isFinishing());
    }

    /**
     * With the server stopped, the session request fails, so the error text must replace the page
     * and both progress indicators must be hidden.
     */
    @Test
    public void createPageSaysSoWhenTheServerCannotBeReached() throws Exception {
        server.stop();
        // The url extra is used as it stands; the failure comes from the session request, not from
        // the page address.
        CreateEditEvent create = Robolectric.buildActivity(CreateEditEvent.class, new Intent().putExtra("url", "x")).setup().get();
        waitUntil(() -> text(create, R.id.creat_txt_noevents).equals(create.getString(R.string.try_catch_error)));
        assertEquals(View.GONE, create.findViewById(R.id.progress_get_cookie).getVisibility());
        assertEquals(View.GONE, create.findViewById(R.id.prize_win_progress).getVisibility());
    }

    /**
     * Edit, duplicate and enable-ticketing all open the create/edit screen, differing only in the
     * page address and title passed in the extras.
     */
    @Test
    public void editDuplicateAndEnableTicketingOpenTheirPages() throws Exception {
        // With 5002 also without tickets, the last check below shows that archived events do not
        // offer ticketing.
        server.find("events", "event_id", "5002").put("has_tickets", false);
        start(3);
        String pages = server.getBaseUrl() + "/api/23";
        row(list, 0).findViewById(R.id.ui_row_events_linear_edit).performClick();
        Intent edit = next(CreateEditEvent.class);
        assertEquals("Edit Event", edit.getStringExtra("title"));
        assertEquals(pages + "/edit-event.php?event_id=5001", edit.getStringExtra("url"));
        row(list, 0).findViewById(R.id.ui_row_events_linear_view).performClick();
        // Duplicate opens the create page with the source event's id.
        clickPopupItem("Duplicate event");
        assertEquals(pages + "/create-event.php?event_id=5001", next(CreateEditEvent.class).getStringExtra("url"));
        View noTickets = row(list, 2);
        assertEquals(View.VISIBLE, noTickets.findViewById(R.id.ui_event_ticket_not_enabled).getVisibility());
        noTickets.findViewById(R.id.ui_event_ticket_not_enabled).performClick();
        // The ref parameter makes the edit page open on ticket management.
        assertEquals(pages + "/edit-event.php?event_id=5003&ref=manage-tickets", next(CreateEditEvent.class).getStringExtra("url"));
        // the archived 5002 has no tickets either, but offers no ticketing, even in a reused row
        assertEquals(View.GONE, list.getAdapter().getView(1, noTickets, list).findViewById(R.id.ui_event_ticket_not_enabled).getVisibility());
    }

    /**
     * Confirming the delete dialog removes the event on the server and drops it from the list, 3
     * rows to 2.
     */
    @Test
    public void deleteFromTheMoreMenuRemovesTheEvent() throws Exception {
        start(3);
        row(list, 0).findViewById(R.id.ui_row_events_linear_view).performClick();
        clickPopupItem("Delete event");
        clickInDialog("Yes");
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertNull(server.find("events", "event_id", "5001"));
    }

    /**
     * The share dialog's three choices are, in order: share with the image, share as text, and
     * copy links.
     */
    @Test
    public void shareWithImageAsTextAndCopyTheLink() throws Exception {
        start(3);
        View first = row(list, 0);
        String text = "Hey, check out Riverside Jazz Night . For more details : https://events.example/e/5001";
        first.findViewById(R.id.img_event_list_share).performClick();
        clickPopupItem("Share");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The started intent is a chooser; the share intent itself is its EXTRA_INTENT.
        Intent shared = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", shared.getType());
        assertEquals(text, shared.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(shared.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://media/"));
        first.findViewById(R.id.img_event_list_share).performClick();
        clickPopupItem("Share");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(text, shared.getStringExtra(Intent.EXTRA_TEXT));
        first.findViewById(R.id.img_event_list_share).performClick();
        clickPopupItem("Share");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        // no caller has an organizer link, so its row is not shown
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.linear_copy_orgurl).getVisibility());
        // Copies the event page link to the clipboard and confirms with a toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.linear_copy_eventurl).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://events.example/e/5001", clipboard.getPrimaryClip().getItemAt(0).getText());
        assertEquals("Link copied", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Broadcast and sell pop up a WebView dialog that loads the server page with a fresh session,
     * sent as a header and also put into the cookie store.
     */
    @Test
    public void broadcastAndSellPopupsLoadTheirPagesWithTheSession() throws Exception {
        start(3);
        row(list, 0).findViewById(R.id.ui_row_events_linear_view).performClick();
        clickPopupItem("Broadcast");
        WebView web = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.popup_webview_load);
        waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals(server.getBaseUrl() + "/api/21.php?event_id=5001", shadowOf(web).getLastLoadedUrl());
        // The first cookie pair minus the 10 characters of PHPSESSID= is the session id, so
        // PHPSESSID=abc; user_timezone=0 gives abc, which must exist in the server's sessions.
        String session = shadowOf(web).getLastAdditionalHttpHeaders().get("Cookie").split(";")[0].substring(10);
        assertNotNull(server.find("sessions", "session_id", session));
        assertTrue(CookieManager.getInstance().getCookie("portal.example").matches("PHPSESSID=\\w+; user_timezone=-?\\d+; version=.+"));
        ((WebviewInterface) shadowOf(web).getJavascriptInterface("BroadcastMsg")).onCallback(400);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(400, ShadowDialog.getLatestDialog().findViewById(R.id.popup_linear_url).getMinimumHeight());
        row(list, 0).findViewById(R.id.ui_row_events_linear_view).performClick();
        clickPopupItem("Sell tickets from Facebook");
        WebView sell = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.popup_webview_load);
        // The sell page loads into a new dialog, so its address is polled on the new WebView.
        waitUntil(() -> (server.getBaseUrl() + "/api/20.php?event_id=5001").equals(shadowOf(sell).getLastLoadedUrl()));
    }

    /**
     * Issue tickets opens a registration page for the event's issue address, sent with a client
     * header and the session cookies.
     */
    @Test
    public void issueTicketsOpensTheRegistrationPage() throws Exception {
        start(3);
        row(list, 0).findViewById(R.id.ui_row_events_linear_checkin).performClick();
        RegistrationWebView page = follow(main, RegistrationWebView.class);
        WebView web = (WebView) page.findViewById(R.id.registration_webview);
        waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals("https://events.example/issue/5001", shadowOf(web).getLastLoadedUrl());
        assertEquals("allevents-android-manager", shadowOf(web).getLastAdditionalHttpHeaders().get("x-client"));
        assertTrue(CookieManager.getInstance().getCookie("allevents.in").contains("; version="));
        ((WebviewInterface) shadowOf(web).getJavascriptInterface("Android")).onCallback(1);
        page.onBackPressed();
        assertTrue(page.isFinishing());
        // a failed session request closes the page with an error
        PreferenceConnector.writeString(main, "ae_token", "wrong");
        row(list, 0).findViewById(R.id.ui_row_events_linear_checkin).performClick();
        RegistrationWebView failed = follow(main, RegistrationWebView.class);
        waitUntil(failed::isFinishing);
        assertEquals(main.getString(R.string.try_catch_error), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Unlike the shared case, an own event's scan screen allows both check-in and marking as paid.
     */
    @Test
    public void rowTapsOpenStatisticsAndTicketsWithTheirExtras() throws Exception {
        start(3);
        View first = row(list, 0);
        first.findViewById(R.id.ui_row_events_linear_analytics).performClick();
        Intent stats = next(Statistics.class);
        assertEquals("5001", stats.getStringExtra("event_id"));
        // has_ticketing is passed as the string true, not as a boolean extra.
        assertEquals("true", stats.getStringExtra("has_ticketing"));
        assertEquals("https://events.example/issue/5001", stats.getStringExtra("issue_ticket_url"));
        first.findViewById(R.id.relative_ticket_checkin).performClick();
        Intent scan = next(EventScanActivity.class);
        // The check-in area opens the scan screen on tab 2.
        assertEquals(2, scan.getIntExtra("tabPosition", 0));
        assertTrue(scan.getBooleanExtra("isCheckinEnabled", false) && scan.getBooleanExtra("isMarAsPaidEnabled", false));
    }

    /**
     * A server version newer than the app's adds an update banner as a list header; tapping it
     * opens the store page and removes the banner.
     */
    @Test
    public void updateBannerWhenTheServerHasANewerVersion() throws Exception {
        server.data().getJSONObject("app").put("android_version", "3.8");
        start(3);
        // getHeaderViewsCount tells whether the banner is shown.
        waitUntil(() -> list.getHeaderViewsCount() == 1);
        main.findViewById(R.id.update_app_button).performClick();
        assertEquals("market://details?id=com.dalsato.alleventsorg", shadowOf(main).getNextStartedActivity().getDataString());
        assertEquals(0, list.getHeaderViewsCount());
    }

    /**
     * A Facebook sign-in whose token lacks pages_show_list gets a header asking for it; a declined
     * request toasts and keeps the header, a granted one removes it.
     */
    @Test
    public void pagePermissionHeaderAsksFacebook() throws Exception {
        // a Facebook sign-in whose token lacks pages_show_list
        AccessToken.setCurrentAccessToken(new AccessToken("local-fb-token-100000000000001", "100000000000001",
                new Date(System.currentTimeMillis() + 60000), Collections.singleton("email")));
        // Marks the session as a Facebook sign-in, which is what makes the page permission check
        // run.
        PreferenceConnector.writeBoolean(RuntimeEnvironment.getApplication(), CONSTANT.key_fb_login, true);
        // The local login manager refuses any permission in this set.
        LoginManager.TestUser.declined.add("pages_show_list");
        start(3);
        waitUntil(() -> list.getHeaderViewsCount() == 1);
        ((View) main.findViewById(R.id.feed_tv_change_city).getParent()).performClick();
        waitUntil(() -> main.getString(R.string.manage_page_permission_decline).equals(ShadowToast.getTextOfLatestToast()));
        LoginManager.TestUser.declined.clear();
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(main.findViewById(R.id.SwipeRefreshLayout), "mListener")).onRefresh();
        waitUntil(() -> list.getHeaderViewsCount() == 1);
        ((View) main.findViewById(R.id.feed_tv_change_city).getParent()).performClick();
        waitUntil(() -> AccessToken.getCurrentAccessToken().getPermissions().contains("pages_show_list"));
        assertEquals(0, list.getHeaderViewsCount());
    }

    /**
     * A server error message is shown as it stands in place of the list, without the create-first
     * button; without a network the start only toasts.
     */
    @Test
    public void serverMessageAndNoNetworkAreShown() throws Exception {
        // The server rejects this token, so the list request returns its error message.
        signedIn("1001", "maria.keller@example.com", "stale-token");
        main = launch(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitUntil(() -> text(main, R.id.txt_event_no_upcoming).equals("Invalid email or token"));
        assertEquals(View.GONE, main.findViewById(R.id.btn_event_create_first).getVisibility());
        offline();
        main = launch(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitUntil(() -> main.getString(R.string.no_internet).equals(ShadowToast.getTextOfLatestToast()));
    }
}
