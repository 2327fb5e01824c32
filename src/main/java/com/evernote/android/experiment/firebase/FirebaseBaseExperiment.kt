/*
 * Connects BaseExperiment to the coordinator. The first group is read from remote config once and
 * then cached. Each coordinator refresh signal is mapped to a fresh lookup of the experiment's
 * group name among groups, with defaultGroup passed as the fallback.
 */
package com.evernote.android.experiment.firebase

import com.evernote.android.experiment.BaseExperiment
import com.evernote.android.experiment.ExperimentGroup
import com.evernote.database.dao.findExperimentByGroup
import io.reactivex.Observable

/**
 * A base class for experiments that fetch their group configuration from Firebase Config.
 */
abstract class FirebaseBaseExperiment<T : ExperimentGroup>(
        private val coordinator: FirebaseExperimentCoordinator
) : BaseExperiment<T>(coordinator.context, coordinator.tracker) {

    /**
     * Because this is lazy, fetchGroup returns the same group for the object's lifetime. Later
     * changes arrive only through refreshGroups.
     */
    private val initialGroup: T by lazy { getGroupFromFirebase() }

    private val refreshGroups: Observable<T> =
            coordinator.observeRefresh().map { getGroupFromFirebase() }

    internal fun getGroupFromFirebase(): T =
            groups.findExperimentByGroup(coordinator.getGroupName(this), defaultGroup) as T

    final override fun fetchGroup(): T {
        return initialGroup
    }

    final override fun fetchGroupObservable(): Observable<T> {
        return refreshGroups
    }
}
