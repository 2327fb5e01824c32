package com.evernote.billing;

import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.Evernote;
import com.evernote.client.Account2;

import java.util.Map;
import java.util.Set;

/**
 * The billing state an account keeps between purchases (its own "billing" preferences file). An upgrade from a
 * build that kept one global "billing" file copies that file in with loadAll.
 */
public class BillingPreference {

    protected final SharedPreferences prefs;

    public BillingPreference(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /** The billing preferences of the account. */
    public static BillingPreference forAccount(Account2 account) {
        return new BillingPreference(Evernote.getAppContext()
                .getSharedPreferences("billing_" + account.getUserId(), Context.MODE_PRIVATE));
    }

    /**
     * Writes every value of the map (Integer, Long, Float, Boolean, String, string sets) in one apply; values of
     * other types and nulls are skipped. A null or empty map changes nothing.
     */
    @SuppressWarnings("unchecked")
    public void loadAll(Map<String, ?> values) {
        if (values == null || values.isEmpty()) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(entry.getKey(), (Float) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof String) {
                editor.putString(entry.getKey(), (String) value);
            } else if (value instanceof Set) {
                editor.putStringSet(entry.getKey(), (Set<String>) value);
            }
        }
        editor.apply();
    }
}
