/*
 * Reads one participant from JSON, leaving each string field null when its key is absent or JSON
 * null, and defaulting can_be_blocked to false; after construction the fields are only read.
 */
package com.dalsato.allevents.organizer.model;

import org.json.JSONObject;

/**
 * One participant of a chat room, as the participants request lists it.
 */
public class ChatUser {
    private String user_id, name, avtar, type, url;
    private boolean can_be_blocked;

    public ChatUser(JSONObject jsonObject) {
        // isNull is true both for an absent key and for a JSON null, so such fields stay null
        // rather than becoming text. The JSON key "avatar" fills the field avtar.
        if (!jsonObject.isNull("id")) user_id = jsonObject.optString("id");
        if (!jsonObject.isNull("name")) name = jsonObject.optString("name");
        if (!jsonObject.isNull("avatar")) avtar = jsonObject.optString("avatar");
        if (!jsonObject.isNull("type")) type = jsonObject.optString("type");
        if (!jsonObject.isNull("url")) url = jsonObject.optString("url");
        // An absent key gives false, so a participant counts as blockable only when the server
        // says so.
        can_be_blocked = jsonObject.optBoolean("can_be_blocked", false);
    }

    public String getUser_id() {
        return user_id;
    }

    public String getName() {
        return name;
    }

    public String getAvtar() {
        return avtar;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public boolean isCan_be_blocked() {
        return can_be_blocked;
    }
}
