/*
 * Sends the organizer app's server calls through Volley and hands the results back through
 * callback interfaces. Most methods add the stored email and ae_token to a JSON body with
 * AuthenticateParams, build a POST request, give it a 50-second retry policy and queue it on
 * VolleySingleton; getBizDevNumber uses GET, and GetGTokenValue posts form fields. Replies arrive
 * asynchronously through the one callback given to the constructor and kept in a matching field.
 * Response listeners usually treat an "error" value of "0" as success and turn the data arrays
 * into model lists with parseEventList, parseProfiles or parseAttendeesList. Transport failures
 * reach the same callback with text from getErrorMessage. The base URL, email, token and old
 * cookie are read from preferences through the activity, so the activity must be set before a
 * request is made.
 */
package com.dalsato.allevents.organizer.helpers;

import android.app.Activity;

import com.dalsato.allevents.organizer.auth.makeLogTag;
import com.dalsato.allevents.organizer.model.Account;
import com.dalsato.allevents.organizer.model.EventList;
import com.dalsato.allevents.organizer.model.EventTicketList;
import com.dalsato.alleventsorg.R;
import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor that is used decides which callback gets results: a method whose own callback
 * field is null reports nothing on success, so each instance is paired with the request methods
 * that report through that one interface.
 */
public class AllAPICalls {
    /**
     * First argument to a success callback when the server answered with error "0", or when a
     * method forwards the reply without checking it; RESPONSE_ERROR (1) marks a failure reported
     * by the server or an unusable reply.
     */
    private static final int RESPONSE_SUCCESS = 0;
    /**
     * The last Volley cache key computed by manageEventsOrganizer's request on this instance. On a
     * transport error, both manageEventsByPage and manageEventsOrganizer remove this entry from
     * the queue's cache, so a later identical request goes to the network instead of returning the
     * stored reply. It stays empty until that getCacheKey override runs.
     */
    private String EventTopListCacheKey = "";
    private static final int RESPONSE_ERROR = 1;
    public static final int ERROR_NO_NETWORK = 455;
    /**
     * Passed by ValidateAuthenticate when the stored token or email is missing, together with a
     * fixed message.
     */
    private static final int ERROR_NOT_LOGEDIN = 456;
    /**
     * Used by almost every error listener for any Volley failure, whether or not an HTTP status
     * came back; the status only changes the text that getErrorMessage returns. GetGTokenValue
     * uses RESPONSE_ERROR instead.
     */
    private static final int ERROR_SERVER_DOWN = 500;
    /**
     * Context for preference reads, string resources and VolleySingleton. The no-argument
     * constructor leaves it null, so an instance built that way has no context for these lookups.
     */
    Activity activity;
    /**
     * These tags are attached with setTag so that Volley can cancel every queued request that
     * shares a tag. REQUEST_TAG_MARKAS is shared by GetCookieValue, deleteEvent and MarkAsMethod,
     * so cancelling it drops all three kinds of request at once.
     */
    private String REQUEST_TAG_XCOOKIE = "x_trace_cookie";
    private String REQUEST_TAG_LOG = "EVENTCHECKINS";
    private String REQUEST_TAG_MARKAS = "MARKAS";
    private String REQUEST_TAG_EVENTSTAT = "EVENTSTAT";
    /**
     * One field per callback interface. Each constructor fills at most one of them, and
     * ValidateAuthenticate scans a fixed subset in order to find where to report a missing login.
     * Most response listeners check their field for null before reporting.
     */
    private CallBackTicketList cbTicketList = null;
    private CallBackEventList cbEventList = null;
    private CallBackUpdateUser cbUpdateUser = null;
    private CallBackSearchTicket cbSearchTicket = null;
    private CallBackMarkCheckin cbMarkCheckin = null;
    private CallBackTicketCount cbTicketCount = null;
    private CallBackProfiles cbproflies = null;
    private CallBackEventStat cbEventStat = null;
    private CallBackCookie cbCookie = null;
    private CallBackResendRecipt cbResendReciept;
    private CallBackUserProfile callBackUserProfile = null;
    private CallBackEventDetail cbEventDetail = null;
    private CallBackDeleteEvent cbDeleteEvent;
    private CallBackUpdateGPlusUser cbGplusupdate = null;
    private CallBackGPlusLogin cbGLogin = null;
    private CallbackSearchUsers cbSearchUsers = null;
    private CallbackInterestedUsers cbInterestedUsers = null;

    /**
     * Leaves the activity and every callback null.
     */
    public AllAPICalls() {

    }

    /**
     * Sets only the context. import_organizer_profiles needs nothing more, because both of its
     * listeners are empty.
     */
    public AllAPICalls(Activity activity) {
        this.activity = activity;
    }

    /**
     * The ticket-count callback receives replies from getEventTicketTotalCount,
     * getEventTicketCheckInCount and getBizDevNumber.
     */
    public AllAPICalls(Activity activity, CallBackTicketCount cbTicketCount) {
        this.cbTicketCount = cbTicketCount;
        this.activity = activity;
    }

    /**
     * Pairs with getTicketAttendeesList; this is the first field ValidateAuthenticate checks.
     */
    public AllAPICalls(Activity activity, CallBackTicketList cbTicketList) {
        this.cbTicketList = cbTicketList;
        this.activity = activity;
    }

    /**
     * Serves manageEventsByPage, manageEventsOrganizer and getEventsFromOrganizer, which all
     * report parsed EventList arrays.
     */
    public AllAPICalls(Activity activity, CallBackEventList cbEventList) {
        this.cbEventList = cbEventList;
        this.activity = activity;
    }

    /**
     * Pairs with the package-private updateUser.
     */
    public AllAPICalls(Activity activity, CallBackUpdateUser cbUpdateUser) {
        this.cbUpdateUser = cbUpdateUser;
        this.activity = activity;
    }

    /**
     * Pairs with Search_Ticket_id, whose error path passes the server's own error number.
     */
    public AllAPICalls(Activity activity, CallBackSearchTicket cbSearchTicket) {
        this.cbSearchTicket = cbSearchTicket;
        this.activity = activity;
    }

    /**
     * Pairs with MarkAsMethod.
     */
    public AllAPICalls(Activity activity, CallBackMarkCheckin cbMarkCheckin) {
        this.cbMarkCheckin = cbMarkCheckin;
        this.activity = activity;
    }

    /**
     * Pairs with GetAllProfiles.
     */
    public AllAPICalls(Activity activity, CallBackProfiles cbproflies) {
        this.cbproflies = cbproflies;
        this.activity = activity;
    }

    /**
     * Pairs with deleteEvent.
     */
    public AllAPICalls(Activity activity, CallBackDeleteEvent cbDeleteEvent) {
        this.cbDeleteEvent = cbDeleteEvent;
        this.activity = activity;
    }

    /**
     * Pairs with getEventStat.
     */
    public AllAPICalls(Activity activity, CallBackEventStat cbEventStat) {
        this.cbEventStat = cbEventStat;
        this.activity = activity;
    }

    /**
     * Both GetCookieValue and GetXtraCookieValue report through this one callback.
     */
    public AllAPICalls(Activity activity, CallBackCookie cbCookie) {
        this.cbCookie = cbCookie;
        this.activity = activity;
    }

    /**
     * Pairs with ResendRecipt.
     */
    public AllAPICalls(Activity activity, CallBackResendRecipt cbResendReciept) {
        this.cbResendReciept = cbResendReciept;
        this.activity = activity;
    }

    /**
     * Pairs with GetUserProfile.
     */
    public AllAPICalls(Activity activity, CallBackUserProfile callBackUserProfile) {
        this.callBackUserProfile = callBackUserProfile;
        this.activity = activity;
    }

    /**
     * Pairs with getEventDetail.
     */
    public AllAPICalls(Activity activity, CallBackEventDetail callBackEventDetail) {
        this.cbEventDetail = callBackEventDetail;
        this.activity = activity;
    }

    /**
     * Pairs with GplusUpdateUserData.
     */
    public AllAPICalls(Activity activity, CallBackUpdateGPlusUser cbgplusupdate) {
        this.cbGplusupdate = cbgplusupdate;
        this.activity = activity;
    }

    /**
     * Pairs with GetGTokenValue.
     */
    public AllAPICalls(Activity activity, CallBackGPlusLogin cbGLogin) {
        this.cbGLogin = cbGLogin;
        this.activity = activity;
    }

    /**
     * Pairs with getSearchUsers.
     */
    public AllAPICalls(Activity activity, CallbackSearchUsers cbSearchUsers) {
        this.cbSearchUsers = cbSearchUsers;
        this.activity = activity;
    }

    /**
     * Pairs with getInterestedPeople.
     */
    public AllAPICalls(Activity activity, CallbackInterestedUsers cbInterestedUsers) {
        this.cbInterestedUsers = cbInterestedUsers;
        this.activity = activity;
    }

    /**
     * getTicketAttendeesList reports the parsed attendees with RESPONSE_SUCCESS. If reading the
     * reply throws, it calls onReceiveTicketList with RESPONSE_ERROR and a null list instead of
     * the error method, so an implementation must handle a null list.
     */
    public interface CallBackTicketList {
        public void onReceiveTicketList(int responseCode, ArrayList<EventTicketList> ticketList);

        public void onReceiveTicketError(int errorCode, String msg);
    }

    /**
     * Receives EventList arrays from the three event-list requests. The error method gets
     * RESPONSE_ERROR with the server message, ERROR_SERVER_DOWN on transport failure, or
     * ERROR_NOT_LOGEDIN from ValidateAuthenticate.
     */
    public interface CallBackEventList {
        public void onReceiveEventList(int responseCode, ArrayList<EventList> events);

        public void onReceiveEventListError(int errorCode, String msg);
    }

    /**
     * Package-private, like updateUser. onReceiveUserInfo gets the raw reply, or RESPONSE_ERROR
     * with null when the listener is handed no object.
     */
    interface CallBackUpdateUser {
        public void onReceiveUserInfo(int responseCode, JSONObject address);

        public void onReceiveUserInfoError(int errorCode, String msg);
    }

    /**
     * Shared by GetCookieValue and GetXtraCookieValue. On success it receives the whole reply, not
     * only a data field.
     */
    public interface CallBackCookie {
        public void onReceiveCookie(int x, JSONObject json);

        public void onReceiveCookieError(int x, String msg);
    }

    /**
     * On success only the reply's data object is passed on, not the full envelope.
     */
    public interface CallBackUserProfile {
        public void onReceiveUserProfile(int x, JSONObject json);

        public void onReceiveUserProfileError(int x, String msg);
    }

    /**
     * Search_Ticket_id reports attendees parsed with conform value "1". Its error method receives
     * the server's error number parsed as an int rather than RESPONSE_ERROR.
     */
    public interface CallBackSearchTicket {
        public void onReceiveTicketDetail(int i, ArrayList<EventTicketList> attendeesList);

        public void onReceiveSearchError(int errorCode, String msg);

    }

    /**
     * GetGTokenValue passes the token endpoint's body parsed as JSON without looking at any error
     * field, so any JSON reply reaches the success method. A body that is not JSON reaches neither
     * method.
     */
    public interface CallBackGPlusLogin {
        public void onReceiveLoginSuccess(int x, JSONObject json);

        public void onReceiveLoginError(int x, String msg);

    }

    /**
     * onReceiveSearchUsers gets the data array exactly as the server sent it, with no parsing into
     * model objects.
     */
    public interface CallbackSearchUsers {
        public void onReceiveSearchUsers(int x, JSONArray json);

        public void onReceiveSearchUsersError(int errorCode, String msg);

    }

    /**
     * On success it receives both the data array and the organizer object taken from the same
     * reply.
     */
    public interface CallbackInterestedUsers {
        public void onReceiveInterestedUsers(int x, JSONArray ja, JSONObject orgnizer);

        public void onReceiveInterestedUsersError(int errorCode, String msg);

    }


    /**
     * getEventDetail passes any non-null reply as success without checking its error field.
     */
    public interface CallBackEventDetail {
        public void onReceiveEventDetail(int responseCode, JSONObject address);

        public void onReceiveEventDetailError(int errorCode, String msg);
    }

    /**
     * On success it receives the whole reply once its error value, read with toString, equals "0".
     */
    public interface CallBackUpdateGPlusUser {
        public void onReceiveGplusUpdateData(int responseCode, JSONObject address);

        public void onReceiveGplusUpdateError(int errorCode, String msg);
    }

    /**
     * MarkAsMethod hands every reply to onReceiveMarkCheckin with RESPONSE_SUCCESS, so checking
     * the reply's error field is left to the implementation.
     */
    public interface CallBackMarkCheckin {
        public void onReceiveMarkCheckin(int i, JSONObject attendeesList);

        public void onReceiveMarkCheckinError(int errorCode, String msg);
    }

    /**
     * Profiles arrive as Account objects built by parseProfiles; elements that fail to parse are
     * left out.
     */
    public interface CallBackProfiles {
        public void onReceiveProfiles(int responseCode, ArrayList<Account> address);

        public void onReceiveProfilesError(int errorCode, String msg);
    }

    /**
     * deleteEvent reports the whole reply on success and the server message on a server-side
     * error.
     */
    public interface CallBackDeleteEvent {
        public void onReceiveDeleteEvent(int responseCode, JSONObject address);

        public void onReceiveDeleteEventError(int errorCode, String msg);
    }


    /**
     * ResendRecipt, like MarkAsMethod, passes every reply as success without checking its error
     * field.
     */
    public interface CallBackResendRecipt {
        public void onReceiveResendReciept(int responseCode, JSONObject jobj);

        public void onReceiveResendRecieptError(int errorCode, String msg);
    }

    /**
     * getEventStat also passes every reply as success; the error method hears only about transport
     * failures and missing login.
     */
    public interface CallBackEventStat {
        public void onReceiveEventStat(int responseCode, JSONObject address);

        public void onReceiveEventStatError(int errorCode, String msg);
    }

    /**
     * Three requests report through this interface, so an implementation that serves more than one
     * of them cannot tell the replies apart from the callback alone.
     */
    public interface CallBackTicketCount {
        public void onReceiveTicketCount(int responseCode, JSONObject address);

        public void onReceiveTicketCountError(int errorCode, String msg);
    }

    /*
    * fetch the attendees detail
    * */
    public void getTicketAttendeesList(JSONObject jsonObject, final String conform_value, String ap_Api) {
        // Adds email and ae_token to the caller's object in place. ValidateAuthenticate then
        // reports a missing token or email through the first non-null callback field it finds.
        jsonObject = AuthenticateParams(jsonObject);
        ValidateAuthenticate();
        // ap_Api is the full URL supplied by the caller. conform_value is handed to every
        // EventTicketList that parseAttendeesList builds.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, ap_Api, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (cbTicketList != null) {
                            try {
                                // Success is the string "0"; getString turns a numeric 0 into "0"
                                // as well, so both forms match.
                                if (response.getString("error").equals("0")) {
                                    cbTicketList.onReceiveTicketList(RESPONSE_SUCCESS, parseAttendeesList(response, conform_value));
                                } else {
                                    cbTicketList.onReceiveTicketError(RESPONSE_ERROR, response.getString("message"));
                                }
                            } catch (Exception e) {

                                // A missing error or message key lands here and is reported as
                                // RESPONSE_ERROR through the list method, with a null list.
                                cbTicketList.onReceiveTicketList(RESPONSE_ERROR, null);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Runs only after Volley has used up the retry policy set below.
                cbTicketList.onReceiveTicketError(ERROR_SERVER_DOWN, ("" + getErrorMessage(error)));
            }
        }
        );
        // DefaultRetryPolicy adds timeout × multiplier to the timeout after each failed try. With
        // 50000 ms, 3 retries and 1f, the attempts wait 50000, 100000, 200000 and 400000 ms before
        // the error listener fires. Every request in this class uses this same policy.
        int socketTimeout = 50000;//Funde volley Retry Function
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 1f);
        jsonObjectRequest.setRetryPolicy(policy);
        // Shares REQUEST_TAG_LOG with Search_Ticket_id, so cancelling that tag drops both kinds of
        // request.
        jsonObjectRequest.setTag(REQUEST_TAG_LOG);
        // Access the RequestQueue through your singleton class.
        VolleySingleton.getInstance(activity).addToRequestQueue(jsonObjectRequest);

    }


    /*
    * fetch the user profile
    * */
    public void GetUserProfile(JSONObject jsonObject) {
        // The URL is two makeLogTag pieces, GetCreateU(0) followed by GetCreateU(25), instead of
        // the stored base URL used by most methods. No ValidateAuthenticate check runs here.
        String ap_Api = new makeLogTag().GetCreateU(0) + new makeLogTag().GetCreateU(25);
        jsonObject = AuthenticateParams(jsonObject);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, ap_Api, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (callBackUserProfile != null) {
                                if (response.getString("error").equals("0")) {
                                    // Only the data object is passed on. A reply without it throws
                                    // into the catch below and is only logged, so the callback
                                    // hears nothing.
                                    callBackUserProfile.onReceiveUserProfile(RESPONSE_SUCCESS, response.getJSONObject("data"));
                                } else {
                                    callBackUserProfile.onReceiveUserProfileError(RESPONSE_ERROR, response.getString("message"));
                                }
                            }
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callBackUserProfile.onReceiveUserProfileError(ERROR_SERVER_DOWN, "" + getErrorMessage(error));
            }
        }
        );
        int socketTimeout = 50000;//Funde volley Retry Function
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 1f);
        // No tag is set, so cancelling by tag never reaches this request.
        jsonObjectRequest.setRetryPolicy(policy);

        // Access the RequestQueue through your singleton class.
        VolleySingleton.getInstance(activity).addToRequestQueue(jsonObjectRequest);

    }

      /*
    * fetch the people interested in the organizer's events
    * */

    public void getInterestedPeople(JSONObject jsonObject) {
        // The endpoint is the stored base URL plus the GetCreateU(33) piece. If baseUrl was never
        // stored, getBase returns null and string concatenation makes the URL start with the text
        // "null".
        String ap_Api = getBase() + new makeLogTag().GetCreateU(33);
        jsonObject = AuthenticateParams(jsonObject);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, ap_Api, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (cbInterestedUsers != null) {
                                if (response.getString("error").equals("0")) {
                                    // Both data and organizer must be present. If either is
                                    // missing, the exception is only logged and no callback runs.
                                    cbInterestedUsers.onReceiveInterestedUsers(RESPONSE_SUCCESS, response.getJSONArray("data"), response.getJSONObject("organizer"));
                                } else {
                                    cbInterestedUsers.onReceiveInterestedUsersError(RESPONSE_ERROR, response.getString("message"));
                                }
                            }
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cbInterestedUsers.onReceiveInterestedUsersError(ERROR_SERVER_DOWN, "" + getErrorMessage(error));
            }
        }
        );
        int socketTimeout = 50000;//Funde volley Retry Function
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 1f);
        jsonObjectRequest.setRetryPolicy(policy);

        // Access the RequestQueue through your singleton class.
        VolleySingleton.getInstance(activity).addToRequestQueue(jsonObjectRequest);

    }


    /*
  * search users
  * */

    public void getSearchUsers(JSONObject jsonObject) {
        // Same shape as getInterestedPeople, with endpoint piece GetCreateU(31) and a single data
        // array in the reply.
        String ap_Api = getBase() + new makeLogTag().GetCreateU(31);
        jsonObject = AuthenticateParams(jsonObject);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, ap_Api, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (cbSearchUsers != null) {
                                if (response.getString("error").equals("0")) {
                                    cbSearchUsers.onReceiveSearchUsers(RESPONSE_SUCCESS, response.getJSONArray("data"));
                                } else {
                                    cbSearchUsers.onReceiveSearchUsersError(RESPONSE_ERROR, response.getString("message"));
                                }
                            }
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cbSearchUsers.onReceiveSearchUsersError(ERROR_SERVER_DOWN, "" + getErrorMessage(error));
            }
        }
        );
        int socketTimeout = 50000;//Funde volley Retry Function
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 1f);
        jsonObjectRequest.setRetryPolicy(policy);
        // The tag comes from CONSTANT.REQUEST_SEARCH_USERS, so a pending search can be cancelled
        // by that tag.
        jsonObjectRequest.setTag(CONSTANT.REQUEST_SEARCH_USERS);
        // Access the RequestQueue through your singleton class.
        VolleySingleton.getInstance(activity).addToRequestQueue(jsonObjectRequest);

    }

    /**
     * Sends mParameters as given: unlike most methods, it adds neither email nor ae_token and runs
     * no ValidateAuthenticate check.
     */
    public void GplusUpdateUserData(JSONObject mParameters) {
        String ap_Api = getBase() + new makeLogTag().GetCreateU(18);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, ap_Api, mParameters,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (cbGplusupdate != null) {
                                // The error value is read with get and toString, so a numeric 0
                                // and the string "0" both count as success.
                                if (response.get("error").toString().equals("0")) {
                                    cbGplusupdate.onReceiveGplusUpdateData(RESPONSE_SUCCESS, response);

                                } else {
                                    cbGplusupdate.onReceiveGplusUpdateError(RESPONSE_ERROR, response.getString("message"));
                                }
                            }
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cbGplusupdate.onReceiveGplusUpdateError(ERROR_SERVER_DOWN, "" + getErrorMessage(error));
            }
        }
        ) {

            // Declares a form-urlencoded content type, while the body is still the JSON text that
            // JsonObjectRequest produces from mParameters.
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=utf-8";
            }
        };
        int socketTimeout = 50000;//Funde volley Retry Function
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 1f);
        jsonObjectRequest.setRetryPolicy(policy);

        // Access the RequestQueue through your singleton class.
        VolleySingleton.getInstance(activity).addToRequestQueue(jsonObjectRequest);

    }

    /**
     * Unlike GetXtraCookieValue, this request also sends the stored old session cookie as a
     * header.
     */
    public void GetCookieValue(JSONObject jsonObject, String ap_Api) {
        jsonObject = AuthenticateParams(jsonObject);
        ValidateAuthenticate();
        // Read once before the request is built and captured by getHeaders. A null stored cookie
        // means no cookie header is sent at all.
        final String coockieVal = getOldCookie();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, ap_Api, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            if (cbCookie != null) {
                                if (response.getString("error").equals("0")) {
                                    cbCookie.onReceiveCookie(RESPONSE_SUCCESS, response);
                                } else {
                                    // The message is read with get and toString, so a non-string
                                    // message is still passed as text; a missing key throws and is
                                    // only logged.
                                    cbCookie.onReceiveCookieError(RESPONSE_ERROR, response.get("message").toString());
                                }

                            }
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cbCookie.onReceiveCookieError(ERROR_SERVER_DOWN, "" + getErrorMessage(error));
            }
        }
        ) {
            // Returns only the session cookie header, formed as PHPSESSID=<stored value>, or an
            // empty map when no cookie is stored.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                if (coockieVal != null) {

                    headers.put("cookie", "PHPSESSID=" + coockieVal);
                }
                return headers;
            }
        };
        int socketTimeout = 50000;//Funde volley Retry Function
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 1f);
        jsonObjectRequest.setRetryPolicy(policy);
        // Shares REQUEST_TAG_MARKAS with deleteEvent and MarkAsMethod.
        jsonObjectRequest.setTag(REQUEST_TAG_MARKAS);
        // Access the RequestQueue through your singleton class.
        VolleySingleton.getInstance(activity).addToRequestQueue(jsonObjectRequest);

    }

    /**
     * Posts the caller's params as form fields to Google's OAuth token endpoint. This is the only
     * request here that uses StringRequest and adds no email or token.
     */
    public void GetGTokenValue(final Map<String, String> params) {
        // The system property google.token.url overrides the endpoint; without it the standard
        // Google token address is used.
        String ap_Api = System.getProperty("google.token.url", "https://www.googleapis.com/oauth2/v4/token");

        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, ap_Api,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The body is parsed here, so a reply that is not JSON throws into the
                            // catch and is only logged.
                            JSONObject json = new JSONObject(response);
                            if (cbGLogin != null) {
                                cbGLogin.onReceiveLoginSuccess(RESPONSE_SUCCESS, json);

                            }
                        } catch (Exception e) {
                            try {

                                e.printStackTrace();
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport failures are reported with RESPONSE_ERROR here, not ERROR_SERVER_DOWN
                // as in the other methods.
                cbGLogin.onReceiveLoginError(RESPONSE_ERROR, ("" + getErrorMessage(error)));
            }
        }
        ) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // Sets the Host header explicitly to the Google API host; no other headers are
                // added.
                headers.put("Host", "www.googleapis.com");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley form-encodes this map into the body when the request is sent, so the
                // caller's map is read at that point rather than when this method is called.
                return params;
            }

            @Override
            public String getBodyContentType() {
                // Matches the form encoding that Volley applies to the params above.
                return "application/x-www-form-urlencoded; charset=utf-8";
            }
        };
        int socketTimeout = 50000;//Funde volley Retry Function
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 1f);
        jsonObjectRequest.setRetryPolicy(policy);

        // Access the RequestQueue through your singleton class.
        VolleySingleton.getInstance(activity).addToRequestQueue(jsonObjectRequest);

    }

    public void GetXtraCookieValue(JSONObject jsonObject, String ap_Api) {
        // Same flow as GetCookieValue, but sends no stored-cookie header and uses its own
        // REQUEST_TAG_XCOOKIE tag.
        jsonObject = AuthenticateParams(jsonObject);
        ValidateAuthenticate();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, ap_Api, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            if (cbCookie != null) {
                                if (response.getString("error").equals("0")) {
                                    cbCookie.onReceiveCookie(RESPONSE_SUCCESS, response);
                                } else {
                                    cbCookie.onReceiveCookieError(RESPONSE_ERROR, response.getString("message"));
                                }

                            }
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cbCookie.onReceiveCookieError(ERROR_SERVER_DOWN, ("" + getErrorMessage(error)));
            }
        }
        );
        int socketTimeout = 50000;//Funde volley Retry Function
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 1f);
        jsonObjectRequest.setRetryPolicy(policy);
        // A separate tag lets this request be cancelled without touching the MARKAS group.
        jsonObjectRequest.setTag(REQUEST_TAG_XCOOKIE);
        // Access the RequestQueue through your singleton class.
        VolleySingleton.getInstance(activity).addToRequestQueue(jsonObjectRequest);

    }

    /* search ticket id API */
    public void Search_Ticket_id(JSONObject jsonObject) {
        // The GetCreateU(1) endpoint piece is also used by both ticket-count methods; here the
        // reply is parsed into attendees instead of being passed through raw.
        String ap_Api = getBase() + new makeLogTag().GetCreateU(1);
        jsonObject = AuthenticateParams(jsonObject);
        ValidateAuthenticate();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, ap_Api, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (cbSearchTicket != null) {
                            try {
                                if (response.getString("error").equals("0")) {
                                    // Attendees are always parsed with conform value "1" here,
                                    // instead of a value from the caller.
                                    cbSearchTicket.onReceiveTicketDetail(RESPONSE_SUCCESS, parseAttendeesList(response, "1"));
                                } else {
                                    // The server's error string is parsed as a number, so "2"
                                    // reaches the callback as 2. A non-numeric value throws
                                    // NumberFormatException, which the catch only logs.
                                    cbSearchTicket.onReceiveSearchError(Integer.parseInt(response.getString("error")), response.getString("message"));
                                }
                            } catch (Exception e) {

                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cbSearchTicket.onReceiveSearchError(ERROR_SERVER_DOWN, "" + getErrorMessage(error));
            }
        }
        );
        int socketTimeout = 50000;//Funde volley Retry Function
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 1f);
        jsonObjectRequest.setRetryPolicy(policy);
        jsonObjectRequest.setTag(REQUEST_TAG_LOG);
        // Access the RequestQueue through your singleton class.
        VolleySingleton.getInstance(activity).addToRequestQueue(jsonObjectRequest);

    }

    /**
     * Reads the old_cookie_org preference. It is null when absent, which GetCookieValue treats as
     * "send no cookie".
     */
    private String getOldCookie() {
        String storedUserName = PreferenceConnector.readString(activity, "old_cookie_org", null);
        return storedUserName;
    }

    /* delete event API */
    public void deleteEvent(JSONObject jsonObject) {
        // Sends the caller's fields plus email and ae_token to the GetCreateU(19) endpoint.
        String ap_Api = getBase() + new makeLogTag().GetCreateU(19);
        jsonObject = AuthenticateParams(jsonObject);
        ValidateAuthenticate();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, ap_Api, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            if (cbDeleteEvent != null) {
                                if (response.getString("error").equals("0")) {
                                    cbDeleteEvent.onReceiveDeleteEvent(RESPONSE_SUCCESS, response);
                                } else {
                                    // The message is read with get and toString; a missing key
                                    // throws and is only logged.
                                    cbDeleteEvent.onReceiveDeleteEventError(RESPONSE_ERROR, response.get("message").toString());
                                }

                            }
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cbDeleteEvent.onReceiveDeleteEventError(ERROR_SERVER_DOWN, "" + getErrorMessage(error));
            }
        }
        );
        int socketTimeout = 50000;//Funde volley Retry Function
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 1f);
        jsonObjectRequest.setRetryPolicy(policy);
        // Shares REQUEST_TAG_MARKAS with GetCookieValue and MarkAsMethod.
        jsonObjectRequest.setTag(REQUEST_TAG_MARKAS);
        // Access the RequestQueue through your singleton class.
        VolleySingleton.getInstance(activity).addToRequestQueue(jsonObjectRequest);

    }

    /* mark as API */
    public void MarkAsMethod(JSONObject jsonObject, String ap_Api) {
        // The caller supplies the full URL. The reply is forwarded without any parsing.
        jsonObject = AuthenticateParams(jsonObject);
        ValidateAuthenticate();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, ap_Api, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            if (cbMarkCheckin != null) {
                                // No error check: every parsed reply, including a failure reported
                                // by the server, goes to onReceiveMarkCheckin as RESPONSE_SUCCESS.
                                cbMarkCheckin.onReceiveMarkCheckin(RESPONSE_SUCCESS, response);

                            }
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cbMarkCheckin.onReceiveMarkCheckinError(ERROR_SERVER_DOWN, ("" + getErrorMessage(error)));
            }
        }
        );
        int socketTimeout = 50000;//Funde volley Retry Function
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 1f);
        jsonObjectRequest.setRetryPolicy(policy);
        jsonObjectRequest.setTag(REQUEST_TAG_MARKAS);
        // Access the RequestQueue through your singleton class.
        VolleySingleton.getInstance(activity).addToRequestQueue(jsonObjectRequest);

    }

    /* resend reciept API */
    public void ResendRecipt(JSONObject jsonObject, String ap_Api) {
        // Like MarkAsMethod, this takes the full URL from the caller and forwards the reply
        // unchecked.
        jsonObject = AuthenticateParams(jsonObject);
        ValidateAuthenticate();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, ap_Api, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            if (cbResendReciept != null) {
                                // Every reply is reported as RESPONSE_SUCCESS; the server's error
                                // field is left for the callback to read.
                                cbResendReciept.onReceiveResendReciept(RESPONSE_SUCCESS, response);

                            }
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cbResendReciept.onReceiveResendRecieptError(ERROR_SERVER_DOWN, ("" + getErrorMessage(error)));
            }
        }
        );
        int socketTimeout = 50000;//Funde volley Retry Function
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 1f);
        // No tag is set, so this request cannot be cancelled as part of a group.
        jsonObjectRequest.setRetryPolicy(policy);

        // Access the RequestQueue through your singleton class.
        VolleySingleton.getInstance(activity).addToRequestQueue(jsonObjectRequest);

    }

    //GetAll profiles
    public void GetAllProfiles() {
        // Starts from an empty body, so only email and ae_token are sent.
        String ap_Api = getBase() + new makeLogTag().GetCreateU(2);
        JSONObject jsonObject = new JSONObject();
        jsonObject = AuthenticateParams(jsonObject);
        ValidateAuthenticate();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, ap_Api, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // The error test comes before the null check, so a server error goes
                            // straight to cbproflies. If that field is null, the resulting
                            // exception is caught and logged.
                            if (response.getString("error").equals("0")) {
                                if (cbproflies != null)
                                    cbproflies.onReceiveProfiles(RESPONSE_SUCCESS, parseProfiles(response.getJSONArray("data")));

                            } else {
                                cbproflies.onReceiveProfilesError(RESPONSE_ERROR, response.get("message").toString());
                            }
                        } catch (Exception e) {

                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cbproflies.onReceiveProfilesError(ERROR_SERVER_DOWN, ("" + getErrorMessage(error)));
            }
        }
        );
        int socketTimeout = 50000;//Funde volley Retry Function
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 1f);
        jsonObjectRequest.setRetryPolicy(policy);

        // Access the RequestQueue through your singleton class.
        VolleySingleton.getInstance(activity).addToRequestQueue(jsonObjectRequest);
    }


    //import organizer profiles, response is ignored
    public void import_organizer_profiles() {
        // The body holds only email and ae_token. Both listeners below are empty, so neither
        // success nor failure is reported to anyone.
        String ap_Api = getBase() + new makeLogTag().GetCreateU(36);
        JSONObject jsonObject = new JSONObject();
        jsonObject = AuthenticateParams(jsonObject);
        // ValidateAuthenticate can still report a missing login through whichever callback field
        // this instance holds.
        ValidateAuthenticate();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, ap_Api, jsonObject,
                new Response.Listener<JSONObject>() {
                    // The reply is dropped on purpose, since this call has nothing to report back.
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }
        );
        int socketTimeout = 50000;//Funde volley Retry Function
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 1f);
        jsonObjectRequest.setRetryPolicy(policy);

        // Access the RequestQueue through your singleton class.
        VolleySingleton.getInstance(activity).addToRequestQueue(jsonObjectRequest);
    }


    //GetAll manageEvent
    public void manageEventsByPage(JSONObject jsonObject, String ap_Api) {
        // The caller supplies the full URL. Fields already in jsonObject travel along with the
        // credentials.
        jsonObject = AuthenticateParams(jsonObject);
        try {
            jsonObject.put("email", getEmail());
            jsonObject.put("ae_token", getToken());
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, ap_Api, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            if (cbEventList != null) {
                                if (response.getString("error").equals("0")) {
                                    // Each element of data becomes an EventList. parseEventList
                                    // skips elements that fail to parse, so the list can be
                                    // shorter than the array.
                                    cbEventList.onReceiveEventList(RESPONSE_SUCCESS, parseEventList(response.getJSONArray("data")));

                                } else {
                                    cbEventList.onReceiveEventListError(RESPONSE_ERROR, response.getString("message"));
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cbEventList.onReceiveEventListError(ERROR_SERVER_DOWN, ("" + getErrorMessage(error)));

                // Drops the cache entry last recorded by manageEventsOrganizer on this instance,
                // or the empty key if there is none, so a later request does not get the stored
                // reply. Any failure here is ignored.
                try {
                    Cache cache = VolleySingleton.getInstance(activity).getRequestQueue().getCache();
                    cache.remove(EventTopListCacheKey);
                } catch (Exception e) {
                }
            }
        }
        );
        int socketTimeout = 50000;//Funde volley Retry Function
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 1f);
        jsonObjectRequest.setRetryPolicy(policy);
        // The "EVENTS" tag is shared with manageEventsOrganizer, so cancelling it drops both
        // event-list requests.
        jsonObjectRequest.setTag("EVENTS");
        VolleySingleton.getInstance(activity).addToRequestQueue(jsonObjectRequest);

    }

    //GetAll manageEvent
    public void manageEventsOrganizer(JSONObject jsonObject, final HashMap<String, String> params) {
        // Uses the same GetCreateU(4) endpoint piece as getEventsFromOrganizer, but with a cache
        // key that depends on params.
        String ap_Api = getBase() + new makeLogTag().GetCreateU(4);
        jsonObject = AuthenticateParams(jsonObject);
        try {
            // email and ae_token are added to params, which only feed the cache key below; the
            // request body already carries them from AuthenticateParams. params must not be null.
            params.put("email", getEmail());
            params.put("ae_token", getToken());
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, ap_Api, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (cbEventList != null) {
                            try {
                                if (response.getString("error").equals("0")) {
                                    cbEventList.onReceiveEventList(RESPONSE_SUCCESS, parseEventList(response.getJSONArray("data")));

                                } else {
                                    cbEventList.onReceiveEventListError(RESPONSE_ERROR, response.getString("message"));
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cbEventList.onReceiveEventListError(ERROR_SERVER_DOWN, ("" + getErrorMessage(error)));

                try {
                    Cache cache = VolleySingleton.getInstance(activity).getRequestQueue().getCache();
                    // Removes the key this request's own getCacheKey stored, so a failed load is
                    // not followed by a replay from the cache.
                    cache.remove(EventTopListCacheKey);
                } catch (Exception e) {
                }
            }
        }
        ) {
            /**
             * Cache key includes the request params; it is remembered so it can be removed on error
             */
            @Override
            public String getCacheKey() {

                // Appends each params entry to Volley's default key for this URL, with no
                // separators, in HashMap order. Example: params holding k1=v1 and k2=v2 give the
                // default key followed by k1=v1k2=v2, or k2=v2k1=v1 if the map iterates the other
                // way.
                String key = super.getCacheKey();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    key += entry.getKey() + "=" + entry.getValue();

                }
                // Stored on the instance so both error listeners can remove exactly this entry.
                // Volley reads the key while it processes the request, so the field is set before
                // the error listener runs.
                EventTopListCacheKey = key;
                return key;
            }
        };
        int socketTimeout = 50000;//Funde volley Retry Function
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 1f);
        jsonObjectRequest.setRetryPolicy(policy);
        jsonObjectRequest.setTag("EVENTS");
        // Access the RequestQueue through your singleton class.
        VolleySingleton.getInstance(activity).addToRequestQueue(jsonObjectRequest);

    }

    //GetAll eventList
    public void getEventsFromOrganizer(JSONObject jsonObject) {
        // Same endpoint and parsing as manageEventsOrganizer, but with Volley's default cache key.
        String ap_Api = getBase() + new makeLogTag().GetCreateU(4);
        jsonObject = AuthenticateParams(jsonObject);
        try {
            jsonObject.put("email", getEmail());
            jsonObject.put("ae_token", getToken());
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, ap_Api, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (cbEventList != null) {
                            try {
                                if (response.getString("error").equals("0")) {
                                    cbEventList.onReceiveEventList(RESPONSE_SUCCESS, parseEventList(response.getJSONArray("data")));

                                } else {
                                    cbEventList.onReceiveEventListError(RESPONSE_ERROR, response.getString("message"));
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike the other two event-list methods, this one removes no cache entry on
                // error and sets no tag.
                cbEventList.onReceiveEventListError(ERROR_SERVER_DOWN, ("" + getErrorMessage(error)));
            }
        }
        );
        int socketTimeout = 50000;//Funde volley Retry Function
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 1f);
        jsonObjectRequest.setRetryPolicy(policy);

        // Access the RequestQueue through your singleton class.
        VolleySingleton.getInstance(activity).addToRequestQueue(jsonObjectRequest);

    }

    //Update user Data
    void updateUser(JSONObject mParameters) {
        // Package-private. Sends mParameters unchanged, without email or ae_token, to the
        // GetCreateU(5) endpoint.
        String ap_Api = getBase() + new makeLogTag().GetCreateU(5);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, ap_Api, mParameters,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (cbUpdateUser != null) {
                            // Any non-null reply counts as success; the error field is not
                            // examined here.
                            if (response != null) {
                                cbUpdateUser.onReceiveUserInfo(RESPONSE_SUCCESS, response);

                            } else {
                                cbUpdateUser.onReceiveUserInfo(RESPONSE_ERROR, null);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cbUpdateUser.onReceiveUserInfoError(ERROR_SERVER_DOWN, ("" + getErrorMessage(error)));
            }
        }
        );
        int socketTimeout = 50000;//Funde volley Retry Function
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 1f);
        jsonObjectRequest.setRetryPolicy(policy);

        // Access the RequestQueue through your singleton class.
        VolleySingleton.getInstance(activity).addToRequestQueue(jsonObjectRequest);

    }

    public void getEventDetail(JSONObject mParameters) {
        // Sends mParameters unchanged; the caller must include any credentials the endpoint needs.
        String ap_Api = getBase() + new makeLogTag().GetCreateU(17);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, ap_Api, mParameters,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (cbEventDetail != null) {
                            // Only a null reply takes the error branch; a reply that carries a
                            // server error is still passed as success.
                            if (response != null) {
                                cbEventDetail.onReceiveEventDetail(RESPONSE_SUCCESS, response);
                            } else {
                                cbEventDetail.onReceiveEventDetailError(RESPONSE_ERROR, "" + "something went wrong");
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cbEventDetail.onReceiveEventDetailError(ERROR_SERVER_DOWN, ("" + getErrorMessage(error)));
            }
        }
        );
        // Caching is turned off, so every call asks the server again instead of Volley returning a
        // stored reply.
        jsonObjectRequest.setShouldCache(false);
        int socketTimeout = 50000;//Funde volley Retry Function
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 1f);
        jsonObjectRequest.setRetryPolicy(policy);

        // Access the RequestQueue through your singleton class.
        VolleySingleton.getInstance(activity).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Builds one EventList for each array element. A JSONException on an element is logged and
     * that element is skipped, and an empty array gives an empty list rather than null.
     */
    private ArrayList<EventList> parseEventList(JSONArray jsonArray) {
        ArrayList<EventList> eventList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                eventList.add(new EventList(jsonArray.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return eventList;
    }


    /**
     * Same pattern as parseEventList, building Account objects. The result is never null, but it
     * may be shorter than the array.
     */
    private ArrayList<Account> parseProfiles(JSONArray jsonArray) {
        ArrayList<Account> profiles = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                profiles.add(new Account(jsonArray.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return profiles;
    }

    //get Event ticket Count
    void getEventTicketTotalCount(JSONObject jsonObject) {
        // Uses the same endpoint piece as Search_Ticket_id, but passes the raw reply to the
        // ticket-count callback.
        String ap_Api = getBase() + new makeLogTag().GetCreateU(1);
        jsonObject = AuthenticateParams(jsonObject);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, ap_Api, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (cbTicketCount != null) {
                            // A non-null reply is success whatever its error field says; null
                            // gives RESPONSE_ERROR with a null object.
                            if (response != null) {
                                cbTicketCount.onReceiveTicketCount(RESPONSE_SUCCESS, response);

                            } else {
                                cbTicketCount.onReceiveTicketCount(RESPONSE_ERROR, null);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cbTicketCount.onReceiveTicketCountError(ERROR_SERVER_DOWN, ("" + getErrorMessage(error)));
            }
        }
        );
        int socketTimeout = 50000;//Funde volley Retry Function
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 1f);
        jsonObjectRequest.setRetryPolicy(policy);

        // Access the RequestQueue through your singleton class.
        VolleySingleton.getInstance(activity).addToRequestQueue(jsonObjectRequest);

    }

    //get Event checkin Count


    void getEventTicketCheckInCount(JSONObject jsonObject) {
        // Same code as getEventTicketTotalCount; the two requests differ only in the jsonObject
        // the caller passes.
        String ap_Api = getBase() + new makeLogTag().GetCreateU(1);
        jsonObject = AuthenticateParams(jsonObject);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, ap_Api, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (cbTicketCount != null) {
                            if (response != null) {
                                cbTicketCount.onReceiveTicketCount(RESPONSE_SUCCESS, response);

                            } else {
                                cbTicketCount.onReceiveTicketCount(RESPONSE_ERROR, null);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cbTicketCount.onReceiveTicketCountError(ERROR_SERVER_DOWN, ("" + getErrorMessage(error)));
            }
        }
        );
        int socketTimeout = 50000;//Funde volley Retry Function
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 1f);
        jsonObjectRequest.setRetryPolicy(policy);

        // Access the RequestQueue through your singleton class.
        VolleySingleton.getInstance(activity).addToRequestQueue(jsonObjectRequest);

    }

    public void getBizDevNumber() {
        // The only GET request here. The authenticated JSON body is still given to the request,
        // and the reply goes to the ticket-count callback like the two count requests.
        String ap_Api = getBase() + new makeLogTag().GetCreateU(13);
        JSONObject jsonObject = new JSONObject();
        jsonObject = AuthenticateParams(jsonObject);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, ap_Api, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (cbTicketCount != null) {
                            if (response != null) {
                                cbTicketCount.onReceiveTicketCount(RESPONSE_SUCCESS, response);

                            } else {
                                cbTicketCount.onReceiveTicketCount(RESPONSE_ERROR, null);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cbTicketCount.onReceiveTicketCountError(ERROR_SERVER_DOWN, ("" + getErrorMessage(error)));
            }
        }
        );
        int socketTimeout = 50000;//Funde volley Retry Function
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 1f);
        jsonObjectRequest.setRetryPolicy(policy);
        // Access the RequestQueue through your singleton class.
        VolleySingleton.getInstance(activity).addToRequestQueue(jsonObjectRequest);

    }

    /* Get event statistic report */
    public void getEventStat(JSONObject jsonObject, String ap_Api) {
        // The caller supplies the full URL. The reply is forwarded as it is.
        jsonObject = AuthenticateParams(jsonObject);
        ValidateAuthenticate();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, ap_Api, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (cbEventStat != null) {

                            try {
                                // Every reply is reported as success; the catch only guards
                                // against an exception thrown by the callback itself.
                                cbEventStat.onReceiveEventStat(RESPONSE_SUCCESS, response);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cbEventStat.onReceiveEventStatError(ERROR_SERVER_DOWN, ("" + getErrorMessage(error)));
            }
        }
        );
        int socketTimeout = 50000;//Funde volley Retry Function
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 1f);
        jsonObjectRequest.setRetryPolicy(policy);
        // REQUEST_TAG_EVENTSTAT is used only by this request, so it can be cancelled on its own.
        jsonObjectRequest.setTag(REQUEST_TAG_EVENTSTAT);

        VolleySingleton.getInstance(activity).addToRequestQueue(jsonObjectRequest);

    }


    /**
     * Reads data from the envelope and builds one EventTicketList per element. Each one gets
     * conform_value and the envelope's event object, which is null when absent because
     * optJSONObject is used. A missing data array leaves the list empty, and elements that fail to
     * parse are skipped.
     */
    private ArrayList<EventTicketList> parseAttendeesList(JSONObject jsonObject, String conform_value) {
        ArrayList<EventTicketList> attendeesList = new ArrayList<>();
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    attendeesList.add(new EventTicketList(jsonArray.getJSONObject(i), conform_value, jsonObject.optJSONObject("event")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        return attendeesList;
    }


    /**
     * Checks the token first, then the email. When one is missing, it reports through the first
     * non-null field in the order ticket list, event list, update user, mark checkin, search
     * ticket, event stat, ticket count, cookie, and then returns, so at most one callback fires.
     * Example: a null token with only cbCookie set gives onReceiveCookieError(456, "Parameter
     * missing") and skips the email check. Callbacks not in this list are never told.
     */
    private void ValidateAuthenticate() {
        if (getToken() == null) {
            if (cbTicketList != null) {
                cbTicketList.onReceiveTicketError(ERROR_NOT_LOGEDIN, "Parameter missing");
                return;
            }
            if (cbEventList != null) {

                cbEventList.onReceiveEventListError(ERROR_NOT_LOGEDIN, "Parameter missing");
                return;
            }
            if (cbUpdateUser != null) {
                cbUpdateUser.onReceiveUserInfoError(ERROR_NOT_LOGEDIN, "Parameter missing");
                return;
            }
            if (cbMarkCheckin != null) {

                cbMarkCheckin.onReceiveMarkCheckinError(ERROR_NOT_LOGEDIN, "Parameter missing");
                return;
            }
            if (cbSearchTicket != null) {

                cbSearchTicket.onReceiveSearchError(ERROR_NOT_LOGEDIN, "Parameter missing");
                return;
            }
            if (cbEventStat != null) {

                cbEventStat.onReceiveEventStatError(ERROR_NOT_LOGEDIN, "Parameter missing");
                return;
            }
            if (cbTicketCount != null) {

                cbTicketCount.onReceiveTicketCountError(ERROR_NOT_LOGEDIN, "Parameter missing");
                return;
            }
            if (cbCookie != null) {

                cbCookie.onReceiveCookieError(ERROR_NOT_LOGEDIN, "Parameter missing");
                return;
            }

        }
        // Reached only when the token is present or no listed callback is set. Here search ticket
        // is checked before mark checkin, the reverse of the token branch.
        if (getEmail() == null) {
            if (cbTicketList != null) {
                cbTicketList.onReceiveTicketError(ERROR_NOT_LOGEDIN, "Your email not found");
                return;
            }
            if (cbEventList != null) {

                cbEventList.onReceiveEventListError(ERROR_NOT_LOGEDIN, "Your email not found");
                return;
            }
            if (cbUpdateUser != null) {

                cbUpdateUser.onReceiveUserInfoError(ERROR_NOT_LOGEDIN, "Your email not found");
                return;
            }
            if (cbSearchTicket != null) {

                cbSearchTicket.onReceiveSearchError(ERROR_NOT_LOGEDIN, "Your email not found");
                return;
            }
            if (cbMarkCheckin != null) {

                cbMarkCheckin.onReceiveMarkCheckinError(ERROR_NOT_LOGEDIN, "Your email not found");
                return;
            }
            if (cbEventStat != null) {

                cbEventStat.onReceiveEventStatError(ERROR_NOT_LOGEDIN, "Your email not found");
                return;
            }
            if (cbTicketCount != null) {

                cbTicketCount.onReceiveTicketCountError(ERROR_NOT_LOGEDIN, "Your email not found");
                return;
            }
            if (cbCookie != null) {

                cbCookie.onReceiveCookieError(ERROR_NOT_LOGEDIN, "Your email not found");
                return;
            }

        }
    }


    // add email and token
    private JSONObject AuthenticateParams(JSONObject jsonObject) {
        // Changes and returns the same object. On Android, JSONObject.put with a null value
        // removes the key, so a missing email or token means the key is absent from the body
        // instead of being sent as null.
        try {
            jsonObject.put("email", getEmail());
            jsonObject.put("ae_token", getToken());
        } catch (JSONException e) {

        }
        return jsonObject;
    }

    private String getEmail() {
        // Null when the email preference is unset, which ValidateAuthenticate treats as not logged
        // in.
        String storedUserName = PreferenceConnector.readString(activity, "email", null);
        return storedUserName;
    }

    private String getToken() {
        // Null when the ae_token preference is unset. ValidateAuthenticate checks this value
        // before the email.
        String storedUserName = PreferenceConnector.readString(activity, "ae_token", null);
        return storedUserName;
    }

    private String getErrorMessage(VolleyError error) {
        // Starts from the no_internet string and replaces it only when Volley captured a response
        // with a body: 500 gives one message, while 502 and 503 share a load message. Any other
        // status, or no response at all such as after a timeout, keeps the no_internet text; a 404
        // with a body, for example, still yields it.
        String msg = activity.getResources().getString(R.string.no_internet);

        try {
            if (error.networkResponse != null && error.networkResponse.data != null) {
                switch (error.networkResponse.statusCode) {
                    case 500:
                        msg = "Aw, Snap! Something went wrong!";
                        break;
                    case 502:
                    case 503:
                        msg = "We are under heavy load right now. Try again in a few minutes";
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    private String getBase() {
        // Reads the baseUrl preference, which is null when unset; the methods that build URLs from
        // it then produce addresses that begin with "null".
        String storedUserName = PreferenceConnector.readString(activity, "baseUrl", null);
        return storedUserName;
    }

}
