package com.dalsato.allevents.organizer.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dalsato.allevents.organizer.auth.makeLogTag;
import com.dalsato.allevents.organizer.helpers.CommonClass;
import com.dalsato.allevents.organizer.helpers.PreferenceConnector;
import com.dalsato.allevents.organizer.util.LoginFlagCallBack;
import com.dalsato.allevents.organizer.util.LoginInterface;
import com.dalsato.alleventsorg.MainActivity;
import com.dalsato.alleventsorg.R;
import com.onesignal.OneSignal;

import org.json.JSONObject;

/**
 * Email sign-in: the server's login page in a WebView. The page hands the session
 * {"user_id","email","ae_token"} to LoginInterface.onFinishedLogin under the name "Android".
 */
public class LoginwithEmail extends AppCompatActivity implements LoginFlagCallBack {

    private ProgressBar pBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_email);
        Toolbar toolbar = findViewById(R.id.toolbar_main);
        toolbar.setTitle("Sign in with email");
        setSupportActionBar(toolbar);
        pBar = findViewById(R.id.login_email_progress);
        WebView mWebView = findViewById(R.id.login_email_webview);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Registered before the page loads, so its script can reach the bridge as the global
        // object Android.
        mWebView.addJavascriptInterface(new LoginInterface(this, this), "Android");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The bar is shown for each page load and hidden when that page finishes.
                pBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                pBar.setVisibility(View.GONE);
            }
        });
        if (new CommonClass(this).isConnectingToInternet()) {
            mWebView.loadUrl(new makeLogTag().GetCreateU(0) + new makeLogTag().GetCreateU(6));
        } else {
            // Offline, nothing is loaded: the screen stays empty and only a toast explains why.
            pBar.setVisibility(View.GONE);
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onFinishedLogin(final String data) {
        // Bridge methods are called on a WebView background thread, so the work moves to the UI
        // thread before it shows toasts or starts activities.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(data);
                    // Keys are written one by one: if "user_id" is missing, ae_token and email are
                    // already saved when the exception hits, but isLoggedIn stays unset and the
                    // user stays on this screen.
                    PreferenceConnector.writeString(LoginwithEmail.this, "ae_token", json.getString("ae_token"));
                    PreferenceConnector.writeString(LoginwithEmail.this, "email", json.getString("email"));
                    PreferenceConnector.writeString(LoginwithEmail.this, "ae_user_id", json.getString("user_id"));
                    PreferenceConnector.writeBoolean(LoginwithEmail.this, "isLoggedIn", true);
                    startActivity(new Intent(LoginwithEmail.this, MainActivity.class));
                    OneSignal.setSubscription(true);
                    finish();
                } catch (Exception e) {
                    // Any parse or missing-key failure ends here, with no navigation.
                    Toast.makeText(LoginwithEmail.this, R.string.try_catch_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
