/*
 * Resolves an experiment's group from a subclass-supplied fetch, lets a stored override replace
 * it, and logs allocations through the tracker each time the group property is read. All reads go
 * through resolveGroup. It prefers the override persisted in shared preferences, and otherwise
 * returns the fetched group, or defaultGroup when allocation logging is disabled. overrideGroup
 * writes that preference and signals updateRelay, so the lazily built groupObservable re-resolves
 * the latest refreshed group.
 */
package com.evernote.android.experiment

import android.content.Context
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import app.ext.PrefDelegate

abstract class BaseExperiment<T : ExperimentGroup>(
        context: Context,
        private val tracker: ExperimentAllocationTracker
) : Experiment<T> {

    private val updateRelay: PublishRelay<Any> by lazy {
        PublishRelay.create<Any>()
    }

    /**
     * Emits the synchronous fetchGroup result first, then follows the subclass's update stream.
     * replay(1).refCount() shares one upstream subscription and hands the last group to late
     * subscribers.
     */
    private val refreshObservable: Observable<T> by lazy {
        val otherObservable = fetchGroupObservable()
        val result = otherObservable.startWith(Observable.fromCallable { fetchGroup() })
        result.replay(1).refCount()
    }

    private val groupObservable: Observable<T> by lazy {
        // Every update re-emits the latest refreshed group so that overrides are applied
        val relayObservable = updateRelay.flatMap ({
            refreshObservable.take(1)
        }, false, Int.MAX_VALUE)
        val refreshValue = relayObservable.mergeWith(refreshObservable)
        val mapped = refreshValue.map { group -> resolveGroup(group) }
        // An override ping that resolves to the same group as before is dropped here, so
        // subscribers see only real changes.
        val undistinctedGroup = mapped.distinctUntilChanged()
        val undistinctedRefCount = undistinctedGroup.replay(1)
        undistinctedRefCount.refCount()
    }

    /**
     * Stored under the experiment's name in its own preferences file, with the serializer mapping
     * groups to and from their names.
     */
    private var overriddenGroup: T? by PrefDelegate<T?>(
            context.getSharedPreferences("overridden_experiment_groups", Context.MODE_PRIVATE),
            { name },
            { ExperimentGroupSerializer(this@BaseExperiment) }
    )

    /**
     * Each read re-resolves the group and may log it. The tracker limits logging to once a day per
     * experiment name.
     */
    final override val group: T
        get() {
            val resolvedGroup = resolveGroup(fetchGroup())
            if (!isAllocationLoggingDisabled()) {
                tracker.logAllocation(this, resolvedGroup)
            }
            return resolvedGroup
        }

    fun hasOverriddenGroup(): Boolean {
        return overriddenGroup != null
    }

    fun overrideGroup(group: T?) {
        overriddenGroup = group
        updateRelay.accept(Any())
    }

    open fun isAllocationLoggingDisabled(): Boolean  = false

    abstract val groups: List<T>

    protected abstract fun fetchGroup(): T

    protected abstract fun fetchGroupObservable(): Observable<T>

    private fun resolveGroup(group: T): T {
        var result: T = group
            overriddenGroup?.let { overridden ->
                result = overridden
            }?: run {
                if (isAllocationLoggingDisabled()) {
                    // When there is no override and logging is disabled, the fetched group is
                    // discarded in favor of defaultGroup.
                    result = defaultGroup as T
                }
            }
        return result
    }
}
