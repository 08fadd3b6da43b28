/*
 * Tests the Statistics dashboard of one event: its grid of figures, the menu actions, the revenue
 * and interested drill-downs, and the chain of six line-chart cards that load one series after
 * another. build signs in and reads the event from the server object to fill the same extras the
 * events list passes. It records the controller so that closeScreens can tear every screen down
 * after the test. cells, graphsLoaded and points turn the asynchronously filled grid and charts
 * into strings once waitUntil sees them settled, and the tests compare those strings with the
 * server's data. Some tests edit that data while holding the server's monitor, to change a reply
 * in the middle of a test.
 */
package com.dalsato.allevents.organizer.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsato.allevents.organizer.auth.makeLogTag;
import com.dalsato.allevents.organizer.helpers.PreferenceConnector;
import com.dalsato.allevents.organizer.model.Account;
import com.dalsato.alleventsorg.R;
import com.dalsato.alleventsorg.ServerTest;
import com.db.chart.model.ChartSet;
import com.db.chart.view.LineChartView;
import com.db.chart.view.animation.Animation;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StatisticsTest extends ServerTest {

    /** The prefs the sign-in of user 1001 writes. */
    static void signIn() {
        // Static so that InterestedPeopleTest can reuse the same five preferences.
        Context c = RuntimeEnvironment.getApplication();
        PreferenceConnector.writeString(c, "baseUrl", new makeLogTag().GetCreateU(0));
        PreferenceConnector.writeString(c, "email", "maria.keller@example.com");
        PreferenceConnector.writeString(c, "ae_token", "ef80ddd758949ecaf2f76edc15a8e07a");
        PreferenceConnector.writeString(c, "ae_user_id", "1001");
        PreferenceConnector.writeBoolean(c, "isLoggedIn", true);
    }

    static void setOnline(boolean online) {
        // Shared with InterestedPeopleTest; passing false leaves every later connectivity check
        // reporting offline until it is set back to true.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Statistics started with the extras of the events list's analytics row. */
    Statistics open(String eventId) throws Exception {
        return build(eventId).setup().get();
    }

    ActivityController<Statistics> build(String eventId) throws Exception {
        signIn();
        // An unknown id yields null, which is replaced by an empty object, so the extras become
        // "", "false" and a share text with an empty name and link, rather than the build failing.
        JSONObject e = server.find("events", "event_id", eventId);
        e = e == null ? new JSONObject() : e;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Statistics.class)
                .putExtra("event_name", "" + e.optString("eventname"))
                .putExtra("event_id", eventId)
                .putExtra("has_ticketing", "" + e.optBoolean("has_tickets"))
                .putExtra("share_url", "Hey, check out " + e.optString("eventname") + " . For more details : " + e.optString("share_url"));
        // issue_ticket_url is added only when the event has an issue_tickets value, which the
        // book-now action opens.
        if (e.has("issue_tickets"))
            intent.putExtra("issue_ticket_url", e.getString("issue_tickets"));
        // Every controller goes into screens so that closeScreens destroys it, even when a test
        // builds several.
        screens.add(Robolectric.buildActivity(Statistics.class, intent));
        return screens.get(screens.size() - 1);
    }

    /**
     * JUnit creates a new test object for each test, so this list starts empty every time.
     */
    private final List<ActivityController<Statistics>> screens = new ArrayList<>();

    /** Closing the screens cancels their requests, so no reply reaches a later test. */
    @After
    public void closeScreens() {
        for (ActivityController<Statistics> screen : screens)
            screen.pause().stop().destroy();
    }

    /** The grid cells as "TITLE=value", once the stats have arrived. */
    String cells(final Statistics a) throws Exception {
        // The grid gets an adapter and becomes visible only once the figures have arrived; each
        // cell is then rendered fresh through the adapter.
        final GridView grid = (GridView) a.findViewById(R.id.gridView1);
        waitUntil(() -> grid.getAdapter() != null && grid.getVisibility() == View.VISIBLE);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = cell(grid, i);
            // For event 5001 this yields "IMPRESSIONS=3,760, TOTAL VIEWS=773, ...", with the cells
            // joined by ", ".
            s.append(i == 0 ? "" : ", ").append(text(cell, R.id.statistics_row_title)).append('=').append(text(cell, R.id.txt_dashboard_Totalview));
        }
        return s.toString();
    }

    static View cell(GridView grid, int i) {
        return grid.getAdapter().getView(i, null, grid);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Waits until the last card of the graph chain shows its total. */
    void graphsLoaded(Statistics a, String ticketsTotal) throws Exception {
        // The tickets card loads last, so its total reaching the expected text means the earlier
        // cards are done. Matching the text as well as visibility keeps a total left over from a
        // previous range, such as 5 while 2 is expected, from ending the wait.
        final TextView last = (TextView) a.findViewById(R.id.chart4_ticket_count);
        waitUntil(() -> last.getVisibility() == View.VISIBLE && last.getText().toString().equals(ticketsTotal));
        // the user looks at the charts until their animations (timed by the wall clock) end
        waitUntil(() -> {
            // Each poll advances the main looper by 50 ms so the animations can progress, and the
            // wait ends once none of the six charts has an animation still playing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (int id : new int[]{R.id.chart1, R.id.chart2, R.id.chart3, R.id.chart4, R.id.chart5, R.id.chart6}) {
                Animation animation = ((LineChartView) a.findViewById(id)).getChartAnimation();
                if (animation != null && animation.isPlaying())
                    return false;
            }
            return true;
        });
    }

    /** The chart's points as "label:value|...". */
    static String points(Statistics a, int chart) {
        // Only the chart's first data set is read, and its values are cast to int.
        ChartSet set = ((LineChartView) a.findViewById(chart)).getData().get(0);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < set.size(); i++)
            s.append(i == 0 ? "" : "|").append(set.getLabel(i)).append(':').append((int) set.getValue(i));
        return s.toString();
    }

    @Test
    public void dashboardShowsTheFiguresAndItsMenuJobsWork() throws Exception {
        Statistics a = open("5001");
        // Revenue carries the euro sign, and thousands are separated by a comma.
        String figures = "IMPRESSIONS=3,760, TOTAL VIEWS=773, VISITS=538, INTERESTED=3, REVENUE=\u20ac 100, TICKETS SOLD=5";
        assertEquals(figures, cells(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.relative_dashboard_view_tickets).getVisibility());

        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_dashboard_share_event));
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Hey, check out Riverside Jazz Night . For more details : https://events.example/e/5001", share.getStringExtra(Intent.EXTRA_TEXT));

        // refresh: the same cells again, not appended to the old ones
        synchronized (server) {
            // Moving one interested record to event 5002 lowers INTERESTED from 3 to 2 on the next
            // refresh.
            server.find("interested", "user_id", "3002").put("event_id", "5002");
        }
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_dashboard_refresh));
        assertEquals(figures.replace("INTERESTED=3", "INTERESTED=2"), cells(a));
        // a recycled cell shows the figure of the position it is reused for
        GridView grid = (GridView) a.findViewById(R.id.gridView1);
        // Passing cell 4 as convertView for position 5 checks that every field is rebound,
        // including the info icon, which is GONE on the tickets cell.
        View reused = grid.getAdapter().getView(5, cell(grid, 4), grid);
        assertEquals("TICKETS SOLD=5", text(reused, R.id.statistics_row_title) + "=" + text(reused, R.id.txt_dashboard_Totalview));
        assertEquals(View.GONE, reused.findViewById(R.id.img_stats_info_icon).getVisibility());

        // View all tickets opens EventScanActivity for the event and finishes the dashboard.
        a.findViewById(R.id.txt_dashboard_view_all_tickets).performClick();
        Intent scan = shadowOf(a).getNextStartedActivity();
        assertEquals(EventScanActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("5001", scan.getStringExtra("event_id"));
        assertEquals("Riverside Jazz Night", scan.getStringExtra("event_name"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void bookNowFetchesTheXTraceTokenThenOpensTheTicketPage() throws Exception {
        Statistics a = open("5001");
        cells(a);
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_dashboard_book_now));
        // Book now fetches a token from the server before opening anything, so the started
        // activity is polled for.
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent page = shadowOf(a).getNextStartedActivity();
        // no Custom Tabs browser under Robolectric: the fallback web view gets the ticket page
        assertEquals(RegistrationWebView.class.getName(), page.getComponent().getClassName());
        // The URL is the event's issue_tickets value, passed in by build as issue_ticket_url.
        assertEquals("https://events.example/issue/5001", page.getStringExtra("url"));
    }

    @Test
    public void revenueCellOpensTheBreakdownThatAddsUpToTheTotal() throws Exception {
        Statistics a = open("5001");
        cells(a);
        // refreshing must not repeat the breakdown's rows
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_dashboard_refresh));
        cells(a);
        GridView grid = (GridView) a.findViewById(R.id.gridView1);
        // Position 4 is REVENUE; its dialog holds exactly two rows, so the refresh did not repeat
        // them, and their 75 + 25 adds up to the cell's € 100.
        grid.performItemClick(cell(grid, 4), 4, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListAdapter rows = ((ListView) dialog.findViewById(R.id.list_popup_revenue)).getAdapter();
        assertEquals(2, rows.getCount());
        View online = rows.getView(0, null, null), offline = rows.getView(1, null, null);
        assertEquals("Online Revenue \u20ac 75", text(online, R.id.txt_row_form_data_key) + " " + text(online, R.id.txt_row_form_data_value));
        assertEquals("Offline Revenue \u20ac 25", text(offline, R.id.txt_row_form_data_key) + " " + text(offline, R.id.txt_row_form_data_value));
    }

    @Test
    public void interestedCellListsThePeopleAndARowOrItsChatButtonStartsAChat() throws Exception {
        Statistics a = open("5001");
        cells(a);
        GridView grid = (GridView) a.findViewById(R.id.gridView1);
        // Position 3 is INTERESTED; with three people it starts InterestedPeopleActivity for the
        // event.
        grid.performItemClick(cell(grid, 3), 3, 0);
        Intent people = shadowOf(a).getNextStartedActivity();
        assertEquals("5001", people.getStringExtra("event_id"));
        InterestedPeopleActivity ip = Robolectric.buildActivity(InterestedPeopleActivity.class, people).setup().get();
        ListView list = (ListView) ip.findViewById(R.id.chat_atl_list);
        waitUntil(() -> list.getHeaderViewsCount() == 0 && list.getAdapter().getCount() == 3);
        assertEquals("Okafor Events", text(list.getAdapter().getView(2, null, list), R.id.txt_uname));

        // Tapping a row starts a new user chat with that person, carrying the organizer Account
        // 2001, and finishes the list screen.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent chat = shadowOf(ip).getNextStartedActivity();
        assertEquals(ChatviewNewActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("3001", chat.getStringExtra("with_user_id"));
        assertEquals("user", chat.getStringExtra("chat_type"));
        assertTrue(chat.getBooleanExtra("is_new_room_create", false));
        assertEquals("2001", ((Account) chat.getParcelableExtra("organizer_object")).getorganizer_id());
        assertTrue(ip.isFinishing());
        // the chat opens the profile's room with that person
        ActivityController<ChatviewNewActivity> chatView;
        chatView = Robolectric.buildActivity(ChatviewNewActivity.class, chat).setup();
        TextView empty = (TextView) chatView.get().findViewById(R.id.txt_no_msg_found);
        // A newly created room has no messages, so the chat shows no_msg_found; the screen is then
        // torn down before the server is inspected.
        waitUntil(() -> empty.getVisibility() == View.VISIBLE && empty.getText().toString().equals(ip.getString(R.string.no_msg_found)));
        chatView.pause().stop().destroy();
        synchronized (server) {
            // The server's rooms now include one for user 3001 of type user.
            assertTrue(server.collection("rooms").toString().contains("{\"id\":\"3001\",\"type\":\"user\"}"));
        }

        // The chat button of the third row starts the same kind of chat, here with 2003, without
        // the row itself being tapped.
        list.getAdapter().getView(2, null, list).findViewById(R.id.txt_user_chat).performClick();
        chat = shadowOf(ip).getNextStartedActivity();
        assertEquals("2003", chat.getStringExtra("with_user_id"));
        assertEquals("user", chat.getStringExtra("chat_type"));
        Account organizer = chat.getParcelableExtra("organizer_object");
        assertEquals("2001 Keller Live", organizer.getorganizer_id() + " " + organizer.getname());

        // nobody interested: the cell does not open the list
        a = open("5004");
        assertTrue(cells(a).contains("INTERESTED=0"));
        grid = (GridView) a.findViewById(R.id.gridView1);
        grid.performItemClick(cell(grid, 3), 3, 0);
        // With INTERESTED=0 the click starts nothing.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void graphsDrawEveryCardAndTheRangeHeadersReloadThem() throws Exception {
        Statistics a = open("5001");
        graphsLoaded(a, "5");
        assertEquals("3,360", text(a.findViewById(R.id.card6), R.id.chart6_time));
        assertEquals("488", text(a.findViewById(R.id.card3), R.id.chart3_time));
        assertEquals("706", text(a.findViewById(R.id.card2), R.id.chart2_time));
        assertEquals("6", text(a.findViewById(R.id.card1), R.id.chart1_att_count));
        assertEquals("\u20ac 100", text(a.findViewById(R.id.card5), R.id.chart5_time));
        // The default range gives 5 tickets in total and fourteen points in chart6.
        assertEquals(14, ((LineChartView) a.findViewById(R.id.chart6)).getData().get(0).size());

        // filter_1 reloads every card for seven days: chart4 has seven points, and its ticket
        // values 1 + 1 give the total of 2.
        a.findViewById(R.id.graph_header_filter_1).performClick();
        graphsLoaded(a, "2");
        assertEquals("2,430", text(a.findViewById(R.id.card6), R.id.chart6_time));
        assertEquals("\u20ac 25", text(a.findViewById(R.id.card5), R.id.chart5_time));
        // one point per day, oldest first, labelled with the day of the month
        assertEquals("8:0|9:0|10:1|11:1|12:0|13:0|14:0", points(a, R.id.chart4));
        // Days without views are plotted as 0, not skipped.
        assertEquals("8:70|9:0|10:98|11:131|12:47|13:0|14:150", points(a, R.id.chart2));

        a.findViewById(R.id.graph_header_filter_4).performClick();
        graphsLoaded(a, "5");
        assertEquals("3,660", text(a.findViewById(R.id.card6), R.id.chart6_time));
        // 30 days from Jan 16, every fourth day labelled
        String month = points(a, R.id.chart6);
        // Splitting on "|" counts the points. The ends show the first label 16, a value of 300 on
        // the 20th and a last, blank-labelled point of 700.
        assertEquals(30, month.split("\\|").length);
        assertTrue(month, month.startsWith("16:0| :0| :0| :0|20:300|") && month.endsWith("|13:0| :700"));
    }

    @Test
    public void figuresThatArriveBeforeTheMenuExistsStillShow() throws Exception {
        // The lifecycle is driven by hand up to resume, without visible, so the figures can arrive
        // before the options menu is created; the main panel must still appear and the no-internet
        // panel stay hidden.
        ActivityController<Statistics> c = build("5001").create().start().postCreate(null).resume();
        Statistics a = c.get();
        waitUntil(() -> a.findViewById(R.id.scrollView_dashboard_main).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.include_dashboard_no_internet).getVisibility());
        c.visible();
    }

    @Test
    public void aRefreshWhoseReplyFailsToParseLeavesRefreshUsable() throws Exception {
        Statistics a = open("5001");
        cells(a);
        // The replacement reply has error "0" but an empty data object, which the dashboard fails
        // to parse; it must then show the no-internet panel and keep refresh enabled.
        server.on(11, req -> new JSONObject().put("error", "0").put("data", new JSONObject()));
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_dashboard_refresh));
        waitUntil(() -> a.findViewById(R.id.include_dashboard_no_internet).getVisibility() == View.VISIBLE);
        Toolbar toolbar = (Toolbar) a.findViewById(R.id.toolbar_main);
        assertTrue(toolbar.getMenu().findItem(R.id.action_dashboard_refresh).isEnabled());
    }

    @Test
    public void theGraphsLoadAgainAfterTheScreenTurns() throws Exception {
        ActivityController<Statistics> c = build("5001").setup();
        graphsLoaded(c.get(), "5");
        // recreate rebuilds the activity as a rotation does; the graph container must hold one
        // child, not two, and the chain must complete again.
        Statistics a = c.recreate().get();
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.frame_containerone)).getChildCount());
        graphsLoaded(a, "5");
    }

    @Test
    public void anEventWithoutStatsShowsTheServerMessage() throws Exception {
        // 9999 is not a stored event, so build sends empty extras and the server's "Event not
        // found" fills the no-internet panel.
        Statistics a = open("9999");
        TextView message = (TextView) a.findViewById(R.id.txt_no_internet);
        waitUntil(() -> message.getText().toString().equals("Event not found"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.include_dashboard_no_internet).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.scrollView_dashboard_main).getVisibility());
    }

    @Test
    public void failedSeriesAreToldAndAServerReplyKeepsTheChainGoing() throws Exception {
        Statistics a = open("5004");
        // Event 5004 sold no tickets, so the chain completes with a total of 0.
        graphsLoaded(a, "0");
        // the owner withdraws the stats permission: every series now answers with an error
        synchronized (server) {
            // Setting event_stats to 0 on the first shared_with entry withdraws the permission for
            // the requests that follow.
            server.find("events", "event_id", "5004").getJSONArray("shared_with").getJSONObject(0)
                    .getJSONObject("permissions").put("event_stats", 0);
        }
        ShadowToast.reset();
        a.findViewById(R.id.graph_header_filter_1).performClick();
        // the last series (tickets) is still asked for and answered
        View lastTotal = a.findViewById(R.id.chart4_ticket_count), lastProgress = a.findViewById(R.id.progressbar_chart_tickets_sold);
        // After an error reply the tickets total is INVISIBLE but its progress bar is GONE, which
        // shows the chain still reached the last series.
        waitUntil(() -> lastTotal.getVisibility() == View.INVISIBLE && lastProgress.getVisibility() == View.GONE);
        assertTrue(ShadowToast.showedToast("You are not allowed to see the statistics of this event"));

        // no server at all: every series fails in turn and stops its progress bar
        server.stop();
        ShadowToast.reset();
        a.findViewById(R.id.graph_header_filter_2).performClick();
        // Each failed series toasts no_internet; the wait is for five toasts, after which the
        // first and last progress bars are both stopped.
        waitUntil(() -> ShadowToast.shownToastCount() == 5);
        assertTrue(ShadowToast.showedToast(a.getString(R.string.no_internet)));
        assertEquals(View.GONE, a.findViewById(R.id.progressbar_chart_imp).getVisibility());
        assertEquals(View.GONE, lastProgress.getVisibility());
    }

    @Test
    public void offlineNothingLoadsUntilARefreshOnline() throws Exception {
        // Offline, setup sends no request, so the grid never gets an adapter, and refresh only
        // toasts no_internet.
        setOnline(false);
        Statistics a = open("5001");
        shadowOf(a.getMainLooper()).idle();
        assertNull(((GridView) a.findViewById(R.id.gridView1)).getAdapter());
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_dashboard_refresh));
        assertEquals(a.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());

        setOnline(true);
        // Back online, a single refresh loads both the figures and the charts.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_dashboard_refresh));
        assertTrue(cells(a).startsWith("IMPRESSIONS=3,760"));
        graphsLoaded(a, "5");
    }
}
