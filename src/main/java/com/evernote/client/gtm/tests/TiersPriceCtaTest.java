package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.ExperimentKey;
import com.evernote.client.gtm.ExperimentManager;

/** How the tier buttons state the price: the yearly price (control), per month, or per month billed annually. */
public class TiersPriceCtaTest extends ExperimentTest<TiersPriceCtaTest.Group> {

    public enum Group {
        A_CONTROL,
        B_PER_MONTH,
        C_MONTHLY_BILLED_ANNUALLY
    }

    public TiersPriceCtaTest() {
        super(ExperimentKey.TIERS_PRICE_CTA, Group.class);
    }

    /** The group of this device. */
    public static Group getGroup() {
        return (Group) ExperimentManager.getGroup(ExperimentKey.TIERS_PRICE_CTA);
    }

    public static boolean showPerMonthCta() {
        return getGroup() == Group.B_PER_MONTH;
    }

    public static boolean showMonthlyBilledAnnuallyCta() {
        return getGroup() == Group.C_MONTHLY_BILLED_ANNUALLY;
    }

    @Override
    public Group getDefaultGroup() {
        return Group.A_CONTROL;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return true;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }
}
