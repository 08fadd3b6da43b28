/*
 * Callback that reports a single integer value back to its caller.
 */
package com.dalsato.allevents.organizer.helpers;

public interface FlagCallBack {

    void onCallback(int value);

}
