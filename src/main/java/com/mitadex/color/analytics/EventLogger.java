/*
 * Enum singleton wrapping one AppEventsLogger; both logEvent overloads forward to it and skip the
 * call while it is null.
 */
package com.mitadex.color.analytics;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.mitadex.color.AppEx;

public enum EventLogger {
    INSTANCE;

    private AppEventsLogger facebookLogger;

    {
        // Runs once, on first use of INSTANCE, so AppEx.getInstance() must be ready by the first
        // event.
        facebookLogger = AppEventsLogger.newLogger(AppEx.getInstance());
    }

    public void logEvent(String eventName) {
        if (facebookLogger != null) {
            facebookLogger.logEvent(eventName);
        }
    }

    public void logEvent(String eventName, Bundle parameters) {
        if (facebookLogger != null) {
            facebookLogger.logEvent(eventName, parameters);
        }
    }
}
