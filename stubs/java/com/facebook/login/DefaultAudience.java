// Stand-in for the Facebook SDK's DefaultAudience: the audience of later publish requests.
package com.facebook.login;

public enum DefaultAudience {
    EVERYONE
}
