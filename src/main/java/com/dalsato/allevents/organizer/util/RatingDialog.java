/*
 * Shows a star-rating popup as soon as the object is constructed and routes the user by score. One
 * to three stars asks for a written message, which is posted as feedback; four or five stars sends
 * the user to the app's store listing. A star tap sets ratingValue and redraws the stars, then
 * checkAndShowUI switches the submit label, hint and message box, while a text watcher enables
 * submit only when the trimmed message has text. The click handlers read ratingValue and mDialog,
 * and preferences record that the prompt should not return once the store opens or the server
 * answers the feedback request.
 */
package com.dalsato.allevents.organizer.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsato.allevents.organizer.auth.makeLogTag;
import com.dalsato.allevents.organizer.helpers.CONSTANT;
import com.dalsato.allevents.organizer.helpers.CommonClass;
import com.dalsato.allevents.organizer.helpers.PreferenceConnector;
import com.dalsato.allevents.organizer.helpers.VolleySingleton;
import com.dalsato.alleventsorg.R;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public class RatingDialog implements DialogInterface.OnDismissListener, View.OnClickListener {

    /**
     * Assigned near the end of InitDialog, after every listener is wired; the close, submit and
     * request callbacks all go through it.
     */
    private AlertDialog mDialog;
    private Context mContext;
    /**
     * Starts at 2, so a submit before any star tap follows the low-rating path that needs a
     * message.
     */
    private int ratingValue = 2;
    private EditText editText;
    private TextInputLayout inputLayoutMessage;
    private TextView btn_submit;
    private TextView btn_sub_msg;
    private ImageView img_rate_1;
    private ImageView img_rate_2;
    private ImageView img_rate_3;
    private ImageView img_rate_4;
    private ImageView img_rate_5;

    /**
     * Progress view, shown only while the feedback request is in flight.
     */
    private RelativeLayout pb_feedback;
    /**
     * Holds the rating form; it is hidden during the request and shown again if the server reports
     * an error.
     */
    private LinearLayout rating_linear_root;
    /**
     * Shows the thank-you text, made visible only after a reply with error 0.
     */
    private TextView popup_response;
    /**
     * Checked on every submit tap; when it reports no connection, only a toast is shown.
     */
    private CommonClass cc_internet;

    /**
     * Building and showing both happen here, so there is no separate show call for callers.
     */
    public RatingDialog(Context mContext) {
        this.mContext = mContext;
        InitDialog();
    }

    /**
     * Any exception while inflating or wiring views is printed and swallowed. Because show is the
     * last step, a failure at any point leaves no dialog on screen.
     */
    private void InitDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext, R.style.dialogwithoutTitleN);
            View itemView = LayoutInflater.from(this.mContext).inflate(R.layout.popup_rate_dialog, null);
            builder.setView(itemView);
            cc_internet = new CommonClass(mContext);
            RelativeLayout rl_close = itemView.findViewById(R.id.popup_feedback_inq_close);
            inputLayoutMessage = itemView.findViewById(R.id.input_layout_msg);
            editText = itemView.findViewById(R.id.input_msg);
            btn_sub_msg = itemView.findViewById(R.id.popup_txt_rate_sub_msg);
            btn_submit = itemView.findViewById(R.id.btn_popup_rate_submit);
            pb_feedback = itemView.findViewById(R.id.pb_feedback);
            rating_linear_root = itemView.findViewById(R.id.rating_linear_root);
            popup_response = itemView.findViewById(R.id.popup_txt_feedback_inq_response);
            img_rate_1 = itemView.findViewById(R.id.img_rate_star_1);
            img_rate_2 = itemView.findViewById(R.id.img_rate_star_2);
            img_rate_3 = itemView.findViewById(R.id.img_rate_star_3);
            img_rate_4 = itemView.findViewById(R.id.img_rate_star_4);
            img_rate_5 = itemView.findViewById(R.id.img_rate_star_5);
            img_rate_1.setOnClickListener(this);
            img_rate_2.setOnClickListener(this);
            img_rate_3.setOnClickListener(this);
            img_rate_4.setOnClickListener(this);
            img_rate_5.setOnClickListener(this);
            // The watcher keeps the submit button's enabled state in step with the message text on
            // the low-rating path.
            editText.addTextChangedListener(new MyTextWatcher(editText));
            btn_submit.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (cc_internet.isConnectingToInternet()) {
                        // Ratings 1 to 3 send feedback, but only when the box has text. With an
                        // empty box a tap does nothing at all.
                        if (ratingValue < 4) {
                            if (editText.getText().length() != 0) {
                                RequestaCallbackToOrg();
                            }
                        } else {
                            // The market scheme is tried first. If no app handles it, the
                            // ActivityNotFoundException branch opens the web listing instead. In
                            // either branch the do-not-show flag is written only after
                            // startActivity returns, and then the dialog closes.
                            try {
                                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dalsato.alleventsorg")));
                                PreferenceConnector.writeBoolean(mContext, CONSTANT.DONT_SHOW_AGAIN, true);
                                mDialog.dismiss();
                            } catch (ActivityNotFoundException anfe) {
                                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dalsato.alleventsorg")));
                                PreferenceConnector.writeBoolean(mContext, CONSTANT.DONT_SHOW_AGAIN, true);
                                mDialog.dismiss();
                            }
                        }
                    } else {
                        Toast.makeText(mContext, R.string.no_internet, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            rl_close.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                }
            });
            // Created after every listener is set, so mDialog is non-null before any click can
            // reach the handlers.
            mDialog = builder.create();
            mDialog.setOnDismissListener(this);
            // Outside taps cancel the dialog until a feedback request starts;
            // RequestaCallbackToOrg turns this off for the request.
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the five star views. Tapping star n sets ratingValue to n, fills stars 1 to n and
     * greys the rest. For example, star 3 fills three stars and greys stars 4 and 5, then
     * refreshes the controls.
     */
    @Override public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.img_rate_star_1:
                    ratingValue = 1;
                    img_rate_1.setImageResource(R.drawable.ic_star_ae_24);
                    img_rate_2.setImageResource(R.drawable.ic_star_gray_24);
                    img_rate_3.setImageResource(R.drawable.ic_star_gray_24);
                    img_rate_4.setImageResource(R.drawable.ic_star_gray_24);
                    img_rate_5.setImageResource(R.drawable.ic_star_gray_24);
                    checkAndShowUI();
                    break;
                case R.id.img_rate_star_2:
                    ratingValue = 2;
                    img_rate_1.setImageResource(R.drawable.ic_star_ae_24);
                    img_rate_2.setImageResource(R.drawable.ic_star_ae_24);
                    img_rate_3.setImageResource(R.drawable.ic_star_gray_24);
                    img_rate_4.setImageResource(R.drawable.ic_star_gray_24);
                    img_rate_5.setImageResource(R.drawable.ic_star_gray_24);
                    checkAndShowUI();
                    break;
                case R.id.img_rate_star_3:
                    ratingValue = 3;
                    img_rate_1.setImageResource(R.drawable.ic_star_ae_24);
                    img_rate_2.setImageResource(R.drawable.ic_star_ae_24);
                    img_rate_3.setImageResource(R.drawable.ic_star_ae_24);
                    img_rate_4.setImageResource(R.drawable.ic_star_gray_24);
                    img_rate_5.setImageResource(R.drawable.ic_star_gray_24);
                    checkAndShowUI();
                    break;
                case R.id.img_rate_star_4:
                    ratingValue = 4;
                    img_rate_1.setImageResource(R.drawable.ic_star_ae_24);
                    img_rate_2.setImageResource(R.drawable.ic_star_ae_24);
                    img_rate_3.setImageResource(R.drawable.ic_star_ae_24);
                    img_rate_4.setImageResource(R.drawable.ic_star_ae_24);
                    img_rate_5.setImageResource(R.drawable.ic_star_gray_24);
                    checkAndShowUI();
                    break;
                case R.id.img_rate_star_5:
                    ratingValue = 5;
                    img_rate_1.setImageResource(R.drawable.ic_star_ae_24);
                    img_rate_2.setImageResource(R.drawable.ic_star_ae_24);
                    img_rate_3.setImageResource(R.drawable.ic_star_ae_24);
                    img_rate_4.setImageResource(R.drawable.ic_star_ae_24);
                    img_rate_5.setImageResource(R.drawable.ic_star_ae_24);
                    checkAndShowUI();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Below 4 it shows the message box with a Submit label and leaves the enabled state to the
     * text watcher. At 4 or more it hides the box and force-enables the button at full opacity,
     * since no text is needed for the store. Both branches then make the hint and the button
     * visible.
     */
    private void checkAndShowUI() {
        try {
            if (ratingValue < 4) {
                btn_submit.setText(R.string.submit);
                btn_sub_msg.setText(R.string.txt_rate_low_star_msg);
                inputLayoutMessage.setVisibility(View.VISIBLE);
            } else {
                btn_submit.setText(R.string.txt_rate_popup_do_it);
                btn_submit.setEnabled(true);
                btn_submit.setAlpha(1f);
                btn_sub_msg.setText(R.string.txt_rate_high_star_msg);
                inputLayoutMessage.setVisibility(View.GONE);
            }
            btn_sub_msg.setVisibility(View.VISIBLE);
            btn_submit.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the watched view so afterTextChanged acts only when that view is input_msg.
     */
    private class MyTextWatcher implements TextWatcher {
        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override public void afterTextChanged(Editable s) {
            switch (view.getId()) {
                case R.id.input_msg:
                    validateFeedback();
                    break;
            }
        }
    }

    /**
     * Disables the button and dims it to half opacity while the trimmed text is empty, so input
     * made only of spaces counts as empty.
     */
    private boolean validateFeedback() {
        if (editText.getText().toString().trim().isEmpty()) {
            btn_submit.setEnabled(false);
            btn_submit.setAlpha(0.5f);
        } else {
            btn_submit.setEnabled(true);
            btn_submit.setAlpha(1f);
        }
        return true;
    }

    /**
     * Has no fallback, so when no email is stored it returns null, and string concatenation writes
     * that into the message as "null".
     */
    private String getEmail() {
        return PreferenceConnector.readString(mContext, "email", null);
    }

    /**
     * Posts the feedback as a JSON body with "message" and "subject". Before sending it blocks
     * outside-tap cancel, hides the keyboard and swaps the form for the progress view. A reply
     * with "error" 0 shows the thank-you text; any other value restores the form. Both replies
     * reset the rate-dialog count and set the don't-show flag, while a network error only
     * dismisses the dialog and writes neither.
     */
    private void RequestaCallbackToOrg() {
        try {
            mDialog.setCanceledOnTouchOutside(false);
            hideSoftKeyboard();
            pb_feedback.setVisibility(View.VISIBLE);
            rating_linear_root.setVisibility(View.GONE);
            popup_response.setVisibility(View.GONE);
            JSONObject jsonObject = new JSONObject();
            // Body lines are HTML-tagged. The name falls back to "Android User", the rating is the
            // 1 to 3 value that led here, and the message is trimmed.
            jsonObject.put("message",
                    "<b>Name: </b>" + PreferenceConnector.readString(mContext, CONSTANT.key_user_name, "Android User") + " <br> \n" +
                            "<b>Email ID: </b>" + getEmail() + " <br> \n" +
                            "<b>Rating: </b>" + ratingValue + " <br> \n" +
                            "<b>Message: </b>" + editText.getText().toString().trim() + " <br> \n" +
                            "<b>Android: </b>Feedback from Event Manager app <br> \n" +
                            "<b>Device Information: </b>" + getBuildModelDetails() + " <br>");
            jsonObject.put("subject", "[FromApi] Contact Us.");
            // The endpoint is the concatenation of two parts returned by makeLogTag.
            final String request_url = new makeLogTag().GetCreateU(0) + new makeLogTag().GetCreateU(24);
            final JsonObjectRequest feedbackRequest = new JsonObjectRequest(Request.Method.POST, request_url, jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override public void onResponse(JSONObject response) {
                            try {
                                if (response.getInt("error") == 0) {
                                    // Only a successful reply lets outside taps cancel the dialog
                                    // again.
                                    mDialog.setCanceledOnTouchOutside(true);
                                    popup_response.setText("Thank you. \n We will get back to you soon.");
                                    rating_linear_root.setVisibility(View.GONE);
                                    pb_feedback.setVisibility(View.GONE);
                                    popup_response.setVisibility(View.VISIBLE);
                                } else {
                                    rating_linear_root.setVisibility(View.VISIBLE);
                                    pb_feedback.setVisibility(View.GONE);
                                    popup_response.setVisibility(View.GONE);
                                }
                                PreferenceConnector.writeLong(mContext, CONSTANT.RATE_DIALOG_COUNT, 0L);
                                PreferenceConnector.writeBoolean(mContext, CONSTANT.DONT_SHOW_AGAIN, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override public void onErrorResponse(VolleyError error) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                }
            });
            // Sets a 50000 ms initial timeout with up to 3 retries. Volley grows the timeout on
            // each retry by the default backoff multiplier.
            feedbackRequest.setRetryPolicy(new DefaultRetryPolicy(
                    50000,
                    3,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Access the RequestQueue through your singleton class.
            VolleySingleton.getInstance(mContext).addToRequestQueue(feedbackRequest);
        } catch (Exception e) {
            // A failure while building or queueing the request closes the dialog; mDialog is set
            // here because this method runs only from a click.
            mDialog.dismiss();
            e.printStackTrace();
        }
    }

    /**
     * Builds the device details as a JSON string by concatenation, then parses and reserializes it
     * so the result is escaped JSON. If a Build value breaks the parse, it returns null, which the
     * message shows as "null".
     */
    private String getBuildModelDetails() {
        try {
            String jsonAsString = "{ \"APP_VERSION \" : \""
                    + "3.7 (37)"
                    + "\",\"ANDROID_VERSION\" : \"" + Build.VERSION.SDK_INT
                    + "\",\"RELEASE_VERSION\" : \"" + Build.VERSION.RELEASE
                    + "\",\"BRAND\" : \"" + Build.BRAND
                    + "\",\"MANUFACTURER\" : \"" + Build.MANUFACTURER
                    + "\",\"MODEL\" : \"" + Build.MODEL
                    + "\",\"PRODUCT\" : \"" + Build.PRODUCT
                    + "\",\"HOST\" : \"" + Build.HOST
                    + "\",\"USER\" : \"" + Build.USER
                    + "\"}";
            JSONObject obj = new JSONObject(jsonAsString);
            return obj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override public void onDismiss(DialogInterface dialog) {
        dialog.dismiss();
    }

    /**
     * Acts only when the dialog window has a focused view, using that view's window token; any
     * failure is printed and ignored.
     */
    private void hideSoftKeyboard() {
        try {
            if (mDialog.getWindow().getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mDialog.getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
