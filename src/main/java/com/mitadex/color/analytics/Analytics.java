/*
 * Thin gate in front of EventLogger: each method sends an event only while the static logEnabled
 * flag is true, and otherwise does nothing. The keyed methods join key and event name with an
 * underscore, and the two parameter variants attach a Bundle.
 */
package com.mitadex.color.analytics;

import android.os.Bundle;

public class Analytics {

    /**
     * Example: key "guide_category" with eventName "fast_fill_not_show" is sent as
     * "guide_category_fast_fill_not_show".
     */
    public static void logKeyValueEvent(String key, String eventName) {
        if (logEnabled) {
            EventLogger.INSTANCE.logEvent(String.format("%s_%s", key, eventName));
        }
    }

    /**
     * Named as logKeyValueEvent names it, with the id and the duration as its parameters.
     */
    public static void logTimedEvent(String key, String eventName, String id, long duration) {
        if (logEnabled) {
            Bundle parameters = new Bundle();
            parameters.putString("id", id);
            parameters.putLong("duration", duration);
            EventLogger.INSTANCE.logEvent(String.format("%s_%s", key, eventName), parameters);
        }
    }

    /**
     * Named as logKeyValueEvent names it, with params as its parameter.
     */
    public static void logEventWithParams(String key, String eventName, String params) {
        if (logEnabled) {
            Bundle parameters = new Bundle();
            parameters.putString("params", params);
            EventLogger.INSTANCE.logEvent(String.format("%s_%s", key, eventName), parameters);
        }
    }

    public static void logEvent(String eventName) {
        if (logEnabled) {
            EventLogger.INSTANCE.logEvent(eventName);
        }
    }

    public static boolean verboseLogEnabled = true;
    /**
     * Public and mutable, so any caller can switch every logging method off at once.
     */
    public static boolean logEnabled = true;
}
