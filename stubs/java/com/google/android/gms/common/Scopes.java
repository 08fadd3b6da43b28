// Stand-in for Play services' Scopes: the names of the sign-in scopes the app asks for.
package com.google.android.gms.common;

public final class Scopes {
    public static final String PROFILE = "profile";
    public static final String EMAIL = "email";

    private Scopes() {
    }
}
