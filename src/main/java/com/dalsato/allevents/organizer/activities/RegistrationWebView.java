/*
 * Shows a registration page in a WebView after fetching a session value from the server and
 * turning it into cookies. onCreate reads the target URL from the launching intent, binds views
 * and web settings, builds the toolbar and computes the device's UTC offset before GetCookieValue
 * posts the user's email, id and token. The cookie callback stores the session value, reads the
 * app version and hands a Cookie header to WebViewSetupdata, which loads the page. A failed load
 * records its URL and swaps to an error layout whose refresh button retries it. A flag set from
 * page script through the "Android" JavaScript interface decides whether back and up close the
 * screen directly or go through Utility's close prompt.
 */
package com.dalsato.allevents.organizer.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalsato.allevents.organizer.auth.makeLogTag;
import com.dalsato.allevents.organizer.helpers.AllAPICalls;
import com.dalsato.allevents.organizer.helpers.CommonClass;
import com.dalsato.allevents.organizer.helpers.FlagCallBack;
import com.dalsato.allevents.organizer.helpers.PreferenceConnector;
import com.dalsato.allevents.organizer.helpers.Utility;
import com.dalsato.alleventsorg.R;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationWebView extends AppCompatActivity {
    private WebView mWebView;
    private ProgressBar pBar;
    private Activity activity;
    private Utility utils;
    /**
     * error_url is set only by onReceivedError and read by LoadDatarefresh, so a refresh retries
     * the page that failed.
     */
    private String error_url, appVersion;
    private CommonClass check_internet;
    private Button button_refresh_page;
    private RelativeLayout layout_error, layout_cookieprog;
    private LinearLayout layout_content;
    private String registrationurl;
    /**
     * Written by page script through the JavaScript interface; 1 lets back and up finish at once,
     * any other value asks through utils.showCloseWindow.
     */
    public int value_flag = 0;
    /**
     * Offset of the device time zone from UTC in seconds, sent to the server as the user_timezone
     * cookie.
     */
    private long timezone;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        activity = this;
        utils = new Utility(activity);
        check_internet = new CommonClass(activity);
        Bundle extras = getIntent().getExtras();
        // Without extras, getString is called on null and the exception is caught here, so
        // registrationurl stays null.
        try {
            registrationurl = extras.getString("url");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Views and the WebView must be bound and timezone computed before GetCookieValue starts,
        // because its callback uses both.
        InitObjects();
        SetupToolBar();
        readTimeZoneOffset();
        GetCookieValue();
        button_refresh_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoadDatarefresh();
            }
        });
    }

    /**
     * Builds the request body from stored preferences, with user_id falling back to "0" and
     * ae_token added only when one is stored. The response comes back through CallBackCookie, and
     * both the error branch and any exception inside the success branch show a toast and finish
     * the activity.
     */
    private void GetCookieValue() {
        String cookieUrl = new makeLogTag().GetCreateU(14);
        String old_user_id = PreferenceConnector.readString(RegistrationWebView.this, "ae_user_id", "0");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", getEmail());
            jsonObject.put("user_id", old_user_id);
            if (getToken() != null) {
                jsonObject.put("ae_token", getToken());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("registration view ", "registration value pairs prepared");
        AllAPICalls apiCalls = new AllAPICalls(activity, new AllAPICalls.CallBackCookie() {
            @Override
            public void onReceiveCookie(int responseCode, JSONObject responseData) {
                try {
                    if (responseData != null) {
                        String responseString = responseData.get("data").toString();
                        if (responseString != null) {
                            // Everything from character 32 of the "data" string onward is kept as
                            // the session id; a shorter string throws here and lands in the catch
                            // below, closing the screen.
                            String OldCookie = responseData.get("data").toString().substring(32);
                            PreferenceConnector.writeString(RegistrationWebView.this, "old_cookie_org", OldCookie);
                            // Must run before cookieValue is built, because it fills appVersion.
                            GetAppVersion();
                            CookieManager cookieManager = CookieManager.getInstance();
                            String cookieValue = "PHPSESSID=" + OldCookie + ";" + "user_timezone=" +
                                    timezone + ";" + "version=" +
                                    appVersion;
                            // Every stored cookie is removed first, so only the three set below
                            // are present when the page loads.
                            cookieManager.removeAllCookie();
                            // One cookie per setCookie call: what follows a ';' would be read as
                            // attributes of the first.
                            cookieManager.setCookie("allevents.in", "PHPSESSID=" + OldCookie);
                            cookieManager.setCookie("allevents.in", "user_timezone=" + timezone);
                            cookieManager.setCookie("allevents.in", "version=" + appVersion);
                            // The same three values also go out as one header on the first load,
                            // e.g. "PHPSESSID=abc;user_timezone=19800;version=2.1". Later
                            // navigations in shouldOverrideUrlLoading call loadUrl without headers
                            // and rely on the cookie manager instead.
                            Map<String, String> headers = new HashMap<>();//Adding cookies in header here
                            headers.put("Cookie", cookieValue);
                            WebViewSetupdata(headers);
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(RegistrationWebView.this.getApplicationContext(), getResources().getString(R.string.try_catch_error), Toast.LENGTH_LONG).show();
                    finish();
                }
            }

            @Override
            public void onReceiveCookieError(int responseCode, String responseString) {
                Toast.makeText(RegistrationWebView.this.getApplicationContext(), getResources().getString(R.string.try_catch_error), Toast.LENGTH_LONG).show();
                finish();
            }
        });
        apiCalls.GetCookieValue(jsonObject, cookieUrl);
    }

    private void GetAppVersion() {
        try {
            PackageManager manager = getApplicationContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    getApplicationContext().getPackageName(), 0);
            appVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appVersion = "NotFound";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the cookie progress layout, installs the navigation and progress clients, adds the
     * x-client header to the given map and loads registrationurl with it.
     */
    private void WebViewSetupdata(Map<String, String> extraHeaders) {
        showhideview(layout_cookieprog, false);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A link containing forceExternal=1 is handed to another app and this screen
                // closes; if no app can open it, the exception is caught and the screen still
                // closes.
                if (url.contains("forceExternal=1")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    view.stopLoading();
                    finish();
                    return true;
                } else {
                    // Any other link stays in this WebView, and the content layout is shown again
                    // in case an earlier error had replaced it.
                    view.loadUrl(url);
                }
                showhideview(layout_cookieprog, false);
                showhideview(layout_error, false);
                showhideview(layout_content, true);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                error_url = failingUrl;
                showhideview(layout_error, true);
                showhideview(layout_cookieprog, false);
                showhideview(layout_content, false);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar reappears for any progress under 100, and low values are raised so it
                // never looks empty, e.g. 5 is drawn as 20; at 100 it is hidden.
                if (newProgress < 100 && pBar.getVisibility() == ProgressBar.GONE) {
                    pBar.setVisibility(ProgressBar.VISIBLE);
                }
                if (newProgress < 20) {
                    newProgress = 20;
                }
                pBar.setProgress(newProgress);
                if (newProgress == 100) {
                    pBar.setVisibility(ProgressBar.GONE);
                }
            }
        });
        if (extraHeaders == null) {
            extraHeaders = new HashMap<>();
        }
        // The header is added into the caller's map, so the cookie header and x-client travel
        // together on the first request.
        extraHeaders.put("x-client", "allevents-android-manager");
        if (!registrationurl.isEmpty()) {
            mWebView.loadUrl(registrationurl, extraHeaders);
        }
    }

    /**
     * Binds the layout's views and sets up the WebView's settings, JavaScript bridge and download
     * handling, then logs an analytics event. The progress bar starts at 10 until the page reports
     * its own progress.
     */
    private void InitObjects() {
        pBar = findViewById(R.id.registration_progress);
        mWebView = findViewById(R.id.registration_webview);
        button_refresh_page = findViewById(R.id.btn_register_refresh);
        layout_content = findViewById(R.id.linear_register_content);
        layout_error = findViewById(R.id.relative_register_error);
        layout_cookieprog = findViewById(R.id.relative_register_cookieprog);
        pBar.setProgress(10);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);
        // Page scripts reach this object under the name "Android"; its callback is the only writer
        // of value_flag.
        mWebView.addJavascriptInterface(new WebviewInterface(activity, new FlagCallBack() {
            @Override
            public void onCallback(int value) {
                value_flag = value;
            }
        }), "Android");
        // Downloads are not saved by the WebView; the URL is passed to an external app through
        // ACTION_VIEW.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        /*Answers*/
        try {
            // Logs a "Purchase Ticket" event whose Name reads like "Sam (42)", combining the
            // stored name and user id, with placeholder defaults when either preference is
            // missing; any failure is swallowed.
            Answers.getInstance().logCustom(new CustomEvent("Purchase Ticket")
                    .putCustomAttribute("Name", (PreferenceConnector.readString(activity, "user_Name", "Not found") + " (" + PreferenceConnector.readString(activity, "ae_user_id", "0")) + ")")
                    .putCustomAttribute("Email", PreferenceConnector.readString(activity, "user_email", "name@gmail.com"))
                    .putCustomAttribute("URL", registrationurl));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The toolbar is set up only if the layout contains it.
     */
    private void SetupToolBar() {
        Toolbar toolbarMain = findViewById(R.id.toolbar_main);
        if (toolbarMain != null) {
            toolbarMain.setTitle("Registration");
            toolbarMain.setNavigationIcon(R.drawable.logo_back);
            setSupportActionBar(toolbarMain);
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0);
        }
    }

    /**
     * Blanks the page first (clearView below API 18, about:blank otherwise), then reloads
     * error_url if one was recorded, else registrationurl. Offline, only the blanking happens and
     * the visible layout stays unchanged.
     */
    private void LoadDatarefresh() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
            mWebView.clearView();
        else
            mWebView.loadUrl("about:blank");
        if (check_internet.isConnectingToInternet()) {
            if (error_url.isEmpty()) {
                mWebView.loadUrl(registrationurl);
            } else {
                mWebView.loadUrl(error_url);
            }
            showhideview(layout_cookieprog, false);
            showhideview(layout_error, false);
            showhideview(layout_content, true);

        }
    }

    @Override
    public void onBackPressed() {
        // Back honours the flag from page script: 1 finishes directly, any other value asks the
        // user first.
        if (value_flag == 1) {
            finish();
        } else {
            utils.showCloseWindow();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        // Both the platform home id and the Facebook library's home id behave like back.
        switch (id) {
            case android.R.id.home:
                if (value_flag == 1) {
                    finish();
                } else {
                    utils.showCloseWindow();
                }
                return true;
            case com.facebook.R.id.home:
                if (value_flag == 1) {
                    finish();
                } else {
                    utils.showCloseWindow();
                }
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Switches only between VISIBLE and GONE; a view that is INVISIBLE is left unchanged either
     * way.
     */
    private void showhideview(View v, boolean show) {
        if (show) {
            if (v.getVisibility() == View.GONE) {
                v.setVisibility(View.VISIBLE);
            }
        } else {
            if (v.getVisibility() == View.VISIBLE) {
                v.setVisibility(View.GONE);
            }
        }
    }

    private String getEmail() {
        return PreferenceConnector.readString(RegistrationWebView.this, "email", null);
    }

    private String getToken() {
        return PreferenceConnector.readString(RegistrationWebView.this, "ae_token", null);
    }

    public void readTimeZoneOffset() {
        TimeZone tz = TimeZone.getDefault();
        Date now = new Date();
        // getOffset includes daylight saving at the current instant; for UTC+5:30 it returns
        // 19800000 ms, stored as 19800.
        int offsetFromUtc = tz.getOffset(now.getTime()) / 1000;
        timezone=offsetFromUtc;
    }
}
