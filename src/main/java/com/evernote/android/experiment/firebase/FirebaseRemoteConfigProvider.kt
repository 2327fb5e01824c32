/*
 * Builds the remote config instance by first initializing the Firebase app from the given context.
 * In dev builds it then enables developer mode, which the coordinator reads to shorten its cache
 * expiry to 30 seconds.
 */
package com.evernote.android.experiment.firebase

import android.content.Context
import app.build.BuildChannel
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import dagger.internal.Factory
import javax.inject.Provider

class FirebaseRemoteConfigProvider(
        private val contextProvider: Provider<Context>,
        private val releaseTypeProvider: Provider<BuildChannel>
) : Factory<FirebaseRemoteConfig> {

    override fun get(): FirebaseRemoteConfig {
        val context = contextProvider.get()
        val releaseType = releaseTypeProvider.get()
        // requireNotNull throws IllegalArgumentException when initializeApp returns null, so get
        // fails before asking for the config instance.
        requireNotNull(FirebaseApp.initializeApp(context))
        return FirebaseRemoteConfig.getInstance().apply {
            if (releaseType == BuildChannel.DEV) {
                val configSettings = FirebaseRemoteConfigSettings.Builder()
                configSettings.setDeveloperModeEnabled(true)
                setConfigSettings(configSettings.build())
            }
        }
    }

}
