package com.dalsato.alleventsorg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalsato.allevents.organizer.helpers.PreferenceConnector;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests that run the app from its launcher against the replacement server, with the stand-ins
 * reset and the Google token exchange pointed at the server.
 */
public abstract class AppTest extends ServerTest {

    static final String MARIA_TOKEN = "ef80ddd758949ecaf2f76edc15a8e07a";

    @Before
    public void resetApp() {
        LoginManager.TestUser.reset();
        GoogleSignInApi.LocalAccount.reset();
        AccessToken.setCurrentAccessToken(null);
        MainActivity.selected_Organizer_Account = null;
        MainActivity.is_org_filterEnabled = false;
        MainActivity.is_share_Event_Clicked = false;
        System.setProperty("google.token.url", server.getBaseUrl() + "/api/900");
    }

    @After
    public void clearTokenUrl() {
        System.clearProperty("google.token.url");
        AccessToken.setCurrentAccessToken(null);
        LoginManager.TestUser.reset();
    }

    /** The preferences a sign-in stores, as LoginActivity and the sign-in callbacks write them. */
    static void signedIn(String userId, String email, String token) {
        android.content.Context c = RuntimeEnvironment.getApplication();
        PreferenceConnector.writeString(c, "baseUrl", System.getProperty("api.base"));
        PreferenceConnector.writeString(c, "email", email);
        PreferenceConnector.writeString(c, "ae_token", token);
        PreferenceConnector.writeString(c, "ae_user_id", userId);
        PreferenceConnector.writeBoolean(c, "isLoggedIn", true);
    }

    /** Starts the launcher and follows it to the screen it opens. */
    static <T extends Activity> T launch(Class<T> expected) {
        return follow(Robolectric.buildActivity(SplashScreen.class).setup().get(), expected);
    }

    /** Builds the activity that {@code from} started last, which must be of the expected class. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** The main screen's list once its first load (300 ms after start) has arrived. */
    ListView loadedList(Activity main, final int rows) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        final ListView list = (ListView) main.findViewById(R.id.eventsList);
        waitUntil(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == rows);
        return list;
    }

    /** The list row of that position (headers not counted), scrolled into view. */
    static View row(ListView list, int position) {
        list.setSelection(position + list.getHeaderViewsCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    /** Picks the item of that title in the popup menu shown last. */
    static void clickPopupItem(String title) {
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = first(popup.getContentView(), ListView.class);
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (((MenuItem) items.getAdapter().getItem(i)).getTitle().toString().equals(title)) {
                items.performItemClick(null, i, 0);
                return;
            }
        fail("no popup item " + title);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks the view showing that text (case ignored) in the latest dialog. */
    static void clickInDialog(String label) {
        Dialog d = ShadowDialog.getLatestDialog();
        View v = find(d.getWindow().getDecorView(), label);
        if (v == null)
            fail("no \"" + label + "\" in the dialog");
        v.performClick();
    }

    static View find(View v, String label) {
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().equalsIgnoreCase(label))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), label);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The first view of that class under root. */
    static <V extends View> V first(View v, Class<V> type) {
        if (type.isInstance(v))
            return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                V found = first(((ViewGroup) v).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }
}
