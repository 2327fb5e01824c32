/*
 * Static setters that inject a plural formatter and the offline upsell test set and test store
 * into a NotebookFragment; each one only assigns its argument to the field, replacing any earlier
 * value.
 */
package com.evernote.ui.notebook;

import com.evernote.android.plurals.PluralFormatter;
import com.evernote.client.gtm.tests.GtmTestSet;
import com.evernote.client.gtm.tests.GtmTestStore;

public final class NotebookFragmentInjector {
    public static void injectPlurals(NotebookFragment instance, PluralFormatter formatter) {
        instance.pluralFormatter = formatter;
    }

    public static void injectTestHelper(NotebookFragment instance, GtmTestSet abTestHelper) {
        instance.offlineUpsellTest = abTestHelper;
    }

    public static void injectTestConfig(NotebookFragment instance, GtmTestStore testConfig) {
        instance.offlineUpsellConfig = testConfig;
    }
}
