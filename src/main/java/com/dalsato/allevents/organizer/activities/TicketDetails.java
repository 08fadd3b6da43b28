/*
 * Shows one ticket order passed in the launching intent and lets the organizer check it in, mark
 * it paid, or resend its receipt by email. onCreate reads the ticket and a leads flag, builds
 * three endpoint URLs, binds views in init, then fills the screen through initLeadsData or
 * initSetdata. Both of those call generateGridViewData, which builds title/value/textcolor maps
 * shown by a grid and a two-column RecyclerView. Each action checks static permission flags on
 * EventScanActivity and connectivity, then posts JSON through AllAPICalls. Success callbacks
 * update the shared ticket object, redraw it, save it to the local database and set
 * EventScanActivity refresh flags.
 */
package com.dalsato.allevents.organizer.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsato.allevents.organizer.adapters.TicketViewRecyclerGridAdapter;
import com.dalsato.allevents.organizer.adapters.TicketViewRowAdapter;
import com.dalsato.allevents.organizer.auth.makeLogTag;
import com.dalsato.allevents.organizer.database.AEDataBaseHelper;
import com.dalsato.allevents.organizer.helpers.AllAPICalls;
import com.dalsato.allevents.organizer.helpers.CommonClass;
import com.dalsato.allevents.organizer.helpers.PreferenceConnector;
import com.dalsato.allevents.organizer.helpers.Utility;
import com.dalsato.allevents.organizer.helpers.VolleySingleton;
import com.dalsato.allevents.organizer.model.EventTicketList;
import com.dalsato.allevents.organizer.model.MyGridView;
import com.dalsato.allevents.organizer.util.ShowFormDataDialog;
import com.dalsato.alleventsorg.R;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for Ticket details.
 */
public class TicketDetails extends AppCompatActivity {
    /**
     * Holds this activity so the anonymous listeners and API callbacks can use it as their
     * context.
     */
    private Activity activity;
    /**
     * Sections that initLeadsData, initSetdata and the resend callbacks show or hide, mostly
     * through showhideview.
     */
    private LinearLayout chk_resend_invoice,
            linear_leadsHide,
            resend_email_layout,
            linear_mark_piad_hide,
            paid_tips_layout;
    private MyGridView gridView;
    private RecyclerView recyclerView;
    private ImageView loading_resend,
            img_check_in_arrow;
    private TextView buyer_name,
            buyer_email,
            buyer_phone,
            txt_markaspaid,
            txt_checkin, txt_form_data,
            txt_resend_invoice, paid_tips;
    private ImageView loading_paid, loading_image;
    private RelativeLayout layout_paid,
            layout_checkin;
    private EditText inputEmail;
    // variables
    private CommonClass internet_check;
    /**
     * The two progress flags each guard one request type against duplicate taps. isFromLeads comes
     * from the "isLeads" extra and only matters when choosing how to fill the screen.
     */
    private boolean isCheckin_progress = false,
            ispaid_progress = false,
            isFromLeads = false;
    /**
     * Row maps for the ticket grid, rebuilt by generateGridViewData. The same list instance is
     * handed to both adapters.
     */
    private ArrayList<HashMap<String, String>> mGridViewARaay;
    // EventTicketList object
    private EventTicketList ticket_details;
    /**
     * Endpoint URLs computed once in onCreate. If the setup block throws before they are assigned,
     * they stay null.
     */
    private String LogUrlcheck_in, LogUrlmark_paid,
            LogUrlResend;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // setContentView must run before init, because init looks up every view by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_details);
        // To hide keyboard default.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        //
        activity = this;
        // The list must exist before generateGridViewData runs, because that method adds to it
        // without creating it.
        mGridViewARaay = new ArrayList<>();
        internet_check = new CommonClass(this.activity);
        // To initialise
        try {
            Bundle extra = getIntent().getExtras();
            if (extra != null) {
                // If the key is absent, this yields null, and the later null check skips filling
                // the screen.
                ticket_details = extra.getParcelable("ticket_details");
                isFromLeads = extra.getBoolean("isLeads");
            }

            // URL setup
            String baseUrl = PreferenceConnector.readString(getApplicationContext(),
                    "baseUrl", null);
            // URL fragments come from makeLogTag by index. The same indices are used in both
            // branches, so only the base part differs.
            makeLogTag mMakeLogTag = new makeLogTag();

            // A stored "baseUrl" preference replaces fragment 0 as the base of all three URLs.
            if (baseUrl != null) {
                LogUrlcheck_in = baseUrl + mMakeLogTag.GetCreateU(7);
                LogUrlmark_paid = baseUrl + mMakeLogTag.GetCreateU(8);
                LogUrlResend = baseUrl + mMakeLogTag.GetCreateU(10);
            } else {
                LogUrlcheck_in = mMakeLogTag.GetCreateU(0) + mMakeLogTag.GetCreateU(7);
                LogUrlmark_paid = mMakeLogTag.GetCreateU(0) + mMakeLogTag.GetCreateU(8);
                LogUrlResend = mMakeLogTag.GetCreateU(0) + mMakeLogTag.GetCreateU(10);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // init runs after the setup block even when that block failed, so the views and listeners
        // are always wired.
        init();
        // To set initial data.
        if (ticket_details != null) {
            String ticket_type = ticket_details.getTicket_type();
            if (isFromLeads) {
                // The type is lowercased before the comparison, so "Leads" or "LEADS" also take
                // the leads layout. Leads-mode tickets of any other type, and every ticket opened
                // outside leads mode, use the full layout. There a null message means an already
                // checked-in ticket reads "Already Checked In".
                if (ticket_type.toLowerCase().equals("leads") && !ticket_type.equals("")) {
                    initLeadsData(ticket_details);
                } else {
                    initSetdata(ticket_details,
                            null);
                }
            } else {
                initSetdata(ticket_details,
                        null);
            }
        }

        // Listers

        // Click listener for Mark to checkIn
        txt_checkin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Permission comes from a static flag on EventScanActivity, not from this
                    // ticket.
                    if (EventScanActivity.isCheckinEnabled) {
                        if (internet_check.isConnectingToInternet()) {

                            // start loading animation
                            Animation animation = AnimationUtils.loadAnimation(activity, R.anim
                                    .rotate_around_center);

                            // The spinner is started before the progress flag is checked, so a tap
                            // during a pending request only restarts the animation and sends
                            // nothing new.
                            loading_image.setVisibility(View.VISIBLE);
                            loading_image.startAnimation(animation);

                            // start service to make checkin
                            if (!isCheckin_progress) {
                                // The flag blocks a second check-in request while one is in
                                // flight. Every reply or request error clears it, and so does a
                                // failure to build the request.
                                isCheckin_progress = true;
                                // The arrow is hidden before the request. It stays hidden
                                // afterwards, because initSetdata only ever hides it.
                                showhideview(img_check_in_arrow, false);
                                mark_asCheckIn();
                            }
                        } else {
                            Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, "You are not authorize to update ticket orders " +
                                "for this event.", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Click Listener for Mark to Paid
        txt_markaspaid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Same permission and connectivity gate as check-in, using the mark-as-paid
                    // flag.
                    if (EventScanActivity.isMarAsPaidEnabled) {
                        if (internet_check.isConnectingToInternet()) {
                            // start loading animation
                            Animation animation = AnimationUtils.loadAnimation(activity, R.anim
                                    .rotate_around_center);
                            loading_paid.setVisibility(View.VISIBLE);
                            loading_paid.startAnimation(animation);

                            // Cleared by both callbacks and by a failure to build the request, as
                            // in mark_as_paid.
                            if (!ispaid_progress) {
                                ispaid_progress = true;
                                mark_as_paid();
                            }
                        } else {
                            Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, "You are not authorize to update ticket orders " +
                                "for this event.", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // click listener for edit text
        inputEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's Send action triggers a resend. Any other action returns
                // false, so the system handles it as usual.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    hideSoftKeyboard();
                    if (internet_check.isConnectingToInternet()) {

                        // start loading animation
                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim
                                .rotate_around_center);

                        loading_resend.clearAnimation();
                        txt_resend_invoice.setVisibility(View.GONE);
                        loading_resend.setVisibility(View.VISIBLE);
                        loading_resend.startAnimation(animation);
                        // A typed address takes priority. An empty field falls back to the buyer's
                        // stored email.
                        if (inputEmail.getText().length() > 0) {
                            mark_as_Resend(inputEmail.getText().toString().trim());
                        } else {
                            mark_as_Resend(ticket_details.getBuyer_email().trim());
                        }
                        // The field is disabled after sending from the keyboard. Nothing in this
                        // class turns it back on.
                        inputEmail.setEnabled(false);
                    } else {
                        hideSoftKeyboard();
                        Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show();
                    }
                    // Returning true marks the Send action as consumed.
                    return true;
                }
                return false;
            }
        });

        // Click Listener to show Hide resend layout
        chk_resend_invoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the resend section. The keyboard is hidden only when the section is
                // being closed.
                if (resend_email_layout.getVisibility() == View.VISIBLE) {
                    showhideview(resend_email_layout, false);
                    hideSoftKeyboard();
                } else {
                    showhideview(resend_email_layout, true);
                }
            }
        });

        // Resend Button Clinck
        txt_resend_invoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the keyboard Send path, except the email field stays enabled.
                if (internet_check.isConnectingToInternet()) {
                    // start loading animation
                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim
                            .rotate_around_center);
                    loading_resend.clearAnimation();
                    txt_resend_invoice.setVisibility(View.GONE);
                    loading_resend.setVisibility(View.VISIBLE);
                    loading_resend.startAnimation(animation);
                    if (inputEmail.getText().length() > 0) {
                        mark_as_Resend(inputEmail.getText().toString().trim());
                    } else {
                        mark_as_Resend(ticket_details.getBuyer_email().trim());
                    }
                } else {
                    Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // show form data
        findViewById(R.id.linear_ticket_user_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // "[]" is an empty JSON array, so the dialog opens only when the form data has
                    // entries.
                    if (ticket_details.getForm_data() != null && !ticket_details.getForm_data()
                            .equals("[]")) {
                        new ShowFormDataDialog(TicketDetails.this,
                                ticket_details);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // finish activity on touch outside
        setFinishOnTouchOutside(true);
    }

    // set data if ticket anem is leads
    private void initLeadsData(EventTicketList mTicket_details) {
        // Leads get a reduced view: the payment/check-in area and the resend section are hidden.
        // The grid is built with isPaid false and isLeads true, so the payment-status, price and
        // seat rows never appear.
        try {
            buyer_email.setText(mTicket_details.getBuyer_email().trim());
            buyer_name.setText(mTicket_details.getBuyer_name());
            buyer_phone.setText(mTicket_details.getBuyer_phone());
            inputEmail.setText(mTicket_details.getBuyer_email().trim());
            // Puts the cursor after the prefilled address so typing appends to it.
            inputEmail.setSelection(inputEmail.getText().toString().length());

            // Linkify wraps the address in URLSpans so tapping it opens an email app.
            // stripUnderlines then swaps those spans for ones drawn without an underline.
            Linkify.addLinks(buyer_email, Linkify.EMAIL_ADDRESSES);
            stripUnderlines(buyer_email);

            // All three sections are hidden through showhideview, which only changes a view that
            // is currently VISIBLE.
            showhideview(linear_leadsHide, false);

            showhideview(linear_mark_piad_hide, false);
            showhideview(resend_email_layout, false);

            generateGridViewData(mTicket_details,
                    false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rows are added in a fixed order. Ticket type comes first, then payment status (non-leads
     * only), category (when non-null), booking id and purchase date. Price is added when paid and
     * not "0", and seat when non-null and non-leads. Any exception skips the remaining rows and
     * the adapter setup.
     */
    private void generateGridViewData(EventTicketList ticket_details, boolean isPaid, boolean
            isLeads) {
        try {
            // Clearing first lets this run again after a check-in or payment without duplicating
            // rows.
            if (mGridViewARaay != null && mGridViewARaay.size() > 0) {
                mGridViewARaay.clear();
            }
            // ticket type
            HashMap<String, String> hash = new HashMap<>();
            hash.put("title", getString(R.string.ticket_type));
            hash.put("value", ticket_details.getTicket_type());
            // toHexString of an opaque ARGB colour int gives eight hex digits, for example
            // 0xFF00FF00 becomes "ff00ff00". The "#" prefix then makes an #AARRGGBB string.
            hash.put("textcolor", "#" + Integer.toHexString(ContextCompat.getColor(TicketDetails
                    .this, R.color.colorAEGreen)));
            mGridViewARaay.add(hash);


            // hash for paid
            if (!isLeads) {
                HashMap<String, String> hashsPaid = new HashMap<>();
                hashsPaid.put("title", getString(R.string.payent_status));
                // isPaid false gives the "not paid" text in red. True gives the "paid" text in the
                // green used for the type row.
                if (!isPaid) {
                    hashsPaid.put("value", getResources().getString(R.string.paid_false));
                    hashsPaid.put("textcolor", "#" + Integer.toHexString(ContextCompat.getColor
                            (TicketDetails.this, R.color
                                    .red)));
                } else {
                    hashsPaid.put("value", getResources().getString(R.string.paid_true));
                    hashsPaid.put("textcolor", "#" + Integer.toHexString(ContextCompat.getColor
                            (TicketDetails.this, R.color
                                    .colorAEGreen)));
                }
                mGridViewARaay.add(hashsPaid);
            }

            // Category
            if (ticket_details.getCategory() != null) {
                HashMap<String, String> hashCategory = new HashMap<>();
                hashCategory.put("title", getString(R.string.category));
                hashCategory.put("value", ticket_details.getCategory());
                mGridViewARaay.add(hashCategory);
            }


            // boking Id hash
            HashMap<String, String> hashBookId = new HashMap<>();
            hashBookId.put("title", getString(R.string.booking_id));
            hashBookId.put("value", ticket_details.getTicket_order_id());
            mGridViewARaay.add(hashBookId);

            // Date
            HashMap<String, String> hashDate = new HashMap<>();
            hashDate.put("title", getString(R.string.date));
            // Reads the field rather than the parameter. Every caller passes the field itself, so
            // both refer to the same ticket.
            hashDate.put("value", GetDateFromUTC(this.ticket_details.getPurchased_on()));
            mGridViewARaay.add(hashDate);

            // price
            if (isPaid && !ticket_details.getTicket_price().equals("0")) {
                NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);

                HashMap<String, String> hashPrice = new HashMap<>();
                hashPrice.put("title", getString(R.string.price));
                hashPrice.put("value", String.format("%s %s", nf.format(Double.parseDouble
                        (ticket_details.getTicket_price())), ticket_details.getCurrency()));
                mGridViewARaay.add(hashPrice);
            }

            // seat name
            if (ticket_details.getSeat_name() != null && !isLeads) {
                HashMap<String, String> hashSeat = new HashMap<>();
                hashSeat.put("title", getString(R.string.seat_name));
                hashSeat.put("value", ticket_details.getSeat_name());
                mGridViewARaay.add(hashSeat);
            }

            // The form-data link is shown only for a non-empty array. For leads, or when form data
            // is null, its visibility is left as the layout set it.
            if (this.ticket_details.getForm_data() != null && !isLeads) {
                if (!this.ticket_details.getForm_data().equals("[]")) {
                    txt_form_data.setVisibility(View.VISIBLE);
                } else {
                    txt_form_data.setVisibility(View.GONE);
                }
            }

            // Both the grid and the RecyclerView get adapters over the same row list.
            gridView.setAdapter(null);
            gridView.setAdapter(new TicketViewRowAdapter(TicketDetails.this, mGridViewARaay));
            // recyclerView Adapter Initlize
            TicketViewRecyclerGridAdapter recyclerGridAdapter = new
                    TicketViewRecyclerGridAdapter(TicketDetails
                    .this, mGridViewARaay);
            recyclerView.setAdapter(recyclerGridAdapter);
            // Lays the RecyclerView out as a vertical grid with two columns.
            GridLayoutManager mLayoutManager =
                    new GridLayoutManager(TicketDetails.this, 2, LinearLayoutManager.VERTICAL,
                            false);
            recyclerView.setLayoutManager(mLayoutManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Initilise Data which is passed from previous activity
    private void initSetdata(EventTicketList ticket_details, String checkin_message) {
        // This method has no try/catch of its own, unlike initLeadsData, so a failing getter here
        // propagates to the caller.
        buyer_email.setText(ticket_details.getBuyer_email().trim());
        buyer_name.setText(ticket_details.getBuyer_name());
        buyer_phone.setText(ticket_details.getBuyer_phone());
        inputEmail.setText(ticket_details.getBuyer_email().trim());
        inputEmail.setSelection(inputEmail.getText().toString().length());
        Linkify.addLinks(buyer_email, Linkify.EMAIL_ADDRESSES);
        stripUnderlines(buyer_email);
        boolean isPaid;
        // Only the string "0" counts as unpaid. Any other value, including an empty string, is
        // treated as paid.
        if (ticket_details.getPaid().equals("0")) {
            isPaid = false;
        } else {
            isPaid = true;
        }

        // Generate data
        generateGridViewData(ticket_details, isPaid, false);

        // plase if ticket is not paid
        if (!isPaid) {
            // An unpaid ticket shows the payment button and a collect-amount tip. Check-in and
            // resend are hidden, and the check-in button is disabled, so payment must come first.
            layout_paid.setVisibility(View.VISIBLE);
            layout_checkin.setVisibility(View.GONE);
            paid_tips_layout.setVisibility(View.VISIBLE);
            chk_resend_invoice.setVisibility(View.GONE);
            txt_checkin.setEnabled(false);
            // Builds the tip from HTML so the price and currency show bold and coloured inside the
            // sentence.
            paid_tips.setText(Html.fromHtml(" collect  <font  color='#bf360c'><b> " +
                    ticket_details.getTicket_price() + " " + ticket_details.getCurrency() +
                    " <b></font>  from user."));

        } else {
            layout_paid.setVisibility(View.GONE);
            paid_tips_layout.setVisibility(View.GONE);

            // Show MarkAsCheckIn
            if (ticket_details.getChecked_in().equals("0")) {

                txt_checkin.setText("Mark as Check-in");
                txt_checkin.setEnabled(true);
                txt_checkin.setBackgroundColor(ContextCompat.getColor(activity, R.color
                        .colorAEGreen));
                layout_checkin.setVisibility(View.VISIBLE);
            } else {
                txt_checkin.setEnabled(false);
                // The check-in button stays disabled here, so a checked-in ticket cannot be sent
                // again from this screen.
                showhideview(layout_checkin, true);
                // checkin_message is non-null only when the check-in success callback calls this
                // method. Then the success text is shown in green instead of the red "Already
                // Checked In".
                if (checkin_message != null) {
                    txt_checkin.setText(checkin_message);
                    txt_checkin.setBackgroundColor(ContextCompat.getColor(activity, R.color
                            .colorAEGreen));
                } else {
                    showhideview(img_check_in_arrow, false);
                    txt_checkin.setText("Already Checked In");
                    txt_checkin.setBackgroundColor(ContextCompat.getColor(activity, R.color
                            .colorAERed));
                }
            }
        }
    }

    // on destroy
    @Override
    protected void onDestroy() {
        // Cancels queued or pending Volley requests tagged "MARKAS", so no callback for them runs
        // against this destroyed activity.
        super.onDestroy();
        // cancel all the request for Mark_as from Volley Que
        VolleySingleton.getInstance(activity).getRequestQueue().cancelAll("MARKAS");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // Method for hiding show the view.
    private void showhideview(View view, boolean ishow) {
        // Only switches between VISIBLE and GONE. A view that is INVISIBLE is left unchanged
        // either way.
        if (ishow) {
            if (view.getVisibility() == View.GONE) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            if (view.getVisibility() == View.VISIBLE) {
                view.setVisibility(View.GONE);
            }
        }
    }

    // class for to remove line from text view
    private class URLSpanNoUnderline extends URLSpan {

        /**
         * A URLSpan that keeps the link's URL and click behaviour but draws no underline.
         */
        URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // super applies the link colour and underline, and the underline is then turned off,
            // so the text keeps the link colour.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    // Method for remove underline from textiview
    private void stripUnderlines(TextView textView) {
        // Copies the text into a SpannableString, so the spans can be replaced and then set back
        // on the view in one step.
        Spannable s = new SpannableString(textView.getText());
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
        for (URLSpan span : spans) {
            // The start and end are read before removing the span, because afterwards they can no
            // longer be looked up.
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            s.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            // Each replacement span is set back over the same range as the link it replaces.
            s.setSpan(span, start, end, 0);
        }
        textView.setText(s);
    }

    // Method to initilize view
    private void init() {
        // Looks up every view field and attaches the two listeners that do not depend on ticket
        // data. onCreate calls this before any method that touches views.
        gridView = findViewById(R.id.grid_ticket);
        recyclerView = findViewById(R.id.recycler_ticket_grid);
        img_check_in_arrow = findViewById(R.id.img_popup_ticketdetail_arrow);
        chk_resend_invoice = findViewById(R.id.linear_popup_resend_invoice);

        inputEmail = findViewById(R.id.edt_popup_email);
        buyer_name = findViewById(R.id.txt_popup_buyer_name);
        buyer_email = findViewById(R.id.txt_popup_buyer_email);
        buyer_phone = findViewById(R.id.txt_popup_buyer_mobile);
        paid_tips = findViewById(R.id.txt_popup_paid_tips);
        txt_form_data = findViewById(R.id.txt_form_data_button);
        // Adds the underline flag to the existing paint flags, keeping the others, so the text
        // reads as a link.
        txt_form_data.setPaintFlags(txt_form_data.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        linear_leadsHide = findViewById(R.id.linear_leads_hide);
        linear_mark_piad_hide = findViewById(R.id.linear_paid_or_mark);
        paid_tips_layout = findViewById(R.id.linear_popup_ticket_paid_alert);

        resend_email_layout = findViewById(R.id.linear_resend_invoice);

        layout_paid = findViewById(R.id.relative_popup_paid_ticket);
        layout_checkin = findViewById(R.id.relative_popup_checkin_ticket);

        loading_paid = findViewById(R.id.img_popup_loding_paid);
        loading_image = findViewById(R.id.img_popup_loadingdots);
        loading_resend = findViewById(R.id.img_popup_resend);

        txt_checkin = findViewById(R.id.btn_popup_check_in);
        txt_markaspaid = findViewById(R.id.btn_popup_make_payment);
        txt_resend_invoice = findViewById(R.id.btn_popup_resend_invoice);

        // Returning true for ACTION_MOVE consumes drags, so the grid cannot scroll on its own.
        // Other events are not consumed, so taps still reach it.
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });


        buyer_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // ACTION_DIAL with a tel: URI opens the dialer with the number filled in,
                    // without placing the call.
                    String uri = "tel:" + buyer_phone.getText().toString().trim();
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(uri));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    // To mark as checkIn
    public void mark_asCheckIn() {
        // Sends event_id and ticket_order_id to the check-in URL. The result arrives through the
        // callback, which is the only place besides the catch below that clears
        // isCheckin_progress.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("event_id", ticket_details.getEvent_id());
            jsonObject.put("ticket_order_id", ticket_details.getTicket_order_id());

            AllAPICalls.CallBackMarkCheckin callBack = new AllAPICalls.CallBackMarkCheckin() {
                @Override
                public void onReceiveMarkCheckin(int error, JSONObject object) {
                    try {
                        // getString turns a JSON boolean true into "true", so this matches both a
                        // boolean and the text "true". Any other value, or a missing key, counts
                        // as refused or failed.
                        if (object.getString("data").equals("true")) {

                            // check-in date
                            ticket_details.setUpdated_on(new Utility(activity)
                                    .GetCurrentDate());
                            // Setting checked_in to "1" before initSetdata makes it take the
                            // checked-in branch. There the non-null message turns the button into
                            // a green "Check-in successful".
                            ticket_details.setChecked_in("1");

                            // stop loading animation
                            loading_image.clearAnimation();
                            loading_image.setVisibility(View.GONE);
                            // marked as Checkin layout
                            initSetdata(ticket_details,
                                    "Check-in successful");

                            // update in DB
                            AEDataBaseHelper dataBaseHelper =
                                    new AEDataBaseHelper(activity, "", 1);
                            dataBaseHelper.updateTicketDetail(ticket_details,
                                    ticket_details.getEvent_id());
                            // refresh checkin
                            EventScanActivity.isrefresh_checkin = true;
                            // refresh alleventList and dashboard
                            EventScanActivity.isrefresh_allTicket = true;
                        } else {
                            Toast.makeText(activity,
                                    object.getString("message"), Toast
                                            .LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        Toast.makeText(activity, getResources().getString(R.string
                                .try_catch_error), Toast.LENGTH_SHORT).show();
                    }
                    // Runs after success, refusal and parse failure alike, so the next tap can
                    // send a new request.
                    isCheckin_progress = false;
                    loading_image.clearAnimation();
                    loading_image.setVisibility(View.GONE);
                }

                @Override
                public void onReceiveMarkCheckinError(int error, String message) {
                    // Transport or server errors end the same way: a toast with the message, then
                    // the flag and spinner are reset.
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    isCheckin_progress = false;
                    loading_image.clearAnimation();
                    loading_image.setVisibility(View.GONE);
                }
            };

            AllAPICalls apiCalls_markCheckin = new AllAPICalls(activity, callBack);
            apiCalls_markCheckin.MarkAsMethod(jsonObject, LogUrlcheck_in);

        } catch (Exception e) {
            // Clears the progress flag if building or sending the request throws.
            isCheckin_progress = false;
        }
    }

    // method to make the ratket paid
    public void mark_as_paid() {
        // The label stays "processing" until the reply: success hides the paid layout, a refusal
        // or an error brings the label back.
        txt_markaspaid.setText(R.string.str_processing);
        try {
            // Unlike check-in, the order id goes inside a one-element "ticket_order_ids" array.
            JSONObject json = new JSONObject();
            json.put("event_id", ticket_details.getEvent_id());
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(ticket_details.getTicket_order_id());
            json.put("ticket_order_ids", jsonArray);

            AllAPICalls.CallBackMarkCheckin callBack = new AllAPICalls.CallBackMarkCheckin() {
                @Override
                public void onReceiveMarkCheckin(int error, JSONObject jsonObject) {
                    try {
                        // The success status here is nested under "data", not stored in "data" as
                        // in the check-in reply.
                        if (jsonObject.getJSONObject("data").get("status").toString().equals
                                ("true")) {
                            // set ticket as paid(ticket_details)
                            ticket_details.setPaid("1");
                            // Both paid and confirm are set to "1", so the local record matches a
                            // confirmed, paid order.
                            ticket_details.setConfirm("1");
                            // mark as paid and allow mark as check in
                            initSetdata(ticket_details,
                                    null);
                            // update in DB
                            AEDataBaseHelper dataBaseHelper =
                                    new AEDataBaseHelper(activity, "", 1);
                            dataBaseHelper.updateTicketDetail(ticket_details,
                                    ticket_details.getEvent_id());

                            Toast.makeText(activity, "Payment verified.", Toast
                                    .LENGTH_SHORT).show();

                            // refresh leads
                            EventScanActivity.isrefresh_leads = true;
                            // refresh alleventList and dashboard
                            EventScanActivity.isrefresh_allTicket = true;
                        } else {
                            Toast.makeText(activity, jsonObject.getString("message"), Toast
                                    .LENGTH_LONG).show();
                        }

                    } catch (JSONException error1) {
                        Toast.makeText(activity, getResources().getString(R.string
                                .try_catch_error), Toast.LENGTH_SHORT).show();
                    }
                    // Runs after success, refusal or a parse error, so the button label, spinner
                    // and flag are always restored.
                    ispaid_progress = false;
                    loading_paid.clearAnimation();
                    loading_paid.setVisibility(View.GONE);
                    txt_markaspaid.setText(R.string.mark_as_paid);
                }

                @Override
                public void onReceiveMarkCheckinError(int error, String message) {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    ispaid_progress = false;
                    loading_paid.clearAnimation();
                    loading_paid.setVisibility(View.GONE);
                    txt_markaspaid.setText(R.string.mark_as_paid);
                }
            };

            AllAPICalls apiCalls_markPaid = new AllAPICalls(activity, callBack);
            apiCalls_markPaid.MarkAsMethod(json, LogUrlmark_paid);
        } catch (Exception e) {
            // A failure while building the request shows a generic error toast and clears the flag
            // so the button works again.
            Toast.makeText(activity, getResources().getString(R.string.try_catch_error), Toast
                    .LENGTH_SHORT).show();
            ispaid_progress = false;
        }

    }

    // API call for resend Recipt
    public void mark_as_Resend(String email) {
        // Sends event_id and ticket_order_id, plus buyer_email only when the target address
        // differs from the stored one.
        try {
            JSONObject json = new JSONObject();
            json.put("event_id", ticket_details.getEvent_id());
            json.put("ticket_order_id", ticket_details.getTicket_order_id());

            // The comparison is exact and case sensitive, against the stored email as is. If the
            // stored email has spaces around it, the trimmed fallback differs, so buyer_email is
            // still sent.
            if (!ticket_details.getBuyer_email().equals(email)) {
                json.put("buyer_email", email);
            }

            AllAPICalls.CallBackResendRecipt callBack = new AllAPICalls.CallBackResendRecipt() {
                @Override
                public void onReceiveResendReciept(int error, JSONObject response) {
                    try {
                        // "error" equal to "0" means success: the resend section and its toggle
                        // are both hidden, so it cannot be resent from this screen.
                        if (response.getString("error").equals("0")) {
                            resend_email_layout.setVisibility(View.GONE);
                            chk_resend_invoice.setVisibility(View.GONE);
                            Toast.makeText(activity, response.getString("message"), Toast
                                    .LENGTH_SHORT).show();
                        } else {
                            // On refusal the resend button comes back so the user can try again.
                            // The server message is shown longer.
                            txt_resend_invoice.setVisibility(View.VISIBLE);
                            Toast.makeText(activity, response.getString("message"), Toast
                                    .LENGTH_LONG).show();
                        }
                        // Reached on success and refusal, but not when reading the reply throws,
                        // since the catch only shows a toast.
                        loading_resend.clearAnimation();
                        loading_resend.setVisibility(View.GONE);
                    } catch (Exception e) {
                        Toast.makeText(activity, getResources().getString(R.string
                                .try_catch_error), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onReceiveResendRecieptError(int error, String message) {
                    // On a request error the spinner is stopped. The resend button is not made
                    // visible again here.
                    try {
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                        loading_resend.clearAnimation();
                        loading_resend.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            AllAPICalls apiCalls_markResend = new AllAPICalls(activity, callBack);
            apiCalls_markResend.ResendRecipt(json, LogUrlResend);
        } catch (Exception e) {
            // A failure while building the body shows a generic error. The spinner started by the
            // caller is not stopped here.
            Toast.makeText(activity, getResources().getString(R.string.try_catch_error), Toast
                    .LENGTH_SHORT).show();
        }
    }

    // home back button click
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow closes the screen. Every other item is passed to the default
        // handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                activity.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // method to hide keyboard
    public void hideSoftKeyboard() {
        // When no view has focus there is no window token to use, so nothing is done.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity
                    .INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    // convert date in target time zone
    @SuppressLint("SimpleDateFormat")
    private String GetDateFromUTC(String str_date) {
        // utc plase
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The stored purchase time is parsed as UTC in "yyyy-MM-dd HH:mm:ss" form, then shown as
        // "MMM dd, yyyy" in the device's time zone. For example, a 02:00 UTC time falls on the
        // previous calendar day on a device five hours behind UTC.
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date utcDate = null;
        try {
            // A parse failure is only printed and leaves utcDate null; the first ten characters
            // of the stored text are then shown as they are.
            utcDate = utc.parse(str_date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // target plase
        SimpleDateFormat target = new SimpleDateFormat("MMM dd, yyyy");
        target.setTimeZone(TimeZone.getDefault());
        String dateStr = "";
        try {
            // format throws when utcDate is null after a failed parse, which sends control to the
            // fallback below.
            dateStr = target.format(utcDate);

        } catch (Exception e) {
            dateStr = str_date.substring(0, 10);
        }

        return dateStr;
    }
}
