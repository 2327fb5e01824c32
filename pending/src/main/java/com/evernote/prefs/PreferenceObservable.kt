package com.evernote.prefs

import android.content.SharedPreferences
import r.a.i0.d_2
import r.a.u_2
import r.a.v_2
import r.a.w_2

class PreferenceObservable(private val preferences: SharedPreferences) {

    /**
     * Each subscriber gets its own listener, registered on subscribe and unregistered on dispose,
     * so no listener outlives its subscription.
     */
    fun observeChanges(): u_2<ChangeEvent> {
        return u_2.t(w_2<ChangeEvent> { emitter ->
            val changeListener = PreferenceChangeListener(emitter)
            preferences.registerOnSharedPreferenceChangeListener(changeListener)
            // The Runnable keeps a strong reference to the listener while subscribed, because
            // SharedPreferences itself holds listeners only weakly.
            emitter.setDisposable(d_2.c(Runnable {
                preferences.unregisterOnSharedPreferenceChangeListener(changeListener)
            }))
        })
    }

    data class ChangeEvent(
        val preferences: SharedPreferences,
        val key: String
    )

    class PreferenceChangeListener(private val emitter: v_2<ChangeEvent>) :
        SharedPreferences.OnSharedPreferenceChangeListener {

        override fun onSharedPreferenceChanged(preferences: SharedPreferences, key: String) {
            emitter.onNext(ChangeEvent(preferences, key))
        }
    }
}
