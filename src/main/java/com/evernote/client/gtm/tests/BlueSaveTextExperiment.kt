/*
 * Declares a Firebase-backed experiment whose groups are every TestGroup value, with A_CONTROL as
 * its default group.
 */
package com.evernote.client.gtm.tests

import com.evernote.android.experiment.ExperimentGroup
import com.evernote.android.experiment.firebase.FirebaseBaseExperiment
import com.evernote.android.experiment.firebase.FirebaseExperimentCoordinator

class BlueSaveTextExperiment(
    firebaseExperimentCoordinator: FirebaseExperimentCoordinator
) : FirebaseBaseExperiment<TestGroup>(firebaseExperimentCoordinator) {
    override val name: String = "DRDNOTE_30231_BlueSaveText"
    override val defaultGroup: ExperimentGroup = TestGroup.A_CONTROL
    /**
     * values() returns the TestGroup constants in declaration order, so the list keeps that order.
     */
    override val groups: List<TestGroup> = TestGroup.values().toList()
}
