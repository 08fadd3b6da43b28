// Stand-in for the Facebook SDK's GraphRequest: only the /me request. executeAsync() answers on
// the main looper from the local test user (com.facebook.login.LoginManager.TestUser) with the
// fields named in the "fields" parameter ("picture.type(large)" counts as "picture"). id is always
// there; email only when the token grants "email"; cover is {"source": url} and picture is
// {"data": {"url": url}}; a profile value set to null is left out. Without "fields" it answers id
// and name. Without a token the callback gets a null object.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = null;
                if (accessToken != null) {
                    try {
                        me = me();
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
                if (callback != null) {
                    callback.onCompleted(me, new GraphResponse());
                }
            }
        });
    }

    private JSONObject me() throws JSONException {
        JSONObject me = new JSONObject();
        me.put("id", accessToken.getUserId());
        String fields = parameters == null ? null : parameters.getString("fields");
        if (fields == null) {
            me.putOpt("name", LoginManager.TestUser.firstName + " " + LoginManager.TestUser.lastName);
            return me;
        }
        for (String field : fields.split(",")) {
            String name = field.trim().split("[.{]")[0];
            if (name.equals("first_name")) {
                me.putOpt("first_name", LoginManager.TestUser.firstName);
            } else if (name.equals("last_name")) {
                me.putOpt("last_name", LoginManager.TestUser.lastName);
            } else if (name.equals("name")) {
                me.putOpt("name", LoginManager.TestUser.firstName + " " + LoginManager.TestUser.lastName);
            } else if (name.equals("email")) {
                if (accessToken.getPermissions().contains("email")) {
                    me.putOpt("email", LoginManager.TestUser.email);
                }
            } else if (name.equals("cover")) {
                if (LoginManager.TestUser.coverUrl != null) {
                    me.put("cover", new JSONObject().put("source", LoginManager.TestUser.coverUrl));
                }
            } else if (name.equals("picture")) {
                if (LoginManager.TestUser.pictureUrl != null) {
                    me.put("picture", new JSONObject().put("data",
                            new JSONObject().put("url", LoginManager.TestUser.pictureUrl)));
                }
            }
        }
        return me;
    }
}
