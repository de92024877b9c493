// Stand-in for Google Play Billing (billing is not rebuilt here): SKU details come from a small
// price list of its own, and every purchase answers "user cancelled" unless a test's own call to
// setNextPurchaseSucceeds says otherwise.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class BillingClient {
    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    private static final Map<String, String[]> PRICES = new TreeMap<>();

    static {
        PRICES.put("weekly_sub_pro", new String[]{"$1.99", "1990000", "P3D"});
        PRICES.put("monthly_sub_pro", new String[]{"$4.99", "4990000", "P1W"});
        PRICES.put("yearly_sub_pro", new String[]{"$29.99", "29990000", "P1W"});
        PRICES.put("no_free_weekly_sub_pro", new String[]{"$1.99", "1990000", ""});
        PRICES.put("no_free_monthly_sub_pro", new String[]{"$4.99", "4990000", ""});
        PRICES.put("no_free_yearly_sub_pro", new String[]{"$29.99", "29990000", ""});
    }

    private static boolean nextPurchaseSucceeds;

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** For tests only: makes the next purchase report success instead of "user cancelled". */
    public static void setNextPurchaseSucceeds(boolean succeeds) {
        nextPurchaseSucceeds = succeeds;
    }

    /**
     * Always reports OK on the main looper without reaching any billing service, and
     * onBillingServiceDisconnected is never called, whereas Play Billing binds to the Play Store
     * service, where setup can fail or the connection can drop.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            String[] price = PRICES.get(sku);
            if (price != null) {
                details.add(new SkuDetails(sku, params.getSkuType(), price[0], Long.parseLong(price[1]), price[2]));
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(BillingResponse.OK, details);
            }
        });
    }

    /**
     * No purchase screen is shown and OK is always returned, unlike Play Billing, which opens the
     * Play Store purchase flow; the flag is read and cleared here, so one
     * setNextPurchaseSucceeds(true) covers exactly one purchase.
     */
    public int launchBillingFlow(Activity activity, final BillingFlowParams params) {
        final boolean succeeds = nextPurchaseSucceeds;
        nextPurchaseSucceeds = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (succeeds) {
                    listener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(
                            new Purchase(params.getSku(), System.currentTimeMillis())));
                } else {
                    listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
                }
            }
        });
        return BillingResponse.OK;
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
