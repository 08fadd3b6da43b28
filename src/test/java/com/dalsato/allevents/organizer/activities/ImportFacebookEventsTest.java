/*
 * Robolectric tests of the ImportFacebookEvents screen, driven by the current Facebook AccessToken
 * and the sign-in preferences. Each test grants a token whose permission set decides the path:
 * with every needed permission the screen loads the list, and otherwise it first shows a
 * permission dialog. The tests then wait for the asynchronous reply with waitUntil. The tap
 * helpers find a dialog button by its visible text, walking the latest dialog's view tree
 * depth-first. resetFacebook clears the shared token and test-user state after each test, so a
 * permission granted in one test does not carry into the next.
 */
package com.dalsato.allevents.organizer.activities;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsato.allevents.organizer.auth.makeLogTag;
import com.dalsato.allevents.organizer.helpers.PreferenceConnector;
import com.dalsato.alleventsorg.R;
import com.dalsato.alleventsorg.ServerTest;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ImportFacebookEventsTest extends ServerTest {

    @Before
    public void signIn() {
        // The base URL, email and token stored here are what the screen's requests are built from;
        // the last test overwrites the token with "wrong" to get a rejected reply.
        PreferenceConnector.writeString(RuntimeEnvironment.getApplication(), "baseUrl", new makeLogTag().GetCreateU(0));
        PreferenceConnector.writeString(RuntimeEnvironment.getApplication(), "email", "maria.keller@example.com");
        PreferenceConnector.writeString(RuntimeEnvironment.getApplication(), "ae_token", "ef80ddd758949ecaf2f76edc15a8e07a");
    }

    @After
    public void resetFacebook() {
        // Both the test-user state and the static current token outlive a single test, so without
        // this reset a granted permission or a cancelNextLogin flag would reach the next test.
        LoginManager.TestUser.reset();
        AccessToken.setCurrentAccessToken(null);
    }

    private static void token(String... permissions) {
        // The token belongs to LoginManager.TestUser.id, expires one minute from now and carries
        // exactly the given permissions; with no arguments its permission set is empty.
        AccessToken.setCurrentAccessToken(new AccessToken("t", LoginManager.TestUser.id,
                new Date(System.currentTimeMillis() + 60000), new HashSet<>(Arrays.asList(permissions))));
    }

    /** Taps the dialog button that shows this text. */
    private static void tap(String text) {
        // Only the most recently shown dialog is searched, so the call must come after the step
        // that opened it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The assertion makes the test fail when no view in the dialog shows the text, instead of
        // the tap being silently skipped.
        assertTrue(tap(dialog.getWindow().getDecorView(), text));
    }

    /**
     * Depth-first search that clicks the first TextView, buttons included, whose text equals the
     * given text exactly, and returns true; a non-matching leaf, or a group with no match anywhere
     * below it, yields false.
     */
    private static boolean tap(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
            return v.performClick();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (tap(((ViewGroup) v).getChildAt(i), text))
                    return true;
        return false;
    }

    @Test
    public void listsThePagesEventsAndOpensOne() throws Exception {
        // Both permissions are already granted, so no dialog appears and the screen loads the
        // three events at once.
        token("user_events", "pages_show_list");
        ImportFacebookEvents activity = Robolectric.setupActivity(ImportFacebookEvents.class);
        final ListView list = (ListView) activity.findViewById(R.id.import_fb_listview);
        // The adapter is filled asynchronously; the progress view is checked only after all three
        // rows have arrived.
        waitUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals(View.GONE, activity.findViewById(R.id.progress_import_fb).getVisibility());
        // populateItems makes the ListView create its child views, without which getChildAt would
        // return null.
        shadowOf(list).populateItems();
        assertEquals("Summer Rooftop Sessions", ((TextView) list.getChildAt(1).findViewById(R.id.event_title)).getText().toString());
        assertEquals("Dock 4, Hamburg", ((TextView) list.getChildAt(2).findViewById(R.id.event_location)).getText().toString());

        // Clicking the first row starts an ACTION_VIEW intent pinned to the com.dalsato.allevents
        // package, whose URL holds the event name with its spaces unencoded, followed by the event
        // id.
        shadowOf(list).performItemClick(0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://allevents.in/Riverside Jazz Night/880001", open.getDataString());
        assertEquals("com.dalsato.allevents", open.getPackage());
    }

    @Test
    public void missingPermissionIsAskedThroughTheDialog() throws Exception {
        // Only email is granted, so the screen asks for user_events through its dialog before
        // loading anything.
        token("email");
        ImportFacebookEvents activity = Robolectric.setupActivity(ImportFacebookEvents.class);
        tap("Allow");
        final ListView list = (ListView) activity.findViewById(R.id.import_fb_listview);
        waitUntil(() -> list.getAdapter().getCount() == 3);
        // Allow goes through the test login, which adds the requested permission to the current
        // token before the list loads.
        assertTrue(AccessToken.getCurrentAccessToken().getPermissions().contains("user_events"));

        // The second round grants user_events alone, so pages_show_list is now the missing
        // permission that the dialog requests.
        token("user_events");
        activity = Robolectric.setupActivity(ImportFacebookEvents.class);
        tap("Allow");
        final ListView pagesList = (ListView) activity.findViewById(R.id.import_fb_listview);
        waitUntil(() -> pagesList.getAdapter().getCount() == 3);
        assertTrue(AccessToken.getCurrentAccessToken().getPermissions().contains("pages_show_list"));
    }

    @Test
    public void refusedPermissionClosesTheScreen() {
        token("email");
        ImportFacebookEvents activity = Robolectric.setupActivity(ImportFacebookEvents.class);
        // Cancel in the permission dialog shows the no_events_permission toast and finishes the
        // activity.
        tap("Cancel");
        assertEquals(activity.getString(R.string.no_events_permission), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // A login cancelled after Allow also finishes the screen, once the main looper's pending
        // tasks have run.
        LoginManager.TestUser.cancelNextLogin = true;
        activity = Robolectric.setupActivity(ImportFacebookEvents.class);
        tap("Allow");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // With no token at all, the screen is already finishing when setup returns.
        AccessToken.setCurrentAccessToken(null);
        assertTrue(Robolectric.setupActivity(ImportFacebookEvents.class).isFinishing());
    }

    @Test
    public void wrongTokenOrOfflineShowsTheNoEventsText() throws Exception {
        // The rejected token and the import_facebook flag are set together with an empty
        // permission set; no dialog is tapped, and the screen still reaches no_events_found in
        // place of the list.
        PreferenceConnector.writeString(RuntimeEnvironment.getApplication(), "ae_token", "wrong");
        PreferenceConnector.writeBoolean(RuntimeEnvironment.getApplication(), "import_facebook", true);
        token();
        ImportFacebookEvents activity = Robolectric.setupActivity(ImportFacebookEvents.class);
        final TextView none = (TextView) activity.findViewById(R.id.import_fb_noevents_txt);
        waitUntil(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.no_events_found), none.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.import_fb_listview).getVisibility());

        // no stored base URL: the request fails, and the screen says so instead of spinning
        PreferenceConnector.writeString(RuntimeEnvironment.getApplication(), "baseUrl", null);
        final ImportFacebookEvents failed = Robolectric.setupActivity(ImportFacebookEvents.class);
        waitUntil(() -> failed.findViewById(R.id.progress_import_fb).getVisibility() == View.GONE);
        // try_catch_error is the text for a request that failed outright, as distinct from
        // no_events_found for a rejected or empty reply.
        assertEquals(failed.getString(R.string.try_catch_error),
                ((TextView) failed.findViewById(R.id.import_fb_noevents_txt)).getText().toString());

        // With no active network the screen shows no_internet without sending a request, so the
        // progress view is already gone right after setup and the activity stays open.
        shadowOf((android.net.ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity = Robolectric.setupActivity(ImportFacebookEvents.class);
        assertEquals(activity.getString(R.string.no_internet),
                ((TextView) activity.findViewById(R.id.import_fb_noevents_txt)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_import_fb).getVisibility());
        assertFalse(activity.isFinishing());
    }
}
