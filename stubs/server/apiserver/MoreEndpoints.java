/*
 * Endpoints of the settings/rating/Facebook-import area:
 *   15  the Facebook events of the pages the user runs: {"error":0,"data":[{page fields, "events":[..]}]},
 *       from the "facebook_pages" collection (owner = user_id)
 *   24  feedback from the rating dialog ({"message","subject"}, no auth): stored in "feedback",
 *       {"error":0}; an empty message gets {"error":1,"message":..}
 */
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

class MoreEndpoints {

    static void register(final ApiServer s) {
        s.on(15, req -> {
            JSONObject user = s.user(req);
            if (user == null)
                return ApiServer.invalidAuth();
            JSONArray pages = new JSONArray();
            JSONArray all = s.collection("facebook_pages");
            for (int i = 0; i < all.length(); i++) {
                JSONObject page = all.getJSONObject(i);
                if (page.optString("owner").equals(user.optString("user_id")))
                    pages.put(page);
            }
            return new JSONObject().put("error", 0).put("data", pages);
        });
        s.on(24, req -> {
            String message = req.param("message");
            if (message == null || message.trim().isEmpty())
                return ApiServer.error("Message is required");
            s.collection("feedback").put(new JSONObject()
                    .put("id", String.valueOf(s.nextId("feedback", "id")))
                    .put("subject", req.param("subject"))
                    .put("message", message));
            return new JSONObject().put("error", 0);
        });
    }
}
