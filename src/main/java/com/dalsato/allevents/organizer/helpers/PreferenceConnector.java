/*
 * Thin static wrapper over one private SharedPreferences file named by PREF_NAME. Each write
 * method builds an edit through getEditor, puts one typed value and passes the editor to
 * SharedPreferencesCompat.apply. Each read method calls getPreferences and returns the stored
 * value, or the given default when the key is absent. Keys share one namespace across all types,
 * so reading a key with a different type than it was written with throws ClassCastException.
 */
package com.dalsato.allevents.organizer.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class PreferenceConnector {

    public static final String PREF_NAME = "PEOPLE_PREFERENCES";
    /**
     * MODE_PRIVATE limits the file to the calling application.
     */
    public static final int MODE = Context.MODE_PRIVATE;


    public static void writeBoolean(Context context, String key, boolean value) {
        SharedPreferencesCompat.apply(PreferenceConnector.getEditor(context).putBoolean(key, value));
    }

    public static boolean readBoolean(Context context, String key,
                                      boolean defValue) {
        return PreferenceConnector.getPreferences(context).getBoolean(key,
                defValue);
    }

    public static void writeInteger(Context context, String key, int value) {
        SharedPreferencesCompat.apply(PreferenceConnector.getEditor(context).putInt(key, value));
    }

    public static int readInteger(Context context, String key, int defValue) {
        return PreferenceConnector.getPreferences(context).getInt(key, defValue);
    }

    public static void writeString(Context context, String key, String value) {
        SharedPreferencesCompat.apply(PreferenceConnector.getEditor(context).putString(key, value));
    }

    public static String readString(Context context, String key, String defValue) {
        return PreferenceConnector.getPreferences(context).getString(key,
                defValue);
    }

    public static void writeFloat(Context context, String key, float value) {
        SharedPreferencesCompat.apply(PreferenceConnector.getEditor(context).putFloat(key, value));
    }

    public static float readFloat(Context context, String key, float defValue) {
        return PreferenceConnector.getPreferences(context).getFloat(key, defValue);
    }

    public static void writeStringSet(Context context, String key, Set<String> value) {
        SharedPreferencesCompat.apply(PreferenceConnector.getEditor(context).putStringSet(key, value));
    }

    public static Set<String> readStringSet(Context context, String key, Set<String> defValue) {
        return PreferenceConnector.getPreferences(context).getStringSet(key, defValue);
    }

    public static void writeLong(Context context, String key, long value) {
        SharedPreferencesCompat.apply(PreferenceConnector.getEditor(context).putLong(key, value));
    }

    public static long readLong(Context context, String key, long defValue) {
        return PreferenceConnector.getPreferences(context).getLong(key, defValue);
    }

    /**
     * Returns null for a null context, so every read method called with a null context throws
     * NullPointerException rather than returning the default.
     */
    public static SharedPreferences getPreferences(Context context) {
        if (context != null) {
            return context.getSharedPreferences(PREF_NAME, MODE);
        } else {
            return null;
        }
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        SharedPreferences sharedPreferences = PreferenceConnector.getPreferences(context);
        // There is no null check here. A null context makes getPreferences return null and this
        // call throw NullPointerException, so writes and deletes also need a live context.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        return editor;
    }

    /**
     * Removes the key whatever type it was stored as. Removing a missing key leaves the file
     * unchanged.
     */
    public static void deleteVariable(Context context, String key) {
        SharedPreferences.Editor editor = PreferenceConnector.getEditor(context);
        SharedPreferencesCompat.apply(editor.remove(key));
    }
}
