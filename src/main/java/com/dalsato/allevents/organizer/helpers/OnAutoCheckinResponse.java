/*
 * Callback delivering an auto check-in result as a response code and message.
 */
package com.dalsato.allevents.organizer.helpers;

public interface OnAutoCheckinResponse {

    void onAutoCheckinResponse(int resCode, String message);
}
