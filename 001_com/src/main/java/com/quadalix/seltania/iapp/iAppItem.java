package com.quadalix.seltania.iapp;

import com.android.billingclient.api.SkuDetails;

/**
 * A product the store listed, with the discount its id names ("2do_premium_33" is premium at 33% off,
 * "2do_premium_caldav" premium with CalDAV sync) and whether the store reports it as bought.
 */
public class iAppItem {

    private final SkuDetails product;
    private boolean purchased;

    public iAppItem(SkuDetails product) {
        this.product = product;
    }

    public SkuDetails getProduct() {
        return product;
    }

    public String getSku() {
        return product.getSku();
    }

    public String getPrice() {
        return product.getPrice();
    }

    public boolean isCaldav() {
        return getSku().endsWith("_caldav");
    }

    /**
     * The percentage in the product id (15, 33 or 50), 0 for the full-price products.
     */
    public int getDiscountType() {
        for (String part : getSku().split("_")) {
            if (part.matches("\\d+"))
                return Integer.parseInt(part);
        }
        return 0;
    }

    public boolean isDiscountActive() {
        return getDiscountType() != 0;
    }

    /** "33%", or "" without a discount. */
    public String getDiscountText() {
        return isDiscountActive() ? getDiscountType() + "%" : "";
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }
}
