/*
 * Tests RatingDialog shown over the Settings screen, plus the auto check-in switch and the home
 * screen's rating prompt. The @Before step opens Settings, stores the user's email and name and a
 * prompt count of 5, and constructs a RatingDialog, which shows itself. It keeps ShadowDialog's
 * latest dialog for the view helper. A low rating reveals a message form whose submission posts to
 * the server's feedback collection; five stars sends the user to the market page instead, and both
 * outcomes set DONT_SHOW_AGAIN.
 */
package com.dalsato.allevents.organizer.activities;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalsato.allevents.organizer.helpers.CONSTANT;
import com.dalsato.allevents.organizer.helpers.PreferenceConnector;
import com.dalsato.allevents.organizer.util.RatingDialog;
import com.dalsato.alleventsorg.MainActivity;
import com.dalsato.alleventsorg.R;
import com.dalsato.alleventsorg.ServerTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RatingAndSettingsTest extends ServerTest {

    /**
     * Both fields are replaced for every test by openRatingOnSettings.
     */
    private Settings activity;
    private Dialog dialog;

    @Before
    public void openRatingOnSettings() {
        activity = Robolectric.setupActivity(Settings.class);
        PreferenceConnector.writeString(activity, "email", "maria.keller@example.com");
        // The name and email are written before the dialog exists because they appear in the
        // feedback message.
        PreferenceConnector.writeString(activity, CONSTANT.key_user_name, "Maria Keller");
        PreferenceConnector.writeLong(activity, CONSTANT.RATE_DIALOG_COUNT, 5L);
        // The constructor alone shows the dialog, which is why the instance is not kept.
        new RatingDialog(activity);
        dialog = ShadowDialog.getLatestDialog();
    }

    private View view(int id) {
        return dialog.findViewById(id);
    }

    @Test
    public void lowRatingSendsFeedbackAndThanks() throws Exception {
        // Two stars reveal the message form; the message's leading and trailing spaces are trimmed
        // in what is sent.
        view(R.id.img_rate_star_2).performClick();
        ((EditText) view(R.id.input_msg)).setText("  Scanner is slow ");
        view(R.id.btn_popup_rate_submit).performClick();
        // The progress bar appears at once, before the reply arrives.
        assertEquals(View.VISIBLE, view(R.id.pb_feedback).getVisibility());

        final TextView response = (TextView) view(R.id.popup_txt_feedback_inq_response);
        waitUntil(() -> response.getVisibility() == View.VISIBLE);
        assertEquals("Thank you. \n We will get back to you soon.", response.getText().toString());
        assertEquals(View.GONE, view(R.id.rating_linear_root).getVisibility());
        // The first stored feedback record holds the subject and an HTML message made of name,
        // email, rating and message lines.
        JSONObject sent = server.collection("feedback").getJSONObject(0);
        assertEquals("[FromApi] Contact Us.", sent.getString("subject"));
        String message = sent.getString("message");
        assertTrue(message, message.startsWith("<b>Name: </b>Maria Keller <br> \n<b>Email ID: </b>maria.keller@example.com"));
        assertTrue(message, message.contains("<b>Rating: </b>2 <br> \n<b>Message: </b>Scanner is slow <br>"));
        // A sent rating stops future prompts and resets the prompt counter from 5 to 0.
        assertTrue(PreferenceConnector.readBoolean(activity, CONSTANT.DONT_SHOW_AGAIN, false));
        assertEquals(0L, PreferenceConnector.readLong(activity, CONSTANT.RATE_DIALOG_COUNT, -1L));
    }

    @Test
    public void starsChooseFormOrStoreAndEmptyMessageDisablesSubmit() {
        TextView submit = (TextView) view(R.id.btn_popup_rate_submit);
        // One star shows the form with the low-star text, and a whitespace-only message keeps
        // submit disabled.
        view(R.id.img_rate_star_1).performClick();
        assertEquals(View.VISIBLE, view(R.id.input_layout_msg).getVisibility());
        assertEquals(activity.getString(R.string.txt_rate_low_star_msg), ((TextView) view(R.id.popup_txt_rate_sub_msg)).getText().toString());
        ((EditText) view(R.id.input_msg)).setText("   ");
        assertFalse(submit.isEnabled());

        // Five stars hide the form, enable submit whatever the message holds, and relabel the
        // button as the store action.
        view(R.id.img_rate_star_5).performClick();
        assertTrue(submit.isEnabled());
        assertEquals(View.GONE, view(R.id.input_layout_msg).getVisibility());
        assertEquals(activity.getString(R.string.txt_rate_popup_do_it), submit.getText().toString());
        // The store path sends no feedback, closes the dialog and still sets DONT_SHOW_AGAIN.
        submit.performClick();
        assertEquals("market://details?id=com.dalsato.alleventsorg",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(PreferenceConnector.readBoolean(activity, CONSTANT.DONT_SHOW_AGAIN, false));
        assertFalse(dialog.isShowing());
        assertEquals(0, server.collection("feedback").length());
    }

    @Test
    public void offlineSubmitOnlyToasts() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a network, submit only toasts no_internet; the form stays in view and future
        // prompts are not suppressed.
        shadowOf(cm).setActiveNetworkInfo(null);
        view(R.id.img_rate_star_3).performClick();
        ((EditText) view(R.id.input_msg)).setText("Crashes");
        view(R.id.btn_popup_rate_submit).performClick();
        assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view(R.id.rating_linear_root).getVisibility());
        assertFalse(PreferenceConnector.readBoolean(activity, CONSTANT.DONT_SHOW_AGAIN, false));
    }

    @Test
    public void autoCheckInSwitchIsStoredAndReadBack() {
        // The rating dialog is dismissed so that the Settings layout underneath can be used.
        dialog.dismiss();
        SwitchCompat autoCheckIn = (SwitchCompat) activity.findViewById(R.id.btn_switch_auto_checkin);
        assertFalse(autoCheckIn.isChecked());
        // The click both toggles and stores ORG_AUTO_CHECKIN, so a new Settings screen reads it
        // back as checked.
        autoCheckIn.performClick();
        assertTrue(PreferenceConnector.readBoolean(activity, CONSTANT.ORG_AUTO_CHECKIN, false));
        Settings again = Robolectric.setupActivity(Settings.class);
        assertTrue(((SwitchCompat) again.findViewById(R.id.btn_switch_auto_checkin)).isChecked());
        assertEquals("Settings", again.getSupportActionBar().getTitle().toString());
        // Home in the action bar finishes the screen.
        again.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(again.isFinishing());
    }

    @Test
    public void homeScreenPromptsFromTheFifthStartUntilRated() {
        dialog.dismiss();
        // With the count at 3, the first start after it shows no rating dialog and the second one
        // does, which matches a prompt from the fifth start.
        PreferenceConnector.writeLong(activity, CONSTANT.RATE_DIALOG_COUNT, 3L);
        // Resetting forgets earlier dialogs, including the one from setup, so getLatestDialog
        // reflects only the starts that follow.
        ShadowDialog.reset();
        Robolectric.setupActivity(MainActivity.class);
        // Some other dialog may be the latest one, so the check looks for the star view rather
        // than for null alone.
        assertTrue(ShadowDialog.getLatestDialog() == null || ShadowDialog.getLatestDialog().findViewById(R.id.img_rate_star_1) == null);
        Robolectric.setupActivity(MainActivity.class);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.img_rate_star_1) != null);

        // Once DONT_SHOW_AGAIN is set, a further start shows no rating dialog even though the
        // count has passed five.
        PreferenceConnector.writeBoolean(activity, CONSTANT.DONT_SHOW_AGAIN, true);
        ShadowDialog.reset();
        Robolectric.setupActivity(MainActivity.class);
        assertTrue(ShadowDialog.getLatestDialog() == null || ShadowDialog.getLatestDialog().findViewById(R.id.img_rate_star_1) == null);
    }
}
