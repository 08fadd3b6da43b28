/*
 * A separate singleton with the same dialog behaviour, whose dialog is shown and hidden apart from
 * the one in CShowProgress.
 */
package com.dalsato.allevents.organizer.helpers;

public class CShowProgressAE extends CShowProgress {

    private static CShowProgressAE mInstance;

    public static CShowProgressAE getInstance() {
        if (mInstance == null)
            mInstance = new CShowProgressAE();
        return mInstance;
    }
}
