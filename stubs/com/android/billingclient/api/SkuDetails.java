// Stand-in for Google Play Billing's SKU details (billing is not rebuilt here).
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String type;
    private final String price;
    private final long priceMicros;
    private final String freeTrialPeriod;

    SkuDetails(String sku, String type, String price, long priceMicros, String freeTrialPeriod) {
        this.sku = sku;
        this.type = type;
        this.price = price;
        this.priceMicros = priceMicros;
        this.freeTrialPeriod = freeTrialPeriod;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Always USD here, whereas Play Billing gives the currency of the price the user's store
     * shows.
     */
    public String getPriceCurrencyCode() {
        return "USD";
    }

    public String getTitle() {
        return sku.replace('_', ' ') + " (" + type + ")";
    }

    public String getDescription() {
        return "Subscription: " + price + " every period, " + priceMicros + " micros";
    }

    public String getFreeTrialPeriod() {
        return freeTrialPeriod;
    }
}
