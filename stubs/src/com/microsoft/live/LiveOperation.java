// Stand-in for com.microsoft.live.LiveOperation (Live SDK for Android): one API call and its answer.
package com.microsoft.live;

import org.json.JSONObject;

public class LiveOperation {

    private final String path;
    JSONObject result;

    LiveOperation(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public JSONObject getResult() {
        return result;
    }
}
