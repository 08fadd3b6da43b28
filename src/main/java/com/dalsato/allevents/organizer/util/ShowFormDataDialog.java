/*
 * Shows one ticket's booking details as a scrolling list of label/value rows, building and showing
 * the dialog from the constructor. InitDialog puts three fixed rows first and appends one row per
 * entry parsed from the ticket's form_data JSON. The fixed rows are booking ID with a "#" prefix
 * (order 512 becomes "#512"), ticket type and buyer name. ListAdapter renders each FormKeyObj
 * either as text or, for image fields, as a thumbnail loaded through Glide.
 */
package com.dalsato.allevents.organizer.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsato.allevents.organizer.model.EventTicketList;
import com.dalsato.allevents.organizer.model.FormKeyObj;
import com.dalsato.alleventsorg.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowFormDataDialog implements DialogInterface.OnDismissListener {

    private AlertDialog mDialog;
    private Context mContext;
    /**
     * Source of the fixed rows and of the form_data string parsed into extra rows.
     */
    private EventTicketList ticketDetails;

    public ShowFormDataDialog(Context mContext, EventTicketList ticketDetails) {
        this.mContext = mContext;
        this.ticketDetails = ticketDetails;
        InitDialog();
    }

    /**
     * Any exception is printed and swallowed; since show is last, a failure means nothing appears.
     */
    private void InitDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext, R.style.dialogwithoutTitleN);
            View itemView = LayoutInflater.from(this.mContext).inflate(R.layout.popup_form_data, null);
            builder.setView(itemView);
            RelativeLayout rl_close = itemView.findViewById(R.id.popup_feedback_inq_close);
            ListView listView = itemView.findViewById(R.id.list_popup_form);
            ArrayList<FormKeyObj> keyObjArrayList = new ArrayList<>();
            keyObjArrayList.add(new FormKeyObj("Booking ID", String.format("#%s", ticketDetails.getTicket_order_id())));
            keyObjArrayList.add(new FormKeyObj("Type", ticketDetails.getTicket_type()));
            keyObjArrayList.add(new FormKeyObj("Name", ticketDetails.getBuyer_name()));
            // If form_data does not parse, the helper returns an empty list and the dialog shows
            // only the three rows above.
            keyObjArrayList.addAll(makeArrayDataFromJson(ticketDetails.getForm_data()));
            // The adapter keeps this list reference and serves rows in list order, fixed rows
            // first.
            ListAdapter listAdapter = new ListAdapter(mContext, keyObjArrayList);
            listView.setAdapter(listAdapter);
            rl_close.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                }
            });
            // Created after the close listener is set, so mDialog is assigned before any tap on
            // the close control.
            mDialog = builder.create();
            mDialog.setOnDismissListener(this);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serves a fixed list of rows and uses each row's position as its id.
     */
    @SuppressWarnings("ConstantConditions")
    public class ListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<FormKeyObj> mData;

        ListAdapter(Context context, ArrayList<FormKeyObj> data) {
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

        /**
         * Rows are recycled through the view holder stored in the tag. Type is compared
         * case-insensitively. "image" loads the value as an image source into the row's image
         * view, which cancels the load a recycled row had pending; every other type, such as
         * "text" or a multi-choice field, shows the value string.
         */
        @SuppressLint("InflateParams") @Override public View getView(int position, View view, ViewGroup parent) {
            final FormKeyObj formKeyObj = mData.get(position);
            final viewHolder vh;
            if (view == null) {
                // Inflated with no parent, so the list does not apply the row root's layout
                // params.
                view = inflater.inflate(R.layout.item_row_form_data, null);
                vh = new viewHolder(view);
                view.setTag(vh);
            } else {
                vh = (viewHolder) view.getTag();
            }
            try {
                vh.txt_key.setText(formKeyObj.getName());
                if (!formKeyObj.getType().toLowerCase().equals("image")) {
                    vh.txt_value.setText(formKeyObj.getValue());
                    // Each branch sets both visibilities because a recycled row may last have
                    // shown the other kind of field.
                    vh.thumb.setVisibility(View.GONE);
                    vh.txt_value.setVisibility(View.VISIBLE);
                } else {
                    vh.thumb.setVisibility(View.VISIBLE);
                    vh.txt_value.setVisibility(View.GONE);
                    // A null value shows the grey placeholder directly, with no load. Otherwise
                    // Glide uses that placeholder while loading and on error, and caches the
                    // fetched source data on disk.
                    if (formKeyObj.getValue() != null) {
                        Glide.with(mContext).load(formKeyObj.getValue())
                                .apply(new RequestOptions().error(R.drawable.placeholder_gray).placeholder(R.drawable.placeholder_gray)
                                        .diskCacheStrategy(DiskCacheStrategy.DATA))
                                .into(vh.thumb);
                    } else {
                        vh.thumb.setImageResource(R.drawable.placeholder_gray);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        /**
         * Finds the row's three views once per inflated row; getView reuses them through the view
         * tag.
         */
        @SuppressWarnings("FieldCanBeLocal")
        class viewHolder {
            TextView txt_key;
            TextView txt_value;
            ImageView thumb;

            viewHolder(View itemView) {
                this.txt_key = itemView.findViewById(R.id.txt_row_form_data_key);
                this.txt_value = itemView.findViewById(R.id.txt_row_form_data_value);
                this.thumb = itemView.findViewById(R.id.img_row_form_data);
            }
        }
    }

    @Override public void onDismiss(DialogInterface dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Each key of form_data must map to an object with "type", "label" and "value". If one of them
     * is missing, opt returns null and toString throws. That entry alone is skipped and the rest
     * are kept. Rows follow the order of JSONObject.keys(). Returns an empty list when the whole
     * string fails to parse.
     */
    private ArrayList<FormKeyObj> makeArrayDataFromJson(String formData) {
        try {
            ArrayList<FormKeyObj> keyValueArray = new ArrayList<>();
            // A parse failure here skips every entry and falls through to the empty list at the
            // end.
            JSONObject jsonObject = new JSONObject(formData);
            Iterator iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                try {
                    String key = (String) iterator.next();
                    FormKeyObj keyObj = new FormKeyObj();
                    // The type is stored lowercased, and getView lowercases it again before
                    // comparing with "image".
                    keyObj.setType(jsonObject.optJSONObject(key).opt("type").toString().toLowerCase());
                    keyObj.setName(jsonObject.optJSONObject(key).opt("label").toString());
                    // A JSONArray value, such as a multi-choice answer ["Red","Blue","Green"], is
                    // joined into "Red, Blue, Green". The separator follows every element except
                    // the last.
                    if (jsonObject.optJSONObject(key).opt("value") instanceof JSONArray) {
                        StringBuilder checkData = new StringBuilder();
                        JSONArray jsonArray = (JSONArray) jsonObject.optJSONObject(key).opt("value");
                        for (int ik = 0; ik < jsonArray.length(); ik++) {
                            checkData.append(jsonArray.get(ik));
                            if (ik != jsonArray.length() - 1) {
                                checkData.append(", ");
                            }
                        }
                        keyObj.setValue(checkData.toString());
                    } else {
                        // Any other value is kept as its string form; for example, the number 5
                        // becomes "5".
                        keyObj.setValue(jsonObject.optJSONObject(key).opt("value").toString());
                    }
                    keyValueArray.add(keyObj);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return keyValueArray;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
}
