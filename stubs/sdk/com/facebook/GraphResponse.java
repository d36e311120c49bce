/*
 * Stand-in for the Facebook Android SDK 4.x com.facebook.GraphResponse: the raw JSON body of a Graph
 * answer.
 */
package com.facebook;

public class GraphResponse {

    private final String rawResponse;

    GraphResponse(String rawResponse) {
        this.rawResponse = rawResponse;
    }

    public String getRawResponse() {
        return rawResponse;
    }
}
