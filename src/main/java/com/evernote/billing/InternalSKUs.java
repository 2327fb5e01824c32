/*
 * Defines the internal SKU names and builds SKU lookup arrays once, when the class loads. The
 * static block fills PREMIUM_SKUS and PLUS_SKUS with each tier's two main SKUs followed by its
 * generated offer SKUs. It then fills ALL_SKUS with MAIN_SKUS followed by the premium and plus
 * offers, interleaved pair by pair.
 */
package com.evernote.billing;

public final class InternalSKUs {
    public static final String ONE_YEAR_SKU_PREMIUM = "premium_1year";
    public static final String ONE_MONTH_SKU_PREMIUM = "premium_1mon";

    public static final String ONE_YEAR_SKU_PLUS = "plus_1year";
    public static final String ONE_MONTH_SKU_PLUS = "plus_1mon";

    public static final String ONE_YEAR_SKU_PRO = "pro_one_1year";
    public static final String ONE_MONTH_SKU_PRO = "pro_one_1mon";

    /**
     * The static block generates this same string as the first annual premium offer, so it also
     * appears in PREMIUM_SKUS and ALL_SKUS.
     */
    public static final String ONE_YEAR_FREE_TRIALS_SKU_PREMIUM = "premium_1year_offer_001";
    public static final String ONE_MONTH_FREE_TRIALS_SKU_PREMIUM = "premium_1mon_offer_001";

    public static final String[] MAIN_SKUS = new String[] {
            ONE_MONTH_SKU_PREMIUM,
            ONE_YEAR_SKU_PREMIUM,
            ONE_MONTH_SKU_PLUS,
            ONE_YEAR_SKU_PLUS
    };

    /**
     * The pro SKUs appear only in this array, because the static block copies MAIN_SKUS, not this
     * one, into ALL_SKUS.
     */
    public static final String[] MAIN_SKUS_WITH_PRO = new String[] {
            ONE_MONTH_SKU_PRO,
            ONE_YEAR_SKU_PRO,
            ONE_MONTH_SKU_PREMIUM,
            ONE_YEAR_SKU_PREMIUM,
            ONE_MONTH_SKU_PLUS,
            ONE_YEAR_SKU_PLUS
    };

    /**
     * These two counts both size the arrays below and bound the generating loops, so changing one
     * keeps the sizes and the fills in step.
     */
    private static final int NUM_MONTHLY_SPECIAL_OFFERS = 2;

    private static final int NUM_ANNUAL_SPECIAL_OFFERS = 6;

    // Two main SKUs followed by the monthly and annual offer SKUs
    public static final String[] PREMIUM_SKUS = new String[2 + NUM_MONTHLY_SPECIAL_OFFERS + NUM_ANNUAL_SPECIAL_OFFERS];
    public static final String[] PLUS_SKUS = new String[2 + NUM_MONTHLY_SPECIAL_OFFERS + NUM_ANNUAL_SPECIAL_OFFERS];
    /**
     * Sized 4 + 2 × (2 + 6) = 20: the four main SKUs plus one premium and one plus SKU for each
     * offer number.
     */
    public static final String[] ALL_SKUS = new String[MAIN_SKUS.length + 2 * (NUM_MONTHLY_SPECIAL_OFFERS + NUM_ANNUAL_SPECIAL_OFFERS)];

    private static final String PREMIUM_MONTHLY_OFFER_PREFIX = "premium_1mon_offer_";
    private static final String PREMIUM_YEARLY_OFFER_PREFIX = "premium_1year_offer_";
    private static final String PLUS_MONTHLY_OFFER_PREFIX = "plus_1mon_offer_";
    private static final String PLUS_YEARLY_OFFER_PREFIX = "plus_1year_offer_";

    static {
        PREMIUM_SKUS[0] = ONE_MONTH_SKU_PREMIUM;
        PREMIUM_SKUS[1] = ONE_YEAR_SKU_PREMIUM;

        PLUS_SKUS[0] = ONE_MONTH_SKU_PLUS;
        PLUS_SKUS[1] = ONE_YEAR_SKU_PLUS;

        int count = 0;

        while (count < MAIN_SKUS.length) {
            ALL_SKUS[count] = MAIN_SKUS[count];
            count++;
        }

        // subCount is shared by both tier arrays and advances only after the plus write, so each
        // offer number lands at the same index in PREMIUM_SKUS and PLUS_SKUS. Indices 0 and 1
        // already hold the main SKUs.
        int subCount = 2;

        for (int i = 1; i <= NUM_MONTHLY_SPECIAL_OFFERS; i++) {
            // %03d pads the offer number to three digits, so i = 1 gives premium_1mon_offer_001.
            final String premiumOffer = PREMIUM_MONTHLY_OFFER_PREFIX + String.format("%03d", i);
            ALL_SKUS[count++] = premiumOffer;
            PREMIUM_SKUS[subCount] = premiumOffer;

            final String plusOffer = PLUS_MONTHLY_OFFER_PREFIX + String.format("%03d", i);
            ALL_SKUS[count++] = plusOffer;
            PLUS_SKUS[subCount++] = plusOffer;
        }

        // Annual offers continue from where the monthly loop stopped, at count 8 and subCount 4,
        // and end at count 20 and subCount 10, filling each array exactly.
        for (int i = 1; i <= NUM_ANNUAL_SPECIAL_OFFERS; i++) {
            final String premiumOffer = PREMIUM_YEARLY_OFFER_PREFIX + String.format("%03d", i);
            ALL_SKUS[count++] = premiumOffer;
            PREMIUM_SKUS[subCount] = premiumOffer;

            final String plusOffer = PLUS_YEARLY_OFFER_PREFIX + String.format("%03d", i);
            ALL_SKUS[count++] = plusOffer;
            PLUS_SKUS[subCount++] = plusOffer;
        }
    }


    /**
     * The private constructor keeps the class from being instantiated outside itself.
     */
    private InternalSKUs() {
    }
}
