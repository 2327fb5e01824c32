package com.evernote.client.gtm;

import java.util.Locale;

/**
 * The remote values the app reads through {@link GtmManager}: a test's group name, or a plain value.
 */
public enum ExperimentKey {
    HVA_MSG_SERIES_NEW,
    HVA_MSG_SERIES_EXISTING,
    HVA_MSG_SERIES_COPY,
    HVA_MSG_SERIES_DURATION,
    HVA_MSG_SERIES_IMAGES,
    REGISTRATION_ALLOCATION_TIMEOUT,
    OFFLINE_UPSELL_FREE_TRIAL,
    OFFLINE_UPSELL_HEADLINE,
    MULTISHOT_HIDE_LINKED_IN,
    APP_INDEX_SERVICE_PERIOD,
    TIERS_NO_PLUS,
    FREE_TRIAL_PLACEMENT,
    TIERS_VISUAL_CHANGES,
    REG_VISUAL_CLEANUP,
    OFFLINE_NOTEBOOKS,
    TIERS_SINGLE_VIEW_TRANSITION,
    TIERS_PRICE_CTA,
    QUOTA_CHOICE_SCREEN,
    AUTOFILL,
    BILLING_PRESENTATION,
    ENGINE_CONTROLLER,
    TIERS_DEVICE_FEATURE_HIGHLIGHT,
    FORMATTING_BAR,
    INACTIVITY_SYNC_TIMEOUT,
    REG_REASSURE_COPY,
    REG_IMAGES,
    COLLECT,
    COLLECT_BACKWARDS_SCANNING_EXPERIMENT,
    COLLECT_IMAGE_TYPE_COPY,
    HVA_CAROUSEL,
    APP_RATER_TEST,
    DUMMY_FOR_REGRESSION;

    /** The name the value is stored under in the remote configuration. */
    public String getKey() {
        return name().toLowerCase(Locale.US);
    }
}
