/*
 * Exposes the shared coordinator so that code resolving this component can trigger config
 * refreshes.
 */
package com.evernote.android.experiment.firebase

interface FirebaseExperimentComponent {
    fun getCoordinator(): FirebaseExperimentCoordinator
}
