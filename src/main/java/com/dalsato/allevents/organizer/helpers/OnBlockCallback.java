package com.dalsato.allevents.organizer.helpers;

/**
 * Passes the name, id and type of the participant to remove, and its row position.
 */
public interface OnBlockCallback {
    void onblockCalled(String name, String userId, String type, int position);
}
