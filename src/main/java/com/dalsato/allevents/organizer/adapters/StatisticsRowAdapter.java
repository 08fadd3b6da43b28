/*
 * Shows statistics as title and value rows from a list of string maps keyed "title" and "value".
 * It shows an info icon only on a revenue row whose amount is not zero.
 */
package com.dalsato.allevents.organizer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalsato.alleventsorg.R;

import java.util.ArrayList;
import java.util.HashMap;

public class StatisticsRowAdapter extends BaseAdapter {
    private ArrayList<HashMap<String, String>> mData;
    private Context context;


    public StatisticsRowAdapter(Context context,ArrayList<HashMap<String, String>> data)
    {
        this.context=context;
        this.mData=data;
    }
    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Items cannot be fetched through the adapter: getItem returns null and every id is 0.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            LayoutInflater inflater = (LayoutInflater)context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            try
            {
                // A recycled view is reused as is, and there is no holder, so views are looked up
                // on every call.
                if (convertView == null)
                {

                    convertView = inflater.
                            inflate(R.layout.item_row_grid_statistics, null);
                }
                final TextView title = convertView.
                        findViewById(R.id.statistics_row_title);

                final TextView value = convertView.
                        findViewById(R.id.txt_dashboard_Totalview);

                title.setText(mData.get(position).get("title"));
                value.setText(mData.get(position).get("value"));

                // The title match ignores case. The value is split on whitespace and its second
                // token is compared with "0", so "X 0" hides the icon and "X 250" shows it. A
                // one-token value throws, the catch logs it, and the icon keeps its previous
                // visibility.
                if(!title.getText().toString().equals("")&&title.getText().toString().toLowerCase().equals("revenue"))
                {
                    String amount=mData.get(position).get("value").split("\\s+")[1];

                    if(amount.equals("0"))
                    convertView.findViewById(R.id.img_stats_info_icon).setVisibility(View.GONE);
                    else
                        convertView.findViewById(R.id.img_stats_info_icon).setVisibility(View.VISIBLE);
                }
                else
                {
                    // Every row that is not revenue hides the icon, which resets recycled views.
                    convertView.findViewById(R.id.img_stats_info_icon).setVisibility(View.GONE);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
      }
}
