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
    APP_INDEX_SERVICE_PERIOD;

    /** The name the value is stored under in the remote configuration. */
    public String getKey() {
        return name().toLowerCase(Locale.US);
    }
}
