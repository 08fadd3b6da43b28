/*
 * Shows a popup with rows that copy share links to the system clipboard, plus a close button. The
 * constructor stores the event link, then builds and shows the dialog immediately. Each row's
 * click passes its link field to onClickCopyText, which writes a plain-text clip and confirms with
 * a short toast.
 */
package com.dalsato.allevents.organizer.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalsato.alleventsorg.R;

public class LinkCopyDialog implements DialogInterface.OnDismissListener
{
    private Context mContext;
    private AlertDialog mDialog;
    /**
     * Set from the constructor argument and copied by the event-link row.
     */
    private String event_share_url;
    private String org_share_url;

    public LinkCopyDialog(Context mContext, String share_url) {
        this.mContext = mContext;
        this.event_share_url = share_url;
        InitDialog();
    }

    private void InitDialog() {
        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.dialogwithoutTitleN);
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View alertlayout = inflater.inflate(R.layout.popup_copy_links, null);
            builder.setView(alertlayout);
            // These lookups are used without null checks. If the layout lacks any of these ids,
            // the exception is caught below, printed, and no dialog is shown.
            final RelativeLayout popup_feedback_inq_close = alertlayout.findViewById(R.id.popup_feedback_inq_close);
            final RelativeLayout linear_copy_eventurl = alertlayout.findViewById(R.id.linear_copy_eventurl);
            final RelativeLayout linear_copy_orgurl = alertlayout.findViewById(R.id.linear_copy_orgurl);
            linear_copy_eventurl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickCopyText(event_share_url);
                }
            });
            linear_copy_orgurl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickCopyText(org_share_url);
                }
            });
            popup_feedback_inq_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mDialog != null){
                        mDialog.dismiss();
                    }
                }
            });

            mDialog = builder.create();
            mDialog.setOnDismissListener(this);
            // Touches outside are ignored, so the close button or a back press closes this dialog.
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {

    }

    /**
     * Each call replaces the primary clip with one plain-text item labelled "Event Link". Any
     * failure, such as a missing clipboard service, is printed and no toast appears.
     */
    private void onClickCopyText(String url) {
        try {
            ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Event Link", url);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(mContext,"Link copied",Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
