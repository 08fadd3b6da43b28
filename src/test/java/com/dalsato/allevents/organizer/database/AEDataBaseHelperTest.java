package com.dalsato.allevents.organizer.database;

import android.content.Context;

import com.dalsato.allevents.organizer.model.EventTicketList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AEDataBaseHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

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

        ArrayList<EventTicketList> sold = new AEDataBaseHelper(context, "", 1).GetAllEventTickets("7", false, "1");
        assertEquals(2, sold.size());
        assertEquals("Buyer 11", sold.get(0).getBuyer_name());
        ArrayList<EventTicketList> checkins = new AEDataBaseHelper(context, "", 1).GetAllEventTickets("7", true, "1");
        assertEquals(1, checkins.size());
        assertEquals("11", checkins.get(0).getTicket_order_id());
        assertEquals(1, new AEDataBaseHelper(context, "", 1).GetAllEventTickets("7", false, "0").size());
    }

    @Test
    public void storingATicketAgainUpdatesItsRow() {
        new AEDataBaseHelper(context, "", 1).storeTickets(new ArrayList<>(Arrays.asList(ticket("21", "7", "0"))), "1");
        new AEDataBaseHelper(context, "", 1).storeSingleTicket(ticket("21", "7", "1"), "1");

        ArrayList<EventTicketList> sold = new AEDataBaseHelper(context, "", 1).GetAllEventTickets("7", false, "1");
        assertEquals(1, sold.size());
        assertEquals("1", sold.get(0).getChecked_in());
        assertEquals("1", new AEDataBaseHelper(context, "", 1).CheckAndGetTicketDetail("21", "7").getChecked_in());
    }
}
