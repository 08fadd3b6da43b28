// Stand-in for Answers' LoginEvent: method, success and string attributes, only ever logged.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stores attributes with no check on their number or length, unlike Answers, which limits and
 * truncates them.
 */
public class LoginEvent {
    private String method;
    private boolean success;
    private final Map<String, String> attributes = new LinkedHashMap<>();

    public LoginEvent putMethod(String method) {
        this.method = method;
        return this;
    }

    public LoginEvent putSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public LoginEvent putCustomAttribute(String key, String value) {
        attributes.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return "method=" + method + " success=" + success + " " + attributes;
    }
}
