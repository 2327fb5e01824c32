/*
 * A lazily created singleton over the private "notebook_display.pref" preferences file that
 * answers whether a notebook is shown.
 */
package com.evernote.client;

import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.Evernote;

import logging2.Logger2;

public class NotebookPreferences {
    protected static final Logger2 LOG = Logger2.forTag(NotebookPreferences.class.getSimpleName());
    private static NotebookPreferences instance = null;

    private SharedPreferences prefs = null;

    private NotebookPreferences(Context context) {
        LOG.debug("creating new NotebookPreferences()", null);

        prefs = context.getSharedPreferences("notebook_display.pref", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized NotebookPreferences getInstance() {
        if (null == instance) {
            instance = new NotebookPreferences(Evernote.getAppContext());
        }
        return instance;
    }

    public boolean isNotebookShown(int passthroughVersion) {
        // For example, 5 reads key "H_R_5"; a key that was never written counts as shown.
        return prefs.getBoolean("H_R_" + passthroughVersion, true);
    }
}
