/*
 * Shows a popup WebView that loads an event's broadcast, sell or manage portal page within a
 * signed-in session. The constructor builds and shows the dialog and picks load_url from
 * type_value. It then records the device's UTC offset and requests a session cookie from the
 * server. The cookie callback stores the cookie values for the portal domain and only then starts
 * the page load with a Cookie header. The page can enlarge the dialog through the BroadcastMsg
 * bridge; links leaving the portal host open externally, and load or cookie errors replace the
 * page area with an error text.
 */
package com.dalsato.allevents.organizer.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsato.allevents.organizer.activities.WebviewInterface;
import com.dalsato.allevents.organizer.auth.makeLogTag;
import com.dalsato.allevents.organizer.helpers.AllAPICalls;
import com.dalsato.allevents.organizer.helpers.FlagCallBack;
import com.dalsato.allevents.organizer.helpers.LiveWebView;
import com.dalsato.allevents.organizer.helpers.PreferenceConnector;
import com.dalsato.alleventsorg.R;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupLoadURLDialog implements DialogInterface.OnDismissListener
{
    private Activity mContext;
    private AlertDialog mDialog;
    /**
     * Used when type_value is null or not one of the three handled values; its host is also the
     * base that isPortalUrl checks against.
     */
    private String load_url = "https://portal.example";
    private LiveWebView mWebView;
    private ProgressBar pBar;
    private LinearLayout popup_linear_url;
    private TextView txt_err_response;
    private String type_value;
    private String event_id;
    /**
     * UTC offset in seconds, set before the cookie request and sent as the user_timezone cookie.
     */
    private long timezone;
    /**
     * Filled by GetAppVersion inside the cookie callback, just before the version cookie is built.
     */
    private String appVersion;

    public PopupLoadURLDialog(Activity mContext, String type_value, String event_id) {
        this.mContext = mContext;
        this.type_value = type_value;
        this.event_id = event_id;
        // Must run first, because it assigns mWebView, pBar and the other views that the cookie
        // callbacks and WebViewSetupdata use.
        InitDialog();
        //Get time zone
        readTimeZoneOffset();
        // Runs after timezone is set. The page itself is loaded only from this request's success
        // callback.
        GetCookieValue();
    }

    private void InitDialog() {
        try{
            AlertDialog.Builder builder = null;
            builder = new AlertDialog.Builder(mContext,R.style.dialogwithoutTitleN);
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View alertlayout = inflater.inflate(R.layout.popup_load_webview, null);
            builder.setView(alertlayout);
            final RelativeLayout popup_feedback_inq_close = alertlayout.findViewById(R.id.popup_feedback_inq_close);
            mWebView = alertlayout.findViewById(R.id.popup_webview_load);
            pBar = alertlayout.findViewById(R.id.registration_progress);
            popup_linear_url = alertlayout.findViewById(R.id.popup_linear_url);
            txt_err_response = alertlayout.findViewById(R.id.popup_txt_url_err_response);

            // Each branch appends event_id to a base from makeLogTag's GetCreateU. Broadcast and
            // sell add "php" before the query, while manage adds the query directly. A null
            // event_id yields "event_id=null".
            if (this.type_value != null){
                switch (this.type_value){
                    case "broadcast" :
                        load_url = new makeLogTag().GetCreateU(21) + "php?event_id=" + this.event_id;
                        break;
                    case "sell" :
                        load_url = new makeLogTag().GetCreateU(20) + "php?event_id=" + this.event_id;
                        break;
                    case "manage" :
                        load_url = new makeLogTag().GetCreateU(22) + "?event_id=" + this.event_id;
                        break;
                }
            }

            WebSettings webViewSetting = mWebView.getSettings();
            webViewSetting.setJavaScriptEnabled(true);
            webViewSetting.setDomStorageEnabled(true);
            webViewSetting.setUseWideViewPort(true);
            webViewSetting.setJavaScriptCanOpenWindowsAutomatically(true);
            webViewSetting.setLoadWithOverviewMode(true);
            webViewSetting.setLoadsImagesAutomatically(true);
            popup_feedback_inq_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mDialog != null){
                        mDialog.dismiss();
                    }
                }
            });

            // Remote WebView debugging is enabled only for debuggable builds on API 19 or later,
            // where the call exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (0 != (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                    WebView.setWebContentsDebuggingEnabled(true);
                }
            }
            // The page reports a height through the object registered as BroadcastMsg, and the
            // callback forwards it to resize.
            mWebView.addJavascriptInterface(new WebviewInterface(mContext, new FlagCallBack() {
                @Override
                public void onCallback(int mheight) {
                    resize(mheight);
                }
            }), "BroadcastMsg");

            mDialog = builder.create();
            mDialog.setOnDismissListener(this);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Bridge callbacks do not arrive on the UI thread, so the view changes are posted with
     * runOnUiThread. The minimum height uses the raw value, while the WebView height is scaled by
     * density; e.g. 300 at density 2.0 gives 600 pixels. The current width is kept.
     */
    private void resize(final int mheight) {
        try{
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    popup_linear_url.setMinimumHeight(mheight);
                    mWebView.setLayoutParams(new LinearLayout
                            .LayoutParams(mWebView.getWidth(),
                            (int)(mheight * mContext.getResources().
                                    getDisplayMetrics().density)));
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        dialogInterface.dismiss();
        // A closed dialog is not shown again, so its page and bridge are released.
        mWebView.destroy();
    }

    /**
     * Both getters read saved preferences and return null when the key was never written.
     */
    private String getEmail() {
        final String email = PreferenceConnector.readString(mContext, "email", null);
        return email;
    }

    private String getToken() {
        final String token = PreferenceConnector.readString(mContext, "ae_token", null);
        return token;
    }

    /**
     * The offset includes daylight saving for the current moment. E.g. UTC+5:30 gives 19800000 ms,
     * which becomes 19800 seconds, and UTC-3 gives -10800.
     */
    private void readTimeZoneOffset() {
        TimeZone tz = TimeZone.getDefault();
        Date date = new Date();
        long milliseconds = date.getTime();
        long offsetSeconds = tz.getOffset(milliseconds) / 1000;
        timezone = offsetSeconds;
    }

    private void GetCookieValue(){
        //Service Calling
        String cookie_url = null;
        cookie_url = new makeLogTag().GetCreateU(14);

        // A missing user id is sent as "0". A null email makes Android's JSONObject.put drop the
        // email key, and ae_token is included only when stored.
        String uid = PreferenceConnector.readString(mContext,"ae_user_id","0");

        JSONObject post_params = new JSONObject();
        try {
            post_params.put("email",getEmail());
            post_params.put("user_id",uid);
            if(getToken() != null){
                post_params.put("ae_token", getToken());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The rest of setup happens in these callbacks. Success sets the cookies and loads the
        // page; an error shows the error text and hides the progress bar and page area, leaving
        // the dialog open.
        new AllAPICalls(mContext, new AllAPICalls.CallBackCookie() {
            @Override
            public void onReceiveCookie(int status, JSONObject response) {
                try{
                    // get throws JSONException when data is absent, which leads to the catch
                    // below: a toast, and the dialog closes without loading.
                    if(response != null && response.get("data").toString() != null){
                        // Everything after the first 32 characters of data is kept as the session
                        // id and saved as old_cookie_org. E.g. a 40-character value keeps its last
                        // 8 characters, and a value shorter than 32 throws into the same error
                        // path.
                        String old_cookie = response.get("data").toString().substring(32);
                        PreferenceConnector.writeString(mContext,"old_cookie_org",old_cookie);
                        // Must run before the cookie string below, which reads appVersion.
                        GetAppVersion();
                        String PHP_SESSION_CONSTANT = "PHPSESSID";
                        String USER_TIMEZONE_CONSTANT = "user_timezone";
                        String VERSION_CONSTANT = "version";
                        String ALLEVENTS_DOMAIN_CONSTANT = "portal.example";
                        CookieManager cookieManager = CookieManager.getInstance();
                        String cookie = null;
                        cookie = PHP_SESSION_CONSTANT+"="+ old_cookie +";"+USER_TIMEZONE_CONSTANT +"="+ timezone +";"+VERSION_CONSTANT+"="+appVersion;
                        // This clears every cookie in the app-wide CookieManager, not only this
                        // domain's. setCookie takes one cookie per call (what follows a ';' would
                        // be read as attributes), so each pair is set on its own. The whole string
                        // also goes out as a Cookie header on the first load.
                        cookieManager.removeAllCookie();
                        cookieManager.setCookie(ALLEVENTS_DOMAIN_CONSTANT, PHP_SESSION_CONSTANT+"="+ old_cookie);
                        cookieManager.setCookie(ALLEVENTS_DOMAIN_CONSTANT, USER_TIMEZONE_CONSTANT +"="+ timezone);
                        cookieManager.setCookie(ALLEVENTS_DOMAIN_CONSTANT, VERSION_CONSTANT+"="+appVersion);
                        //Post header
                        Map<String, String> extra_header = new HashMap<String, String>();
                        extra_header.put("Cookie",cookie);
                        WebViewSetupdata(extra_header);
                    }
                }catch (Exception e){
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.try_catch_error), Toast.LENGTH_LONG).show();
                    mDialog.dismiss();
                }
            }

            @Override
            public void onReceiveCookieError(int errorCode, String msg) {
                showhideview(txt_err_response, true);
                showhideview(pBar, false);
                showhideview(popup_linear_url, false);
            }
        }).GetCookieValue(post_params, cookie_url);
    }

    private void GetAppVersion(){
        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            // If the package lookup fails, appVersion is set to "NotFound". Any other exception
            // leaves it unchanged, null on first use, which gives "version=null".
            appVersion = pInfo.versionName;;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appVersion = "NotFound";
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    private void WebViewSetupdata(Map<String, String> extra_headers){
        //load webview
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                System.out.println("=================popup url loading "+url);
                if (url.contains("forceExternal=1") || url.contains("facebook.com")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        mContext.startActivity(intent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    view.stopLoading();
                    if(mDialog != null){
                        mDialog.dismiss();
                    }
                    return true;
                }
                // URLs that fail isPortalUrl, including non-http schemes such as mailto or tel, go
                // to whatever app handles them. If no app handles one, the exception is printed
                // and the tap does nothing.
                if (!isPortalUrl(url)) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        mContext.startActivity(intent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    return true;
                }
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Uses the same error display as a failed cookie request, then the default
                // handling.
                showhideview(txt_err_response, true);
                showhideview(pBar, false);
                showhideview(popup_linear_url, false);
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

            // Progress below 100 brings back a hidden bar. Values under 20 are shown as 20, so 5
            // displays as 20. At 100 the bar is hidden.
            public void onProgressChanged(WebView Web, int progress) {

                if (progress < 100 && pBar.getVisibility() == ProgressBar.GONE) {
                    pBar.setVisibility(ProgressBar.VISIBLE);
                }
                if (progress < 20) {
                    progress = 20;
                }
                pBar.setProgress(progress);
                if (progress == 100) {
                    pBar.setVisibility(ProgressBar.GONE);
                }

            }
        });
        //Set Header
        if(extra_headers != null){
            // x-client joins the Cookie header in the same map; both are sent only with this first
            // load.
            extra_headers.put("x-client","allevents-android-manager");
        }
        if(!load_url.isEmpty()){
            mWebView.loadUrl(load_url,extra_headers);
        }
    }

    private boolean isPortalUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String baseHost = Uri.parse(load_url).getHost();
        if (scheme == null || host == null || baseHost == null) {
            return false;
        }
        if (!scheme.equalsIgnoreCase("https") && !scheme.equalsIgnoreCase("http")) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        baseHost = baseHost.toLowerCase(Locale.US);
        return host.equals(baseHost) || host.endsWith("." + baseHost);
    }

    /**
     * Shows a view only when it is GONE, and hides it only when it is VISIBLE. An INVISIBLE view
     * is left unchanged either way.
     */
    private void showhideview(View la, boolean is) {
        if (is) {
            if (la.getVisibility() != View.GONE) {
            } else {
                la.setVisibility(View.VISIBLE);
            }
        } else {
            if (la.getVisibility() == View.VISIBLE) {
                la.setVisibility(View.GONE);
            } else {
            }
        }
    }
}
