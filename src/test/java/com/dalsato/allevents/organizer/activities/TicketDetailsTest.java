/*
 * Robolectric tests for the TicketDetails screen, run against the in-process server that
 * ServerTest provides. Each test edits ticket records on the server, builds the screen with
 * details(), and reads it back through text, shown and grid. Check-in, payment and receipt
 * requests finish asynchronously, so their results are awaited with waitUntil on toast text or
 * toast count. Before each test, EventScanTest's clearRefreshFlags is reused so every test starts
 * from the same flags.
 */
package com.dalsato.allevents.organizer.activities;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsato.allevents.organizer.model.EventTicketList;
import com.dalsato.allevents.organizer.model.FormKeyObj;
import com.dalsato.alleventsorg.R;
import com.dalsato.alleventsorg.ServerTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.dalsato.allevents.organizer.activities.EventScanTest.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TicketDetailsTest extends ServerTest {

    @Before
    public void clearRefreshFlags() {
        new EventScanTest().clearRefreshFlags();
    }

    /** TicketDetails as Utility.SwitchToTicketDetails starts it, for the server's ticket (confirm "1"). */
    TicketDetails details(String ticketOrderId, boolean isLeads) throws Exception {
        // The record is fetched from the server's "tickets" collection when this is called, so
        // edits made to it beforehand appear in the built screen.
        EventTicketList t = new EventTicketList(server.find("tickets", "ticket_order_id", ticketOrderId), "1", null);
        Intent intent = new Intent(app(), TicketDetails.class).putExtra("ticket_details", t).putExtra("isLeads", isLeads);
        // setup() takes the activity through create, start and resume, so its views are bound when
        // this returns.
        return Robolectric.buildActivity(TicketDetails.class, intent).setup().get();
    }

    /**
     * Works for any TextView subclass, including buttons; an id that is not a TextView fails with
     * a ClassCastException.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(TicketDetails d, int id) {
        return text(d.getWindow().getDecorView(), id);
    }

    /**
     * Only VISIBLE counts, so both INVISIBLE and GONE give false.
     */
    static boolean shown(TicketDetails d, int id) {
        return d.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The grid's rows as "TITLE=value", each bound into the row view before it, as a scrolled grid recycles it. */
    static String grid(TicketDetails d) {
        GridView grid = (GridView) d.findViewById(R.id.grid_ticket);
        StringBuilder s = new StringBuilder();
        View row = null;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // The previous row is passed back as convertView, so a field the adapter does not
            // rebind would carry an earlier row's value into this one.
            row = grid.getAdapter().getView(i, row, grid);
            s.append(i == 0 ? "" : ", ").append(text(row, R.id.txt_ticket_view_title)).append('=').append(text(row, R.id.txt_ticket_view_value));
        }
        return s.toString();
    }

    @Test
    public void paidUnpaidCheckedInAndLeadsAreShownByTheirRules() throws Exception {
        // A paid ticket that is not checked in: check-in is offered and the payment panel stays
        // hidden.
        TicketDetails paid = details("700102", false);
        assertEquals("Mark as Check-in", text(paid, R.id.btn_popup_check_in));
        assertTrue(paid.findViewById(R.id.btn_popup_check_in).isEnabled());
        assertFalse(shown(paid, R.id.relative_popup_paid_ticket));
        // Only the start and end are matched, which leaves the DATE value unchecked; this grid has
        // no CATEGORY row and an empty SEAT.
        assertTrue(grid(paid).startsWith("TICKET TYPE=Regular, STATUS=Paid, BOOKING ID=700102, DATE="));
        assertTrue(grid(paid).endsWith(", PRICE=25 EUR, SEAT="));

        // A checked-in ticket disables the button, and its full grid includes CATEGORY and SEAT
        // values.
        TicketDetails checkedIn = details("700101", false);
        assertEquals("Already Checked In", text(checkedIn, R.id.btn_popup_check_in));
        assertFalse(checkedIn.findViewById(R.id.btn_popup_check_in).isEnabled());
        assertEquals("TICKET TYPE=Regular, STATUS=Paid, CATEGORY=Front, BOOKING ID=700101, DATE=Feb 01, 2030, PRICE=25 EUR, SEAT=A12",
                grid(checkedIn));

        // An unpaid ticket shows the payment panel in place of check-in and resend, quotes the
        // amount due in the tips, and drops the PRICE row.
        TicketDetails unpaid = details("700103", false);
        assertTrue(shown(unpaid, R.id.relative_popup_paid_ticket) && shown(unpaid, R.id.linear_popup_ticket_paid_alert));
        assertFalse(shown(unpaid, R.id.relative_popup_checkin_ticket) || shown(unpaid, R.id.linear_popup_resend_invoice));
        assertTrue(text(unpaid, R.id.txt_popup_paid_tips).contains("60.00 EUR"));
        assertFalse(grid(unpaid).contains("PRICE"));
        assertTrue(grid(unpaid).contains("STATUS=Unpaid"));

        // a lead opened from the leads tab takes the leads layout only when its type is "leads"
        server.find("tickets", "ticket_order_id", "700105").put("ticket_type", "leads").put("ticket_price", "0");
        // Type "leads" with isLeads true hides linear_leads_hide, and the grid goes straight from
        // TICKET TYPE to BOOKING ID with no STATUS row.
        TicketDetails lead = details("700105", true);
        assertFalse(shown(lead, R.id.linear_leads_hide));
        assertTrue(grid(lead).startsWith("TICKET TYPE=Leads, BOOKING ID=700105, DATE="));
        server.find("tickets", "ticket_order_id", "700105").put("ticket_type", "regular");
        TicketDetails unconfirmed = details("700105", true);
        assertTrue(shown(unconfirmed, R.id.linear_leads_hide) && shown(unconfirmed, R.id.relative_popup_paid_ticket));
    }

    @Test
    public void anEmptyTypeOrAnUnreadableDateStillShowsTheDetails() throws Exception {
        // An ISO timestamp that the screen does not format is expected back as its yyyy-MM-dd
        // part, and the empty type still gets its row.
        server.find("tickets", "ticket_order_id", "700102").put("ticket_type", "").put("purchased_on", "2030-02-03T18:40:00Z");
        assertEquals("TICKET TYPE=, STATUS=Paid, BOOKING ID=700102, DATE=2030-02-03, PRICE=25 EUR, SEAT=", grid(details("700102", false)));
    }

    @Test
    public void aFailedCheckInOrPaymentCanBeTriedAgain() throws Exception {
        EventScanTest.signIn();
        EventScanTest.setOnline(true);
        // Both static permission flags are set directly, so the screen sends the clicks to the
        // network instead of refusing them.
        EventScanActivity.isCheckinEnabled = EventScanActivity.isMarAsPaidEnabled = true;
        TicketDetails paid = details("700102", false), unpaid = details("700103", false);
        // With the server stopped, both requests fail.
        server.stop();
        // A second round checks that a failure leaves both buttons usable rather than stuck in a
        // busy state.
        for (int tries = 1; tries <= 2; tries++) {
            paid.findViewById(R.id.btn_popup_check_in).performClick();
            unpaid.findViewById(R.id.btn_popup_make_payment).performClick();
            // Each round adds one toast per screen: 2 after the first round, 4 after the second.
            // The value is copied into a final local so the lambda can use it.
            final int toasts = 2 * tries;
            waitUntil(() -> ShadowToast.shownToastCount() == toasts);
            // Both loading indicators must be hidden again after the failure, and the payment
            // button keeps its label.
            assertFalse(shown(paid, R.id.img_popup_loadingdots) || shown(unpaid, R.id.img_popup_loding_paid));
            assertEquals("Mark as Paid", text(unpaid, R.id.btn_popup_make_payment));
        }
    }

    @Test
    public void theReceiptIsResentToTheTypedAddress() throws Exception {
        EventScanTest.signIn();
        EventScanTest.setOnline(true);
        TicketDetails d = details("700102", false);
        d.findViewById(R.id.linear_popup_resend_invoice).performClick();
        // The link opens the entry row with the buyer's stored address already filled in.
        assertTrue(shown(d, R.id.linear_resend_invoice));
        EditText email = (EditText) d.findViewById(R.id.edt_popup_email);
        assertEquals("ben.fischer@example.com", email.getText().toString());
        email.setText("ben@work");
        // The keyboard's send action goes through the same path as the resend button.
        email.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitUntil(() -> "Enter a valid email address.".equals(ShadowToast.getTextOfLatestToast()));
        // The address "ben@work" is refused, and the send button stays visible so the user can
        // correct it.
        assertTrue(shown(d, R.id.btn_popup_resend_invoice));

        email.setText("ben@work.example");
        d.findViewById(R.id.btn_popup_resend_invoice).performClick();
        waitUntil(() -> "Receipt sent to ben@work.example.".equals(ShadowToast.getTextOfLatestToast()));
        // A successful send hides both the entry row and the link, and the server stores the typed
        // address in its first receipt.
        assertFalse(shown(d, R.id.linear_resend_invoice) || shown(d, R.id.linear_popup_resend_invoice));
        assertEquals("ben@work.example", server.collection("receipts").getJSONObject(0).getString("email"));
    }

    @Test
    public void formDataOpensInADialogAndThePhoneInTheDialer() throws Exception {
        // Ticket 700101 has no form-data button, while 700102 has one.
        assertFalse(shown(details("700101", false), R.id.txt_form_data_button));
        TicketDetails d = details("700102", false);
        assertTrue(shown(d, R.id.txt_form_data_button));
        d.findViewById(R.id.linear_ticket_user_info).performClick();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_popup_form);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are read from the adapter rather than from row views, so this checks the data
            // and not its rendering.
            FormKeyObj row = (FormKeyObj) list.getAdapter().getItem(i);
            rows.append(row.getName()).append('=').append(row.getValue()).append("; ");
        }
        // The first three rows (booking id with "#", type, name) come from the ticket itself; the
        // remaining rows are its form fields.
        assertEquals("Booking ID=#700102; Type=Regular; Name=Ben Fischer; T-shirt size=M; Workshops=Brass, Improv; ", rows.toString());

        d.findViewById(R.id.txt_popup_buyer_mobile).performClick();
        Intent dial = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Tapping the mobile number opens the dialer, not a call, and the tel: URI keeps the
        // number's spaces.
        assertEquals("tel:+49 40 5550102", dial.getDataString());
    }

    @Test
    public void everyFormFieldShowsItsValueAndUnreadableFormDataTheTicketAlone() throws Exception {
        // Two more fields are added to the ticket's form_data: one of type image and one of type
        // select.
        server.find("tickets", "ticket_order_id", "700102").getJSONObject("form_data")
                .put("photo", new JSONObject().put("type", "image").put("label", "Photo").put("value", "file:///none.png"))
                .put("diet", new JSONObject().put("type", "select").put("label", "Diet").put("value", "Vegan"));
        details("700102", false).findViewById(R.id.linear_ticket_user_info).performClick();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_popup_form);
        // Rows 0 to 2 are the ticket's own rows and rows 3 and 4 are the two existing fields, so
        // the photo is row 5 and the diet is row 6.
        View photo = list.getAdapter().getView(5, null, list);
        assertNotNull(((ImageView) photo.findViewById(R.id.img_row_form_data)).getDrawable());
        // the diet row takes over the photo row's view, as the list recycles it
        View diet = list.getAdapter().getView(6, photo, list);
        assertEquals("Vegan", text(diet, R.id.txt_row_form_data_value));
        // A select row bound into the image row's view must still show its value text.
        assertEquals(View.VISIBLE, diet.findViewById(R.id.txt_row_form_data_value).getVisibility());

        // Replacing form_data with the string "0" leaves nothing to read, so the dialog shows only
        // the three ticket rows.
        server.find("tickets", "ticket_order_id", "700103").put("form_data", "0");
        details("700103", false).findViewById(R.id.linear_ticket_user_info).performClick();
        assertEquals(3, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_popup_form)).getAdapter().getCount());
    }

    @Test
    public void theScreensFlagsAndTheServerRefuseWhatTheUserMayNotDo() throws Exception {
        // event 5004 is shared with user 1001 for check-ins but not for payments
        server.find("tickets", "ticket_order_id", "700401").put("paid", "0");
        EventScanTest.setOnline(true);
        EventScanTest.start(server, "5004", 0);
        TicketDetails d = details("700401", false);
        // The screen refuses this click itself; the toast is already there with no wait, so no
        // request is awaited.
        d.findViewById(R.id.btn_popup_make_payment).performClick();
        assertEquals("You are not authorize to update ticket orders for this event.", ShadowToast.getTextOfLatestToast());

        // opened from a new-registration notification, the screen allows both; the server still refuses the payment
        Robolectric.buildActivity(EventScanActivity.class, new Intent(app(), EventScanActivity.class).putExtra("event_id", "5004")
                .putExtra("isCheckinEnabled", true).putExtra("isMarAsPaidEnabled", true)).setup();
        d.findViewById(R.id.btn_popup_make_payment).performClick();
        // The server's refusal has different wording from the screen's own refusal, and the ticket
        // stays unpaid.
        waitUntil(() -> "You are not authorized to mark tickets of this event as paid.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", server.find("tickets", "ticket_order_id", "700401").getString("paid"));

        // checked in meanwhile at another entrance
        server.find("tickets", "ticket_order_id", "700401").put("paid", "1");
        TicketDetails again = details("700401", false);
        // The server marks the ticket checked in only after the screen is built, so the screen
        // still offers check-in.
        server.find("tickets", "ticket_order_id", "700401").put("checked_in", "1");
        again.findViewById(R.id.btn_popup_check_in).performClick();
        waitUntil(() -> "This ticket is already checked in.".equals(ShadowToast.getTextOfLatestToast()));
        // After the server's "already checked in" reply, the button keeps its check-in label.
        assertEquals("Mark as Check-in", text(again, R.id.btn_popup_check_in));
    }
}
