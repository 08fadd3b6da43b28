// Stand-in for Fabric's entry point: with() only logs which kits the app starts; nothing is sent.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public final class Fabric {
    private static final String TAG = "Fabric(stand-in)";

    private Fabric() {
    }

    public static void with(Context context, Kit... kits) {
        StringBuilder names = new StringBuilder();
        for (Kit kit : kits) {
            names.append(' ').append(kit.getClass().getSimpleName());
        }
        Log.i(TAG, "with" + names);
    }
}
