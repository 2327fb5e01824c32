package com.evernote.client.gtm;

import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.Evernote;
import com.evernote.client.gtm.tests.ExperimentTest;
import com.evernote.client.gtm.tests.BillingPresentationExperiment;
import com.evernote.client.gtm.tests.EngineControllerTest;
import com.evernote.client.gtm.tests.TiersDeviceFeatureHighlightTest;
import com.evernote.client.gtm.tests.FormattingBarExperiment;
import com.evernote.client.gtm.tests.TiersNoPlusTest;
import com.evernote.client.gtm.tests.FreeTrialPlacementWithBasicExperiment;
import com.evernote.client.gtm.tests.TiersVisualChangesTest;
import com.evernote.client.gtm.tests.RegVisualCleanupTest;
import com.evernote.client.gtm.tests.OfflineNotebooksTest;
import com.evernote.client.gtm.tests.TiersSingleViewTransitionTest;
import com.evernote.client.gtm.tests.TiersPriceCtaTest;
import com.evernote.client.gtm.tests.QuotaChoiceScreenTest;
import com.evernote.client.gtm.tests.AutofillTest;
import com.evernote.client.gtm.tests.GtmTestManager;
import com.evernote.client.gtm.tests.GtmTestSet;
import com.evernote.client.gtm.tests.GtmTestStore;
import com.evernote.client.gtm.tests.HVAMsgSeriesCopy;
import com.evernote.client.gtm.tests.HvaCarouselExperiment;
import com.evernote.client.gtm.tests.HvaMsgSeriesDurationExperiment;
import com.evernote.client.gtm.tests.HvaMsgSeriesExistingTest;
import com.evernote.client.gtm.tests.HvaMsgSeriesImagesExperiment;
import com.evernote.client.gtm.tests.HvaMsgSeriesNewTest;
import com.evernote.client.gtm.tests.AppRaterTest;
import com.evernote.client.gtm.tests.RegAllocationTimeoutExperiment;
import com.evernote.client.gtm.tests.RegImagesTest;
import com.evernote.client.gtm.tests.RegReassureCopyTest;
import com.evernote.client.gtm.tests.CollectTest;
import com.evernote.client.gtm.tests.CollectImageTypeCopyTest;
import com.evernote.client.gtm.tests.CollectBackwardsScanningExperiment;
import com.evernote.android.experiment.ExperimentGroup;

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
            case TIERS_NO_PLUS:
                return new TiersNoPlusTest();
            case FREE_TRIAL_PLACEMENT:
                return new FreeTrialPlacementWithBasicExperiment();
            case TIERS_VISUAL_CHANGES:
                return new TiersVisualChangesTest();
            case REG_VISUAL_CLEANUP:
                return new RegVisualCleanupTest();
            case OFFLINE_NOTEBOOKS:
                return new OfflineNotebooksTest();
            case TIERS_SINGLE_VIEW_TRANSITION:
                return new TiersSingleViewTransitionTest();
            case TIERS_PRICE_CTA:
                return new TiersPriceCtaTest();
            case QUOTA_CHOICE_SCREEN:
                return new QuotaChoiceScreenTest();
            case AUTOFILL:
                return new AutofillTest();
            case BILLING_PRESENTATION:
                return new BillingPresentationExperiment();
            case ENGINE_CONTROLLER:
                return new EngineControllerTest();
            case TIERS_DEVICE_FEATURE_HIGHLIGHT:
                return new TiersDeviceFeatureHighlightTest();
            case FORMATTING_BAR:
                return new FormattingBarExperiment();
            case REG_REASSURE_COPY:
                return new RegReassureCopyTest();
            case REG_IMAGES:
                return new RegImagesTest();
            case COLLECT:
                return new CollectTest();
            case COLLECT_BACKWARDS_SCANNING_EXPERIMENT:
                return new CollectBackwardsScanningExperiment();
            case COLLECT_IMAGE_TYPE_COPY:
                return new CollectImageTypeCopyTest();
            case HVA_CAROUSEL:
                return new HvaCarouselExperiment();
            case APP_RATER_TEST:
                return new AppRaterTest();
            default:
                throw new IllegalArgumentException(key + " is a plain value, not a test");
        }
    }

    private static final String OVERRIDES_NAME = "experiment_group_overrides";

    /** The test of the key, null when the key is a plain value. */
    public static ExperimentTest<?> findTest(ExperimentKey key) {
        try {
            return getTest(key);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The group name set by hand (split-test screen) for the key, or null. */
    public static String getOverrideGroupName(ExperimentKey key) {
        return Evernote.getAppContext().getSharedPreferences(OVERRIDES_NAME, Context.MODE_PRIVATE).getString(key.getKey(), null);
    }

    /** Sets (or, with null, clears) the group set by hand for the key; getGroup follows it. */
    public static void setOverrideGroupName(ExperimentKey key, String groupName) {
        SharedPreferences.Editor editor = Evernote.getAppContext().getSharedPreferences(OVERRIDES_NAME, Context.MODE_PRIVATE).edit();
        if (groupName == null) {
            editor.remove(key.getKey());
        } else {
            editor.putString(key.getKey(), groupName);
        }
        editor.apply();
    }

    /** Clears what the test kept and the group stored for it, so the next getGroup starts afresh. */
    public static void clearSavedTest(ExperimentKey key) {
        getTest(key).clearTestState();
        Evernote.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().remove(key.getKey()).apply();
    }

    /** The group the device gets without a group set by hand: the remote one if it takes part, else the default. */
    public static Enum<?> getNaturalGroup(ExperimentKey key) {
        ExperimentTest<?> test = getTest(key);
        Enum<?> group = test.getDefaultGroup();
        if (test.shouldIncludeDeviceInTest()) {
            Enum<?> remote = findGroup(test, GtmManager.getInstance().getValue(key));
            if (remote != null) {
                group = remote;
            }
        }
        return group;
    }

    private static Enum<?> findGroup(ExperimentTest<?> test, String value) {
        if (value == null) {
            return null;
        }
        for (Enum<?> candidate : test.getGroups()) {
            if (candidate.name().equalsIgnoreCase(value) || (candidate instanceof ExperimentGroup
                    && ((ExperimentGroup) candidate).getGroupName().equalsIgnoreCase(value))) {
                return candidate;
            }
        }
        return null;
    }

    public static Enum<?> getGroup(ExperimentKey key) {
        ExperimentTest<?> test = getTest(key);
        Enum<?> overridden = findGroup(test, getOverrideGroupName(key));
        Enum<?> group = overridden != null ? overridden : test.getDefaultGroup();
        if (overridden == null && test.shouldIncludeDeviceInTest()) {
            String value = GtmManager.getInstance().getValue(key);
            for (Enum<?> candidate : test.getGroups()) {
                if (candidate.name().equalsIgnoreCase(value) || (candidate instanceof ExperimentGroup
                        && ((ExperimentGroup) candidate).getGroupName().equalsIgnoreCase(value))) {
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
