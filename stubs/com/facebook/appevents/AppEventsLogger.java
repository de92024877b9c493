// Stand-in for the Facebook analytics logger (the real SDK needs an app id, its own start-up and
// the support library): logged event names are kept in EVENTS, and the parameters of an event
// logged with them in PARAMETERS under its name, where a check can read them.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppEventsLogger {
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());
    public static final Map<String, Bundle> PARAMETERS = Collections.synchronizedMap(new HashMap<String, Bundle>());

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        EVENTS.add(eventName);
    }

    public void logEvent(String eventName, Bundle parameters) {
        PARAMETERS.put(eventName, parameters);
        EVENTS.add(eventName);
    }
}
