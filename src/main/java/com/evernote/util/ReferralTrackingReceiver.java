/*
 * Reads stored referral parameters and picks a referral source for the device. On internal builds,
 * a test model preference can stand in for the device name. Only memory-constrained devices are
 * looked up in a fixed model table.
 */
package com.evernote.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.annotation.Nullable;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import logging2.Logger2;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ReferralTrackingReceiver {
    static {
        Logger2.forClass(ReferralTrackingReceiver.class);
    }

    /**
     * Keys read from the referral shared preferences, in this order.
     */
    public static final String[] referralParamNames = {"utm_source", "utm_medium", "utm_term", "utm_content", "utm_campaign", "message", "service", "tid"};
    /**
     * Maps device names to a referral source. The map is wrapped as unmodifiable, so the table
     * cannot change after class load.
     */
    private static final Map<String, String> deviceReferralSources = Collections.unmodifiableMap(new HashMap<String, String>() {
        {
            put("LG-F800K", "lg-g4");
            put("LG-F800L", "lg-g4");
            put("LG-F800S", "lg-g4");
            put("LG-US996", "lg-g4");
            put("LG-H918TN", "lg-g4");
            put("LG-H915", "lg-g4");
            put("LG-H990N", "lg-g4");
            put("LG-H990TR", "lg-g4");
            put("LG-H990ds", "lg-g4");
            put("LG-H990", "lg-g4");
        }
    });

    public static String resolveReferralSource(String defaultSource) {
        String device = Build.DEVICE;
        if (AccountUtils.features().isInternalBuild()) {
            String testModel = AppPrefs.TestPrefs.testModel.getValue();
            if (testModel != null) {
                device = testModel;
            }
        }
        if (Evernote.isMemoryConstrained()) {
            // On memory-constrained devices the table decides alone: a device not in the table
            // yields null, even when defaultSource is non-null.
            return deviceReferralSources.get(device);
        }
        return defaultSource;
    }

    @Nullable
    public static Map<String, String> getReferralParams(Context context) {
        HashMap hashMap = new HashMap();
        SharedPreferences sharedPreferences = context.getSharedPreferences("referral", 0);
        for (String key : referralParamNames) {
            String value = sharedPreferences.getString(key, null);
            if (value != null) {
                hashMap.put(key, value);
            }
        }
        // Returns null rather than an empty map when no parameter is stored, so callers must check
        // for null.
        if (hashMap.size() == 0) {
            return null;
        }
        return hashMap;
    }
}
