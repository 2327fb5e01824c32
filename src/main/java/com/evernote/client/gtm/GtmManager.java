package com.evernote.client.gtm;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import java.util.Map;

import com.evernote.Evernote;

import app.config2.ConfigManager;
import logging2.Logger2;

/**
 * Remote values by {@link ExperimentKey}. A value is taken from the remote configuration the first
 * time it is read and kept, so that a device stays in its test group for the whole version; an
 * upgrade drops the kept values.
 */
public class GtmManager {

    private static final Logger2 LOGGER = Logger2.forClass(GtmManager.class);

    private static final String PREFS_NAME = "gtm_values";

    private static final GtmManager INSTANCE = new GtmManager();

    private static final int TEST_MODE_OFF = 0;
    private static final int TEST_MODE_NULL = 1;
    private static final int TEST_MODE_TRASH = 2;
    private static final String TRASH_VALUE = "#~trash~#";

    private volatile int mTestMode = TEST_MODE_OFF;

    public static GtmManager getInstance() {
        return INSTANCE;
    }

    private GtmManager() {
    }

    private SharedPreferences prefs() {
        return Evernote.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Called once at the application's start; after an upgrade the kept values are read again. */
    public void init(boolean isUpgrade) {
        if (isUpgrade) {
            LOGGER.info("init - upgrade, clearing kept values", null);
            prefs().edit().clear().apply();
        }
    }

    /** The kept value for the key, else the remote one (kept once it is set); null when neither is. */
    @Nullable
    public String getValue(ExperimentKey key) {
        return getValue(key, true, true);
    }

    /**
     * The value for the key: with useKept, the kept value when there is one; else the remote one,
     * kept when keep is set. Null when there is none. The test modes (alwaysReturnNull /
     * alwaysReturnTrash, from the test preferences) replace every value, so that callers' fallbacks
     * can be tried.
     */
    @Nullable
    public String getValue(ExperimentKey key, boolean useKept, boolean keep) {
        if (mTestMode == TEST_MODE_NULL) {
            return null;
        }
        if (mTestMode == TEST_MODE_TRASH) {
            return TRASH_VALUE;
        }
        SharedPreferences prefs = prefs();
        String value = useKept ? prefs.getString(key.getKey(), null) : null;
        if (value != null) {
            return value;
        }
        value = ConfigManager.getInstance().getValue(key.getKey(), "");
        if (value.isEmpty()) {
            return null;
        }
        if (keep) {
            prefs.edit().putString(key.getKey(), value).apply();
        }
        return value;
    }

    /** Reads the key's remote value again (dropping the kept one); the message tells what was read. */
    public String refresh(ExperimentKey key, boolean useKept, boolean keep) {
        prefs().edit().remove(key.getKey()).apply();
        String value = getValue(key, useKept, keep);
        LOGGER.info("refresh - " + key.getKey() + " = " + value, null);
        return key.getKey() + " = " + value;
    }

    /** Test mode: every value reads as null. */
    public void alwaysReturnNull() {
        mTestMode = TEST_MODE_NULL;
    }

    /** Test mode: every value reads as text no caller can parse. */
    public void alwaysReturnTrash() {
        mTestMode = TEST_MODE_TRASH;
    }

    /** Logs every kept value. */
    public void dumpLocalContainer() {
        for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
            LOGGER.info("dumpLocalContainer - " + entry.getKey() + " = " + entry.getValue(), null);
        }
    }
}
