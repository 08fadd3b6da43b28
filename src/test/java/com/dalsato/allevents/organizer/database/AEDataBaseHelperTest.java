/*
 * Robolectric tests for AEDataBaseHelper, which stores tickets locally and reads them back. Each
 * call builds a new helper with the same arguments, so data written through one instance is read
 * through another. The tests cover filtering by event, check-in state and confirm value,
 * replacement when the same ticket is stored again, and that neither the calling activity nor an
 * open cursor is kept alive.
 */
package com.dalsato.allevents.organizer.database;

import android.app.Activity;
import android.content.Context;
import android.os.StrictMode;
import android.os.strictmode.Violation;

import com.dalsato.allevents.organizer.model.EventTicketList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AEDataBaseHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The buyer name includes the id, so a row that is read back can be matched to the ticket that
     * was stored.
     */
    private static EventTicketList ticket(String id, String eventId, String checkedIn) {
        EventTicketList t = new EventTicketList();
        t.setTicket_order_id(id);
        t.setEvent_id(eventId);
        t.setBuyer_name("Buyer " + id);
        t.setChecked_in(checkedIn);
        t.setPaid("1");
        return t;
    }

    @Test
    public void storedTicketsReadBackByEventCheckInAndConfirm() {
        new AEDataBaseHelper(context, "", 1).storeTickets(new ArrayList<>(Arrays.asList(
                ticket("11", "7", "1"), ticket("12", "7", "0"), ticket("13", "8", "1"))), "1");
        new AEDataBaseHelper(context, "", 1).storeTickets(new ArrayList<>(Arrays.asList(
                ticket("14", "7", "1"))), "0");

        // Event 7 with confirm "1" holds tickets 11 and 12. Ticket 13 belongs to event 8, and
        // ticket 14 was stored with confirm "0", so this returns 2 rows.
        ArrayList<EventTicketList> sold = new AEDataBaseHelper(context, "", 1).GetAllEventTickets("7", false, "1");
        assertEquals(2, sold.size());
        assertEquals("Buyer 11", sold.get(0).getBuyer_name());
        // Passing true keeps only checked-in rows, which leaves ticket 11 alone.
        ArrayList<EventTicketList> checkins = new AEDataBaseHelper(context, "", 1).GetAllEventTickets("7", true, "1");
        assertEquals(1, checkins.size());
        assertEquals("11", checkins.get(0).getTicket_order_id());
        // Ticket 14 appears only when the query uses the confirm value "0" that it was stored
        // with.
        assertEquals(1, new AEDataBaseHelper(context, "", 1).GetAllEventTickets("7", false, "0").size());
    }

    @Test
    public void storingATicketAgainUpdatesItsRow() {
        new AEDataBaseHelper(context, "", 1).storeTickets(new ArrayList<>(Arrays.asList(ticket("21", "7", "0"))), "1");
        // Storing the same order id again replaces the row instead of adding one, so the count
        // stays 1 and checked_in becomes "1".
        new AEDataBaseHelper(context, "", 1).storeSingleTicket(ticket("21", "7", "1"), "1");

        ArrayList<EventTicketList> sold = new AEDataBaseHelper(context, "", 1).GetAllEventTickets("7", false, "1");
        assertEquals(1, sold.size());
        assertEquals("1", sold.get(0).getChecked_in());
        assertEquals("1", new AEDataBaseHelper(context, "", 1).CheckAndGetTicketDetail("21", "7").getChecked_in());
    }

    @Test
    public void aHelperMadeOnAScreenLetsTheScreenGo() {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        WeakReference<Activity> activity = new WeakReference<>(screen.get());
        new AEDataBaseHelper(screen.get(), "", 1).GetAllEventsList();
        screen.pause().stop().destroy();
        // The controller holds the activity, so the test's own reference has to be dropped before
        // collection can free it.
        screen = null;
        System.gc();
        // If the helper kept the activity reachable after its call, the weak reference would still
        // be set here.
        assertNull(activity.get());
    }

    @Test
    public void storingAListLeavesNoCursorOpen() {
        // Garbage from earlier code is collected first, so its leaks are not charged to this
        // store.
        System.gc();
        System.runFinalization();
        List<Violation> leaks = new ArrayList<>();
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
                .penaltyListener(Runnable::run, leaks::add).build());
        new AEDataBaseHelper(context, "", 1).storeTickets(new ArrayList<>(Arrays.asList(
                ticket("31", "7", "0"), ticket("32", "7", "0"))), "1");
        // An unclosed cursor is reported only when it is finalized, so collection and finalization
        // have to run before the count is checked.
        System.gc();
        System.runFinalization();
        // The lax policy is restored so that later tests run without this detection.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        assertEquals(0, leaks.size());
    }
}
