/*
 * Dialog that shows one of two guides, fast fill or draw, chosen by the "user_guide_type"
 * argument: it loads the matching animated asset with Glide and a localized title into an inflated
 * layout. The close button dismisses it after a short delay. On dismissal, a checked "not show"
 * box stores a per-guide flag through PreferenceUtils and logs an event. shouldShowGuide reads
 * those flags, so callers ask it before showing the dialog.
 */
package com.mitadex.color.feature.color;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.mitadex.color.R;
import com.mitadex.color.analytics.Analytics;
import com.mitadex.color.utils.PreferenceUtils;

public class GuideDialogFragment extends DialogFragment {

    public static final String TAG = "m";

    private ImageView gifView;
    private TextView titleView;

    private String guideType;
    private CheckBox notShowCheckBox;
    private Context context;

    public GuideDialogFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for building the dialog and for onDismiss; cleared again in onDetach.
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With arguments but no type key, the fast fill guide is used; with no arguments,
        // guideType stays null and the image and title helpers both return null.
        if (getArguments() != null) {
            guideType = getArguments().getString("user_guide_type", "guide_type_fast_fill");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = View.inflate(getActivity(), R.layout.fragment_guide, null);

        bindViews(view);

        builder.setView(view);

        AlertDialog dialog = builder.create();
        // A touch outside cancels the dialog, which still ends in onDismiss and so still honours
        // the checkbox.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Only a checked box writes a flag, and an unknown guideType writes and logs nothing; the
        // write uses the application context.
        if (notShowCheckBox.isChecked()) {
            if ("guide_type_fast_fill".equals(guideType)) {
                PreferenceUtils.setGuideFastFillHasShown(context.getApplicationContext());
                Analytics.logKeyValueEvent("guide_category", "fast_fill_not_show");

            } else if ("guide_type_draw".equals(guideType)) {
                PreferenceUtils.setGuideDrawHasShown(context.getApplicationContext());
                Analytics.logKeyValueEvent("guide_category", "draw_guide_not_show");
            }
        }
    }


    private void bindViews(final View rootView) {
        String url = getGuideImageUrl();
        gifView = rootView.findViewById(R.id.gifIV);
        // Both the disk cache and the memory cache are skipped, so each showing decodes the asset
        // afresh.
        Glide.with(this).load(url)
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)).into(gifView);
        titleView = rootView.findViewById(R.id.guideTitle);
        titleView.setText(getGuideTitle());

        notShowCheckBox = rootView.findViewById(R.id.not_show_cb);

        rootView.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal waits ripple_duration_fast milliseconds so the button's ripple can
                // play first.
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, getResources().getInteger(R.integer.ripple_duration_fast));
            }
        });
    }


    private String getGuideImageUrl() {
        if ("guide_type_fast_fill".equals(guideType)) {
            return "file:///android_asset/guide/fast_fill_guide.gif";
        } else if ("guide_type_draw".equals(guideType)) {
            return "file:///android_asset/guide/draw_guide.gif";
        }
        // Null for any type other than the two known ones.
        return null;

    }

    private String getGuideTitle() {
        if ("guide_type_fast_fill".equals(guideType)) {
            return getContext().getString(R.string.guide_fast_fill);
        } else if ("guide_type_draw".equals(guideType)) {
            return getContext().getString(R.string.guide_draw);
        }
        return null;
    }


    /**
     * Returns false only when the flag for that guide type is set; any other type, including null,
     * returns true. A true result for a known type also logs a show event, so call it once per
     * actual showing.
     */
    public static boolean shouldShowGuide(Context context, String guideType) {
        if ("guide_type_draw".equals(guideType)) {
            if (PreferenceUtils.isGuideDrawHasShown(context)) {
                return false;
            }
        }
        if ("guide_type_fast_fill".equals(guideType)) {
            if (PreferenceUtils.isGuideFastFillHasShown(context)) {
                return false;
            }
        }
        if ("guide_type_draw".equals(guideType)) {
            Analytics.logKeyValueEvent("guide_category", "show_draw_fill_guide");
        } else if ("guide_type_fast_fill".equals(guideType)) {
            Analytics.logKeyValueEvent("guide_category", "show_fast_fill_guide");
        }
        return true;
    }
}
