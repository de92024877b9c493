/*
 * Builds intents for the store page, the privacy page under PageHelper.BASE_URL and a feedback
 * mail. All of them start through one helper that ignores a missing handler.
 */
package com.mitadex.color.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.mitadex.color.R;
import com.mitadex.color.model.PageHelper;

/**
 * Intents to the store page, the privacy policy web page and the feedback mail.
 */
public class MarketUtils {
    private static final String FEEDBACK_MAIL = "feedback@paint-app.example";

    public static void openPrivacyPolicy(Activity activity) {
        start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(PageHelper.BASE_URL + "/privacy.html")));
    }

    public static void openFeedback(Activity activity) {
        // SENDTO with a mailto uri limits the choice to mail apps; the subject reads as the
        // feedback label, a colon and the app name.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + FEEDBACK_MAIL));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.nav_feedback) + ": " + activity.getString(R.string.app_name));
        start(activity, intent);
    }

    public static void sendFeedback(Activity activity) {
        openFeedback(activity);
    }

    /**
     * Opens the store app on this app's page.
     */
    public static void rateApp(Activity activity) {
        start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
    }

    private static void start(Activity activity, Intent intent) {
        // When no installed app handles the intent, the exception is logged and nothing opens, so
        // callers get no signal either way.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
