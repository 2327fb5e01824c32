package com.obnevio.wallet.peanuts.model;

/**
 * The user's current tier as the resource pack payment screen reads it from the membership data
 * reply: days left, credit plan of an upgrade, whether it renews, how it is paid now (a PayType
 * name), the redemption code to send with an order and the optional upgrade-to-pro banner.
 */
public class PeanutsTierData {
    public int daysLeft;
    public int creditPlan;
    public boolean isRenewing;
    public String currentPayType;
    public String redemptionCode;
    public UpgradeProBanner upgradeProBanner;

    public static class UpgradeProBanner {
        public String bannerContent;
        public String bannerLink;
        public String promoContent;
    }
}
