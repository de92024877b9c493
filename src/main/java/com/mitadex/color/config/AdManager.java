package com.mitadex.color.config;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.mitadex.color.AppEx;
import com.mitadex.color.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The subscription state: the saved User, kept up to date by the billing client's purchases, and
 * the listeners told of billing changes.
 */
public class AdManager implements PurchasesUpdatedListener, BillingClientStateListener {
    private static AdManager instance;

    private final List<BillingListener> listeners = new ArrayList<>();
    private final BillingClient billingClient;
    private final User user;

    public interface BillingListener {
        void onBillingReady();

        void onPurchasesUpdated();
    }

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    private AdManager() {
        user = User.loadUser();
        billingClient = BillingClient.newBuilder(AppEx.getContext()).setListener(this).build();
        billingClient.startConnection(this);
    }

    /**
     * True during a subscription's free trial and once it is paid.
     */
    public boolean isVip() {
        return user.isVip();
    }

    /**
     * Subscribers see no ads, locks or watermarks.
     */
    public boolean isAdFree() {
        return isVip();
    }

    public void addListener(BillingListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(BillingListener listener) {
        listeners.remove(listener);
    }

    public void querySkuDetails(String type, List<String> skus, SkuDetailsResponseListener listener) {
        billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skus).setType(type).build(), listener);
    }

    public void purchase(Activity activity, String sku, String type) {
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSku(sku).setType(type).build());
    }

    @Override
    public void onBillingSetupFinished(int responseCode) {
        if (responseCode == BillingClient.BillingResponse.OK) {
            for (BillingListener listener : new ArrayList<>(listeners)) {
                listener.onBillingReady();
            }
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
    }

    /**
     * A bought subscription makes the user VIP from its purchase time; a cancelled or failed
     * purchase leaves the user as they were.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                user.update(purchase.getSku(), purchase.getPurchaseTime());
            }
        }
        for (BillingListener listener : new ArrayList<>(listeners)) {
            listener.onPurchasesUpdated();
        }
    }
}
