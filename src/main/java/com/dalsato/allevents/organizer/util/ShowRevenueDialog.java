/*
 * Shows a popup list of revenue lines passed in by the caller, each a map whose "title" and
 * "value" entries fill one row. The dialog is built and shown from the constructor; the close
 * control dismisses it and outside taps cancel it. ListAdapter highlights the online revenue row
 * and restores default styling on other rows. It uses the colour and size each view holder
 * captured when its row was inflated.
 */
package com.dalsato.allevents.organizer.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsato.alleventsorg.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ShowRevenueDialog implements DialogInterface.OnDismissListener {

    private AlertDialog mDialog;
    private Context mContext;
    /**
     * Stored as passed, not copied; the adapter reads this same list.
     */
    private ArrayList<HashMap<String, String>> dataList;

    public ShowRevenueDialog(Context mContext, ArrayList<HashMap<String, String>> dataList) {
        this.mContext = mContext;
        this.dataList = dataList;
        InitDialog();
    }

    /**
     * Any exception is printed and swallowed, and since show is the last step, nothing appears.
     */
    private void InitDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext, R.style.dialogwithoutTitleN);
            View itemView = LayoutInflater.from(this.mContext).inflate(R.layout.popup_revenue_data, null);
            builder.setView(itemView);
            RelativeLayout rl_close = itemView.findViewById(R.id.popup_feedback_inq_close);
            ListView listView = itemView.findViewById(R.id.list_popup_revenue);

            ListAdapter listAdapter = new ListAdapter(mContext, dataList);
            listView.setAdapter(listAdapter);
            rl_close.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                }
            });
            // Created after the close listener, so mDialog is set before the close control can be
            // tapped.
            mDialog = builder.create();
            mDialog.setOnDismissListener(this);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serves the caller's maps in order and uses each row's position as its id.
     */
    @SuppressWarnings("ConstantConditions")
    public class ListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<HashMap<String, String>> mData;

        ListAdapter(Context context, ArrayList<HashMap<String, String>> data) {
            this.mData = data;
            inflater = LayoutInflater.from(context);
        }

        @Override public int getCount() {
            return mData.size();
        }

        @Override public Object getItem(int position) {
            return mData.get(position);
        }

        @Override public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams") @Override public View getView(int position, View view, ViewGroup parent) {
            final HashMap<String, String> objHashMap = mData.get(position);
            final viewHolder vh;
            if (view == null) {
                // Inflated without a parent, so the row root's layout params are not applied by
                // the list.
                view = inflater.inflate(R.layout.item_row_form_revenue, null);
                vh = new viewHolder(view);
                view.setTag(vh);
            } else {
                vh = (viewHolder) view.getTag();
            }
            try {
                // Both texts are set before styling. If a map lacks "title", toLowerCase throws
                // after that, and the catch leaves whatever styling the recycled row had.
                vh.txt_key.setText(objHashMap.get("title"));
                vh.txt_value.setText(objHashMap.get("value"));
                // The "online revenue" row is matched case-insensitively. It gets a green, bold
                // title at size 17, which setTextSize treats as sp. Other rows get the layout's
                // style back, so a recycled row does not keep them.
                if (objHashMap.get("title").toLowerCase().equals("online revenue")) {
                    vh.txt_key.setTextColor(Color.parseColor("#9AC83E"));
                    vh.txt_key.setTypeface(null, Typeface.BOLD);
                    vh.txt_key.setTextSize(17);
                } else {
                    vh.txt_key.setTextColor(vh.key_color);
                    vh.txt_key.setTypeface(null, Typeface.NORMAL);
                    vh.txt_key.setTextSize(TypedValue.COMPLEX_UNIT_PX, vh.key_size);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        /**
         * Finds the row's text views once per inflated row and records the key text's starting
         * style.
         */
        @SuppressWarnings("FieldCanBeLocal")
        class viewHolder {
            TextView txt_key;
            TextView txt_value;
            /**
             * Captured from the freshly inflated row before any highlight, so it holds the
             * layout's own colour.
             */
            ColorStateList key_color;
            /**
             * getTextSize reports pixels, which is why the restore in getView passes
             * COMPLEX_UNIT_PX instead of the sp unit used for the highlight.
             */
            float key_size;

            viewHolder(View itemView) {
                this.txt_key = itemView.findViewById(R.id.txt_row_form_data_key);
                this.txt_value = itemView.findViewById(R.id.txt_row_form_data_value);
                this.key_color = txt_key.getTextColors();
                this.key_size = txt_key.getTextSize();
            }
        }
    }

    @Override public void onDismiss(DialogInterface dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
