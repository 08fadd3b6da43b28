// Stand-in for the Facebook SDK's resource class: the app uses only R.id.home as a switch label
// beside android.R.id.home, so the value is a constant that differs from it and from app ids.
package com.facebook;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int home = 0x7e000001;

        private id() {
        }
    }
}
