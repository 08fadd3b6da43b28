/*
 * Turns a Volley error into a user-facing message. It returns the connection hint by default, with
 * specific text for server errors 500 and 503.
 */
package com.dalsato.allevents.organizer.helpers;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

/**
 * Utility for handling common operations across the application
 */
public class OrganizerUtils {

    public static String getErrorMessage(VolleyError error) {
        String strMessage = "Check your internet connection and try again.";

        try {
            NetworkResponse networkResponse = error.networkResponse;

            if (networkResponse != null) {
                Log.d("Organizer utilitys", "Responce Code Is : " + networkResponse.statusCode);
            }

            // Both the response and its body must be present to pick a status message. A 503 with
            // no body still yields the connection hint, as does any other code such as 404.
            if (networkResponse != null && networkResponse.data != null) {

                int statuscode = networkResponse.statusCode;

                switch (statuscode) {
                    case 500: {
                        strMessage = "Aw, Snap! Something went wrong!";
                        break;
                    }
                    case 503: {
                        strMessage = "We are under heavy load right now. Try again in a few minutes";
                        break;
                    }
                }
            }

        } catch (Exception e) {
            // A null error throws on the field read and lands here, so it gets the default
            // message.
            e.printStackTrace();
        }

        return strMessage;
    }

}
