/*
 * One request to the replacement API server (see ApiServer): its method, the rest of the path
 * after /api/<n>, the query parameters, the headers and the body. The body is read as a JSON object
 * when it is one, otherwise as application/x-www-form-urlencoded fields, whatever its Content-Type.
 */
package apiserver;

import com.sun.net.httpserver.Headers;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class ApiRequest {

    private final String method;
    private final String path;
    private final Map<String, String> query;
    private final Headers headers;
    private final String body;
    private final JSONObject json;
    private final Map<String, String> form;

    ApiRequest(String method, String path, String rawQuery, Headers headers, String body) {
        this.method = method;
        this.path = path;
        this.query = parseForm(rawQuery);
        this.headers = headers;
        this.body = body;
        JSONObject parsed = null;
        if (body.trim().startsWith("{")) {
            try {
                parsed = new JSONObject(body);
            } catch (JSONException e) {
                // not JSON after all: read as form fields
            }
        }
        this.json = parsed != null ? parsed : new JSONObject();
        this.form = parsed != null ? new HashMap<String, String>() : parseForm(body);
    }

    /** GET, POST, ... */
    public String method() {
        return method;
    }

    /** The rest of the path after /api/<n>: "" or e.g. "/mbl.org.android.ver", ".php", "/create.php". */
    public String path() {
        return path;
    }

    /** The decoded query parameters. */
    public Map<String, String> query() {
        return query;
    }

    /** A request header (case-insensitive name), or null. */
    public String header(String name) {
        return headers.getFirst(name);
    }

    /** The body as sent. */
    public String body() {
        return body;
    }

    /** The body as a JSON object; an empty object when the body is not one. */
    public JSONObject json() {
        return json;
    }

    /**
     * A field as text, from the JSON body, else the form body, else the query; null when absent
     * (or JSON null). Nested JSON values come as their JSON text.
     */
    public String param(String name) {
        if (json.has(name))
            return json.isNull(name) ? null : json.opt(name).toString();
        if (form.containsKey(name))
            return form.get(name);
        return query.get(name);
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> fields = new HashMap<>();
        if (text == null || text.isEmpty())
            return fields;
        for (String pair : text.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(decode(key), decode(value));
        }
        return fields;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
