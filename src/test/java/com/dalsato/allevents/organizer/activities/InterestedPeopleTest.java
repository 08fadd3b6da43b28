/*
 * Tests InterestedPeopleActivity as it is opened from a new-interested-person notification,
 * signing in through StatisticsTest.signIn before each build. One test waits for the empty-list
 * message and checks that back navigates to Statistics with the event's extras; the other switches
 * the network off before opening the screen.
 */
package com.dalsato.allevents.organizer.activities;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalsato.alleventsorg.R;
import com.dalsato.alleventsorg.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class InterestedPeopleTest extends ServerTest {

    /** Started as the notification of a new interested person starts it. */
    private InterestedPeopleActivity open(String eventId, String eventName) {
        // The preferences are written before the activity is built, so its first request already
        // carries them.
        StatisticsTest.signIn();
        return Robolectric.buildActivity(InterestedPeopleActivity.class, new Intent(RuntimeEnvironment.getApplication(), InterestedPeopleActivity.class)
                .putExtra("event_name", eventName).putExtra("event_id", eventId).putExtra("isFromNotification", true)).setup().get();
    }

    @Test
    public void nobodyInterestedSaysSoAndBackLeadsToTheEventStats() throws Exception {
        InterestedPeopleActivity ip = open("5002", "Winter Club Session");
        TextView message = (TextView) ip.findViewById(R.id.alt_text_chat_contacts);
        waitUntil(() -> ip.findViewById(R.id.ui_msg_no_friend_lay).getVisibility() == View.VISIBLE);
        assertEquals(ip.getString(R.string.no_interested_people_found), message.getText().toString());

        // Because isFromNotification is true, back starts Statistics for the same event,
        // rebuilding the share text from the event name and id.
        ip.onBackPressed();
        Intent stats = shadowOf(ip).getNextStartedActivity();
        assertEquals(Statistics.class.getName(), stats.getComponent().getClassName());
        assertEquals("5002", stats.getStringExtra("event_id"));
        assertEquals("Hey, check out Winter Club Session . For more details : https://allevents.in/e/5002", stats.getStringExtra("share_url"));
    }

    @Test
    public void offlineTheListSaysThereIsNoInternet() {
        // setOnline changes the shadowed connectivity of the whole application, so it holds for
        // the activity built next.
        StatisticsTest.setOnline(false);
        InterestedPeopleActivity ip = open("5001", "Riverside Jazz Night");
        assertEquals(View.VISIBLE, ip.findViewById(R.id.ui_msg_no_friend_lay).getVisibility());
        assertEquals(ip.getString(R.string.no_internet), ((TextView) ip.findViewById(R.id.alt_text_chat_contacts)).getText().toString());
    }
}
