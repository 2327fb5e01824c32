// Stand-in for the old Amazon in-app purchasing SDK's com.amazon.inapp.purchasing.Receipt: one purchase of an item.
// There is no Amazon store behind it: nothing creates receipts but the code that is handed one.
package com.amazon.inapp.purchasing;

public class Receipt {
    private final String itemType;
    private final String sku;
    private final String purchaseToken;
    private final SubscriptionPeriod subscriptionPeriod;

    public Receipt(String itemType, String sku, String purchaseToken, SubscriptionPeriod subscriptionPeriod) {
        this.itemType = itemType;
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.subscriptionPeriod = subscriptionPeriod;
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public SubscriptionPeriod getSubscriptionPeriod() {
        return subscriptionPeriod;
    }

    @Override
    public String toString() {
        return "Receipt{itemType=" + itemType + ", sku=" + sku + ", subscriptionPeriod=" + subscriptionPeriod + "}";
    }
}
