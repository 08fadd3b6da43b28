// Stand-in for the Facebook SDK's LoggingBehavior: the one value the app turns on.
package com.facebook;

public enum LoggingBehavior {
    REQUESTS
}
