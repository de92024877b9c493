// Stand-in for the Facebook analytics logger (the real SDK needs an app id, its own start-up and
// the support library): logged event names are kept in EVENTS, where a check can read them.
package com.facebook.appevents;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppEventsLogger {
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        EVENTS.add(eventName);
    }
}
