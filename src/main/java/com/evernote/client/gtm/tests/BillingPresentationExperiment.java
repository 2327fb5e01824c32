package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.ExperimentKey;
import com.evernote.client.gtm.ExperimentManager;

/** How the free trial screen bills after the trial: yearly shown per month (control), monthly, or a choice the user makes in a picker. */
public class BillingPresentationExperiment extends ExperimentTest<BillingPresentationExperiment.Group> {

    public enum Group {
        A_CONTROL,
        B_MONTHLY,
        C_BILLING_CHOICE
    }

    public BillingPresentationExperiment() {
        super(ExperimentKey.BILLING_PRESENTATION, Group.class);
    }

    /** The group of this device. */
    public static Group getGroup() {
        return (Group) ExperimentManager.getGroup(ExperimentKey.BILLING_PRESENTATION);
    }

    public static boolean isMonthlyVariant() {
        return getGroup() == Group.B_MONTHLY;
    }

    public static boolean isBillingChoiceVariant() {
        return getGroup() == Group.C_BILLING_CHOICE;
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
