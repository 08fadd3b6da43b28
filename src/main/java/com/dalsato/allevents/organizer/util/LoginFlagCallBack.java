/*
 * Callback contract through which login completion data is handed back to its caller.
 */
package com.dalsato.allevents.organizer.util;

public interface LoginFlagCallBack {
    void onFinishedLogin(String data);
}
