package com.dalsato.allevents.organizer.helpers;

/**
 * Passes the id, email, name and block type of the affected entry.
 */
public interface OnBlockCallback {
    void onblockCalled(String id, String email, String name, int blockType);
}
