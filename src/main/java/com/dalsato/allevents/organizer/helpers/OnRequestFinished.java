/*
 * Callback signalling that a request ended, with its response code and message.
 */
package com.dalsato.allevents.organizer.helpers;

public interface OnRequestFinished {

    void onRequestFinished(int responseCode, String message);
}
