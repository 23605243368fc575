// Stand-in for Google Analytics' com.google.android.gms.analytics.Tracker: keeps the screen name of
// every screen view it is sent, in memory (getSentScreenNames is the stand-in's own, for tests).
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final List<String> sentScreenNames = new ArrayList<>();
    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        if ("screenview".equals(params.get("&t"))) {
            sentScreenNames.add(screenName);
        }
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public List<String> getSentScreenNames() {
        return sentScreenNames;
    }
}
