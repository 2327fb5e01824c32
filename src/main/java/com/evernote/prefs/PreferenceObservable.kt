/*
 * Turns SharedPreferences change callbacks into an RxJava Observable. Each subscription registers
 * its own PreferenceChangeListener, which emits a ChangeEvent for every changed key, and disposing
 * that subscription unregisters the same listener.
 */
package com.evernote.prefs

import android.content.SharedPreferences
import io.reactivex.disposables.Disposables
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class PreferenceObservable(private val preferences: SharedPreferences) {

    fun observeChanges(): Observable<ChangeEvent> {
        return Observable.create(ObservableOnSubscribe<ChangeEvent> { emitter ->
            val changeListener = PreferenceChangeListener(emitter)
            preferences.registerOnSharedPreferenceChangeListener(changeListener)
            // Without this, the listener would stay registered after the subscriber disposes and
            // keep calling onNext on a disposed emitter.
            emitter.setDisposable(Disposables.fromRunnable(Runnable {
                preferences.unregisterOnSharedPreferenceChangeListener(changeListener)
            }))
        })
    }

    data class ChangeEvent(
        val preferences: SharedPreferences,
        val key: String?
    )

    class PreferenceChangeListener(private val emitter: ObservableEmitter<ChangeEvent>) :
        SharedPreferences.OnSharedPreferenceChangeListener {

        override fun onSharedPreferenceChanged(preferences: SharedPreferences, key: String?) {
            emitter.onNext(ChangeEvent(preferences, key))
        }
    }
}
