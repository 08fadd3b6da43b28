/*
 * Binds a list of Account objects to organizer profile rows, each showing the name, follower
 * count, about text, a cover image and a hexagon-shaped thumbnail loaded through Picasso. getView
 * inflates a row or reuses one, refreshes the ViewHolder's view references, binds the Account at
 * that position and attaches four click listeners. Those listeners open the organizer page, share
 * the cover bitmap with a text, open the followers page and open the chat room list. The
 * constructor keeps the caller's list itself, so later changes to it show once the adapter is
 * notified.
 */
package com.dalsato.allevents.organizer.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsato.allevents.organizer.activities.ChatRoomListActivity;
import com.dalsato.allevents.organizer.helpers.CommonClass;
import com.dalsato.allevents.organizer.helpers.Utility;
import com.dalsato.allevents.organizer.library.HexagoneTransform;
import com.dalsato.allevents.organizer.model.Account;
import com.dalsato.alleventsorg.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ProfileListAdapter extends BaseAdapter {

    private Activity context;
    private LayoutInflater mInflater;
    private ArrayList<Account> mData = new ArrayList<>();

    public ProfileListAdapter(Activity context, ArrayList<Account> mData) {
        this.context = context;
        // The inflater comes from the Activity, so inflated rows use that Activity's theme.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mData = mData;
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
        // The id is just the position, so ids shift whenever the list changes order or size.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row gets an empty holder stored as its tag, and a recycled row hands back the
        // holder it already carries.
        if (convertView == null) {
            holder = new ViewHolder();
            // The row is inflated without a parent, so its root layout params are not resolved
            // against the ListView.
            convertView = mInflater.inflate(R.layout.item_row_profiles, null);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Views are looked up again on every bind, for new and recycled rows alike, so the holder
        // always points at this row's own views.
        holder.profile_about = convertView.findViewById(R.id.txt_row_profile_about);
        holder.followers = convertView.findViewById(R.id.txt_row_profile_follwers_count);
        holder.profile_name = convertView.findViewById(R.id.txt_row_profiles_name);
        holder.linear_lay_view = convertView.findViewById(R.id.ui_row_profile_view);
        holder.Coverpic = convertView.findViewById(R.id.item_row_profile_cover);
        holder.profile_pic = convertView.findViewById(R.id.item_row_profile_pic);
        holder.linear_lay_share = convertView.findViewById(R.id.ui_row_profile_share);
        holder.linear_lay_followers = convertView.findViewById(R.id.ui_row_profile_folloers);
        holder.mGradientView = convertView.findViewById(R.id.profile_lay_gradiant);
        holder.linear_lay_inbox = convertView.findViewById(R.id.ui_row_profile_inbox);


        // The Account is captured as final, so each listener below acts on the account bound now.
        // Rebinding a recycled row replaces all four listeners.
        final Account account = mData.get(position);
        // An exception here, such as a null thumbnail or about string, stops the rest of this
        // block. The remaining fields keep what the recycled row last showed, and the click
        // listeners below are still attached.
        try {
            holder.profile_name.setText(account.getname());
            holder.followers.setText(account.getfollowers_count());

            // A null or empty banner URL shows the placeholder. Loads still pending for this
            // recycled row are cancelled, or they would replace the placeholders later.
            Picasso.with(context).cancelRequest(holder.Coverpic);
            if (account.getbanner_url() != null && !account.getbanner_url().isEmpty()) {
                Picasso.with(context).load(account.getbanner_url()).fit().
                        placeholder(R.drawable.place_holder_banner)
                        .centerCrop().error(R.drawable.place_holder_banner).into(holder.Coverpic, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        holder.Coverpic.setImageResource(R.drawable.place_holder_banner);
                        holder.mGradientView.setVisibility(View.VISIBLE);
                    }
                });
                // The gradient is hidden as soon as the load starts. It is shown again only in
                // onError or in the empty-URL branch, so it appears only over the placeholder
                // banner.
                holder.mGradientView.setVisibility(View.GONE);
            } else {
                holder.Coverpic.setImageResource(R.drawable.place_holder_banner);
                holder.mGradientView.setVisibility(View.VISIBLE);
            }

            Picasso.with(context).cancelRequest(holder.profile_pic);
            // The thumbnail result passes through HexagoneTransform before display.
            // placeholder_hex covers the wait, a failed load and an empty URL.
            if (!account.getthumb_url().isEmpty()) {
                Picasso.with(context).load(account.getthumb_url())
                        .transform(new HexagoneTransform(context, 10))
                        .placeholder(R.drawable.placeholder_hex)
                        .error(R.drawable.placeholder_hex).into(holder.profile_pic);
            } else
                holder.profile_pic.setImageResource(R.drawable.placeholder_hex);

            // An empty about text hides the view so the row collapses, and a non-empty one makes
            // it visible again on a recycled row.
            if (!account.getabout().isEmpty()) {
                holder.profile_about.setVisibility(View.VISIBLE);
                holder.profile_about.setText(account.getabout());
            } else {
                holder.profile_about.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        holder.linear_lay_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The organizer URL is first sent to one fixed package only. If no activity
                    // there handles it, the fallback lets any app open the same URL, and any other
                    // exception shows the generic error toast.
                    Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(account.getorganizer_url()));
                    browseIntent.setPackage("com.dalsato.allevents");
                    context.startActivity(browseIntent);

                } catch (ActivityNotFoundException e) {
                    Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(account.getorganizer_url()));
                    context.startActivity(browseIntent);
                } catch (Exception e) {
                    Toast.makeText(context, context.getResources().getString(R.string.try_catch_error), Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.linear_lay_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    GetBitmapAndShare();
                } catch (Exception e) {
                    Toast.makeText(context, context.getResources().getString(R.string.try_catch_error) + "", Toast.LENGTH_SHORT).show();
                }

            }

            private void GetBitmapAndShare() {
                // This shares whatever bitmap the cover view shows at that moment, which may be
                // the placeholder banner. If that drawable is not a BitmapDrawable, the cast
                // throws and the caller shows the error toast.
                Drawable d = holder.Coverpic.getDrawable();
                Bitmap bm = ((BitmapDrawable) d).getBitmap();

                StringBuilder Text = new StringBuilder(200);
                Text.append("Follow ");
                Text.append(account.getname());
                Text.append(" on All Events in City and stay updated about their upcoming events. ");
                // The message ends with the short organizer link when one exists and with the full
                // organizer URL otherwise.
                if (!account.getorganizer_short_url().isEmpty()) {
                    Text.append(account.getorganizer_short_url());
                } else {
                    Text.append(account.getorganizer_url());
                }
                new Utility(context).Share_textImage(bm, Text.toString());
            }
        });
        holder.linear_lay_followers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent in = new Intent(Intent.ACTION_VIEW);
                    // A ref_class query is appended to the organizer URL, and only the fixed
                    // package is targeted. Unlike the view click, a missing app is only logged,
                    // with no fallback and no toast.
                    in.setData(Uri.parse(account.getorganizer_url() + "?ref_class=org_followers"));
                    in.setPackage("com.dalsato.allevents");
                    context.startActivity(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        holder.linear_lay_inbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The chat room list opens only when the device is online, and it gets the
                    // whole Account under "org_account". Offline, only the no_internet toast
                    // shows.
                    if (new CommonClass(context).isConnectingToInternet()) {
                        Intent intent = new Intent(context, ChatRoomListActivity.class);
                        intent.putExtra("org_account", account);
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, R.string.no_internet, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return convertView;
    }

    /**
     * Holds one row's view references. It is stored as the row's tag and refilled on each bind.
     */
    private class ViewHolder {
        private TextView profile_name, profile_about, followers;
        private LinearLayout linear_lay_view, linear_lay_share, linear_lay_followers, linear_lay_inbox;
        private ImageView Coverpic, profile_pic;
        private View mGradientView;
    }
}
