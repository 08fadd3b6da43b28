/*
 * The events list and the event pages, computed from "events" (owner = user_id, organizer_id,
 * has_tickets, ticket_url, issue_tickets, shared_with [{user_id, permissions}], ...), "tickets"
 * (event_id, confirmed "1" = sold, checked_in "1"), "sessions" and "app" (android_version):
 *    4 events        {[organizer_id], [past "0"|"1"], [page], [rows]} -> the user's events, upcoming
 *                    (start_time from now on) or past, a page of rows (default 1 and 50); a user
 *                    with no events at all gets the error "You have no events to manage"
 *   32 shared        {} -> the events shared with the user, each with its permissions
 *   19 delete        {event_id} -> the user's event is removed
 *   14 cookie        {email, user_id, [ae_token]} -> {"data": 32 characters + session id}; the
 *                    session of the "cookie: PHPSESSID=" header is kept when it is the user's
 *   16 version       GET /api/16/mbl.org.android.ver -> {"data": the latest app version}
 *   17 detail        {event_id} -> the event with its tickets.ticket_url
 *   20, 21, 22       pages (?event_id): sell on Facebook, broadcast, manage; they report their height
 *                    to the app's bridge, BroadcastMsg.onCallback
 *   23               pages /create.php, /create-event.php?event_id (duplicate), /edit-event.php?event_id
 */
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;

class EventEndpoints {

    static final String IMPORT_FROM_FACEBOOK = "https://organizer-site.example/screen/import-from-facebook";

    static void register(final ApiServer s) {
        s.on(4, req -> {
            JSONObject user = s.user(req);
            if (user == null)
                return ApiServer.invalidAuth();
            String uid = user.getString("user_id");
            String org = req.param("organizer_id");
            String past = req.param("past");
            String now = ApiServer.now();
            JSONArray events = s.collection("events");
            JSONArray found = new JSONArray();
            boolean any = false;
            for (int i = 0; i < events.length(); i++) {
                JSONObject e = events.getJSONObject(i);
                if (!e.getString("owner").equals(uid))
                    continue;
                any = true;
                if ((org == null || org.isEmpty() || org.equals(e.getString("organizer_id")))
                        && (past == null || past.equals("1") == e.getString("start_time").compareTo(now) < 0))
                    found.put(row(s, e, null));
            }
            if (!any)
                return ApiServer.error("You have no events to manage");
            int rows = Integer.parseInt(req.param("rows") == null ? "50" : req.param("rows"));
            int from = (Integer.parseInt(req.param("page") == null ? "1" : req.param("page")) - 1) * rows;
            JSONArray data = new JSONArray();
            for (int i = from; i < found.length() && i < from + rows; i++)
                data.put(found.get(i));
            return new JSONObject().put("error", 0).put("data", data);
        });
        s.on(32, req -> {
            JSONObject user = s.user(req);
            if (user == null)
                return ApiServer.invalidAuth();
            JSONArray events = s.collection("events");
            JSONArray data = new JSONArray();
            for (int i = 0; i < events.length(); i++) {
                JSONArray shared = events.getJSONObject(i).getJSONArray("shared_with");
                for (int j = 0; j < shared.length(); j++)
                    if (shared.getJSONObject(j).getString("user_id").equals(user.getString("user_id")))
                        data.put(row(s, events.getJSONObject(i), shared.getJSONObject(j).getJSONObject("permissions")));
            }
            return new JSONObject().put("error", 0).put("data", data);
        });
        s.on(19, req -> {
            JSONObject user = s.user(req);
            if (user == null)
                return ApiServer.invalidAuth();
            JSONArray events = s.collection("events");
            for (int i = 0; i < events.length(); i++) {
                JSONObject e = events.getJSONObject(i);
                if (e.getString("event_id").equals(req.param("event_id")) && e.getString("owner").equals(user.getString("user_id"))) {
                    events.remove(i);
                    return new JSONObject().put("error", 0).put("message", "Event deleted");
                }
            }
            return ApiServer.error("You can not delete this event");
        });
        s.on(14, req -> {
            JSONObject user = s.user(req);
            if (user == null || !user.getString("user_id").equals(req.param("user_id")))
                return ApiServer.invalidAuth();
            String cookie = req.header("cookie");
            JSONObject session = cookie == null || !cookie.startsWith("PHPSESSID=") ? null
                    : s.find("sessions", "session_id", cookie.substring("PHPSESSID=".length()));
            if (session == null || !session.getString("user_id").equals(user.getString("user_id"))) {
                session = new JSONObject().put("session_id", random()).put("user_id", user.getString("user_id"));
                s.collection("sessions").put(session);
            }
            return new JSONObject().put("error", 0).put("data", random() + session.getString("session_id"));
        });
        s.on(16, req -> new JSONObject().put("data", s.data().getJSONObject("app").getString("android_version")));
        s.on(17, req -> {
            JSONObject e = s.find("events", "event_id", req.param("event_id"));
            return e == null ? ApiServer.error("Event not found") : row(s, e, null);
        });
        s.on(20, req -> page(s, req, "Sell tickets on Facebook", "Add the ticket shop of %s to your Facebook page."));
        s.on(21, req -> page(s, req, "Broadcast", "Send a message to the attendees of %s."));
        s.on(22, req -> page(s, req, "Manage", "Manage %s."));
        s.on(23, req -> {
            JSONObject e = s.find("events", "event_id", req.param("event_id"));
            String name = e == null ? "" : e.getString("eventname");
            if (req.path().equals("/create-event.php"))
                name = "Copy of " + name;
            else if (!req.path().equals("/edit-event.php"))
                name = "";
            String tickets = "manage-tickets".equals(req.param("ref")) ? "<h4>Tickets</h4><input name=\"ticket_price\">" : "";
            return "<html><head><title>" + (req.path().equals("/edit-event.php") ? "Edit Event" : "Create Event")
                    + "</title></head><body><form method=\"post\"><input name=\"eventname\" value=\"" + name + "\">"
                    + tickets + "<button type=\"submit\">Save</button></form>"
                    // the create page offers the app's Facebook import screen
                    + (req.path().equals("/create.php") ? "<a href=\"" + IMPORT_FROM_FACEBOOK + "\">Import from Facebook</a>" : "")
                    + "</body></html>";
        });
    }

    private static JSONObject row(ApiServer s, JSONObject e, JSONObject permissions) throws Exception {
        JSONObject row = new JSONObject();
        for (String key : new String[]{"event_id", "eventname", "thumb_url", "banner_url", "start_time",
                "start_time_display", "location", "city", "label", "is_archived", "share_url"})
            row.put(key, e.get(key));
        boolean hasTickets = e.getBoolean("has_tickets");
        JSONObject tickets = new JSONObject().put("has_tickets", hasTickets);
        if (hasTickets)
            tickets.put("ticket_url", e.getString("ticket_url"));
        int total = 0, confirmed = 0, checkedin = 0;
        JSONArray all = s.collection("tickets");
        for (int i = 0; i < all.length(); i++) {
            JSONObject t = all.getJSONObject(i);
            if (!t.getString("event_id").equals(e.getString("event_id")))
                continue;
            total++;
            if (t.getString("confirmed").equals("1")) {
                confirmed++;
                if (t.getString("checked_in").equals("1"))
                    checkedin++;
            }
        }
        row.put("tickets", tickets).put("ticket_stats", new JSONObject().put("total", total)
                .put("checkedin", checkedin).put("confirmed", confirmed));
        row.putOpt("issue_tickets", e.opt("issue_tickets")).putOpt("permissions", permissions);
        return row;
    }

    private static String page(ApiServer s, ApiRequest req, String title, String text) throws Exception {
        JSONObject e = s.find("events", "event_id", req.param("event_id"));
        if (e == null)
            return "<html><body><p>Event not found.</p></body></html>";
        return "<html><head><title>" + title + "</title></head><body><p>"
                + String.format(text, e.getString("eventname"))
                + "</p><script>BroadcastMsg.onCallback(document.body.scrollHeight);</script></body></html>";
    }

    private static String random() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
