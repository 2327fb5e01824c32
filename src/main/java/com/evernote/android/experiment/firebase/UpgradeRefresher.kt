/*
 * Acts as a no-argument callback. It resolves the experiment component from the context and starts
 * an immediate config fetch, ignoring the result.
 */
package com.evernote.android.experiment.firebase

import android.content.Context
import app.component.ComponentResolver

/**
 * Refreshes Firebase Config on app upgrade
 */
internal class UpgradeRefresher(
        private val context: Context
) : () -> Unit {

    override fun invoke() {
        refreshCoordinator()
    }

    private fun refreshCoordinator() {
        // refresh never emits an error, so the bare subscribe has no error to handle. The returned
        // disposable is dropped.
        ComponentResolver
                .resolve(context, FirebaseExperimentComponent::class.java)
                .getCoordinator()
                .refresh(immediate = true)
                .subscribe()
    }
}
