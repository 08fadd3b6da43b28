/*
 * Drives OpenFromURL, the activity that receives VIEW intents for the custom scheme and for web
 * links, and checks which screen it starts next and with which extras. Each test builds the
 * activity from a parsed link and reads the started intent off the application shadow. Links that
 * need a server lookup are awaited with waitUntil until the activity finishes. The @Before step
 * writes a signed-in session into the preferences, so a test that needs a signed-out or offline
 * state changes it after that step has run.
 */
package com.dalsato.allevents.organizer.activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.WebView;

import com.dalsato.allevents.organizer.auth.LoginActivity;
import com.dalsato.allevents.organizer.auth.makeLogTag;
import com.dalsato.allevents.organizer.database.AEDataBaseHelper;
import com.dalsato.allevents.organizer.helpers.PreferenceConnector;
import com.dalsato.allevents.organizer.model.Account;
import com.dalsato.alleventsorg.R;
import com.dalsato.alleventsorg.ServerTest;
import com.dalsato.alleventsorg.SplashScreen;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeepLinkTest extends ServerTest {

    /**
     * Application context from Robolectric; preference writes and package manager queries in these
     * tests all go through it.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test so OpenFromURL sees a signed-in user; the login-redirect check clears
     * isLoggedIn afterwards.
     */
    @Before
    public void signIn() {
        PreferenceConnector.writeString(app, "baseUrl", new makeLogTag().GetCreateU(0));
        PreferenceConnector.writeString(app, "email", "maria.keller@example.com");
        PreferenceConnector.writeString(app, "ae_token", "ef80ddd758949ecaf2f76edc15a8e07a");
        PreferenceConnector.writeBoolean(app, "isLoggedIn", true);
    }

    /**
     * setup() runs create, start and resume, so OpenFromURL has handled the link's VIEW intent
     * (data = the parsed link) by the time it returns.
     */
    private static OpenFromURL open(String link) {
        return Robolectric.buildActivity(OpenFromURL.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

    /**
     * Pops the oldest intent started from the application and not yet taken, or null; each call
     * consumes one, so a trailing assertNull proves nothing further was started.
     */
    private Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Check for links handled without a server call; the link is the assertion message so a
     * failure inside a loop names the link, and finishes states whether OpenFromURL should close
     * after handing off.
     */
    private Intent opened(String link, Class<?> screen, boolean finishes) {
        OpenFromURL activity = open(link);
        assertEquals(link, finishes, activity.isFinishing());
        Intent intent = next();
        assertEquals(link, screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void ticketsLinksOpenTheEventFromTheServer() throws Exception {
        // The tickets link must fetch the event before it can start the scan screen, so the test
        // waits for the activity to finish instead of checking right after setup.
        final OpenFromURL activity = open("alleventsorg://tickets/5001");
        waitUntil(activity::isFinishing);
        Intent scan = next();
        assertEquals(EventScanActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("Riverside Jazz Night", scan.getStringExtra("event_name"));
        assertEquals("5001", scan.getStringExtra("event_id"));
        assertEquals("https://events.example/tickets/5001", scan.getStringExtra("event_ticket_url"));
        assertTrue(scan.getBooleanExtra("isFromNotification", false));

        // A web management link carries the id in its event_id query parameter and goes through
        // the same lookup, ending in the event name the server holds for 5004.
        final OpenFromURL web = open("https://allevents.in/manage/ticketing?event_id=5004&tab=1");
        waitUntil(web::isFinishing);
        assertEquals("Maker Meetup", next().getStringExtra("event_name"));

        // An id the server does not know: the activity still finishes, but it starts nothing and
        // only shows the generic toast.
        final OpenFromURL unknown = open("alleventsorg://tickets/9999");
        waitUntil(unknown::isFinishing);
        assertNull(next());
        assertEquals("something went wrong", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachLinkPatternOpensItsScreen() {
        // All three forms of the create link hand over the same fixed create page and title,
        // whatever scheme, host or path was opened.
        String create = "https://allevents.in/mobile/webviews/create.php";
        for (String link : new String[]{"alleventsorg://create-event", "https://allevents.in/manage/create",
                "https://www.allevents.in/mobile/webviews/create-event"}) {
            Intent intent = opened(link, CreateEditEvent.class, true);
            assertEquals("Create Event", intent.getStringExtra("title"));
            assertEquals(create, intent.getStringExtra("url"));
        }
        // The edit link, with its event_id, is passed on unchanged as the url extra.
        String edit = "https://allevents.in/mobile/webviews/edit-event?event_id=5001";
        Intent intent = opened(edit, CreateEditEvent.class, true);
        assertEquals("Edit Event", intent.getStringExtra("title"));
        assertEquals(edit, intent.getStringExtra("url"));
        // A management path without its own screen opens the generic web screen; the url handed on
        // has the trailing slash removed.
        intent = opened("https://allevents.in/manage/ticketing/", CreateEditEvent.class, true);
        assertEquals("Allevents.in", intent.getStringExtra("title"));
        assertEquals("https://allevents.in/manage/ticketing", intent.getStringExtra("url"));
        // For support, OpenFromURL stays open; the test then builds SupportActivity from the
        // handed intent to check its title and the URL its WebView loaded.
        intent = opened("https://allevents.in/screen/support", SupportActivity.class, false);
        assertTrue(intent.getBooleanExtra("isTitleNotChanged", false));
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class, intent).setup().get();
        assertEquals("Support", support.getSupportActionBar().getTitle().toString());
        assertEquals("https://allevents.in/screen/support",
                shadowOf((WebView) support.findViewById(R.id.webview_support)).getLastLoadedUrl());
        // The home link goes to the splash screen, and the next line shows that a launch without
        // any link data does too.
        opened("alleventsorg://home", SplashScreen.class, true);
        assertTrue(Robolectric.setupActivity(OpenFromURL.class).isFinishing());
        assertEquals(SplashScreen.class.getName(), next().getComponent().getClassName());

        // A management link with no mapping is re-sent as a VIEW intent with the same data to the
        // package the assertion names, and OpenFromURL finishes.
        OpenFromURL other = open("https://allevents.in/manage/orders");
        intent = next();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://allevents.in/manage/orders", intent.getDataString());
        assertEquals("com.dalsato.allevents", intent.getPackage());
        assertTrue(other.isFinishing());

        // An edit link without event_id is not handled: the activity stays open and starts
        // nothing.
        assertFalse(open("https://allevents.in/mobile/webviews/edit-event").isFinishing());
        assertNull(next());
    }

    @Test
    public void inboxLinkOpensTheStoredProfilesRoom() throws Exception {
        // The inbox link resolves msgo against profiles stored on the device, so the server's
        // profile for organizer 2001 is first stored through AEDataBaseHelper; msgr becomes
        // room_id.
        Account profile = new Account(server.find("profiles", "organizer_id", "2001"));
        new AEDataBaseHelper(app, "", 0).storeProfiles(new ArrayList<>(Collections.singletonList(profile)));
        Intent chat = opened("https://allevents.in/manage/inbox?msgo=2001&msgr=77", ChatviewNewActivity.class, true);
        assertEquals("77", chat.getStringExtra("room_id"));
        assertEquals("Chat", chat.getStringExtra("room_name"));
        assertTrue(chat.getBooleanExtra("isFromNotification", false));
        assertEquals("Keller Live", ((Account) chat.getParcelableExtra("organizer_object")).getname());

        // An organizer not in the database, or a link missing msgr, falls back to the generic web
        // screen with its generic title.
        assertEquals("Allevents.in", opened("https://allevents.in/manage/inbox?msgo=9999&msgr=77",
                CreateEditEvent.class, true).getStringExtra("title"));
        assertEquals("Allevents.in", opened("https://allevents.in/manage/inbox?msgo=2001",
                CreateEditEvent.class, true).getStringExtra("title"));
    }

    @Test
    public void linksAreRegisteredAndNeedASignedInUser() {
        for (String link : new String[]{"alleventsorg://tickets/5001", "https://allevents.in/manage/ticketing?event_id=1",
                "http://www.allevents.in/mobile/webviews/create-event", "https://allevents.in/screen/support",
                "alleventsorg://home", "alleventsorg://create-event"}) {
            // Resolving with the BROWSABLE category checks the manifest's intent filters,
            // including the http and www form of the create link.
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
            assertEquals(link, OpenFromURL.class.getName(),
                    app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        }
        // a host OpenFromURL does not parse would be sent back to it for ever
        assertNull(app.getPackageManager().resolveActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("alleventsorg://promo/x")), 0));
        // With the flag written in signIn cleared, the same tickets link goes to LoginActivity
        // instead of the scan screen.
        PreferenceConnector.writeBoolean(app, "isLoggedIn", false);
        opened("alleventsorg://tickets/5001", LoginActivity.class, true);
    }

    @Test
    public void offlineTicketsLinkOnlyToasts() {
        // Removing the active network makes the tickets link only toast: the activity neither
        // finishes nor starts a screen.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        OpenFromURL activity = open("alleventsorg://tickets/5001");
        assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(next());
    }
}
