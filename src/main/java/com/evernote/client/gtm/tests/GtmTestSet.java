package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.ExperimentKey;
import com.evernote.client.gtm.ExperimentManager;

/**
 * The offline upsell's action: the upgrade carousel, or a free trial (the notebook screens and the
 * offline upsell dialog read it).
 */
public class GtmTestSet extends ExperimentTest<GtmTestType> {

    public GtmTestSet() {
        super(ExperimentKey.OFFLINE_UPSELL_FREE_TRIAL, GtmTestType.class);
    }

    /** The group of this device. */
    public GtmTestType getType() {
        return (GtmTestType) ExperimentManager.getGroup(getKey());
    }

    @Override
    public GtmTestType getDefaultGroup() {
        return GtmTestType.A_UPGRADE;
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
