/*
 * Shows a web page for creating or editing an event inside a WebView, which opens only after the
 * app gets a server session. onCreate sets up the WebView and, when online, calls getCookieValue.
 * That method posts the stored email, user id and token to GetCreateU(14). The reply's session id,
 * the device's UTC offset and the app version then become cookies and a Cookie header for loading
 * the URL from the "url" extra. The WebViewClient installed in that reply decides, for each link,
 * whether it stays in the WebView, opens a browser or opens ImportFacebookEvents.
 * readTimeZoneOffset runs first in onCreate because the cookie reads the timezone field.
 */
package com.dalsato.allevents.organizer.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalsato.allevents.organizer.auth.makeLogTag;
import com.dalsato.allevents.organizer.helpers.CommonClass;
import com.dalsato.allevents.organizer.helpers.PreferenceConnector;
import com.dalsato.allevents.organizer.helpers.VolleySingleton;
import com.dalsato.alleventsorg.R;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateEditEvent extends AppCompatActivity{

    private WebView mWebView;
    private ProgressBar pBar, pBarGetCookie;
    private Toolbar toolbar;
    /**
     * Local offset from UTC in seconds, set by readTimeZoneOffset and sent as the user_timezone
     * cookie.
     */
    private long timezone;
    /**
     * Version name read from the package manager when the session reply arrives, then sent as the
     * version cookie.
     */
    private String appVersion;
    private String TAG = String.valueOf(this);
    private String import_facebook_pattern = "^(https?)://(www\\.)?organizer-site.example/screen/import-from-facebook";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_events);
        SetupToolbar();
        mWebView = findViewById(R.id.prize_win);
        final TextView no_events = findViewById(R.id.creat_txt_noevents);
        WebSettings webSettings = mWebView.getSettings();
        //gmt to local time
        readTimeZoneOffset();

        pBar = findViewById(R.id.prize_win_progress);
        pBarGetCookie = findViewById(R.id.progress_get_cookie);
        // Starts the bar at 10 before any page progress; onProgressChanged later raises it to at
        // least 20.
        pBar.setProgress(10);


        // JavaScript, DOM storage and script-opened windows are on for the loaded pages, and wide
        // viewport with overview mode fits the page width to the screen.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);
        mWebView.setBackgroundColor(Color.parseColor("#d0d3d8"));



        // Downloads a page starts are handed to whatever app handles ACTION_VIEW for the URL; if
        // none can start, the exception is printed and the page stays as it is.
        mWebView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                try {
                    Intent viewIntent = new Intent("android.intent.action.VIEW");
                    viewIntent.setData(Uri.parse(url));
                    CreateEditEvent.this.startActivity(viewIntent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //check network
        if (new CommonClass(this).isConnectingToInternet()) {
            // The WebView gets its clients and its first load only inside the response to this
            // request.
            getCookieValue();
        } else {

            // Offline, nothing is requested: both progress bars and the WebView are hidden and the
            // no-internet text takes their place.
            pBar.setVisibility(View.GONE);
            pBarGetCookie.setVisibility(View.GONE);
            mWebView.setVisibility(View.GONE);
            no_events.setVisibility(View.VISIBLE);
            no_events.setText(R.string.no_internet);

        }

    }




    //    Action Bar Methods //
    private void SetupToolbar() {

        toolbar = findViewById(R.id.toolbar_main);

        // The title comes from the "title" intent extra, and the Up icon leads to
        // onOptionsItemSelected.
        if (toolbar != null) {
            toolbar.setTitle(getIntent().getStringExtra("title"));
            toolbar.setNavigationIcon(R.drawable.logo_back);

            setSupportActionBar(toolbar);
            // Get a support ActionBar corresponding to this toolbar and enable the Up button

            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);

        }

    }


    // back press event

    @Override

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // let the web view handle back while it has history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            // go back to previous pages if the are
            mWebView.goBack();
            // Consumed, so the activity is not closed while the WebView can still step back.
            return true;
        }

        // With no page history left, back falls to the default and closes the activity.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                // onBackPressed is called directly and does not pass through onKeyDown, so Up
                // leaves the screen even when the WebView has history.
                onBackPressed();

                return true;

        }
        return super.onOptionsItemSelected(item);
    }


    private void getCookieValue() {

        String url = new makeLogTag().GetCreateU(14);

        // The user id falls back to "0" and the email to null when login stored nothing; ae_token
        // is added only when one is stored.
        String user_id = PreferenceConnector.readString(this, "ae_user_id", "0");
        JSONObject jsonBody = new JSONObject();

        try {
            jsonBody.put("email", getEmail());
            jsonBody.put("user_id", user_id);
            if (getToken() != null) {
                jsonBody.put("ae_token", getToken());
            }
        } catch (JSONException e) {
            // A failed put leaves the body with the fields added so far, and the request is still
            // sent.
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                Request.Method.POST,
                url,
                jsonBody, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                String cookie = null;
                int error = 0;

                try {
                    // Expects {"error": int, "data": string}; any non-zero error shows the error
                    // text instead of the page.
                    error = response.getInt("error");
                    cookie = response.getString("data");
                    Log.d(TAG, "Error : " + error);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (error == 0) {
                    if (cookie != null) {
                        mWebView.setVisibility(View.VISIBLE);

                        try {
                            // The version name of this app's own package, read through the
                            // application context.
                            PackageInfo pInfo = CreateEditEvent.this.getApplicationContext().getPackageManager().getPackageInfo(CreateEditEvent.this.getApplicationContext().getPackageName(), 0);
                            appVersion = pInfo.versionName;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            // "NotFound" is then sent as the version cookie.
                            appVersion = "NotFound";
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        // session id follows a 32-character prefix in the response data
                        String old_cookie = cookie.substring(32);
                        // The substring above needs data of at least 32 characters; the rest is
                        // the session id, kept under "old_cookie_org" as well as set in the
                        // WebView.
                        PreferenceConnector.writeString(CreateEditEvent.this, "old_cookie_org", old_cookie);

                        CookieManager cookieManager = CookieManager.getInstance();
                        // All three cookies joined into one header value, e.g.
                        // "PHPSESSID=<id>;user_timezone=19800;version=<versionName>" on a UTC+5:30
                        // device.
                        String cookies = "PHPSESSID=" + old_cookie + ";user_timezone=" + timezone + ";version=" + appVersion;
                        // Earlier cookies are cleared so an older session id is not sent along;
                        // each cookie is then set in its own call because setCookie takes one
                        // name=value pair.
                        cookieManager.removeAllCookie();
                        cookieManager.setCookie("organizer-site.example", "PHPSESSID=" + old_cookie);
                        cookieManager.setCookie("organizer-site.example", "user_timezone=" + timezone);
                        cookieManager.setCookie("organizer-site.example", "version=" + appVersion);

                        // The header goes only with the first load of the "url" extra; links
                        // loaded later through loadUrl(URL) rely on the CookieManager entries.
                        final Map<String, String> headers = new HashMap<>();

                        headers.put("Cookie", cookies);
                        mWebView.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String URL) {

                                Log.d(TAG, "create eventURL IS : " + URL);


                                if (isNetworkAvailable()) {

                                    // Checked first, so a URL carrying both forceInternal=1 and
                                    // forceExternal=1 stays in the WebView.
                                    if (URL.contains("forceInternal=1")) {

                                        view.loadUrl(URL);
                                        return true;

                                    } else if (URL.contains("https://organizer-site.example/mobile/webviews/mycredits.php")
                                            || URL.contains("https://organizer-site.example/mobile/webviews/referal-offers.php")
                                            || URL.contains("https://organizer-site.example/mobile/webviews/create.php")
                                            || URL.contains("https://organizer-site.example/mobile/webviews/create-event.html")
                                            || URL.contains("https://organizer-site.example/mobile/webviews/edit-event.php")
                                            || URL.contains("https://organizer-site.example/mobile/webviews/order-details.php")
                                            ) {
                                        // These app pages stay inside the WebView, whatever flags
                                        // they carry, since this check comes before forceExternal.
                                        view.loadUrl(URL);
                                        return true;

                                    } else {

                                        // check url
                                        if (URL.contains("forceExternal=1")) {


                                            // The browser takes over and this screen closes.
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
                                            CreateEditEvent.this.startActivity(intent);
                                            view.stopLoading();
                                            finish();
                                            return true;

                                        } else if (URL.matches(import_facebook_pattern)) {

                                            // The import screen replaces this one.
                                            Intent fb_intent = new Intent(CreateEditEvent.this, ImportFacebookEvents.class);
                                            CreateEditEvent.this.startActivity(fb_intent);
                                            view.stopLoading();
                                            finish();
                                            return true;


                                        } else {

                                            // Any other link also loads here, handled by the
                                            // return below.
                                            view.loadUrl(URL);
                                        }
                                    }
                                } else {
                                    //open webView with error page
                                    view.loadData("<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\"><title>Error</title></head><body style=\"width:300px; color: #00000; \"><p><strong>Unable to load page.</strong>\n Please check if your network connection is working properly or try again later. </p></body></html>", "text/html", "UTF-8");
                                }
                                // Every branch returns true, so the WebView does not follow a link
                                // on its own; each case above has already loaded, replaced or
                                // handed off the URL.
                                return true;
                            }
                            @Override
                            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                super.onPageStarted(view, url, favicon);
                            }

                            @Override
                            public void onPageFinished(WebView view, String url) {
                                super.onPageFinished(view, url);
                                if (view.getTitle() != null) {
                                    // The toolbar follows the title of each finished page.
                                    getSupportActionBar().setTitle(view.getTitle());
                                }

                            }

                            @Override
                            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                                // A failed load is replaced by the inline error page, and the
                                // toolbar title is cleared to a single space.
                                view.loadData("<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\"><title>Error</title></head><body style=\"width:300px; color: #00000; \"><p><strong>Unable to load page.</strong> \nPlease check if your network connection is working properly or try again later. </p></body></html>", "text/html", "UTF-8");
                                toolbar.setTitle(" ");
                                super.onReceivedError(view, errorCode, description, failingUrl);
                            }
                        });

                        mWebView.setWebChromeClient(new WebChromeClient() {
                            @Override
                            public void onProgressChanged(WebView view, int newProgress) {
                                // While a load is under way and the main bar is hidden, the
                                // session spinner is shown again as the load indicator.
                                if (newProgress < 100 && pBar.getVisibility() == ProgressBar.GONE) {

                                    pBarGetCookie.setVisibility(View.VISIBLE);
                                }
                                // Low values are raised so the bar never drops under 20, e.g. 5 is
                                // shown as 20; at 100 the spinner hides.
                                if (newProgress < 20) {
                                    newProgress = 20;
                                }
                                pBar.setProgress(newProgress);
                                if (newProgress == 100) {
                                    pBarGetCookie.setVisibility(View.GONE);
                                }
                            }
                        });


                        // The page to open comes from the "url" extra and is loaded with the
                        // Cookie header built above.
                        String create_event_url = getIntent().getStringExtra("url");
                        mWebView.loadUrl(create_event_url,headers);
                    }
                } else {
                    // A non-zero error code from the server ends the same way as a failed request.
                    showCookieError();
                }


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure, a timeout after all retries or a server error all land here.
                showCookieError();
            }
        });
        // A 50-second first timeout and up to 3 retries; Volley grows the timeout by the
        // multiplier each time, so attempts wait 50, 100, 200 and 400 seconds.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                3,
                1.0F));

        // Volley delivers the listeners on the main thread, which lets them change views directly.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjReq);
    }

    // Without a session the page cannot load: stop the progress and say so, as when offline.
    private void showCookieError() {
        // The text view is looked up again, since onCreate kept it only as a local variable.
        TextView no_events = findViewById(R.id.creat_txt_noevents);
        pBar.setVisibility(View.GONE);
        pBarGetCookie.setVisibility(View.GONE);
        mWebView.setVisibility(View.GONE);
        no_events.setVisibility(View.VISIBLE);
        no_events.setText(R.string.try_catch_error);
    }


    public void readTimeZoneOffset() {

        // getOffset includes daylight saving at this instant, e.g. UTC+5:30 gives 19800000 ms.
        int offset = TimeZone.getDefault().getOffset(new Date().getTime());
        // Milliseconds to seconds: 19800000 becomes 19800.
        timezone = offset / 1000;

    }


    private String getEmail() {
        // Null when no login has stored an email; LoginwithEmail writes this key.
        return PreferenceConnector.readString(this, "email", null);
    }

    /**
     * Null when no token is stored, in which case getCookieValue leaves ae_token out of the body.
     */
    private String getToken() {
        return PreferenceConnector.readString(this, "ae_token", null);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when an active network reports connected; checked before each link is loaded.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();

    }

}
