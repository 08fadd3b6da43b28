// Stand-in for the Facebook SDK's GraphResponse: passed to Graph callbacks; the app never reads it.
package com.facebook;

public class GraphResponse {
    GraphResponse() {
    }
}
