/*
 * Drives remote config fetches for experiments. refresh runs a fetch on the io scheduler and
 * activates the fetched values. Only when activation changes the config does it push a signal,
 * which FirebaseBaseExperiment subclasses map to new groups. getGroupName reads an experiment's
 * value by its name and falls back to the default group's name. Support and the config instance
 * are resolved lazily with LazyThreadSafetyMode.NONE, which adds no locking. In dev builds, keys
 * and values are logged at construction and after each successful fetch.
 */
package com.evernote.android.experiment.firebase

import android.content.Context
import android.util.Log
import app.build.BuildChannel
import com.evernote.android.experiment.ExperimentAllocationTracker
import com.evernote.android.experiment.ExperimentGroup
import com.evernote.android.firebase.PlayServicesChecker
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.jakewharton.rxrelay2.PublishRelay
import dagger.Lazy
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.SingleEmitter
import java.util.concurrent.TimeUnit
import logging3.Timber as Logger

/**
 * Fetches the group configuration of experiments from Firebase Config.
 *
 * Exposes [refresh] to update the configuration asynchronously and [observeRefresh] to listen to
 * subsequent updates.
 */
class FirebaseExperimentCoordinator(
        internal val context: Context,
        private val firebaseConfigProvider: Lazy<FirebaseRemoteConfig>,
        playServicesChecker: PlayServicesChecker,
        internal val tracker: ExperimentAllocationTracker,
        private val ioScheduler: Scheduler,
        private val releaseType: BuildChannel
) {

    /**
     * When unsupported, refresh, getGroupName and the log dump never touch firebaseConfig.
     */
    private val supported by lazy(LazyThreadSafetyMode.NONE) { playServicesChecker.getAvailability().supported }

    private val firebaseConfig by lazy(LazyThreadSafetyMode.NONE) { firebaseConfigProvider.get() }

    private fun isSupported(): Boolean = supported

    /**
     * PublishRelay holds no value and never terminates, so subscribers receive only signals sent
     * after they subscribe.
     */
    private val refreshRelay: PublishRelay<Any> = PublishRelay.create()

    /**
     * Runs during construction, so in dev builds with Play services the config instance is created
     * here rather than on first refresh.
     */
    init {
        dumpKeyValuePairsToLog("initialize")
    }

    fun observeRefresh(): Observable<Any> {
        return refreshRelay
    }

    /**
     * Refresh Firebase config.
     *
     * @param [immediate] Flag to indicate that we should ignore the cache and immediately
     * pull config
     * @return [Single] which emits false if pulling the config from firebase config failed
     */
    fun refresh(immediate: Boolean): Single<Boolean> {
        // Reports true without fetching, and nothing is emitted on refreshRelay.
        if (!isSupported()) {
            return Single.just(true)
        }

        // Errors raised while starting the fetch are logged and turned into false, so the Single
        // never fails. An unsuccessful completed fetch also yields false, via onRefreshComplete.
        return Single.create<Boolean> { emitter ->
            refreshConfig(immediate, emitter)
        }.subscribeOn(ioScheduler)
                .doOnError { throwable: Throwable ->
                    if (Logger.isLoggable(Log.ERROR, null)) {
                        Logger.log(Log.ERROR, null, throwable, "refresh - failed with error")
                    }
                }
                .onErrorReturnItem(false)
    }

    private fun refreshConfig(immediate: Boolean,
                              emitter: SingleEmitter<Boolean>) {
        // The value is passed to fetch as seconds, as the log message says: 0 forces a fetch, 30
        // in developer mode, and otherwise 12 hours, which is 43200.
        val cacheExpirationInMillis = if (immediate) {
            0L
        } else when {
            firebaseConfig.info.configSettings.isDeveloperModeEnabled -> 30L
            else -> TimeUnit.HOURS.toSeconds(12L)
        }
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "refresh - refresh firebase config with an expiration of " +
                    "$cacheExpirationInMillis seconds")
        }
        firebaseConfig.fetch(cacheExpirationInMillis)
                .addOnCompleteListener { task -> onRefreshComplete(emitter, task) }
    }

    /**
     * The emitter completes once per fetch, with true after activation or false on failure.
     */
    private fun onRefreshComplete(emitter: SingleEmitter<Boolean>, task: Task<Void>) {
        if (task.isSuccessful) {
            dumpKeyValuePairsToLog("refresh")
            // activateFetched returns true only when fetched values were newly activated. An
            // unchanged fetch therefore completes without waking experiments.
            val changedConfig = firebaseConfig.activateFetched()
            if (changedConfig) {
                refreshRelay.accept(true)
            }
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "refresh - refresh successful, changed config ${changedConfig}")
            }
            emitter.onSuccess(true)
        } else {
            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.log(Log.DEBUG, null, null, "refresh - refresh failed")
            }
            emitter.onSuccess(false)
        }
    }

    private fun dumpKeyValuePairsToLog(phase: String) {
        if (isSupported() && releaseType == BuildChannel.DEV) {
            // A null prefix asks for every key.
            val feature_flags: Set<String> = firebaseConfig.getKeysByPrefix(null)
            if (feature_flags.isEmpty()) {
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null,
                            "dumpKeyValuePairsToLog - getKeysByPrefix returned an empty set")
                }
            } else {
                feature_flags.toList().forEach { key ->
                    if (Logger.isLoggable(Log.INFO, null)) {
                        val value = firebaseConfig.getString(key)
                        Logger.log(Log.INFO, null, null, "dumpKeyValuePairsToLog/$phase - $key -> $value")
                    }
                }
            }
        }
    }

    /**
     * Fetch the group name from [Firebase Config][FirebaseRemoteConfig] using the
     * [name][com.evernote.android.experiment.Experiment.name] property of the current [experiment].
     *
     * @return The group name from Firebase Config if it is not blank. Otherwise, it returns the group
     * name of the default experiment group.
     */
    internal fun getGroupName(experiment: FirebaseBaseExperiment<out ExperimentGroup>): String {
        // Example: a remote value of "" or "  " gives defaultGroup.groupName, while "B" is
        // returned as is, without checking that it names a group.
        return when {
            !isSupported() -> experiment.defaultGroup.groupName
            else -> {
                val groupName: String = firebaseConfig.getString(experiment.name)
                when {
                    !groupName.isBlank() -> groupName
                    // Fallback to the name of the default group
                    else -> experiment.defaultGroup.groupName
                }
            }
        }
    }
}
