/*
 * Subscription picker dialog for BaseBillingActivity hosts. The layout depends on AdManager.isVip.
 * bindViews wires the three plan rows and asks the host for prices, which come back through
 * updatePrices. For non-VIP users, tapping a row buys that plan's no_free SKU at once and closes
 * the dialog. For VIP users, tapping a row only highlights it and updates the trial button, and
 * the trial button then buys the trial SKU for selectedIndex. containers and radios are parallel
 * lists indexed 0 weekly, 1 monthly, 2 yearly, which selectPlan relies on.
 */
package com.mitadex.color.config;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.android.billingclient.api.SkuDetails;
import com.mitadex.color.R;
import com.mitadex.color.analytics.Analytics;
import com.mitadex.color.base.BaseBillingActivity;

import java.util.ArrayList;
import java.util.List;

public class VipDialogFragment extends DialogFragment implements View.OnClickListener {


    public static final String TAG = "c";
    /**
     * Parallel to radios; index i in both lists is the same plan as selectPlan(i).
     */
    private ArrayList<View> containers = new ArrayList<>();
    private ArrayList<ImageView> radios = new ArrayList<>();
    private ConstraintLayout weeklyContainer;
    private ConstraintLayout monthlyContainer;
    private ConstraintLayout yearlyContainer;
    private ImageView weeklyRadio;
    private ImageView monthlyRadio;
    private ImageView yearlyRadio;
    private TextView weeklyText;
    private TextView monthlyText;
    private TextView yearlyText;
    private Button freeTrialButton;

    /**
     * Starts at 0 (weekly), so the trial button reads 3 days until a VIP user picks another plan.
     */
    private int selectedIndex = 0;

    /**
     * Creates the alert dialog holding the VIP layout.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //create the builder
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        //inflated layout
        int layoutId = AdManager.getInstance().isVip() ? R.layout.fragment_vip : R.layout.fragment_vip_renew;
        // Inflated without a parent because AlertDialog.Builder.setView attaches it.
        View layout = View.inflate(getActivity(), layoutId, null);

        //assign the dialog view
        builder.setView(layout);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        // Binding before returning means the text views exist by the time the host's price
        // response can call updatePrices.
        bindViews(layout);
        return dialog;
    }

    private void bindViews(View layout) {
        weeklyContainer = layout.findViewById(R.id.weeklySubContainer);
        weeklyContainer.setOnClickListener(this);
        monthlyContainer = layout.findViewById(R.id.monthlySubContainer);
        monthlyContainer.setOnClickListener(this);
        yearlyContainer = layout.findViewById(R.id.yearlySubContainer);
        yearlyContainer.setOnClickListener(this);

        freeTrialButton = layout.findViewById(R.id.free_trial_btn);
        // Uses index 0 to match the initial selectedIndex.
        freeTrialButton.setText(String.format(getString(R.string.free_7_trail), getTrialDays(0)));
        freeTrialButton.setOnClickListener(this);
        weeklyText = layout.findViewById(R.id.weekSubTv);
        monthlyText = layout.findViewById(R.id.monthlySubTv);
        yearlyText = layout.findViewById(R.id.yearlySubTv);

        // Cleared first because the reused dialog instance can create its dialog again, and the
        // lists must hold exactly three entries for indexes 0 to 2.
        containers.clear();
        containers.add(weeklyContainer);
        containers.add(monthlyContainer);
        containers.add(yearlyContainer);

        weeklyRadio = layout.findViewById(R.id.weeklySubRb);
        monthlyRadio = layout.findViewById(R.id.monthlySubRB);
        yearlyRadio = layout.findViewById(R.id.yearlySubRB);
        radios.clear();
        radios.add(weeklyRadio);
        radios.add(monthlyRadio);
        radios.add(yearlyRadio);

        // The price query is asynchronous; prices arrive only if the dialog is showing when the
        // response comes back.
        if (getActivity() instanceof BaseBillingActivity) {
            ((BaseBillingActivity) getActivity()).querySkuDetails();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.free_trial_btn:
                startFreeTrial();
                break;
            case R.id.weeklySubContainer:
                Log.d(TAG, "onClick: weekly");
                selectPlan(0);
                break;
            case R.id.monthlySubContainer:
                Log.d(TAG, "onClick: monthly");
                selectPlan(1);
                break;
            case R.id.yearlySubContainer:
                Log.d(TAG, "onClick: yearly");
                selectPlan(2);
            default:

        }
    }

    private void selectPlan(int i) {
        // The purchase branch runs for users who are not VIP; only VIP users reach the highlight
        // and trial logic below.
        if (!AdManager.getInstance().isVip()) {
            if (i == 0) {
                ((BaseBillingActivity) getActivity()).purchaseSku("no_free_weekly_sub_pro");
                Analytics.logKeyValueEvent("vip_category", "weekly_vip_btn_click");
            } else if (i == 1) {
                ((BaseBillingActivity) getActivity()).purchaseSku("no_free_monthly_sub_pro");
                Analytics.logKeyValueEvent("vip_category", "monthly_vip_btn_click");
            } else if (i == 2) {
                ((BaseBillingActivity) getActivity()).purchaseSku("no_free_yearly_sub_pro");
                Analytics.logKeyValueEvent("vip_category", "yearly_vip_btn_click");
            }
            dismiss();
            return;
        }
        // Every row is reset before the chosen one is highlighted, so exactly one row looks
        // selected.
        for (View view : containers) {
            view.setBackgroundResource(R.color.color_primary);
        }
        for (ImageView radio : radios) {
            radio.setImageResource(R.drawable.ic_vip_item_unselected);
        }
        containers.get(i).setBackgroundResource(R.drawable.btn_gray_highlight);
        radios.get(i).setImageResource(R.drawable.ic_vip_item_selected);
        selectedIndex = i;

        String trialDays = getTrialDays(i);
        // The trial length is put into the button text, for example 3 for weekly and 7 for
        // monthly.
        freeTrialButton.setText(String.format(getString(R.string.free_7_trail), trialDays));

        if (i == 0) {
            Analytics.logKeyValueEvent("vip_category", "select_weekly_item");
        } else if (i == 1) {
            Analytics.logKeyValueEvent("vip_category", "select_monthly_item");
        } else if (i == 2) {
            Analytics.logKeyValueEvent("vip_category", "select_yearly_item");
        }
    }

    private void startFreeTrial() {
        // Buys the trial SKU for the last plan a VIP user highlighted, or weekly if none was
        // picked.
        if (selectedIndex == 0) {
            ((BaseBillingActivity) getActivity()).purchaseSku("weekly_sub_pro");
            Analytics.logKeyValueEvent("vip_category", "free_trail_btn_click_weekly");
        } else if (selectedIndex == 1) {
            ((BaseBillingActivity) getActivity()).purchaseSku("monthly_sub_pro");
            Analytics.logKeyValueEvent("vip_category", "free_trail_btn_click_monthly");
        } else if (selectedIndex == 2) {
            ((BaseBillingActivity) getActivity()).purchaseSku("yearly_sub_pro");
            Analytics.logKeyValueEvent("vip_category", "free_trail_btn_click_yearly");
        }
        dismiss();
    }


    /**
     * Both the trial SKU and the no_free SKU of a plan write to the same row, so the last one in
     * the list wins; for example "monthly_sub_pro" at "$4.99" shows "$4.99 / Month". Unknown SKUs
     * leave the text unchanged but are still logged.
     */
    public void updatePrices(List<SkuDetails> skuDetails) {
        for (int i = 0; i < skuDetails.size(); i++) {
            SkuDetails skuDetail = skuDetails.get(i);
            switch (skuDetail.getSku()) {
                case "weekly_sub_pro":
                case "no_free_weekly_sub_pro":
                    weeklyText.setText(String.format("%s / Week", skuDetail.getPrice()));
                    break;
                case "monthly_sub_pro":
                case "no_free_monthly_sub_pro":
                    monthlyText.setText(String.format("%s / Month", skuDetail.getPrice()));
                    break;
                case "yearly_sub_pro":
                case "no_free_yearly_sub_pro":
                    yearlyText.setText(String.format("%s / Year", skuDetail.getPrice()));
                    break;
            }
            Log.d(TAG, "sku:" + skuDetail.getSku());
            Log.d(TAG, "sku title:" + skuDetail.getTitle());
            Log.d(TAG, "sku desc:" + skuDetail.getDescription());
            Log.d(TAG, "sku price:" + skuDetail.getPrice());
            Log.d(TAG, "sku currency code:" + skuDetail.getPriceCurrencyCode());
            Log.d(TAG, "sku free trial period:" + skuDetail.getFreeTrialPeriod());
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // drop any earlier instance of this fragment before showing it again
            manager.beginTransaction().remove(this).commit();
            // Exceptions from the removal or the show, such as a commit after state was saved, are
            // printed and not thrown.
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Logged even when showing threw, so this counts show attempts.
        Analytics.logKeyValueEvent("vip_category", "vip_dialog_show");
    }

    // free trial length in days: 3 for the weekly plan, 7 for the others
    private String getTrialDays(int i) {
        return i == 0 ? "3" : "7";
    }
}
