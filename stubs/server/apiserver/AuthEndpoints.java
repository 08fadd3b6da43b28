/*
 * Sign-in, computed from "users" (user_id, email, ae_token, first_name, last_name, and optionally
 * password for the e-mail page and facebook_id for Facebook) and "google_client" (the OAuth client
 * the app's R.string.client_id names, a public client with no client_secret on record):
 *    5 Facebook      {access_token, expires}  -> {"user_id","email","ae_token","has_facebook"} at the
 *                    top level for the user whose facebook_id the token carries (the Facebook
 *                    stand-in's tokens are "local-fb-token-" + user id)
 *    6 e-mail page   GET: the sign-in form; POST email, password: a page that hands the session
 *                    {"user_id","email","ae_token"} to the app's bridge, Android.onFinishedLogin
 *  900 Google token  stands in for Google's token service (the app's "google.token.url"): form
 *                    {grant_type, client_id, code} (and client_secret only if one is on record),
 *                    where the Google stand-in's codes are "local-auth-code:" + email + ":" +
 *                    client id -> {"access_token",...}, kept in "google_tokens"
 *   18 Google        {"token":{access_token,...}} -> {"data":{user_id,email,ae_token,has_facebook,
 *                    has_google}} for the token's e-mail, a new user when there is none
 *   25 profile       {} -> {"data":{user_id,email,first_name,last_name}}
 */
package apiserver;

import org.json.JSONObject;

import java.util.Objects;
import java.util.UUID;

class AuthEndpoints {

    static final int GOOGLE_TOKEN = 900;
    private static final String FB_TOKEN = "local-fb-token-";
    private static final String GOOGLE_CODE = "local-auth-code:";

    static void register(final ApiServer s) {
        s.on(5, req -> {
            String token = req.param("access_token");
            JSONObject user = token == null || !token.startsWith(FB_TOKEN) ? null
                    : s.find("users", "facebook_id", token.substring(FB_TOKEN.length()));
            if (user == null)
                return ApiServer.error("This Facebook account is not linked to an organizer account");
            return session(user).put("error", 0).put("has_facebook", true);
        });
        s.on(6, req -> {
            if (!req.method().equals("POST"))
                return form("");
            JSONObject user = s.find("users", "email", req.param("email"));
            if (user == null || !user.optString("password").equals(req.param("password")))
                return form("<p>Wrong e-mail or password.</p>");
            return "<html><body><p>Signed in.</p><script>Android.onFinishedLogin('" + session(user)
                    + "');</script></body></html>";
        });
        s.on(GOOGLE_TOKEN, req -> {
            JSONObject client = s.data().getJSONObject("google_client");
            String code = req.param("code");
            String suffix = ":" + req.param("client_id");
            if (!client.getString("client_id").equals(req.param("client_id"))
                    || !Objects.equals(client.optString("client_secret", null), req.param("client_secret")))
                return new JSONObject().put("error", "invalid_client");
            if (!"authorization_code".equals(req.param("grant_type")) || code == null
                    || !code.startsWith(GOOGLE_CODE) || !code.endsWith(suffix))
                return new JSONObject().put("error", "invalid_grant");
            JSONObject token = new JSONObject().put("access_token", "ya29." + random())
                    .put("email", code.substring(GOOGLE_CODE.length(), code.length() - suffix.length()));
            s.collection("google_tokens").put(token);
            return new JSONObject().put("access_token", token.get("access_token")).put("token_type", "Bearer")
                    .put("expires_in", 3599).put("refresh_token", "1//" + random());
        });
        s.on(18, req -> {
            JSONObject token = req.json().optJSONObject("token");
            JSONObject google = token == null ? null : s.find("google_tokens", "access_token", token.optString("access_token"));
            if (google == null)
                return ApiServer.error("Google sign-in failed");
            JSONObject user = s.find("users", "email", google.getString("email"));
            if (user == null) {
                user = new JSONObject().put("user_id", "" + s.nextId("users", "user_id"))
                        .put("email", google.getString("email")).put("ae_token", random())
                        .put("first_name", "").put("last_name", "");
                s.collection("users").put(user);
            }
            return new JSONObject().put("error", 0).put("data", session(user)
                    .put("has_facebook", user.has("facebook_id")).put("has_google", true));
        });
        s.on(25, req -> {
            JSONObject user = s.user(req);
            if (user == null)
                return ApiServer.invalidAuth();
            return new JSONObject().put("error", 0).put("data", new JSONObject().put("user_id", user.getString("user_id"))
                    .put("email", user.getString("email")).put("first_name", user.optString("first_name"))
                    .put("last_name", user.optString("last_name")));
        });
    }

    private static JSONObject session(JSONObject user) throws Exception {
        return new JSONObject().put("user_id", user.getString("user_id")).put("email", user.getString("email"))
                .put("ae_token", user.getString("ae_token"));
    }

    private static String form(String message) {
        return "<html><body><h3>Sign in with e-mail</h3>" + message
                + "<form method=\"post\"><input name=\"email\" type=\"email\"><input name=\"password\" type=\"password\">"
                + "<button type=\"submit\">Sign in</button></form></body></html>";
    }

    private static String random() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
