package com.dalsato.allevents.organizer.helpers;

/**
 * Click listener passing position plus a type and mode value.
 */
public interface OnSelectedItemMulti {

    void onViewClicked(int position, int type, String mode);
}
