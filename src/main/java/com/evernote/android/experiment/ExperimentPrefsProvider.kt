/*
 * Supplies the private SharedPreferences file "FirebaseRemoteConfigFile", opened from whatever
 * Context the provider yields on each get call.
 */
package com.evernote.android.experiment

import android.content.Context
import android.content.SharedPreferences
import dagger.internal.Factory
import javax.inject.Provider

class ExperimentPrefsProvider(private val contextProvider: Provider<Context>) : Factory<SharedPreferences> {
    override fun get(): SharedPreferences {
        val context = contextProvider.get()
        return context.getSharedPreferences("FirebaseRemoteConfigFile", Context.MODE_PRIVATE)
    }
}
