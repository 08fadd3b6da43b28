package com.dalsato.allevents.organizer.helpers;

/**
 * Click listener passing the chosen action, the item position and the event id or link the action needs.
 */
public interface OnSelectedItemMulti {

    void onViewClicked(int action, int position, String value);
}
