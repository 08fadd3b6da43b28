/*
 * Saves a preferences editor's changes in the background by calling apply().
 */
package com.dalsato.allevents.organizer.helpers;

import android.content.SharedPreferences;

public class SharedPreferencesCompat {

    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
