/*
 * Drives each sign-in path from a fresh launch, where no session is stored and the splash screen
 * opens LoginActivity. The Facebook, Google and email flows each must end with the session
 * preferences written and MainActivity listing the user's three events; the Facebook login manager
 * and the Google account are local switches, reset by the superclass before each test. Cancelled,
 * declined, offline and server-rejected attempts must leave no token and show a toast or a prompt.
 * Sign-out must remove the session and the local event copy and return to sign-in.
 */
package com.dalsato.alleventsorg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalsato.allevents.organizer.activities.LoginwithEmail;
import com.dalsato.allevents.organizer.auth.LoginActivity;
import com.dalsato.allevents.organizer.database.AEDataBaseHelper;
import com.dalsato.allevents.organizer.helpers.PreferenceConnector;
import com.dalsato.allevents.organizer.util.LoginInterface;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartAndSignInTest extends AppTest {

    /**
     * The application context, whose preferences are the ones the app writes.
     */
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Returns null when the key is absent, so assertNull shows nothing was stored.
     */
    private static String pref(String key) {
        return PreferenceConnector.readString(app(), key, null);
    }

    /**
     * The splash screen writes the base URL preference from the api.base property before opening
     * sign-in.
     */
    @Test
    public void freshInstallStartsOnSignIn() {
        LoginActivity login = launch(LoginActivity.class);
        assertEquals(server.getBaseUrl(), pref("baseUrl"));
        assertEquals("Sign in with email", text(login, R.id.uif_btn_email));
    }

    @Test
    public void facebookSignInStoresSessionAndListsEvents() throws Exception {
        final LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.uif_btn_fb).performClick();
        // peekNextStartedActivity leaves the intent queued, so follow can still take it
        // afterwards.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MARIA_TOKEN, pref("ae_token"));
        assertEquals("1001", pref("ae_user_id"));
        assertEquals("Test Organizer", pref("user_Name"));
        assertTrue(AccessToken.getCurrentAccessToken().getPermissions().contains("pages_show_list"));
        loadedList(follow(login, MainActivity.class), 3);
    }

    /**
     * Declining email makes the app ask for it in a dialog; cancelling drops the Facebook token
     * and stores nothing, and a later attempt with email granted signs in.
     */
    @Test
    public void facebookWithoutEmailAsksForItAndARetryAfterCancelSignsIn() throws Exception {
        LoginManager.TestUser.declined.add("email");
        final LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.uif_btn_fb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        clickInDialog("Cancel");
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(pref("ae_token"));

        LoginManager.TestUser.declined.remove("email");
        login.findViewById(R.id.uif_btn_fb).performClick();
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MARIA_TOKEN, pref("ae_token"));
    }

    /**
     * The offline check runs before any request, so its toast is there without idling.
     */
    @Test
    public void cancelledFacebookLoginAndOfflineShowToasts() {
        LoginManager.TestUser.cancelNextLogin = true;
        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.uif_btn_fb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Authentication failed", ShadowToast.getTextOfLatestToast());
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        login.findViewById(R.id.btn_gplus_sign_in).performClick();
        assertEquals(login.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    }

    /** Runs the Google sign-in up to the account picker's answer. */
    private LoginActivity googleSignIn() throws Exception {
        // Idling before the click lets the sign-in screen finish its own startup posts; the picker
        // intent is handed back as its own result data.
        final LoginActivity login = launch(LoginActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        login.findViewById(R.id.btn_gplus_sign_in).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent picker = shadowOf(login).getNextStartedActivity();
        shadowOf(login).receiveResult(picker, Activity.RESULT_OK, picker);
        return login;
    }

    /**
     * The code exchange goes to the server through the google.token.url property set by the
     * superclass.
     */
    @Test
    public void googleSignInExchangesTheCodeAndListsEvents() throws Exception {
        GoogleSignInApi.LocalAccount.email = "maria.keller@example.com";
        final LoginActivity login = googleSignIn();
        // a public client: no secret in the app, none asked for by the token service
        assertEquals(0, login.getResources().getIdentifier("client_secret", "string", login.getPackageName()));
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MARIA_TOKEN, pref("ae_token"));
        assertTrue(PreferenceConnector.readBoolean(app(), "isLoggedIn", false));
        loadedList(follow(login, MainActivity.class), 3);
    }

    @Test
    public void googleErrorFromTheServerIsShown() throws Exception {
        // Changing the server's client secret makes its token service answer the exchange with an
        // error, which must reach the user as a toast.
        server.data().getJSONObject("google_client").put("client_secret", "rotated");
        googleSignIn();
        waitUntil(() -> "Google sign-in failed".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(pref("ae_token"));
    }

    @Test
    public void emailSignInThroughTheServersPage() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        // The email button closes the sign-in screen and opens the server's login page in a
        // WebView.
        login.findViewById(R.id.uif_btn_email).performClick();
        assertTrue(login.isFinishing());
        final LoginwithEmail email = follow(login, LoginwithEmail.class);
        WebView web = (WebView) email.findViewById(R.id.login_email_webview);
        String page = shadowOf(web).getLastLoadedUrl();
        assertEquals(server.getBaseUrl() + "/api/6", page);
        // what the page's form posts, and the bridge call its answer makes
        assertTrue(post(page, "email=maria.keller%40example.com&password=wrong").contains("Wrong e-mail or password."));
        String html = post(page, "email=maria.keller%40example.com&password=harbour2030");
        // Captures the single-quoted argument the page passes to the Android bridge after a
        // successful login.
        Matcher m = Pattern.compile("Android\\.onFinishedLogin\\('(.*)'\\)").matcher(html);
        assertTrue(html, m.find());
        ((LoginInterface) shadowOf(web).getJavascriptInterface("Android")).onFinishedLogin(m.group(1));
        waitUntil(() -> shadowOf(email).peekNextStartedActivity() != null);
        assertEquals(MARIA_TOKEN, pref("ae_token"));
        loadedList(follow(email, MainActivity.class), 3);
    }

    /**
     * Setting doOutput makes HttpURLConnection send a POST; the \A delimiter makes Scanner return
     * the whole body as one token, and getInputStream throws on an error status.
     */
    private static String post(String url, String form) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(url).openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        try (InputStream in = post.getInputStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /**
     * With no browser to handle the link, the app shows the page in a dialog's WebView, found as
     * the first WebView under the dialog's window.
     */
    @Test
    public void privacyLinkOpensInTheFallbackWithoutABrowser() {
        LoginActivity login = launch(LoginActivity.class);
        TextView terms = (TextView) login.findViewById(R.id.txt_privacy_policy);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        WebView shown = first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
        assertEquals("https://events-portal.example/privacy", shadowOf(shown).getLastLoadedUrl());
    }

    /**
     * Logging out must remove the session token and empty the local event copy filled by the first
     * load.
     */
    @Test
    public void signOutClearsTheSessionAndReturnsToSignIn() throws Exception {
        signedIn("1001", "maria.keller@example.com", MARIA_TOKEN);
        final MainActivity main = launch(MainActivity.class);
        loadedList(main, 3);
        waitUntil(() -> new AEDataBaseHelper(main, "", 1).GetAllEventsList().size() == 3);
        shadowOf(main).clickMenuItem(R.id.menu_logout);
        clickInDialog("Yes");
        assertNull(pref("ae_token"));
        assertEquals(0, new AEDataBaseHelper(main, "", 1).GetAllEventsList().size());
        // Sign-in is opened from a delayed task, so the clock is advanced before follow looks for
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        follow(main, LoginActivity.class);
        assertTrue(main.isFinishing());
    }
}
