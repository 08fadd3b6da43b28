/*
 * Organizer profiles and chat, computed from the state: "profiles" (owner = user_id), "contacts"
 * (people a profile can chat with: id, type "user", name, avatar, url, contact_of = profile ids),
 * "rooms" (id, chat_with "user" | "organizer" | "group", unread_messages, members [{id, type}]; a
 * group also has its own name and avatar, any other room is named after its other member) and
 * "messages" (id, room_id, message, created_on in UTC, account {id, type}). Chat requests name the
 * organizer's side as from_account {type "organizer", id}, which must be a profile of the user.
 *    2 profiles      {}                                         -> the user's profiles
 *   26 rooms         {from_account}                             -> its rooms, latest message first
 *   27 messages      {from_account, room_id | to_account, [after_id]} -> the room's messages (newer
 *                    than after_id), oldest first; to_account opens (or creates) the 1:1 room and
 *                    the reply names it in "room_id"; reading marks the room read
 *   28 send          {from_account, room_id, message, match_key} -> the new message, match_key echoed
 *   29 clear         {from_account, room_id}                    -> deletes the room's messages
 *   31 contacts      {from_account, [search_text]}              -> the profile's contacts (name match)
 *   34 remove        {from_account, room_id, to_account}        -> to_account leaves the room
 *   35 participants  {from_account, room_id}                    -> the room's members
 */
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class ChatEndpoints {

    static void register(final ApiServer s) {
        s.on(2, req -> {
            JSONObject user = s.user(req);
            if (user == null)
                return ApiServer.invalidAuth();
            JSONArray data = new JSONArray();
            JSONArray profiles = s.collection("profiles");
            for (int i = 0; i < profiles.length(); i++)
                if (profiles.getJSONObject(i).optString("owner").equals(user.optString("user_id")))
                    data.put(profiles.getJSONObject(i));
            return ok().put("data", data);
        });
        s.on(26, req -> {
            String org = org(s, req);
            if (org == null)
                return ApiServer.invalidAuth();
            List<JSONObject> rooms = new ArrayList<>();
            JSONArray all = s.collection("rooms");
            for (int i = 0; i < all.length(); i++)
                if (member(all.getJSONObject(i), "organizer", org) >= 0)
                    rooms.add(all.getJSONObject(i));
            rooms.sort((a, b) -> Long.compare(lastId(s, b), lastId(s, a)));
            JSONArray data = new JSONArray();
            for (JSONObject room : rooms) {
                JSONObject other = other(s, room, org);
                JSONObject entry = new JSONObject().put("room", new JSONObject()
                        .put("id", room.getString("id"))
                        .put("name", room.has("name") ? room.getString("name") : other.opt("name"))
                        .put("avatar", room.has("name") ? room.opt("avatar") : other.opt("avatar"))
                        .put("unread_messages", room.optString("unread_messages", "0"))
                        .put("chat_type", room.getString("chat_with").equals("group") ? "group" : "personal")
                        .put("chat_with", room.getString("chat_with")));
                List<JSONObject> messages = messages(s, room.getString("id"), -1);
                if (!messages.isEmpty())
                    entry.put("message", message(s, messages.get(messages.size() - 1)));
                data.put(entry);
            }
            return ok().put("data", data);
        });
        s.on(27, req -> {
            String org = org(s, req);
            if (org == null)
                return ApiServer.invalidAuth();
            JSONObject room;
            JSONObject to = req.json().optJSONObject("to_account");
            if (req.param("room_id") == null && to != null) {
                room = direct(s, org, to);
            } else {
                room = room(s, req, org);
                if (room == null)
                    return ApiServer.error("Room not found");
            }
            long after = req.param("after_id") == null ? -1 : Long.parseLong(req.param("after_id"));
            JSONArray data = new JSONArray();
            for (JSONObject m : messages(s, room.getString("id"), after))
                data.put(new JSONObject().put("message", message(s, m)));
            room.put("unread_messages", "0");
            return ok().put("room_id", room.getString("id")).put("data", data);
        });
        s.on(28, req -> {
            String org = org(s, req);
            if (org == null)
                return ApiServer.invalidAuth();
            JSONObject room = room(s, req, org);
            if (room == null)
                return ApiServer.error("Room not found");
            JSONObject m = new JSONObject()
                    .put("id", String.valueOf(s.nextId("messages", "id")))
                    .put("room_id", room.getString("id"))
                    .put("message", req.param("message"))
                    .put("created_on", ApiServer.now())
                    .put("account", new JSONObject().put("id", org).put("type", "organizer"));
            s.collection("messages").put(m);
            return ok().put("match_key", req.param("match_key"))
                    .put("data", new JSONObject().put("message", message(s, m)));
        });
        s.on(29, req -> {
            String org = org(s, req);
            if (org == null)
                return ApiServer.invalidAuth();
            JSONObject room = room(s, req, org);
            if (room == null)
                return ApiServer.error("Room not found");
            JSONArray all = s.collection("messages");
            for (int i = all.length() - 1; i >= 0; i--)
                if (all.getJSONObject(i).getString("room_id").equals(room.getString("id")))
                    all.remove(i);
            return ok().put("message", "Conversation cleared");
        });
        s.on(31, req -> {
            String org = org(s, req);
            if (org == null)
                return ApiServer.invalidAuth();
            String search = req.param("search_text") == null ? "" : req.param("search_text").toLowerCase(Locale.ROOT);
            JSONArray data = new JSONArray();
            JSONArray contacts = s.collection("contacts");
            for (int i = 0; i < contacts.length(); i++) {
                JSONObject c = contacts.getJSONObject(i);
                if (c.getJSONArray("contact_of").toString().contains("\"" + org + "\"")
                        && c.getString("name").toLowerCase(Locale.ROOT).contains(search))
                    data.put(account(s, c.getString("type"), c.getString("id")));
            }
            return ok().put("data", data);
        });
        s.on(34, req -> {
            String org = org(s, req);
            if (org == null)
                return ApiServer.invalidAuth();
            JSONObject room = room(s, req, org);
            JSONObject to = req.json().optJSONObject("to_account");
            int i = room == null || to == null ? -1 : member(room, to.optString("type"), to.optString("id"));
            if (i < 0)
                return ApiServer.error("Not a participant of this chat");
            room.getJSONArray("members").remove(i);
            return ok().put("message", "Removed from the chat");
        });
        s.on(35, req -> {
            String org = org(s, req);
            if (org == null)
                return ApiServer.invalidAuth();
            JSONObject room = room(s, req, org);
            if (room == null)
                return ApiServer.error("Room not found");
            JSONArray data = new JSONArray();
            JSONArray members = room.getJSONArray("members");
            for (int i = 0; i < members.length(); i++) {
                JSONObject m = members.getJSONObject(i);
                boolean self = m.getString("type").equals("organizer") && m.getString("id").equals(org);
                data.put(account(s, m.getString("type"), m.getString("id")).put("can_be_blocked", !self));
            }
            return ok().put("data", data);
        });
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("error", 0);
    }

    /** The from_account profile id when it is a profile of the signed-in user, else null. */
    private static String org(ApiServer s, ApiRequest req) {
        JSONObject user = s.user(req);
        JSONObject from = req.json().optJSONObject("from_account");
        if (user == null || from == null || !"organizer".equals(from.optString("type")))
            return null;
        JSONObject profile = s.find("profiles", "organizer_id", from.optString("id"));
        if (profile == null || !profile.optString("owner").equals(user.optString("user_id")))
            return null;
        return profile.optString("organizer_id");
    }

    /** The request's room when the profile is one of its members, else null. */
    private static JSONObject room(ApiServer s, ApiRequest req, String org) {
        JSONObject room = s.find("rooms", "id", String.valueOf(req.param("room_id")));
        return room != null && member(room, "organizer", org) >= 0 ? room : null;
    }

    /** The 1:1 room of the profile and to_account, created when there is none. */
    private static JSONObject direct(ApiServer s, String org, JSONObject to) throws Exception {
        String type = to.optString("type", "user");
        JSONArray rooms = s.collection("rooms");
        for (int i = 0; i < rooms.length(); i++) {
            JSONObject room = rooms.getJSONObject(i);
            if (!room.getString("chat_with").equals("group") && room.getJSONArray("members").length() == 2
                    && member(room, "organizer", org) >= 0 && member(room, type, to.optString("id")) >= 0)
                return room;
        }
        JSONObject room = new JSONObject()
                .put("id", String.valueOf(s.nextId("rooms", "id")))
                .put("chat_with", type)
                .put("unread_messages", "0")
                .put("members", new JSONArray()
                        .put(new JSONObject().put("id", org).put("type", "organizer"))
                        .put(new JSONObject().put("id", to.optString("id")).put("type", type)));
        rooms.put(room);
        return room;
    }

    private static int member(JSONObject room, String type, String id) {
        JSONArray members = room.optJSONArray("members");
        for (int i = 0; members != null && i < members.length(); i++) {
            JSONObject m = members.optJSONObject(i);
            if (m.optString("type").equals(type) && m.optString("id").equals(id))
                return i;
        }
        return -1;
    }

    /** The first member that is not the profile itself, as an account. */
    private static JSONObject other(ApiServer s, JSONObject room, String org) throws Exception {
        JSONArray members = room.getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            JSONObject m = members.getJSONObject(i);
            if (!(m.getString("type").equals("organizer") && m.getString("id").equals(org)))
                return account(s, m.getString("type"), m.getString("id"));
        }
        return new JSONObject();
    }

    /** {id, type, name, avatar (left out when empty), url} of a profile or a person. */
    private static JSONObject account(ApiServer s, String type, String id) throws Exception {
        JSONObject a = new JSONObject().put("id", id).put("type", type);
        String avatar = "";
        if (type.equals("organizer")) {
            JSONObject p = s.find("profiles", "organizer_id", id);
            if (p != null) {
                a.put("name", p.optString("name")).put("url", p.optString("organizer_url"));
                avatar = p.optString("thumb_url");
            }
        } else {
            JSONObject p = s.find("contacts", "id", id);
            if (p == null)
                p = s.find("interested", "user_id", id);
            if (p != null) {
                a.put("name", p.optString("name")).put("url", p.opt("url"));
                avatar = p.optString("avatar");
            }
        }
        if (!avatar.isEmpty())
            a.put("avatar", avatar);
        return a;
    }

    /** The room's messages with an id above after, in id order. */
    private static List<JSONObject> messages(ApiServer s, String roomId, long after) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray all = s.collection("messages");
        for (int i = 0; i < all.length(); i++) {
            JSONObject m = all.optJSONObject(i);
            if (m.optString("room_id").equals(roomId) && Long.parseLong(m.optString("id")) > after)
                list.add(m);
        }
        list.sort((a, b) -> Long.compare(Long.parseLong(a.optString("id")), Long.parseLong(b.optString("id"))));
        return list;
    }

    private static long lastId(ApiServer s, JSONObject room) {
        List<JSONObject> list = messages(s, room.optString("id"), -1);
        return list.isEmpty() ? 0 : Long.parseLong(list.get(list.size() - 1).optString("id"));
    }

    private static JSONObject message(ApiServer s, JSONObject m) throws Exception {
        JSONObject account = m.getJSONObject("account");
        return new JSONObject()
                .put("id", m.getString("id"))
                .put("message", m.getString("message"))
                .put("type", "text")
                .put("created_on", m.getString("created_on"))
                .put("account", account(s, account.getString("type"), account.getString("id")));
    }

}
