/*
 * Callback passing a chosen image and the URL to share with it.
 */
package com.dalsato.allevents.organizer.helpers;

import android.graphics.drawable.BitmapDrawable;

public interface OnShareEventWithImage {

    void onShareImageSelected(BitmapDrawable imageDrawable, String shareURL);
}
