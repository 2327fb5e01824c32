/*
 * Static setters that each write one dependency into a field of the given NoteListFragment. Each
 * call overwrites the field with whatever it receives, null included.
 */
package com.evernote.ui;

import com.evernote.android.experiment.firebase.FirebaseExperimentCoordinator;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.client.gtm.tests.GtmTestSet;
import com.evernote.client.gtm.tests.GtmTestStore;


public final class NoteListFragmentMembersInjector {

  public static void injectFirebaseExperiment(NoteListFragment instance,
      FirebaseExperimentCoordinator firebaseExperiment) {
    instance.experimentHelper = firebaseExperiment;
  }

  public static void injectPluralsResolver(NoteListFragment instance,
      PluralFormatter pluralFormatter) {
    instance.plurals = pluralFormatter;
  }

  public static void injectGtmTestSet(NoteListFragment instance, GtmTestSet gtmTestSet) {
    instance.gtmTest = gtmTestSet;
  }

  /**
   * The GtmTestStore goes into gtmTestB, a separate field from the GtmTestSet kept in gtmTest.
   */
  public static void injectGtmTestStore(NoteListFragment instance, GtmTestStore gtmTestStore) {
    instance.gtmTestB = gtmTestStore;
  }
}
