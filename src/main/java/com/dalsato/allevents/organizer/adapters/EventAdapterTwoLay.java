/*
 * Supplies rows for a list of events and picks one of two row layouts per event: one with a
 * section header, or a plain row, based on the event's separate flag. getView inflates a layout
 * only when no recycled view is given. It caches the looked-up child views in a holder stored as
 * the view's tag, then fills the title, time, header label and a Picasso-loaded thumbnail. A row's
 * divider is hidden when the next row starts a new section and shown otherwise, including on the
 * last row.
 */
package com.dalsato.allevents.organizer.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsato.allevents.organizer.model.Event;
import com.dalsato.alleventsorg.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class EventAdapterTwoLay extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Event> mData;
	private Activity activity;
	/**
	 * Loaded once from assets here, so every holder reuses the same two typefaces instead of
	 * reading the font files for each row.
	 */
	private Typeface proxima_bold, proxima_regular;

    public EventAdapterTwoLay(Context context, List<Event> mData, Activity activity) {
        this.mData = mData;
        inflater = LayoutInflater.from(context);
		this.activity = activity;
		proxima_bold = Typeface.createFromAsset(
				activity.getAssets(), "fonts/ProximaNova-Semibold.otf");
		proxima_regular = Typeface.createFromAsset(
				activity.getAssets(), "fonts/ProximaNova-Regular.otf");
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
		long event_id = 0;
		try {
			// Event ids are strings. An id that doesn't parse as a long, such as "abc", is logged
			// and reported as 0, so several rows can share id 0.
			event_id = Long.parseLong(mData.get(position).getEvent_id());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

        return event_id;
    }

    @Override
    public int getItemViewType(int position) {
    	
    	// Type 0 selects the layout with a section header and type 1 the plain row; only the exact
    	// string "true" gives type 0.
    	if(mData.get(position).getIsSeprate().equals("true")){
    		
        	return 0;
    		
    	}else{
    		
			return 1;
			
		}
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns, because the list recycles views per
        // type and relies on this count to keep header and plain layouts apart.
        return 2;
    }

    @Override
    public View	getView(int position, View convertView,
    		ViewGroup parent ) {
    	
    	View v = convertView;
    
    	Event data = mData.get(position);
    	
    	int type = getItemViewType(position);
        viewHolder holder = null;
        // A recycled view is handed back only for the same type as this position, so its tagged
        // holder fits and only a fresh view needs inflating.
        if (null == convertView) {

            try {
            	
                switch (type) {
                    case 0:
                        v = inflater.inflate(R.layout.event_row_seprator,
                        		null);
                        holder = new viewHolder(v);
                        break;
                    case 1:
                        v = inflater.inflate(R.layout.event_row,
                        		null);
                        holder = new viewHolder(v);
                        break;
                }
                v.setTag(holder);
            } catch (OutOfMemoryError err) {
        	    err.printStackTrace();
            } catch (InflateException infE) {
        	    infE.printStackTrace();
            } 
        } else {
        	holder = (viewHolder) v.getTag();
        }
        	
    	holder.title.setText(data.getEventname());
    	holder.time.setText(data.getStart_time_display());
        // Both layouts go through the same holder, whose constructor calls setTypeface on the
        // seprator view, so each layout has to provide that view.
        holder.seprator.setText(data.getLabel().toUpperCase());
    	    

        
       Picasso.with(activity)
       .load(data.getThumb_url())
       .placeholder(R.drawable.placeholder_gray)
       .into(holder.thumb);
           
       // Looks one row ahead. For example, with 5 events, position 3 checks row 4, while position
       // 4 is the last row and falls to the else branch.
       if( (mData.size())>(position+1) ){
    	   
    	   if(getItemViewType(position+1) == 0){
    		   
	    	   // These checks matter because a recycled view keeps whatever divider visibility its
	    	   // previous row left behind.
	    	   if(holder.divider.getVisibility() == View.VISIBLE){
	    		   
	    		   // if the next row is a separator layout
	    		   holder.divider.setVisibility(View.GONE);
	    		   
	    	   }
           
           }else{

	    	   if(holder.divider.getVisibility() == View.GONE){
	    		   
	    		   // if the next row is not a separator layout
	    		   holder.divider.setVisibility(View.VISIBLE);
	    		   
	    	   }
           
           }
           
       }else{
    	   
    	   if(holder.divider.getVisibility() == View.GONE){
    		   
    		   // for the last row
    		   holder.divider.setVisibility(View.VISIBLE);
    		   
    	   }
           
       }
           
       return v;
    
    }

    /**
     * Declared as a non-static inner class so its constructor can read the adapter's typefaces.
     */
    private class viewHolder {
        TextView seprator;
		TextView title,time;
		ImageView thumb;
		LinearLayout divider;

        private viewHolder(View v) {
			seprator = v.findViewById(R.id.seprator);
            title = v.findViewById(R.id.event_title);
            time = v.findViewById(R.id.event_time);
            thumb= v.findViewById(R.id.event_thumb);
			divider = v.findViewById(R.id.eri_lay_divider);

            seprator.setTypeface(proxima_bold);
            title.setTypeface(proxima_bold);
            time.setTypeface(proxima_regular);

            // Adds 10 extra pixels between lines with a multiplier of 1, so only the fixed extra
            // spacing applies.
            title.setLineSpacing(10, 1);
        }
    }
}
