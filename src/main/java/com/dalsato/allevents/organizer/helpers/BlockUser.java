/*
 * Posts the given JSON to the room endpoint on a background thread and reads the whole reply as
 * one JSON object. onPostExecute turns that object into a code and a message for the callback. The
 * body is params exactly as the caller built it, so it must already hold room_id and to_account.
 * Any failure in connecting, writing, reading or parsing returns null, which the callback receives
 * as code 1 with a fixed message.
 */
package com.dalsato.allevents.organizer.helpers;

import android.os.AsyncTask;

import com.dalsato.allevents.organizer.auth.makeLogTag;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Removes the account in "to_account" from the chat room in "room_id"; an organizer naming
 * itself leaves the room. Reports 0 on success and 1 with the message otherwise.
 */
public class BlockUser extends AsyncTask<Void, Void, JSONObject> {

    private JSONObject params;
    private OnRequestFinished callback;

    public BlockUser(JSONObject params, OnRequestFinished callback) {
        this.params = params;
        this.callback = callback;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        try {
            // No context here, so the base URL comes from makeLogTag rather than the stored one.
            String url = new makeLogTag().GetCreateU(0) + new makeLogTag().GetCreateU(34);
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            // The body is encoded as UTF-8 to match the charset in the Content-Type header.
            out.write(params.toString().getBytes("UTF-8"));
            out.close();
            // getInputStream throws for HTTP error statuses, so an error reply is never parsed and
            // takes the null path.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder response = new StringBuilder();
            String line;
            // Lines are joined without separators, and the result is parsed as a single JSON text.
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            reader.close();
            return new JSONObject(response.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        // Without a callback the result is dropped.
        if (callback == null)
            return;
        // It counts as a success only when "error" is the string "0"; a missing key reads as ""
        // and counts as a failure with the server's message.
        if (response != null && response.optString("error").equals("0")) {
            callback.onRequestFinished(0, response.optString("message"));
        } else if (response != null) {
            callback.onRequestFinished(1, response.optString("message"));
        } else {
            callback.onRequestFinished(1, "something went wrong");
        }
    }
}
