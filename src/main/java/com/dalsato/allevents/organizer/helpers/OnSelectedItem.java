/*
 * Click listener that reports the position of the selected item.
 */
package com.dalsato.allevents.organizer.helpers;

public interface OnSelectedItem {

    void onViewClicked(int position);
}
