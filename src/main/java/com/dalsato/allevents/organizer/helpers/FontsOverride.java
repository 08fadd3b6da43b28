/*
 * Replaces one of Typeface's static font fields by reflection, so later reads of that field return
 * the given typeface.
 */
package com.dalsato.allevents.organizer.helpers;

import android.graphics.Typeface;

import java.lang.reflect.Field;

public final class FontsOverride {

    public static void setDefaultFont(Typeface typeface, final String staticTypefaceFieldName){
        replaceFont(staticTypefaceFieldName, typeface);
    }

    protected static void replaceFont(String staticTypefaceFieldName,
                               final Typeface newTypeface) {
        try {
            final Field staticField = Typeface.class
                    .getDeclaredField(staticTypefaceFieldName);
            staticField.setAccessible(true);
            staticField.set(null, newTypeface);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
