package com.evernote.client.gtm;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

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
        SharedPreferences prefs = prefs();
        String value = prefs.getString(key.getKey(), null);
        if (value != null) {
            return value;
        }
        value = ConfigManager.getInstance().getValue(key.getKey(), "");
        if (value.isEmpty()) {
            return null;
        }
        prefs.edit().putString(key.getKey(), value).apply();
        return value;
    }
}
