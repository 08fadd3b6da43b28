package com.dalsato.allevents.organizer.model;

import org.json.JSONObject;

/**
 * A person the organizer can chat with. Interested people come with "user_id"; the chat's own
 * user search names accounts the way chat messages do, with "id".
 */
public class ContactObj {
    private String user_id, type, name, avatar, thumb_url;

    public ContactObj(JSONObject jsonObject) {
        this(jsonObject, false);
    }

    public ContactObj(JSONObject jsonObject, boolean isChatAccount) {
        String idKey = isChatAccount ? "id" : "user_id";
        if (!jsonObject.isNull(idKey)) user_id = jsonObject.optString(idKey);
        if (!jsonObject.isNull("type")) type = jsonObject.optString("type");
        if (!jsonObject.isNull("name")) name = jsonObject.optString("name");
        if (!jsonObject.isNull("avatar")) avatar = jsonObject.optString("avatar");
        if (!jsonObject.isNull("thumb_url")) thumb_url = jsonObject.optString("thumb_url");
    }

    public String getUser_id() {
        return user_id;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getThumb_url() {
        return thumb_url;
    }
}
