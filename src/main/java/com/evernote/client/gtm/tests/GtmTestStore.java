package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.ExperimentKey;
import com.evernote.client.gtm.ExperimentManager;

/** The offline upsell dialog's title: the emotional copy, or the offline headline. */
public class GtmTestStore extends ExperimentTest<GtmTestVariant> {

    public GtmTestStore() {
        super(ExperimentKey.OFFLINE_UPSELL_HEADLINE, GtmTestVariant.class);
    }

    /** The group of this device. */
    public GtmTestVariant getVariant() {
        return (GtmTestVariant) ExperimentManager.getGroup(getKey());
    }

    @Override
    public GtmTestVariant getDefaultGroup() {
        return GtmTestVariant.A_EMOTIONAL_COPY;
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
