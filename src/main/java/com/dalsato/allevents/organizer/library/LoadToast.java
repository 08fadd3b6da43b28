/*
 * Builds a horizontal bar holding an indeterminate spinner and a text, then adds it at the top
 * centre of the activity's content frame when show() is called. The setters change the bar before
 * or after it is shown and return this for chaining. success() and error() both go through finish,
 * which hides the spinner, sets a fixed colour and removes the bar from the frame one second
 * later.
 */
package com.dalsato.allevents.organizer.library;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A toast with a spinner that stays on top of the activity until success() or error() ends it:
 * it then turns green or red and goes away after a second.
 */
public class LoadToast {

    private final ViewGroup root;
    private final LinearLayout view;
    private final ProgressBar progress;
    private final TextView text;

    public LoadToast(Context context) {
        // The context must be an Activity; any other context fails this cast.
        root = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
        view = new LinearLayout(context);
        view.setGravity(Gravity.CENTER_VERTICAL);
        // This is 12 dp in pixels, for example 36 px at density 3; the spinner is a square twice
        // that size.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        text = new TextView(context);
        text.setPadding(pad, 0, 0, 0);
        view.addView(progress, new LinearLayout.LayoutParams(pad * 2, pad * 2));
        view.addView(text);
    }

    public LoadToast setText(String message) {
        text.setText(message);
        return this;
    }

    public LoadToast setTextColor(int color) {
        text.setTextColor(color);
        return this;
    }

    public LoadToast setTranslationY(int y) {
        view.setTranslationY(y);
        return this;
    }

    public LoadToast setBackgroundColor(int color) {
        view.setBackgroundColor(color);
        return this;
    }

    public LoadToast setProgressColor(int color) {
        progress.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return this;
    }

    public LoadToast show() {
        // Uses FrameLayout params for the content view. Call show() only once per instance,
        // because a view can have only one parent.
        root.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
        return this;
    }

    public void success() {
        finish(Color.parseColor("#2E7D32"));
    }

    public void error() {
        finish(Color.parseColor("#C62828"));
    }

    /**
     * The spinner is hidden and the colour set at once; only the removal waits 1000 ms, posted on
     * the view itself.
     */
    private void finish(int color) {
        progress.setVisibility(ProgressBar.GONE);
        view.setBackgroundColor(color);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                root.removeView(view);
            }
        }, 1000);
    }
}
