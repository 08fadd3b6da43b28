// Stand-in for the Crashlytics kit: only passed to Fabric.with; reports no crashes.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
