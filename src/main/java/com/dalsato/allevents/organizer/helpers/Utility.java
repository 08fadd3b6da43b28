/*
 * Helpers bound to an Activity or a Context: a loading toast, copy and share actions, UTC
 * timestamp conversion and relative-time text, and Facebook login. The login flow runs in two
 * steps. GetRequestDataUsingBundle fetches the Graph profile into preferences, then calls
 * GetAccessToken, which registers the Facebook token with the app's backend through AllAPICalls
 * and, on success, stores the session and opens MainActivity. Session state lives in
 * PreferenceConnector, which the logout dialog clears. The remaining methods open confirm dialogs,
 * a ticket list popup and the ticket details screen.
 */
package com.dalsato.allevents.organizer.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dalsato.allevents.organizer.activities.TicketDetails;
import com.dalsato.allevents.organizer.adapters.TicketAdapter;
import com.dalsato.allevents.organizer.auth.LoginActivity;
import com.dalsato.allevents.organizer.database.AEDataBaseHelper;
import com.dalsato.allevents.organizer.library.LoadToast;
import me.drakeet.materialdialog.MaterialDialog;
import com.dalsato.allevents.organizer.model.EventTicketList;
import com.dalsato.alleventsorg.MainActivity;
import com.dalsato.alleventsorg.R;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.onesignal.OneSignal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Methods that read activity need the Activity constructor, and onClickCopyEventText needs the
 * Context constructor, because each constructor sets only its own field.
 */
public class Utility {
    private Activity activity;
    private Context mContext;
    /**
     * Vertical offset for the loading toast; it stays 300 unless the Activity constructor replaces
     * it.
     */
    private int screenHeight = (300) ;

    public Utility(){

    }
    public Utility(Activity activity) {
        this.activity = activity;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Puts the toast just below mid-screen: a 1920 px tall display gives 1920/2 + 20 = 980.
        screenHeight = (int)(displayMetrics.heightPixels/2)+20;
    }

    public Utility(Context c) {
        this.mContext = c;
    }

    /**
     * Shows the toast with the given id in its text, offset by screenHeight, and returns it
     * already shown so the caller can keep it.
     */
    public LoadToast ShowLoadToast(String eventId){
        Resources res = activity.getResources();
        String text = "Verifying Ticket id : "+eventId;
        return new LoadToast(activity)
                .setText(text)
                .setTextColor(res.getColor(R.color.white))
                .setTranslationY(screenHeight)
                .setTextColor(Color.WHITE)
                .setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary))
                .setProgressColor(res.getColor(R.color.white))
                .show();
    }


    /**
     * Puts the url on the clipboard as plain text labelled "Event Link" and confirms with a toast;
     * a failure is only printed, so no toast appears then.
     */
    public void onClickCopyEventText(String url) {

        try {
            ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Event Link", url);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(mContext, "Text copied", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the system chooser with a plain-text send intent carrying the link; if starting it
     * throws, a generic error toast is shown instead.
     */
    public void Share_simpleText(String link) {
        try {
            Intent shareInt = new Intent(Intent.ACTION_SEND);
            shareInt.setType("text/plain");
            shareInt.putExtra(Intent.EXTRA_SUBJECT, "All Events In City");
            String link_normal = link;
            shareInt.putExtra(Intent.EXTRA_TEXT, link_normal);
            activity.startActivity(Intent.createChooser(shareInt, activity.getResources().getString(R.string.share_using)));
        } catch (Exception e) {
            Toast.makeText(activity, activity.getResources().getString(R.string.try_catch_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A null bitmap does nothing. Otherwise the bitmap is first written into the shared media
     * store, because a share target needs a content URI it can read, not an in-memory image.
     */
    public void Share_textImage(Bitmap bitmap, String link_normal) {
        if (bitmap != null) {
            try {
                String pathofBmp = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, "event_share_image_temp.jpg", null);
                Uri uri = Uri.parse(pathofBmp);
                if (uri.getPath() != null) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_SUBJECT, "All Events In City");
                    intent.putExtra(Intent.EXTRA_TEXT, link_normal);
                    // If starting the chooser with the read-permission flag and stream throws, the
                    // same intent is started once more; a second failure falls to the outer catch
                    // and its error toast.
                    try {
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        activity.startActivity(Intent.createChooser(intent, "Share via"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        activity.startActivity(Intent.createChooser(intent, "Share via"));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(activity, "" + activity.getResources().getString(R.string.try_catch_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Turns a stored "yyyy-MM-dd HH:mm:ss" UTC timestamp into a short label such as "  - 2 minute
     * ago" or a month-and-day date when the event is in another month.
     */
    private String getTimeDiff(String eventCreated) throws IllegalArgumentException, NullPointerException {
        Calendar c2 = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Date date2 = null;
        try {
            long milliseconds = System.currentTimeMillis();
            Date d = new Date(milliseconds);
            String DATE_FORMAT_3 = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat sdf2 = new SimpleDateFormat(DATE_FORMAT_3);
            Date Date3 = sdf2.parse(eventCreated.trim());
            // The string is parsed as local time, so the local offset (taken at the current
            // moment) is added back to get the UTC instant. In UTC+05:30, "10:00:00" parses as
            // 04:30 UTC, and adding 5.5 h gives 10:00 UTC.
            date2 = new Date(Date3.getTime() + TimeZone.getDefault().getOffset(d.getTime()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        String resultTime;
        // Positive when the event lies in the past; a future timestamp gives a negative value.
        long millis = c2.getTime().getTime() - date2.getTime();
        // difference in day of month, shown as the day count
        long days = (c2.getTime().getDate()) - (date2.getDate());
        // Each unit is truncated from the one before it. For 150000 ms the steps give 150 s, 2
        // min, 0 h and 0 days.
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long elapsedDays = hours / 24;

        // Month and year are compared with the deprecated Date getters in the default zone, so
        // "same month" is judged on local calendar fields.
        if (c2.getTime().getMonth() == date2.getMonth() && c2.getTime().getYear() == date2.getYear()) {
            // Under 24 h the largest nonzero unit is used. From 24 h on, the day-of-month
            // difference is shown instead: an event at 23:00 on the 3rd, seen at 01:00 on the 5th,
            // is 26 h old (elapsedDays 1) but shows "2 day ago".
            if (elapsedDays == 0) {
                if (hours == 0) {
                    if (minutes <= 0) {
                        // Minutes is at most zero here, so anything under a minute, including a
                        // future time, lands here. A negative difference reads as "just now";
                        // otherwise the seconds count is shown.
                        if (millis < 0) {
                            resultTime = "  - just now";
                        } else {
                            resultTime = "  - " + seconds + " sec ago";
                        }
                    } else {
                        resultTime = "  - " + minutes + " minute ago";
                    }
                } else {
                    resultTime = "  - " + hours + " hour ago";
                }
            } else {
                resultTime = "  - " + days + " day ago";
            }
        }
        else {
            // Date.toString() is laid out as "EEE MMM dd HH:mm:ss zzz yyyy". Index 4–10 is "MMM
            // dd", and with a three-letter zone name the tail from index 29 is the year.
            resultTime = "  - "+date2.toString().substring(4, 10) + " ," + date2.toString().substring(29);
        }
        return resultTime;
    }

    /**
     * Returns the current moment as a UTC wall-clock string in the same pattern getTimeDiff
     * parses, so the two round-trip.
     */
    public String GetCurrentDate() {
        Date now = Calendar.getInstance().getTime();
        SimpleDateFormat sdf;
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Subtracting the local offset before formatting in the default zone yields UTC digits:
        // local 12:00 in UTC+2 formats as 10:00. The result is null only if format throws.
        Date utcTime = new Date(now.getTime() - (TimeZone.getDefault().getOffset(now.getTime())));
        String dateString = null;
        try {
            dateString = sdf.format(utcTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateString;
    }

    /**
     * Sends the Facebook token and its expiry (as a string) to the backend's update-user call. The
     * callback closes the progress dialog that GetRequestDataUsingBundle opened.
     */
    private void GetAccessToken(final String expiry, String accessToken, final  ProgressDialog mProgressDialog) {
        JSONObject reqObj = new JSONObject();
        try {
            reqObj.put("access_token", accessToken);
            reqObj.put("expires", expiry);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AllAPICalls mcalls = new AllAPICalls(activity, new AllAPICalls.CallBackUpdateUser() {
            @Override
            public void onReceiveUserInfo(int responseCode, JSONObject response) {
                try {
                    if(mProgressDialog!=null && mProgressDialog.isShowing()){
                        mProgressDialog.dismiss();
                    }
                } catch (Exception e) { e.printStackTrace(); }
                // Response code 0 means the backend accepted the token. Any other code shows an
                // error toast, wipes all preferences and logs out of Facebook.
                if(responseCode==0){
                    try {
                        // These writes run in order inside one try. If a later key is missing, the
                        // JSONException leaves earlier keys written and skips navigation,
                        // analytics and finish(). For example, a response without "email" keeps
                        // ae_token but stays on this screen.
                        PreferenceConnector.writeString(activity, "ae_token", response.getString("ae_token"));
                        PreferenceConnector.writeString(activity, "email", response.getString("email"));
                        PreferenceConnector.writeString(activity, "ae_user_id", response.getString("user_id"));
                        PreferenceConnector.writeBoolean(activity, CONSTANT.key_fb_login, true);
                        // opt().toString() matches both a JSON boolean true and the string "true";
                        // any other value leaves key_fb_connected unchanged rather than writing
                        // false.
                        if(!response.isNull("has_facebook") &&  response.opt("has_facebook").toString().equals("true")){
                            PreferenceConnector.writeBoolean(activity, CONSTANT.key_fb_connected, true);
                        }
                        Intent intent = new Intent(activity, MainActivity.class);
                        activity.startActivity(intent);
                        Answers.getInstance().logLogin(new LoginEvent()
                                .putMethod("Facebook")
                                .putSuccess(true)
                                .putCustomAttribute("userId",""+response.getString("user_id")));
                        // Push subscription is turned on only after the session keys are stored;
                        // the logout dialog turns it off again.
                        OneSignal.setSubscription(true);
                        activity.finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.try_catch_error), Toast.LENGTH_SHORT).show();
                    PreferenceConnector.getEditor(activity).clear().commit();
                    LoginManager.getInstance().logOut();
                }
            }


            @Override
            public void onReceiveUserInfoError(int errorCode, String errorMessage) {
                Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
            }

        });
        mcalls.updateUser(reqObj);
    }

    /**
     * Re-registers a Facebook token with the same backend call, passing the expiry as a number,
     * with no dialog and no navigation.
     */
    public void UpdateUserFbToken(long expiry, String accessToken) {
        JSONObject reqObj = new JSONObject();
        try {
            reqObj.put("access_token", accessToken);
            reqObj.put("expires", expiry);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AllAPICalls mcalls = new AllAPICalls(activity, new AllAPICalls.CallBackUpdateUser() {
            @Override
            public void onReceiveUserInfo(int responseCode, JSONObject response) {
                // On code 0 only the three session keys are rewritten. A non-zero code is ignored,
                // and only the error callback shows anything.
                if(responseCode==0){
                    try {
                        PreferenceConnector.writeString(activity, "ae_token", response.getString("ae_token"));
                        PreferenceConnector.writeString(activity, "email", response.getString("email"));
                        PreferenceConnector.writeString(activity, "ae_user_id", response.getString("user_id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }


            @Override
            public void onReceiveUserInfoError(int errorCode, String errorMessage) {
                Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
            }

        });
        mcalls.updateUser(reqObj);
    }


    /**
     * Starts login after Facebook sign-in. It shows a progress dialog, fetches the profile with
     * the SDK's current token, stores profile fields, then hands expiry and accessToken to
     * GetAccessToken, which dismisses the dialog.
     */
    public void GetRequestDataUsingBundle(final String expiry, final String accessToken) {
        final ProgressDialog mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setMessage("Authenticating you...");
        mProgressDialog.show();
        Bundle parameters = new Bundle();
        parameters.putString("fields", "first_name,last_name,email,cover,picture.type(large)");
        // The Graph call uses AccessToken.getCurrentAccessToken(), so the SDK must already hold a
        // token. The accessToken parameter is forwarded only to the backend.
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                JSONObject picture = null;
                // Each field sits in its own try, so a missing cover, picture or name skips only
                // that preference and the backend call still runs.
                try {
                    JSONObject cover = new JSONObject(object.getString("cover"));
                    PreferenceConnector.writeString(activity, "user_cover_url", cover.getString("source"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    try {
                        // The email write shares this try with the picture parse, so a missing
                        // picture also leaves user_email unwritten.
                        picture = new JSONObject(object.getString("picture"));
                        PreferenceConnector.writeString(activity, "user_email", object.getString("email"));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // If the picture parse failed, picture is still null and this throws; the
                        // catch skips the profile URL.
                        JSONObject facebookData = picture.getJSONObject("data");
                        PreferenceConnector.writeString(activity, "user_profile_url", facebookData.getString("url"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // getString throws on a missing key, so a profile without first_name or
                        // last_name leaves user_Name unwritten.
                        String firstName = object.getString("first_name");
                        String lastName = object.getString("last_name");
                        if (firstName != null) {
                            if (lastName != null) {
                                PreferenceConnector.writeString(activity, "user_Name", firstName + " " + lastName);
                            }else{
                                PreferenceConnector.writeString(activity, "user_Name", firstName + " ");
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Runs even if every field above failed, since those failures are caught
                    // individually.
                    GetAccessToken(expiry, accessToken, mProgressDialog);

                } catch (Exception e) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.try_catch_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Refreshes the stored cover, profile picture URL and display name from the Graph profile
     * without any backend call, dialog or email.
     */
    public void GetUserFacebookData() {
        Bundle parameters = new Bundle();
        parameters.putString("fields", "first_name,last_name,cover,picture.type(large)");
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                JSONObject picture = null;
                try {
                    JSONObject cover = new JSONObject(object.getString("cover"));
                    PreferenceConnector.writeString(activity, "user_cover_url", cover.getString("source"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    try {
                        picture = new JSONObject(object.getString("picture"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        JSONObject facebookData = picture.getJSONObject("data");
                        PreferenceConnector.writeString(activity, "user_profile_url", facebookData.getString("url"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        String firstName = object.getString("first_name");
                        String lastName = object.getString("last_name");
                        if (firstName != null) {
                            if (lastName != null) {
                                PreferenceConnector.writeString(activity, "user_Name", firstName + " " + lastName);
                            }else{
                                PreferenceConnector.writeString(activity, "user_Name", firstName + " ");
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.try_catch_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Logout confirmation. "Yes" clears preferences, logs out of Facebook and empties the local
     * database at once, then shows a progress dialog for 2000 ms before opening LoginActivity.
     */
    public void showLeftDialog() {

        final MaterialDialog mdialog = new MaterialDialog(activity);

                        mdialog.setMessage("You sure want to logout?")
                .setPositiveButton("Yes\t",  new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                        mdialog.dismiss();
                        PreferenceConnector.getEditor(activity).clear().commit();
                        LoginManager.getInstance().logOut();
                        final AEDataBaseHelper aeDataBaseHelper = new AEDataBaseHelper(activity,"",1);
                        aeDataBaseHelper.removeAll();
                        final ProgressDialog pd = new ProgressDialog(activity);
                        pd.setMessage("Logging out...");
                        pd.show();
                        // The Handler is created in the click callback, so the delayed runnable
                        // runs on that thread's looper, which UI work here requires.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pd.dismiss();
                                // Push subscription is turned off before leaving, matching the
                                // setSubscription(true) done at login.
                                OneSignal.setSubscription(false);
                                Intent intent = new Intent(activity, LoginActivity.class);
                                activity.startActivity(intent);
                                activity.finish();
                            }
                        }, 2000);
                    }
                })
                .setNegativeButton("No", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mdialog.dismiss();
                    }
                }).setCanceledOnTouchOutside(true)
                .show();
    }

    /**
     * Shows the given tickets in a popup list; tapping a row opens that ticket's details. The
     * click does not dismiss the popup.
     */
    public void ShowTicketListByName(final ArrayList<EventTicketList> dataFromDb) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_show_search_name);
        ListView listView = dialog.getWindow().findViewById(R.id.list_popup_search_name);
        TicketAdapter tckAdapter = new TicketAdapter(dataFromDb, activity,false);
        listView.setAdapter(tckAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes dataFromDb directly, so the adapter must list the tickets in
                // the same order. These rows open with the leads flag false.
                SwitchToTicketDetails(dataFromDb.get(position),false);
            }
        });

        dialog.show();
    }

    /**
     * Exit confirmation; "Yes" finishes only the current activity.
     */
    public void showCloseWindow() {
        final MaterialDialog mdialog = new MaterialDialog(activity);

        mdialog.setMessage("Do you really want to exit?")
                .setPositiveButton("Yes", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mdialog.dismiss();
                        activity.finish();
                    }
                })
                .setNegativeButton("No", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mdialog.dismiss();
                    }
                }).setCanceledOnTouchOutside(true)
                .show();
    }

    /**
     * Passes the ticket as a Parcelable under "ticket_details" and the tab flag under "isLeads".
     * TicketDetails has to read the same keys. Any exception while starting it is caught and shown
     * as a toast rather than thrown.
     */
    public void SwitchToTicketDetails(EventTicketList ticket,boolean isLeadsTab) throws ArrayIndexOutOfBoundsException{
        try {
            Intent intent = new Intent(activity, TicketDetails.class);
            Bundle extras = new Bundle();
            extras.putParcelable("ticket_details",ticket);
            extras.putBoolean("isLeads",isLeadsTab);
            intent.putExtras(extras);
            activity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(activity, activity.getResources().getString(R.string.try_catch_error), Toast.LENGTH_SHORT).show();
        }
    }
}
