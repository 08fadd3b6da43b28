/*
 * Routes an incoming deep link to the matching screen of the organizer app and then closes itself.
 * onCreate checks the login flag first. It then picks a branch by the uri host (tickets,
 * create-event), or for other hosts by matching the decoded url string against regular expressions
 * for home, ticketing, inbox, create, edit and support links. Ticket links go through
 * GoToTicketsTab, which fetches the event detail from the server before opening the scan screen.
 * Unmatched allevents.in pages open in CreateEditEvent through Go2WebURLHandler, other links are
 * passed to other apps, and any exception not caught by a branch ends on the splash screen via
 * GoToMainPage.
 */
package com.dalsato.allevents.organizer.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import com.dalsato.allevents.organizer.auth.LoginActivity;
import com.dalsato.allevents.organizer.database.AEDataBaseHelper;
import com.dalsato.allevents.organizer.helpers.AllAPICalls;
import com.dalsato.allevents.organizer.helpers.CommonClass;
import com.dalsato.allevents.organizer.helpers.PreferenceConnector;
import com.dalsato.allevents.organizer.model.Account;
import com.dalsato.alleventsorg.R;
import com.dalsato.alleventsorg.SplashScreen;

import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles deep links and opens the screen that matches the incoming uri
 * (tickets, create/edit event, inbox chat, support or the web page).
 **/
public class OpenFromURL extends AppCompatActivity {
    /**
     * Set to this in onCreate; the anonymous callbacks and helper methods use it to start and
     * finish screens.
     */
    private Activity activity;
    /**
     * Connectivity checker; the create-event and ticket paths check it before starting anything
     * that needs the network.
     */
    private CommonClass cc_internet;
    /**
     * Host names compared with uri.getHost(); a link such as ...://tickets/12345 has host tickets
     * and first path segment 12345.
     */
    public static final String TICKET_HOME_DEEP_LINK = "tickets";
    public static final String CREATE_HOME_DEEP_LINK = "create-event";
    /**
     * Holds the decoded and normalised form of the incoming link once the generic branch has run;
     * the web fallbacks open this string.
     */
    private String intentUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_open_from_url);
        activity = this;
         cc_internet = new CommonClass(activity);
        Toolbar toolbar = findViewById(R.id.toolbar_main);
        if (toolbar != null) {
            toolbar.setTitle("Event manager");
            toolbar.setNavigationIcon(R.drawable.logo_back);
            setSupportActionBar(toolbar);
        }
        try {
            Uri uri = getIntent().getData();

            if (uri == null) {
                uri = Uri.parse(intentUrl);
                startActivity(new Intent(Intent.ACTION_VIEW, uri));

            } else{
                // Every link with data requires the isLoggedIn flag; without it the user goes to
                // LoginActivity and this screen closes before any routing.
                if(!checkLogin()){
                    Intent i = new Intent(this, LoginActivity.class);
                    startActivity(i);
                    activity.finish();
                    return;
                }
                // A uri without a host, such as an opaque mailto: link, cannot be routed by host,
                // so it is handed back to the system with ACTION_VIEW.
                if(uri.getHost()==null){
                    Uri dataUri = Uri.parse(getIntent().getData().toString());
                    startActivity(new Intent(Intent.ACTION_VIEW, dataUri));
                    finish();
                    return;
                }
                if(uri.getHost().equals(TICKET_HOME_DEEP_LINK)){
                    // For tickets links the first path segment is the event id; a link with no
                    // path segments makes get(0) throw, and the outer catch then sends the user to
                    // the splash screen.
                    if(uri.getPathSegments().get(0)!=null){
                        try {
                            GoToTicketsTab(uri.getPathSegments().get(0));
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                }else if(uri.getHost().equals(CREATE_HOME_DEEP_LINK)){
                    try {
                        // Offline, only a toast is shown; in both cases this screen finishes so it
                        // does not stay behind the create page.
                        if(cc_internet.isConnectingToInternet()){
                            Intent pageIntent = new Intent(activity, CreateEditEvent.class);
                            pageIntent.putExtra("title", "Create Event");
                            pageIntent.putExtra("url", "https://allevents.in/mobile/webviews/create.php");
                            activity.startActivity(pageIntent);
                        }else {
                            Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_LONG).show();
                        }
                        activity.finish();
                        return;

                    } catch (Exception e) {
                        // If starting the create page threw, this screen is still closed; only if
                        // finishing also throws does it fall back to the splash screen.
                        try {
                            activity.finish();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            GoToMainPage();
                            return;
                        }
                    }
                }
                else{
                    intentUrl = URLDecoder.decode(getIntent().getData().toString(), "UTF-8");
                    if (intentUrl.length() > 0 && intentUrl.charAt(intentUrl.length() - 1) == '/') {
                        intentUrl = intentUrl.substring(0, intentUrl.length() - 1);
                    }
                    // URLDecoder turns '+' and %20 into spaces; this puts them back as '+' so the
                    // regexes and Uri.parse below see no spaces.
                    intentUrl = intentUrl.replaceAll(" ", "+");
                    if (intentUrl.matches("^(alleventsorg?)://home")) {
                        GoToMainPage();
                    } else if (intentUrl.matches("^(https?)://(www\\.)?allevents\\.in/manage/ticketing((.)+)?")) {
                        Uri linkUri = Uri.parse(intentUrl);
                        // Query parameters are copied into a map, skipping null keys and values;
                        // only event_id is used, and without it the page opens in the in-app web
                        // view.
                        HashMap<String, String> params = new HashMap<>();
                        for (String key : linkUri.getQueryParameterNames()) {
                            if (key != null) {
                                String value = linkUri.getQueryParameter(key);
                                if (value != null) {
                                    params.put(key, value);
                                }
                            }
                        }
                        if (params.containsKey("event_id")) {
                            try {
                                GoToTicketsTab(params.get("event_id"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Go2WebURLHandler(intentUrl);
                        }
                    } else if (intentUrl.matches("^(https?)://(www\\.)?allevents\\.in/manage/inbox((.)+)?msgo=([0-9]{3,8})(.)*")) {
                        Uri linkUri = Uri.parse(intentUrl);
                        HashMap<String, String> params = new HashMap<>();
                        for (String key : linkUri.getQueryParameterNames()) {
                            if (key != null) {
                                String value = linkUri.getQueryParameter(key);
                                if (value != null) {
                                    params.put(key, value);
                                }
                            }
                        }
                        // Both the profile id (msgo) and the room id (msgr) are needed. If no
                        // stored profile matches msgo, get(0) throws and the url opens in the
                        // in-app web view instead.
                        if (params.containsKey("msgo") && params.containsKey("msgr")) {
                            try {
                                AEDataBaseHelper aeDataBaseHelper = new AEDataBaseHelper(activity, "", 0);
                                // Looks up the stored profile whose id equals msgo and passes it
                                // to the chat screen as the organizer the message was sent to.
                                Account sentToAccount = aeDataBaseHelper.GetProfileDetailsByID(params.get("msgo")).get(0);
                                Intent intent = new Intent(this, ChatviewNewActivity.class);
                                intent.putExtra("room_id", params.get("msgr"));
                                intent.putExtra("isFromNotification", true);
                                intent.putExtra("room_name", "Chat");
                                intent.putExtra("organizer_object", sentToAccount);
                                startActivity(intent);
                                this.finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Go2WebURLHandler(intentUrl);
                            }
                        } else {
                            Go2WebURLHandler(intentUrl);
                        }
                    } else if (intentUrl.matches("^(https?)://(www\\.)?allevents\\.in/manage/create((.)+)?") || intentUrl.matches("^(https?)://(www\\.)?allevents\\.in/mobile/webviews/create-event((.)+)?")) {
                        Intent pageIntent = null;
                        try {
                            pageIntent = new Intent(activity, CreateEditEvent.class);
                            pageIntent.putExtra("title", "Create Event");
                            pageIntent.putExtra("url", "https://allevents.in/mobile/webviews/create.php");
                            activity.startActivity(pageIntent);
                            activity.finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                            GoToMainPage();
                            return;
                        }
                    } else if (intentUrl.matches("^(https?)://(www\\.)?allevents\\.in/mobile/webviews/edit-event((.)+)?")) {
                        Uri linkUri = Uri.parse(intentUrl);
                        HashMap<String, String> params = new HashMap<>();
                        for (String key : linkUri.getQueryParameterNames()) {
                            if (key != null) {
                                String value = linkUri.getQueryParameter(key);
                                if (value != null) {
                                    params.put(key, value);
                                }
                            }
                        }
                        // Edit links keep their full url, so the event_id in the query reaches the
                        // web view unchanged.
                        if (params.containsKey("event_id")) {
                            try {
                                Intent pageIntent = new Intent(activity, CreateEditEvent.class);
                                pageIntent.putExtra("title", "Edit Event");
                                pageIntent.putExtra("url", intentUrl);
                                activity.startActivity(pageIntent);
                                activity.finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                    } else if (intentUrl.matches("^(https?)://(www\\.)?allevents\\.in/screen/support(.*)")) {
                        try {
                            Intent i = new Intent(activity, SupportActivity.class);
                            i.putExtra("isTitleNotChanged", true);
                            activity.startActivity(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // Because | evaluates both sides, a url goes to the
                            // com.dalsato.allevents package when it lacks mailto or mentions
                            // allevents.in; only mailto links outside allevents.in go straight to
                            // any handler.
                            if (!intentUrl.contains("mailto") | intentUrl.contains("allevents.in")) {
                                // Try to open the url in the AllEvents app
                                Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(intentUrl));
                                appIntent.setPackage("com.dalsato.allevents");
                                // If no activity in that package handles the url, startActivity
                                // throws and the catch below retries without a package.
                                startActivity(appIntent);
                            } else {
                                Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(intentUrl));
                                startActivity(appIntent);
                            }
                        } catch (Exception e) {
                            // Fall back to any app that can handle the url
                            Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(intentUrl));
                            startActivity(appIntent);
                        }
                        // Reached once one of the starts above succeeds; this screen then closes.
                        finish();
                    }
                }

            }
        } catch (Exception e) {
            // Catches anything not handled inside a branch, such as a decoding error or an empty
            // tickets path, and falls back to the splash screen.
            e.printStackTrace();
            GoToMainPage();
        }

    }

    /**
     * Opens the given url inside CreateEditEvent titled Allevents.in and closes this screen; used
     * when a known allevents.in link lacks the parameters its own screen needs.
     */
    private void Go2WebURLHandler(String intentUrl) {
        try {
            Intent pageIntent = null;
            pageIntent = new Intent(activity, CreateEditEvent.class);
            pageIntent.putExtra("title", "Allevents.in");
            pageIntent.putExtra("url", intentUrl);
            activity.startActivity(pageIntent);
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches event details for event_id and opens EventScanActivity with the event name, id and
     * ticket url. Offline, it only shows a toast and this screen stays open. When online, the
     * screen closes in the success or error callback rather than here, since the request completes
     * later.
     */
    private void GoToTicketsTab(String event_id) {
        if (cc_internet.isConnectingToInternet()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("event_id", event_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AllAPICalls apiCalls = new AllAPICalls(activity, new AllAPICalls.CallBackEventDetail() {
                @Override
                public void onReceiveEventDetail(int position, JSONObject jsonObject) {
                    try {
                        // The response must contain eventname, event_id and tickets.ticket_url; if
                        // any is missing, get throws and the user sees a generic toast before the
                        // screen closes.
                        Intent scanIntent = new Intent(OpenFromURL.this, EventScanActivity.class);
                        scanIntent.putExtra("event_name", "" + jsonObject.get("eventname").toString());
                        scanIntent.putExtra("event_id", "" + jsonObject.get("event_id").toString());
                        scanIntent.putExtra("event_ticket_url", "" + jsonObject.getJSONObject("tickets").get("ticket_url").toString());
                        scanIntent.putExtra("isFromNotification", true);
                        OpenFromURL.this.startActivity(scanIntent);
                        OpenFromURL.this.activity.finish();
                    } catch (Exception e) {
                        Toast.makeText(OpenFromURL.this.activity, "something went wrong", Toast.LENGTH_LONG).show();
                        finish();
                    }
                }

                @Override
                public void onReceiveEventDetailError(int position, String error_message) {
                    Toast.makeText(OpenFromURL.this.activity, error_message, Toast.LENGTH_LONG).show();
                    OpenFromURL.this.activity.finish();
                }
            });
            apiCalls.getEventDetail(jsonObject);
        } else {
            Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * goes to the splash screen and closes this activity
     */
    private void GoToMainPage() {
        GoToSomePage(SplashScreen.class);
        activity.finish();
    }

    /**
     * Starts the given activity class; if starting throws, this screen is closed instead so the
     * user is not left on it.
     */
    private void GoToSomePage(Class aClass) {
        try {
            Intent intent = new Intent(activity, aClass);
            startActivity(intent);
        } catch (Exception e) {
            activity.finish();
        }
    }

    /**
     * @return True IF user is logged in and false if not logged in
     */
    private boolean checkLogin() {
        // Reads the stored isLoggedIn flag; when it has never been written, the default false
        // sends the user to login.
        return PreferenceConnector.readBoolean(this, "isLoggedIn", false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // close the screen on up button
        switch (item.getItemId()) {
            case android.R.id.home:
                activity.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
