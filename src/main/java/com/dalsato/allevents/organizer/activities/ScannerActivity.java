/*
 * Scans ticket QR codes from camera frames and matches each one to a ticket of the current event.
 * FrameSource delivers frames to onFrame between onResume and onPause. A numeric code is looked up
 * locally or, failing that, on the server through ValidateTicket. ShowOrCheckIn then either opens
 * the ticket or calls AutoCheckin. The isBusy flag is shared by these paths: it is raised while a
 * server call is out and cleared by that call's callbacks, and while it is up new frames are
 * dropped.
 */
package com.dalsato.allevents.organizer.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.dalsato.allevents.organizer.auth.makeLogTag;
import com.dalsato.allevents.organizer.database.AEDataBaseHelper;
import com.dalsato.allevents.organizer.helpers.AllAPICalls;
import com.dalsato.allevents.organizer.helpers.CONSTANT;
import com.dalsato.allevents.organizer.helpers.CommonClass;
import com.dalsato.allevents.organizer.helpers.OnAutoCheckinResponse;
import com.dalsato.allevents.organizer.helpers.PreferenceConnector;
import com.dalsato.allevents.organizer.helpers.Utility;
import com.dalsato.allevents.organizer.library.LoadToast;
import com.dalsato.allevents.organizer.model.EventTicketList;
import com.dalsato.alleventsorg.R;
import com.dalsato.camera.FrameSource;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a ticket's QR code (its ticket id) from the camera frames and finds the ticket of
 * EventScanActivity.event_id like the ticket id popup there: the local database first, then the
 * server. With the auto check-in setting on, a paid ticket that is not checked in yet is checked
 * in at once; otherwise its details open. Scanning goes on after each code.
 */
public class ScannerActivity extends AppCompatActivity implements FrameSource.FrameListener, OnAutoCheckinResponse {
    private Activity activity;
    private Utility utils;
    private CommonClass cc_internet;
    /**
     * One reader reused for every frame and reset after each decode attempt.
     */
    private QRCodeReader reader = new QRCodeReader();
    // The last code read: the same code in the next frames is not handled again.
    private String lastCode;
    /**
     * True while a ticket lookup or check-in request is waiting for its answer.
     */
    private boolean isBusy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        activity = this;
        utils = new Utility(activity);
        cc_internet = new CommonClass(activity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared, so the same ticket can be scanned again after the screen comes back.
        lastCode = null;
        // Frames flow only between this open and the close in onPause.
        FrameSource.open(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FrameSource.close(this);
    }

    @Override
    public void onFrame(byte[] data, int width, int height) {
        String code;
        try {
            // Takes the first width*height bytes, the Y plane of a YUV preview frame, as luminance
            // over the full frame with no crop or mirroring.
            code = reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(data, width,
                    height, 0, 0, width, height, false)))).getText().trim();
        } catch (Exception e) {
            // no code in this frame
            return;
        } finally {
            // Runs whether or not a code was found, so the reader carries no state into the next
            // frame.
            reader.reset();
        }
        // Frames keep arriving while a code stays in view; without this check each one would start
        // a new lookup.
        if (isBusy || code.equals(lastCode)) {
            return;
        }
        // Stored before validation, so an invalid code shows its toast once rather than on every
        // frame.
        lastCode = code;
        // Only digits pass, e.g. "00123" is accepted and "A-123" shows the invalid-ticket toast.
        if (!code.matches("\\d+")) {
            Toast.makeText(activity, R.string.error_valid_ticket, Toast.LENGTH_SHORT).show();
            return;
        }
        // The local database is tried first, so known tickets are found without a network.
        EventTicketList ticket = new AEDataBaseHelper(activity, "", 1).CheckAndGetTicketDetail(code, EventScanActivity.event_id);
        if (ticket != null) {
            ShowOrCheckIn(ticket);
        } else if (cc_internet.isConnectingToInternet()) {
            ValidateTicket(code);
        } else {
            Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show();
        }
    }

    private void ValidateTicket(String ticket_id) {
        // Blocks new frames until one of the callbacks below clears it.
        isBusy = true;
        final LoadToast loadToast = utils.ShowLoadToast(ticket_id);
        try {
            JSONObject object = new JSONObject();
            object.put("event_id", EventScanActivity.event_id);
            object.put("ticket_order_id", ticket_id);
            new AllAPICalls(activity, new AllAPICalls.CallBackSearchTicket() {
                @Override
                public void onReceiveTicketDetail(int i, ArrayList<EventTicketList> mticketList) {
                    loadToast.success();
                    isBusy = false;
                    try {
                        // Several matches open a list by name; exactly one is stored and handled;
                        // an empty list throws at get(0) and ends in the catch.
                        if (mticketList.size() > 1) {
                            utils.ShowTicketListByName(mticketList);
                        } else {
                            EventTicketList ticket = mticketList.get(0);
                            ticket.setConfirm("1");
                            // Kept locally with confirm set to "1" before it is shown or checked
                            // in.
                            new AEDataBaseHelper(activity, "", 1).storeSingleTicket(ticket, "1");
                            ShowOrCheckIn(ticket);
                        }
                    } catch (Exception e) {
                        Toast.makeText(activity, R.string.try_catch_error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onReceiveSearchError(int operationType, String message) {
                    loadToast.error();
                    isBusy = false;
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            }).Search_Ticket_id(object);
        } catch (JSONException e) {
            // The request was never sent, so the flag is cleared here.
            loadToast.error();
            isBusy = false;
        }
    }

    private void ShowOrCheckIn(EventTicketList ticket) {
        // All four must hold, e.g. the setting on, check-in enabled, paid "1" and checked_in "0"
        // checks in at once; checked_in "1" opens the details instead.
        if (PreferenceConnector.readBoolean(activity, CONSTANT.ORG_AUTO_CHECKIN, false) && EventScanActivity.isCheckinEnabled
                && !ticket.getPaid().equals("0") && ticket.getChecked_in().equals("0")) {
            AutoCheckin(ticket, this);
        } else {
            utils.SwitchToTicketDetails(ticket, false);
        }
    }

    // Checks the ticket in as TicketDetails does and reports through the response.
    private void AutoCheckin(final EventTicketList ticket, final OnAutoCheckinResponse response) {
        // Cleared only in onAutoCheckinResponse or when the request body cannot be built.
        isBusy = true;
        String baseUrl = PreferenceConnector.readString(activity, "baseUrl", null);
        makeLogTag mMakeLogTag = new makeLogTag();
        String url = (baseUrl != null ? baseUrl : mMakeLogTag.GetCreateU(0)) + mMakeLogTag.GetCreateU(7);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("event_id", ticket.getEvent_id());
            jsonObject.put("ticket_order_id", ticket.getTicket_order_id());
            new AllAPICalls(activity, new AllAPICalls.CallBackMarkCheckin() {
                @Override
                public void onReceiveMarkCheckin(int error, JSONObject object) {
                    try {
                        // Only the string "true" in data counts as checked in; anything else shows
                        // the server's message.
                        if (object.getString("data").equals("true")) {
                            // The local copy is updated to match the server, and both refresh
                            // flags on EventScanActivity are raised.
                            ticket.setUpdated_on(utils.GetCurrentDate());
                            ticket.setChecked_in("1");
                            new AEDataBaseHelper(activity, "", 1).updateTicketDetail(ticket, ticket.getEvent_id());
                            EventScanActivity.isrefresh_checkin = true;
                            EventScanActivity.isrefresh_allTicket = true;
                            // Code 0 means checked in and 1 means failed; the toast text carries
                            // the outcome.
                            response.onAutoCheckinResponse(0, getString(R.string.auto_checked_in, ticket.getBuyer_name()));
                        } else {
                            response.onAutoCheckinResponse(1, object.getString("message"));
                        }
                    } catch (JSONException e) {
                        response.onAutoCheckinResponse(1, getString(R.string.try_catch_error));
                    }
                }

                @Override
                public void onReceiveMarkCheckinError(int error, String message) {
                    response.onAutoCheckinResponse(1, message);
                }
            }).MarkAsMethod(jsonObject, url);
        } catch (JSONException e) {
            // The request was never sent, so no response will clear the flag.
            isBusy = false;
        }
    }

    @Override
    public void onAutoCheckinResponse(int resCode, String message) {
        // Each result of AutoCheckin that reaches the server ends here, which frees the scanner
        // for the next code.
        isBusy = false;
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}
