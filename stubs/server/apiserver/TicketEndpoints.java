/*
 * Ticket endpoints of the replacement API server: search (1), lists (3), check-in (7), mark as
 * paid (8), resend receipt (10) and the x-trace token (30). They read and change the "tickets"
 * collection (confirmed "1" = sold ticket, "0" = lead), so a check-in or a payment is seen by the
 * next list. Access to an event: its owner, or a user it is shared with (check_in / mark_paid
 * permissions for those changes).
 */
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

class TicketEndpoints {

    static void register(final ApiServer s) {
        // search: {event_id?, ticket_order_id ("id" or "id,id")} or {event_id, keyword}, confirmed?
        s.on(1, req -> {
            JSONObject user = s.user(req);
            if (user == null)
                return ApiServer.invalidAuth();
            String eventId = req.param("event_id");
            if (eventId != null && s.event(user, eventId, null) == null)
                return ApiServer.error("You are not authorized to view tickets of this event.");
            String ids = req.param("ticket_order_id");
            String keyword = req.param("keyword");
            String confirmed = req.param("confirmed");
            List<JSONObject> found = new ArrayList<>();
            JSONObject event = null;
            JSONArray all = s.collection("tickets");
            for (int i = 0; i < all.length(); i++) {
                JSONObject t = all.getJSONObject(i);
                String tEvent = t.optString("event_id");
                if (eventId != null ? !eventId.equals(tEvent) : s.event(user, tEvent, null) == null)
                    continue;
                if (confirmed != null && !confirmed.equals(t.optString("confirmed")))
                    continue;
                if (ids != null && !(("," + ids.replace(" ", "") + ",").contains("," + t.optString("ticket_order_id") + ",")))
                    continue;
                if (keyword != null && !t.optString("buyer_name").toLowerCase(Locale.US).contains(keyword.toLowerCase(Locale.US)))
                    continue;
                found.add(t);
                if (event == null)
                    event = s.find("events", "event_id", tEvent);
            }
            newestFirst(found);
            JSONObject reply = new JSONObject().put("error", "0").put("data", new JSONArray(found));
            if (event != null && !"0".equals(req.param("req_event_data")))
                reply.put("event", eventInfo(event));
            return reply;
        });

        // list: {event_id, ticket_type_id, confirmed?, paid?, checked_in?, count?, page?}, newest first
        s.on(3, req -> {
            JSONObject user = s.user(req);
            if (user == null)
                return ApiServer.invalidAuth();
            JSONObject event = s.event(user, req.param("event_id"), null);
            if (event == null)
                return ApiServer.error("You are not authorized to view tickets of this event.");
            List<JSONObject> list = new ArrayList<>();
            JSONArray all = s.collection("tickets");
            for (int i = 0; i < all.length(); i++) {
                JSONObject t = all.getJSONObject(i);
                if (t.optString("event_id").equals(req.param("event_id")) && matches(req, t, "confirmed")
                        && matches(req, t, "paid") && matches(req, t, "checked_in"))
                    list.add(t);
            }
            int count = req.param("count") != null ? Integer.parseInt(req.param("count")) : list.size();
            int page = req.param("page") != null ? Integer.parseInt(req.param("page")) : 1;
            newestFirst(list);
            JSONArray data = new JSONArray();
            for (int i = (page - 1) * count; i < Math.min(list.size(), page * count); i++)
                data.put(list.get(i));
            return new JSONObject().put("error", "0").put("data", data).put("event", eventInfo(event));
        });

        // check-in: {event_id, ticket_order_id}; TicketDetails reads "data" == "true"
        s.on(7, req -> {
            JSONObject user = s.user(req);
            if (user == null)
                return ApiServer.invalidAuth().put("data", "false");
            if (s.event(user, req.param("event_id"), "check_in") == null)
                return ApiServer.error("You are not authorized to check in tickets of this event.").put("data", "false");
            JSONObject t = ticket(s, req.param("event_id"), req.param("ticket_order_id"));
            if (t == null)
                return ApiServer.error("Ticket not found.").put("data", "false");
            if ("0".equals(t.optString("paid")))
                return ApiServer.error("This ticket is not paid yet.").put("data", "false");
            if ("1".equals(t.optString("checked_in")))
                return ApiServer.error("This ticket is already checked in.").put("data", "false");
            t.put("checked_in", "1").put("updated_on", ApiServer.now());
            return new JSONObject().put("error", "0").put("data", "true").put("message", "Checked in.");
        });

        // mark as paid: {event_id, ticket_order_ids:[..]}; TicketDetails reads data.status == "true"
        s.on(8, req -> {
            JSONObject user = s.user(req);
            JSONObject failed = new JSONObject().put("status", "false");
            if (user == null)
                return ApiServer.invalidAuth().put("data", failed);
            if (s.event(user, req.param("event_id"), "mark_paid") == null)
                return ApiServer.error("You are not authorized to mark tickets of this event as paid.").put("data", failed);
            JSONArray ids = req.json().optJSONArray("ticket_order_ids");
            List<JSONObject> tickets = new ArrayList<>();
            for (int i = 0; ids != null && i < ids.length(); i++) {
                JSONObject t = ticket(s, req.param("event_id"), ids.optString(i));
                if (t == null)
                    return ApiServer.error("Ticket not found.").put("data", failed);
                tickets.add(t);
            }
            if (tickets.isEmpty())
                return ApiServer.error("No ticket given.").put("data", failed);
            for (JSONObject t : tickets)
                t.put("paid", "1").put("confirmed", "1").put("updated_on", ApiServer.now());
            return new JSONObject().put("error", "0").put("data", new JSONObject().put("status", "true"))
                    .put("message", "Payment verified.");
        });

        // resend receipt: {event_id, ticket_order_id, buyer_email?}; each sent receipt is recorded
        s.on(10, req -> {
            JSONObject user = s.user(req);
            if (user == null)
                return ApiServer.invalidAuth();
            if (s.event(user, req.param("event_id"), null) == null)
                return ApiServer.error("You are not authorized to view tickets of this event.");
            JSONObject t = ticket(s, req.param("event_id"), req.param("ticket_order_id"));
            if (t == null)
                return ApiServer.error("Ticket not found.");
            String email = req.param("buyer_email") != null ? req.param("buyer_email") : t.optString("buyer_email");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
                return ApiServer.error("Enter a valid email address.");
            s.collection("receipts").put(new JSONObject().put("ticket_order_id", t.optString("ticket_order_id"))
                    .put("email", email).put("sent_on", ApiServer.now()));
            return new JSONObject().put("error", "0").put("message", "Receipt sent to " + email + ".");
        });

        // x-trace token of the signed-in user: {user_id}
        s.on(30, req -> {
            JSONObject user = s.user(req);
            if (user == null || !user.optString("user_id").equals(req.param("user_id")))
                return ApiServer.invalidAuth();
            String token = UUID.randomUUID().toString().replace("-", "");
            s.collection("x_trace").put(new JSONObject().put("user_id", user.optString("user_id")).put("token", token));
            return new JSONObject().put("error", "0").put("data", token);
        });
    }


    private static void newestFirst(List<JSONObject> tickets) {
        Collections.sort(tickets, (a, b) -> b.optString("updated_on").compareTo(a.optString("updated_on")));
    }

    private static boolean matches(ApiRequest req, JSONObject t, String key) {
        return req.param(key) == null || req.param(key).equals(t.optString(key));
    }

    private static JSONObject ticket(ApiServer s, String eventId, String ticketOrderId) throws Exception {
        JSONArray all = s.collection("tickets");
        for (int i = 0; i < all.length(); i++) {
            JSONObject t = all.getJSONObject(i);
            if (t.optString("event_id").equals(eventId) && t.optString("ticket_order_id").equals(ticketOrderId))
                return t;
        }
        return null;
    }

    private static JSONObject eventInfo(JSONObject event) throws Exception {
        boolean past = ApiServer.now().compareTo(event.optString("start_time")) > 0;
        return new JSONObject().put("is_past_event", past ? 1 : 0).put("eventname", event.optString("eventname"))
                .put("location", event.optString("location")).put("start_time_display", event.optString("start_time_display"))
                .put("thumb_url", event.optString("thumb_url"));
    }

}
