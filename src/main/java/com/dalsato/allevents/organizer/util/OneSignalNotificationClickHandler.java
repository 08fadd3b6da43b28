/*
 * Routes a tapped OneSignal notification to the screen that matches its type field. The payload's
 * additional data is read, its type string is mapped to a small code, and an if-chain starts the
 * matching activity from the stored context. FLAG_ACTIVITY_NEW_TASK is needed because that context
 * need not be an Activity. Missing data, a missing or empty type, and an unknown type all fall
 * back to the main screen via openHomeScreen. Any exception is caught and printed.
 */
package com.dalsato.allevents.organizer.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dalsato.allevents.organizer.activities.ChatviewNewActivity;
import com.dalsato.allevents.organizer.activities.EventScanActivity;
import com.dalsato.allevents.organizer.activities.InterestedPeopleActivity;
import com.dalsato.allevents.organizer.activities.OpenFromNotification;
import com.dalsato.allevents.organizer.model.Account;
import com.dalsato.alleventsorg.MainActivity;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class OneSignalNotificationClickHandler implements OneSignal.NotificationOpenedHandler {
    private Context mContext;
    public OneSignalNotificationClickHandler(Context mContext){
        this.mContext =  mContext;
    }

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        JSONObject data = result.notification.payload.additionalData;
        try{
            if(data != null){
                // An absent type key yields null and an empty one yields ""; both go straight to
                // the main screen. This also keeps null out of the String switch below, which
                // would throw on it.
                if (data.optString("type", null) == null || data.optString("type", null).equals("")) {
                    openHomeScreen();
                    return;
                }
                String mChannel = data.optString("type", null);
                // -1 marks a type not listed below; it matches no branch and ends in
                // openHomeScreen. E.g. "ORGNEWLEAD" gives 2, which opens the scan screen on tab 1.
                int mCode = -1;
                switch (mChannel) {
                    case "APP_UPDATE":
                        mCode = 0;
                        break;
                    case "ORGNEWREGISTRATION":
                        mCode = 1;
                        break;
                    case "ORGNEWLEAD":
                        mCode = 2;
                        break;
                    case  "ORGNEWRSVP":
                        mCode = 3;
                        break;
                    case "NEWMESSAGETOORG":
                        mCode = 4;
                        break;
                }
                // Code 0 opens the app's store listing. If nothing handles the market scheme,
                // ActivityNotFoundException triggers the web store page instead.
                if (mCode == 0) {
                    try {
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.dalsato.alleventsorg")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } catch (ActivityNotFoundException anfe) {
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.dalsato.alleventsorg")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                } else if (mCode == 1 && !data.isNull("ticket_ids")) {
                        // A registration that names its ticket order opens that ticket.
                        Intent mTicketIntent = new Intent(mContext, OpenFromNotification.class);
                        mTicketIntent.putExtra("ticket_ids", data.optString("ticket_ids"));
                        // CLEAR_TOP with NEW_TASK reuses an existing instance of the target in its
                        // task and closes the activities above it, rather than stacking another
                        // copy.
                        mTicketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mContext.startActivity(mTicketIntent);
                } else if (mCode == 1) {
                        Intent mScanintent = new Intent(mContext, EventScanActivity.class);
                        mScanintent.putExtra("event_name", result.notification.payload.title);
                        // Prefixing "" turns an absent event_id into the string "null" instead of
                        // a null extra; e.g. a missing key sends "null".
                        mScanintent.putExtra("event_id", "" + data.optString("event_id", null));
                        mScanintent.putExtra("tabPosition", 0);
                        mScanintent.putExtra("isCheckinEnabled", true);
                        mScanintent.putExtra("isMarAsPaidEnabled", true);
                        mScanintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mContext.startActivity(mScanintent);
                } else if (mCode == 2) {
                        Intent mScanintent = new Intent(mContext, EventScanActivity.class);
                        mScanintent.putExtra("event_name", result.notification.payload.title);
                        mScanintent.putExtra("event_id", "" + data.optString("event_id", null));
                        mScanintent.putExtra("isCheckinEnabled", true);
                        mScanintent.putExtra("tabPosition", 1);
                        mScanintent.putExtra("isMarAsPaidEnabled", true);
                        mScanintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mContext.startActivity(mScanintent);
                } else if (mCode == 3) {
                        try{
                            // An absent or JSON-null event_id opens nothing, and the home-screen
                            // fallback is not used either.
                            if(!data.isNull("event_id")) {
                                Intent mInterestedIntent = new Intent(mContext, InterestedPeopleActivity.class);
                                mInterestedIntent.putExtra("event_name", result.notification.payload.title);
                                // opt(...).toString() also accepts numeric ids; e.g. 42 becomes
                                // "42".
                                mInterestedIntent.putExtra("event_id", data.opt("event_id").toString());
                                mInterestedIntent.putExtra("isFromNotification", true);
                                mInterestedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                mContext.startActivity(mInterestedIntent);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                } else if(mCode==4){
                        try{
                            // As with RSVPs, a message without room_id opens nothing.
                            if(!data.isNull("room_id")){
                                Intent intent = new Intent(mContext, ChatviewNewActivity.class);
                                intent.putExtra("room_id",data.optString("room_id"));
                                // message_id is added only when present and not JSON null;
                                // otherwise the chat opens without it.
                                if(!data.isNull("message_id")&&!(data.optString("message_id") == null)){
                                    intent.putExtra("message_id",data.optString("message_id"));
                                }
                                intent.putExtra("isFromNotification", true);
                                intent.putExtra("room_name", "Chat");
                                // The Account carries whichever of account_id and account_name are
                                // present. It is passed even when neither is set.
                                Account org_object = new Account();
                                if(!data.isNull("account_id")&&!(data.optString("account_id") == null)){
                                    org_object.setorganizer_id(data.optString("account_id"));
                                }
                                if(!data.isNull("account_name")&&!(data.optString("account_name") == null)){
                                    org_object.setname(data.optString("account_name"));
                                }
                                intent.putExtra("organizer_object", org_object);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                mContext.startActivity(intent);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                }else{
                    openHomeScreen();
                }
            }else{
                openHomeScreen();
            }

        }catch(Exception e)
        {
            e.printStackTrace();
        }

    }
    /**
     * Shared fallback: launches MainActivity with NEW_TASK only, without CLEAR_TOP, and prints any
     * failure.
     */
    private void openHomeScreen(){
        try {
            Intent in = new Intent(mContext, MainActivity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
