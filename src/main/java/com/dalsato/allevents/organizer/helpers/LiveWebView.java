/*
 * WebView that reports itself as a text editor, so the input method framework will show the soft
 * keyboard for it. Its constructors only pass through to WebView.
 */
package com.dalsato.allevents.organizer.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class LiveWebView extends WebView {

    public LiveWebView(Context context) {
        super(context);

    }

    public LiveWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public LiveWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onCheckIsTextEditor() {

        return true;
    }
}
