package com.evernote.client.gtm;

import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.Evernote;
import com.evernote.client.gtm.tests.ExperimentTest;
import com.evernote.client.gtm.tests.GtmTestManager;
import com.evernote.client.gtm.tests.GtmTestSet;
import com.evernote.client.gtm.tests.GtmTestStore;
import com.evernote.client.gtm.tests.HVAMsgSeriesCopy;
import com.evernote.client.gtm.tests.HvaMsgSeriesDurationExperiment;
import com.evernote.client.gtm.tests.HvaMsgSeriesExistingTest;
import com.evernote.client.gtm.tests.HvaMsgSeriesImagesExperiment;
import com.evernote.client.gtm.tests.HvaMsgSeriesNewTest;
import com.evernote.client.gtm.tests.RegAllocationTimeoutExperiment;

import java.util.EnumMap;
import java.util.Map;

import logging2.Logger2;

/**
 * The group this device is in for each test: the group named by the remote value of the test's
 * key, else the test's default group. When the group of a test changes, the test clears its state.
 */
public final class ExperimentManager {

    private static final Logger2 LOGGER = Logger2.forClass(ExperimentManager.class);

    private static final String PREFS_NAME = "experiment_groups";

    private static final Map<ExperimentKey, ExperimentTest<?>> TESTS = new EnumMap<>(ExperimentKey.class);

    private ExperimentManager() {
    }

    private static synchronized ExperimentTest<?> getTest(ExperimentKey key) {
        ExperimentTest<?> test = TESTS.get(key);
        if (test == null) {
            test = createTest(key);
            TESTS.put(key, test);
        }
        return test;
    }

    private static ExperimentTest<?> createTest(ExperimentKey key) {
        switch (key) {
            case HVA_MSG_SERIES_NEW:
                return new HvaMsgSeriesNewTest();
            case HVA_MSG_SERIES_EXISTING:
                return new HvaMsgSeriesExistingTest();
            case HVA_MSG_SERIES_COPY:
                return new HVAMsgSeriesCopy();
            case HVA_MSG_SERIES_DURATION:
                return new HvaMsgSeriesDurationExperiment();
            case HVA_MSG_SERIES_IMAGES:
                return new HvaMsgSeriesImagesExperiment();
            case REGISTRATION_ALLOCATION_TIMEOUT:
                return new RegAllocationTimeoutExperiment();
            case OFFLINE_UPSELL_FREE_TRIAL:
                return new GtmTestSet();
            case OFFLINE_UPSELL_HEADLINE:
                return new GtmTestStore();
            case MULTISHOT_HIDE_LINKED_IN:
                return new GtmTestManager();
            default:
                throw new IllegalArgumentException(key + " is a plain value, not a test");
        }
    }

    public static Enum<?> getGroup(ExperimentKey key) {
        ExperimentTest<?> test = getTest(key);
        Enum<?> group = test.getDefaultGroup();
        if (test.shouldIncludeDeviceInTest()) {
            String value = GtmManager.getInstance().getValue(key);
            for (Enum<?> candidate : test.getGroups()) {
                if (candidate.name().equalsIgnoreCase(value)) {
                    group = candidate;
                    break;
                }
            }
        }
        SharedPreferences prefs = Evernote.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String previous = prefs.getString(key.getKey(), null);
        if (!group.name().equals(previous)) {
            if (previous != null && test.clearTestState()) {
                LOGGER.info("getGroup - " + key + " moved from " + previous + " to " + group + ", state cleared", null);
            }
            prefs.edit().putString(key.getKey(), group.name()).apply();
        }
        return group;
    }
}
