/*
 * Shows a filter popup whose radio group switches an event list between upcoming and past events,
 * and reports the choice through an onFilterApplyClick callback. The constructor stores the
 * context, starting state and callback, then builds and shows the dialog at once. Picking a radio
 * button updates the shared isupcoming flag. applyFilter then builds the request parameters, hands
 * them to the callback and dismisses the dialog, so each selection closes the popup.
 */
package com.dalsato.allevents.organizer.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.dalsato.allevents.organizer.helpers.onFilterApplyClick;
import com.dalsato.alleventsorg.MainActivity;
import com.dalsato.alleventsorg.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FilterOptionsDialog implements DialogInterface.OnDismissListener
{
    private Activity mContext;
    private AlertDialog mDialog;
    private onFilterApplyClick mcallback;
    /**
     * Current choice, read by applyFilter to set the past parameter and passed on to the callback.
     */
    private boolean isupcoming = true;

    public FilterOptionsDialog(Activity mContext,boolean isUpcoming, onFilterApplyClick callback) {
        this.mContext = mContext;
        this.mcallback = callback;
        this.isupcoming = isUpcoming;
        InitDialog();
    }

    private void InitDialog() {
        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.dialogwithoutTitleN);
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View alertlayout = inflater.inflate(R.layout.popup_filter_events, null);
            builder.setView(alertlayout);
            final RelativeLayout popup_filter_close = alertlayout.findViewById(R.id.popup_filter_close);
            final RadioGroup even_type = alertlayout.findViewById(R.id.radiogroup_even_type);
            // Pre-selects past before the change listener is attached, so restoring the starting
            // state neither calls applyFilter nor closes the dialog.
            if(!isupcoming){
                even_type.check(R.id.radioButton_past);
            }
            even_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int id) {
                    switch (id){
                        case R.id.radioButton_past:
                            isupcoming = false;
                            applyFilter();
                            break;
                        case R.id.radioButton_upcoming:
                            isupcoming = true;
                            applyFilter();
                            break;
                    }
                }
            });
            popup_filter_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mDialog != null){
                        mDialog.dismiss();
                    }
                }
            });

            // Kept in mDialog so the close button, applyFilter and onDismiss can dismiss it; a
            // touch outside also closes it.
            mDialog = builder.create();
            mDialog.setOnDismissListener(this);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a first-page request. organizer_id and past ("0" for upcoming, "1" for past) are
     * added only when an organizer account is selected, while page "1" and rows "50" are always
     * added. E.g. with no account selected, only page and rows are sent.
     */
    private void applyFilter(){
        JSONObject params = new JSONObject();

        try {
            if(MainActivity.selected_Organizer_Account != null){
                params.put("organizer_id", MainActivity.selected_Organizer_Account.getorganizer_id());
                if(isupcoming) {
                    params.put("past", "0");
                }else{
                    params.put("past","1");
                }
            }
            params.put("page", "1");
            params.put("rows", "50");
            // Without a callback nothing is reported and the dialog stays open; a JSONException
            // skips both the callback and the dismissal.
            if(mcallback != null){
                mcallback.onViewClicked(params,isupcoming);
                mDialog.dismiss();
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Runs after the dialog has closed by any route: close button, outside touch or a filter
     * choice.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        mDialog.dismiss();
    }
}
