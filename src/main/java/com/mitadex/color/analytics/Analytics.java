package com.mitadex.color.analytics;

public class Analytics {

    /**
     * Joins key and name with an underscore. For example, ("guide_category", "fast_fill_not_show")
     * is sent as "guide_category_fast_fill_not_show".
     */
    public static void logKeyValueEvent(String key, String eventName) {
        if (logEnabled) {
            EventLogger.INSTANCE.logEvent(String.format("%s_%s", key, eventName));
        }
    }

    public static void logTimedEvent(String key, String eventName, String id, long duration) {
    }

    public static void logEventWithParams(String key, String eventName, String params) {
    }

    public static void logEvent(String eventName) {
        if (logEnabled) {
            EventLogger.INSTANCE.logEvent(eventName);
        }
    }

    public static boolean verboseLogEnabled = true;
    public static boolean logEnabled = true;
}
