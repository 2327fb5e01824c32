/*
 * Turns SharedPreferences changes into an RxJava stream: observe has the shape of an
 * Observable.create source, and each call registers a new PreferenceChangeListener that emits
 * ChangeEvents.
 */
package com.evernote.preferences

import android.content.SharedPreferences
import io.reactivex.ObservableEmitter
import io.reactivex.disposables.Disposables

class PreferenceObservable(private val preferences: SharedPreferences) {
    data class ChangeEvent(val preferences: SharedPreferences, val key: String?)

    fun observe(emitter: ObservableEmitter<ChangeEvent>) {
        val listener = PreferenceChangeListener(emitter)
        preferences.registerOnSharedPreferenceChangeListener(listener)
        /**
         * Disposing the subscription unregisters this same listener, so the preferences stop
         * holding it.
         */
        emitter.setDisposable(Disposables.fromAction { preferences.unregisterOnSharedPreferenceChangeListener(listener) })
    }

    fun stopObserving(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        preferences.unregisterOnSharedPreferenceChangeListener(listener)
    }
}
