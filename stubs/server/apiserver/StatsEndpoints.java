/*
 * Statistics of an event, computed from the state: its tickets (sold = confirmed "1"; revenue =
 * ticket_price x ticket_count of sold and paid tickets, "payment_mode":"offline" counts as offline
 * revenue, else online; attendees = every registration, leads included), "event_visits" (one record
 * per event and day: impressions, visits, pageviews) and "interested" (people interested in an
 * event). Day series end at "stats_today" of the data file (the real date when it has none).
 *   11 event stats   {event_id}                         -> totals and the graph types
 *   12 graph series  {event_id, graph_type, dates:"lastN"} -> N records per day, oldest first
 *   33 interested    {event_id, count, page}            -> people and the organizer profile
 * The user must own the event or have event_stats on it through shared_with.
 */
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.Currency;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class StatsEndpoints {

    private static final Pattern DATES = Pattern.compile("^last(\\d{1,3})$");

    static void register(final ApiServer s) {
        s.on(11, req -> {
            JSONObject event = event(s, req);
            if (event.has("error"))
                return event;
            String id = event.getString("event_id");
            double[] sums = new double[8];
            add(s, id, null, sums);
            JSONObject tickets = new JSONObject()
                    .put("ticket_sold", (long) sums[3])
                    .put("revenue", sums[7])
                    .put("currency", event.optString("currency", "EUR"))
                    .put("currency_symbol", symbol(event));
            JSONArray types = new JSONArray().put("impressions").put("visits").put("pageviews");
            if (event.optBoolean("has_tickets")) {
                tickets.put("online_revenue", sums[4]).put("offline_revenue", sums[5]);
                types.put("attendees").put("revenue").put("tickets");
            }
            JSONObject data = new JSONObject()
                    .put("impressions", new JSONObject().put("impressions", (long) sums[0]))
                    .put("visits", new JSONObject().put("visits", (long) sums[1]).put("pageviews", (long) sums[2]))
                    .put("attendees", (long) sums[6])
                    .put("interested", interested(s, id).length())
                    .put("tickets", tickets);
            return new JSONObject().put("error", "0").put("data", data).put("graph_types", types);
        });

        s.on(12, req -> {
            JSONObject event = event(s, req);
            if (event.has("error"))
                return event;
            String type = req.param("graph_type");
            Matcher m = DATES.matcher(String.valueOf(req.param("dates")));
            if (!m.matches() || Integer.parseInt(m.group(1)) == 0)
                return ApiServer.error("Invalid dates");
            int days = Integer.parseInt(m.group(1));
            String today = s.data().optString("stats_today", null);
            LocalDate day = (today == null ? LocalDate.now() : LocalDate.parse(today)).minusDays(days - 1);
            String[] keys;
            int[] cols;
            if ("impressions".equals(type)) {
                keys = new String[]{"impressions"};
                cols = new int[]{0};
            } else if ("visits".equals(type)) {
                keys = new String[]{"visits", "pageviews"};
                cols = new int[]{1, 2};
            } else if ("attendees".equals(type)) {
                keys = new String[]{"attendee_count"};
                cols = new int[]{6};
            } else if ("revenue".equals(type)) {
                keys = new String[]{"revenue"};
                cols = new int[]{7};
            } else if ("tickets".equals(type)) {
                keys = new String[]{"ticket_sold"};
                cols = new int[]{3};
            } else {
                return ApiServer.error("Unknown graph type");
            }
            String id = event.getString("event_id");
            JSONObject records = new JSONObject();
            double[] total = new double[8];
            for (int i = 0; i < days; i++, day = day.plusDays(1)) {
                double[] sums = new double[8];
                add(s, id, day.toString(), sums);
                JSONObject record = new JSONObject();
                for (int k = 0; k < keys.length; k++) {
                    record.put(keys[k], (long) sums[cols[k]]);
                    total[cols[k]] += sums[cols[k]];
                }
                records.put(day.toString(), record);
            }
            JSONObject graph = new JSONObject();
            for (int k = 0; k < keys.length; k++)
                graph.put(keys[k], (long) total[cols[k]]);
            if ("revenue".equals(type))
                graph.put("currency_symbol", symbol(event));
            graph.put("records", records);
            return new JSONObject().put("error", "0").put("data", new JSONObject().put(type, graph));
        });

        s.on(33, req -> {
            JSONObject event = event(s, req);
            if (event.has("error"))
                return event;
            JSONArray all = interested(s, event.getString("event_id"));
            int count = Integer.parseInt(req.param("count") == null ? "50" : req.param("count"));
            int page = Integer.parseInt(req.param("page") == null ? "1" : req.param("page"));
            JSONArray data = new JSONArray();
            for (int i = (page - 1) * count; i < all.length() && i < page * count; i++)
                data.put(all.get(i));
            JSONObject profile = s.find("profiles", "organizer_id", event.optString("organizer_id"));
            JSONObject organizer = new JSONObject().put("org_id", event.optString("organizer_id"))
                    .put("name", profile == null ? "" : profile.optString("name"));
            return new JSONObject().put("error", "0").put("data", data).put("organizer", organizer);
        });
    }

    /** The event the signed-in user may see the statistics of, or the error reply. */
    private static JSONObject event(ApiServer s, ApiRequest req) throws Exception {
        JSONObject user = s.user(req);
        if (user == null)
            return ApiServer.invalidAuth();
        String eventId = String.valueOf(req.param("event_id"));
        if (s.find("events", "event_id", eventId) == null)
            return ApiServer.error("Event not found");
        JSONObject event = s.event(user, eventId, "event_stats");
        return event != null ? event : ApiServer.error("You are not allowed to see the statistics of this event");
    }

    /**
     * Adds the event's figures of that day ("YYYY-MM-DD", or every day when null) to sums:
     * impressions, visits, pageviews, tickets sold, online revenue, offline revenue, attendees,
     * revenue.
     */
    private static void add(ApiServer s, String eventId, String day, double[] sums) {
        JSONArray visits = s.collection("event_visits");
        for (int i = 0; i < visits.length(); i++) {
            JSONObject v = visits.optJSONObject(i);
            if (v == null || !eventId.equals(v.optString("event_id")) || (day != null && !day.equals(v.optString("date"))))
                continue;
            sums[0] += v.optLong("impressions");
            sums[1] += v.optLong("visits");
            sums[2] += v.optLong("pageviews");
        }
        JSONArray tickets = s.collection("tickets");
        for (int i = 0; i < tickets.length(); i++) {
            JSONObject t = tickets.optJSONObject(i);
            if (t == null || !eventId.equals(t.optString("event_id")) || (day != null && !t.optString("purchased_on").startsWith(day)))
                continue;
            long count = t.optLong("ticket_count", 1);
            sums[6] += count;
            if (!"1".equals(t.optString("confirmed")))
                continue;
            sums[3] += count;
            if ("1".equals(t.optString("paid"))) {
                double amount = t.optDouble("ticket_price", 0) * count;
                sums["offline".equals(t.optString("payment_mode")) ? 5 : 4] += amount;
                sums[7] += amount;
            }
        }
    }

    /** The currency's symbol, a non-ASCII one as a Java escape ("\\u20ac"), as the app expects. */
    private static String symbol(JSONObject event) {
        String symbol = Currency.getInstance(event.optString("currency", "EUR")).getSymbol(Locale.US);
        return symbol.length() == 1 && symbol.charAt(0) > 127 ? String.format("\\u%04x", (int) symbol.charAt(0)) : symbol;
    }

    private static JSONArray interested(ApiServer s, String eventId) {
        JSONArray all = s.collection("interested");
        JSONArray list = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject p = all.optJSONObject(i);
            if (p != null && eventId.equals(p.optString("event_id")))
                list.put(p);
        }
        return list;
    }
}
