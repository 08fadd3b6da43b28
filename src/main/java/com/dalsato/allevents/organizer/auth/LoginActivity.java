/*
 * Runs the login screen, with three ways in: Facebook, Google, and a separate email screen. The
 * Facebook route goes through the LoginManager callback registered in onCreate. It adds each set
 * of granted permissions to a stored set, asks again for email if it is missing, then asks for
 * pages_show_list, and finally saves the token in updateUI. The Google route needs the
 * GoogleApiClient built in initialization: a button tap or onConnected revokes access, launches
 * the sign-in intent, and onActivityResult passes the server auth code to GetAndSendDataToServer.
 * That method turns the code into tokens and sends them to GetUserDataFromServer, which stores the
 * account, opens MainActivity and finishes. The flags isManageRequest and isGoogleOrNot carry
 * state between these callbacks, and showloading and HideloadingViews swap the loading panel with
 * the login options.
 */
package com.dalsato.allevents.organizer.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsato.allevents.organizer.activities.LoginwithEmail;
import com.dalsato.allevents.organizer.helpers.AllAPICalls;
import com.dalsato.allevents.organizer.helpers.CONSTANT;
import com.dalsato.allevents.organizer.helpers.CommonClass;
import com.dalsato.allevents.organizer.helpers.CustomTabActivityHelper;
import com.dalsato.allevents.organizer.helpers.PreferenceConnector;
import com.dalsato.allevents.organizer.helpers.Utility;
import me.drakeet.materialdialog.MaterialDialog;
import com.dalsato.alleventsorg.MainActivity;
import com.dalsato.alleventsorg.R;
import com.dalsato.shared.WebviewFallback;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.onesignal.OneSignal;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {
    /**
     * Request code for the Google sign-in intent; onActivityResult matches it, while Facebook
     * results are still forwarded to callbackManager in every case.
     */
    private static final int RC_SIGN_IN = 829;//Task identifier
    /**
     * First-round Facebook read permissions sent by the Facebook button; pages_show_list is not
     * here because it is asked for in a second request once email is granted.
     */
    private static final List<String> PERMISSIONS = Arrays.asList(
            "public_profile", "email", "user_location", "user_hometown");
    private GoogleApiClient mGoogleApiClient;
    private CallbackManager callbackManager;
    private CommonClass cc_internet;
    private SignInButton btnSignIn;
    /**
     * Set to true when the second request for pages_show_list is sent, so that a cancel of that
     * request in onCancel still saves the existing login instead of reporting a failure.
     */
    private boolean isManageRequest = false;
    private Activity activity;
    private RelativeLayout login;
    private LinearLayout linear_loading_view, linear_selectlogin_option;
    /**
     * True when the launching intent carries login_type "google"; onConnected then starts the
     * Google flow on its own once the client connects.
     */
    private boolean isGoogleOrNot = false;
    /**
     * Worked out once in initialization and read later by initialization, onConnected and
     * onConnectionFailed.
     */
    private boolean isGoogleServiceAvailable = false;

    //----------------------------------------------------------------------------------------------------------------
    //	LifeCycle.
    //----------------------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        cc_internet = new CommonClass(this);
        // The callback manager has to exist and be registered before any Facebook login call, and
        // onActivityResult must pass results to it, or none of the FacebookCallback methods run.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        try {
                            // Merges the permissions stored earlier with the ones granted now,
                            // because each follow-up request reports only its own grant; for
                            // example, a first login grants {public_profile, email}, and the later
                            // request adds {pages_show_list}, so the stored set then holds all
                            // three.
                            Set<String> all_granted_permissions_before = new HashSet<>();
                            if (PreferenceConnector.readStringSet(activity, "granted_permissions", null) != null) {
                                all_granted_permissions_before.addAll(PreferenceConnector.readStringSet(activity, "granted_permissions", null));
                            }
                            all_granted_permissions_before.addAll(loginResult.getRecentlyGrantedPermissions());
                            PreferenceConnector.writeStringSet(activity, "granted_permissions", all_granted_permissions_before);
                            // Email is required before anything else; without it the user is shown
                            // the dialog that asks for it again, and that request comes back to
                            // this same onSuccess.
                            if (all_granted_permissions_before.contains("email")) {
                                if (!all_granted_permissions_before.contains("pages_show_list")) {
                                    isManageRequest = true;
                                    // The result of this second request also arrives in this
                                    // onSuccess; once pages_show_list is in the stored set, the
                                    // else branch saves the token.
                                    LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("pages_show_list"));
                                } else {
                                    updateUI();
                                    // Set only after all needed permissions are present, so pages
                                    // are imported only for accounts that granted pages_show_list.
                                    PreferenceConnector.writeBoolean(activity, CONSTANT.key_import_fb_pages, true);
                                }
                            } else {
                                showEmailPermissionDailog();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancel() {
                        // A cancel during the pages_show_list request still saves the token that
                        // the first request already obtained; a cancel of the first request only
                        // shows a toast.
                        if (isManageRequest) {
                            updateUI();
                        } else {
                            Toast.makeText(activity, "Authentication failed", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        // Only authorization errors show the alert; any other Facebook error is
                        // ignored without feedback.
                        if (exception instanceof FacebookAuthorizationException) {
                            showAlert();
                        }
                    }

                    private void showAlert() {
                        new AlertDialog.Builder(activity)
                                .setTitle(R.string.cancelled)
                                .setMessage(R.string.permission_not_granted)
                                .setPositiveButton(R.string.ok, null)
                                .show();
                    }
                });
        // The layout must be set before initialization, which looks up its views by id.
        setContentView(R.layout.activity_login);
        initialization();
        // Stores the base URL in preferences each time the screen is created.
        GetBase();
    }

    /**
     * Initialize giving views from view
     */
    private void initialization() {
        // Worked out before the Google branch below, because both the client setup and the
        // login_type handling depend on it.
        isGoogleServiceAvailable = isGooglePlayServicesAvailable(this);
        linear_selectlogin_option = findViewById(R.id.linear_selectlogin_option);
        linear_loading_view = findViewById(R.id.linear_loading_view);
        btnSignIn = findViewById(R.id.btn_gplus_sign_in);
        login = findViewById(R.id.uif_btn_fb);
        TextView login_email_btn = findViewById(R.id.uif_btn_email);
        login_email_btn.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(this, R.drawable.ic_email_outline_24), null, null, null);
        login.setOnClickListener(this);
        login_email_btn.setOnClickListener(this);
        btnSignIn.setOnClickListener(this);
        setupsprivacyTextviews();
        try {
            // An earlier Facebook login hides the Facebook button.
            if (PreferenceConnector.readBoolean(this, CONSTANT.key_fb_login, false)) {
                login.setVisibility(View.GONE);
            }
            // When the key is set, no GoogleApiClient is built, so mGoogleApiClient stays null and
            // revokeAccess does nothing for this screen.
            if (PreferenceConnector.readBoolean(this, CONSTANT.key_google_login, false)) {
                btnSignIn.setVisibility(View.GONE);
            } else {
                if (isGoogleServiceAvailable) {
                    String serverClientId = getString(R.string.client_id);//google
                    GoogleSignInOptions gso;
                    // requestServerAuthCode makes the signed-in account carry a one-time server
                    // auth code, which onActivityResult passes to GetAndSendDataToServer.
                    gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestScopes(new Scope(Scopes.PROFILE))
                            .requestScopes(new Scope(Scopes.EMAIL))
                            .requestServerAuthCode(serverClientId)
                            .requestEmail()
                            .build();
                    // enableAutoManage ties the client's connect and disconnect to this activity's
                    // lifecycle and sends failures to onConnectionFailed; addConnectionCallbacks
                    // routes a successful connection to onConnected.
                    mGoogleApiClient = new GoogleApiClient.Builder(this)
                            .enableAutoManage(this, this)
                            .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                            .addConnectionCallbacks(this)
                            .build();
                    btnSignIn.setSize(SignInButton.SIZE_WIDE);
                } else {
                    btnSignIn.setVisibility(View.GONE);
                }
            }
            // With login_type "google", the work waits for onConnected; any other value shows the
            // loading panel right away, shows the Facebook button and hides the Google one.
            if (getIntent().getSerializableExtra("login_type") != null) {
                if ((getIntent().getSerializableExtra("login_type")).equals("google")) {
                    isGoogleOrNot = true;
                } else {
                    // Type 1 only switches to the loading panel.
                    CallLoginMenthodFromType(1);
                    login.setVisibility(View.VISIBLE);
                    if (isGoogleServiceAvailable) {
                        btnSignIn.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * To open url in custom Tabs.
     */
    private void openCustomtabs(String url) {
        try {
            CustomTabActivityHelper.openCustomTab(this, new CustomTabsIntent.Builder().setShowTitle(true)
                    .build(), Uri.parse(url), new WebviewFallback());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * To setup textviews for Privacy policies
     */
    private void setupsprivacyTextviews() {
        try {
            TextView tv1 = findViewById(R.id.txt_privacy_policy);
            tv1.setLinkTextColor(Color.parseColor("#21c0e8"));
            ClickableSpan clickableSpan1 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openCustomtabs("https://events-portal.example/privacy");//privacy policy
                }
            };
            ClickableSpan clickableSpan2 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openCustomtabs("https://events-portal.example/conditions");//terms and condition
                }
            };
            // Both phrases must appear word for word in the txt_privacy_policy text, because
            // makeLinks finds them by position.
            makeLinks(tv1, new String[]{"Privacy Policy", "Terms of Service"}, new ClickableSpan[]{clickableSpan1, clickableSpan2});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * To make link clickable in textview
     *
     * @param textView       object of TextView.
     * @param links          texts inside the TextView to turn into links
     * @param clickableSpans spans to attach, one per link
     */
    public void makeLinks(TextView textView, String[] links, ClickableSpan[] clickableSpans) {
        try {
            SpannableString spannableString = new SpannableString(textView.getText());
            // Each link's range is its first occurrence in the text; for example, "Privacy Policy"
            // found at index 40 gets a span over [40, 54). A phrase that is not found gives index
            // -1, setSpan then throws, and the catch puts back the plain popup_login_privacy text
            // with no links.
            for (int i = 0; i < links.length; i++) {
                ClickableSpan clickableSpan = clickableSpans[i];
                String link = links[i];
                int startIndexOfLink = textView.getText().toString().indexOf(link);
                spannableString.setSpan(clickableSpan, startIndexOfLink, startIndexOfLink + link.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // A transparent highlight keeps a tapped link from showing a colored background.
            textView.setHighlightColor(Color.TRANSPARENT);
            // ClickableSpan gets taps only when the TextView uses LinkMovementMethod.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(spannableString, TextView.BufferType.SPANNABLE);
        } catch (Exception e) {
            textView.setText(R.string.popup_login_privacy, TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * Call login method if internet is available and required attributes fulfilled.
     */
    private void CallLoginMenthodFromType(int from) {
        // 0 starts the Google flow (hide Facebook, show Google, load, revoke and sign in); 1 only
        // shows loading; other values do nothing.
        switch (from) {
            case 0:
                login.setVisibility(View.GONE);
                btnSignIn.setVisibility(View.VISIBLE);
                showloading();
                if (cc_internet.isConnectingToInternet()) {
                    revokeAccess();//revoke and get auth code
                } else {
                    Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                }
                break;

            case 1:
                showloading();
                break;

            default:
                break;
        }
    }

    //revoke Gogle act access
    private void revokeAccess() {
        try {
            // Revoke runs only with a built, connected client; getAuthCode runs in the result
            // callback whatever the status is, so the sign-in intent opens only after the revoke
            // has finished.
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        getAuthCode();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //get auth code from Google
    private void getAuthCode() {
        // Shows the loader while the sign-in screen is open; onActivityResult or the server
        // callbacks hide it again.
        showloading();
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Google request code is handled here; the Facebook SDK's results fall through to
        // callbackManager below.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result != null) {
                // A failed or cancelled sign-in only brings back the login options; a missing
                // result also shows an error toast.
                if (result.isSuccess()) {
                    // Signed in successfully.
                    GoogleSignInAccount acct = result.getSignInAccount();
                    if (acct != null) {
                        GetAndSendDataToServer(acct.getServerAuthCode());//got server auth code
                    }
                } else {
                    HideloadingViews();
                }
            } else {
                HideloadingViews();
                Toast.makeText(LoginActivity.this, getString(R.string.try_catch_error), Toast.LENGTH_LONG).show();
            }
        }
        // Runs for every result, including RC_SIGN_IN, so Facebook login callbacks work whatever
        // the request code is.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Get server code fodm Google and send to server
     */
    private void GetAndSendDataToServer(String code) {
        // Parameters of the OAuth authorization_code exchange that turns the one-time Google
        // server auth code into tokens. The app is a public client: it holds no client secret,
        // which stays with the token service.
        Map<String, String> map = new HashMap<>();
        map.put("grant_type", "authorization_code");
        map.put("client_id", getString(R.string.client_id));
        map.put("code", code);

        // Response code 1 counts as an error; any other code treats obj as the token response from
        // the exchange.
        AllAPICalls allAPICalls = new AllAPICalls(this, new AllAPICalls.CallBackGPlusLogin() {
            @Override
            public void onReceiveLoginSuccess(int responceCode, JSONObject obj) {
                switch (responceCode) {
                    case 1:
                        ShowToast(getString(R.string.try_catch_error));
                        HideloadingViews();
                        break;

                    default:
                        try {
                            JSONObject tempObj = new JSONObject();
                            // Copies only the token fields that are present and not null, each
                            // turned into a trimmed string; for example, an expires_in of 3599 is
                            // stored as "3599".
                            if (!obj.isNull("access_token")) {
                                tempObj.put("access_token", obj.opt("access_token").toString().trim());
                            }
                            if (!obj.isNull("token_type")) {
                                tempObj.put("token_type", obj.opt("token_type").toString().trim());
                            }
                            if (!obj.isNull("expires_in")) {
                                tempObj.put("expires_in", obj.opt("expires_in").toString().trim());
                            }
                            if (!obj.isNull("refresh_token")) {
                                tempObj.put("refresh_token", obj.opt("refresh_token").toString().trim());
                            }
                            // Adds the local time in milliseconds as a string, then wraps
                            // everything as {"token": {...}} for GetUserDataFromServer.
                            tempObj.put("created", "" + System.currentTimeMillis());
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("token", tempObj);
                            GetUserDataFromServer(jsonObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }

            @Override
            public void onReceiveLoginError(int responceCode, String mess) {
                ShowToast(getString(R.string.try_catch_error));
                HideloadingViews();
            }
        });
        allAPICalls.GetGTokenValue(map);
    }

    /**
     * To show Toast globally.
     */
    private void ShowToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Get user info from server after getting access token from google.
     */
    private void GetUserDataFromServer(JSONObject jsonObject) {
        // Sends the wrapped token object through GplusUpdateUserData; the callbacks below handle
        // the user data the server returns.
        new AllAPICalls(this, new AllAPICalls.CallBackUpdateGPlusUser() {
            @Override
            public void onReceiveGplusUpdateData(int responceCode, JSONObject obj) {
                try {
                    // getJSONObject throws when "data" is missing. The catch below then shows an
                    // error and brings the login options back.
                    if (obj != null && obj.getJSONObject("data") != null) {
                        final JSONObject json = obj.getJSONObject("data");
                        // The token, email and user id are stored only when all three are present;
                        // the steps after this block run either way.
                        if (!json.isNull("user_id") && !json.isNull("email") && !json.isNull("ae_token")) {
                            PreferenceConnector.writeString(activity, "ae_token", json.getString("ae_token"));
                            PreferenceConnector.writeString(activity, "email", json.getString("email"));
                            PreferenceConnector.writeString(activity, "ae_user_id", json.getString("user_id"));
                        }
                        // Compared as a string, so both a JSON boolean true and the text "true"
                        // count as connected.
                        if (!json.isNull("has_facebook") && json.opt("has_facebook").toString().equals("true")) {
                            PreferenceConnector.writeBoolean(getApplicationContext(), CONSTANT.key_fb_connected, true);
                        }
                        // optBoolean reads true from a boolean true or the text "true"; any other
                        // value stores false.
                        if (!json.isNull("has_google")) {
                            PreferenceConnector.writeBoolean(getApplicationContext(), CONSTANT.key_google_login, json.optBoolean("has_google"));
                        }
                        PreferenceConnector.writeBoolean(LoginActivity.this, "isLoggedIn", true);
                        PreferenceConnector.writeString(activity, "user_cover_url", "https://cdn.events-portal.example/banners/09e12e2361d7f5de57746cf332b3a921");
                        ShowToast("Login Succesfull");
                        // Opens the main screen, logs a successful Google login with the user id,
                        // turns on push subscription, then finishes this activity so Back does not
                        // return to login.
                        Intent intent = new Intent(activity, MainActivity.class);
                        activity.startActivity(intent);
                        //send user id to crashlytics
                        Answers.getInstance().logLogin(new LoginEvent()
                                .putMethod("Google")
                                .putSuccess(true)
                                .putCustomAttribute("userId", "" + json.getString("user_id")));
                        OneSignal.setSubscription(true);
                        activity.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ShowToast(getString(R.string.try_catch_error));
                    HideloadingViews();
                }
            }

            @Override
            public void onReceiveGplusUpdateError(int responceCode, String mess) {
                // Shows the server's message and brings back both the login options and the
                // Facebook button.
                ShowToast(mess);
                HideloadingViews();
                login.setVisibility(View.VISIBLE);
            }
        }).GplusUpdateUserData(jsonObject);
    }

    /**
     * Check is Google play services available
     */
    public boolean isGooglePlayServicesAvailable(Context context) {
        // Only a SUCCESS status counts; any other status, such as missing or outdated services, is
        // treated as unavailable.
        return (GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Update  Facebook user info in Preference.
     */
    private void updateUI() {
        // Does nothing without a current Facebook token; otherwise it passes the expiry in
        // milliseconds and the token to Utility, then stores the token, the user id, the expiry
        // and the login flag.
        boolean enableButtons = AccessToken.getCurrentAccessToken() != null;
        if (enableButtons) {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            Utility utility = new Utility(activity);
            utility.GetRequestDataUsingBundle(String.valueOf(accessToken.getExpires().getTime()), accessToken.getToken());
            try {
                PreferenceConnector.writeString(activity, "access_token", accessToken.getToken());
                PreferenceConnector.writeString(activity, "profileid", accessToken.getUserId());
                PreferenceConnector.writeString(activity, "access_token_expireD", String.valueOf(accessToken.getExpires().getTime()));
                PreferenceConnector.writeBoolean(activity, "isLoggedIn", true);
            } catch (Exception e) {
                Toast.makeText(activity, "Login error", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches the three login buttons wired up in initialization by view id.
        switch (v.getId()) {
            case R.id.btn_gplus_sign_in:
                if (cc_internet.isConnectingToInternet()) {
                    // A tap on the Google button always revokes first, and the sign-in intent is
                    // launched from the revoke callback.
                    revokeAccess();
                } else {
                    Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.uif_btn_email:
                // Email login runs in its own activity, and this one finishes.
                startActivity(new Intent(this, LoginwithEmail.class));
                finish();
                break;

            case R.id.uif_btn_fb:
                try {
                    if (cc_internet.isConnectingToInternet()) {
                        // Asks for the first-round permissions; the outcome comes back through
                        // callbackManager to the callback registered in onCreate.
                        LoginManager.getInstance().logInWithReadPermissions(this, PERMISSIONS);
                    } else {
                        Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Store the base url in Preference.
     */
    private void GetBase() {
        try {
            // Only a non-empty result is stored under baseUrl; an empty result or an exception
            // leaves the stored value unchanged.
            String baseUrl = new makeLogTag().GetCreateU(0);
            if (!baseUrl.isEmpty()) {
                PreferenceConnector.writeString(getApplicationContext(), "baseUrl", baseUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ask the user again for the Facebook email permission.
     */
    public void showEmailPermissionDailog() {
        // Shown from onSuccess when the merged permission set has no email.
        final MaterialDialog mdialog = new MaterialDialog(activity);
        mdialog.setMessage("Kindly provide us your email id to continue setting up your account.")
                .setPositiveButton("Allow", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Asks only for email again; the result goes back through onSuccess, where
                        // the merged set is checked once more.
                        LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("email"));
                    }
                })
                .setNegativeButton("Cancel", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mdialog.dismiss();
                        try {
                            // Cancel wipes every stored preference, not only the Facebook keys,
                            // stores the base URL again for a retry and then logs out of Facebook.
                            PreferenceConnector.getEditor(activity).clear().commit();
                            GetBase();
                            LoginManager.getInstance().logOut();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setCanceledOnTouchOutside(true)
                .show();
    }

    /**
     * Show loader and hide login options.
     */
    private void showloading() {
        // The loader and the login options are shown one at a time; each change is made only when
        // the view is in the opposite state.
        if (linear_loading_view.getVisibility() == View.GONE) {
            linear_loading_view.setVisibility(View.VISIBLE);
        }
        if (linear_selectlogin_option.getVisibility() == View.VISIBLE) {
            linear_selectlogin_option.setVisibility(View.GONE);
        }
    }

    /**
     * Hide loader and show login options.
     */
    private void HideloadingViews() {
        // Reverses showloading, so the login options become visible again after an error or a
        // cancelled sign-in.
        if (linear_loading_view.getVisibility() == View.VISIBLE) {
            linear_loading_view.setVisibility(View.GONE);
        }
        if (linear_selectlogin_option.getVisibility() == View.GONE) {
            linear_selectlogin_option.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Starts the Google flow on connection only when the screen was opened with login_type
        // "google"; a connection alone does not start a sign-in.
        if (isGoogleServiceAvailable && isGoogleOrNot) {
            CallLoginMenthodFromType(0);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Tries to reconnect only when Play services were found at startup.
        if (isGoogleServiceAvailable) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }
}
