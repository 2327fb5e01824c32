/*
 * Forwards every SharedPreferences change to an RxJava emitter as a ChangeEvent holding the
 * preferences and the key, which may be null.
 */
package com.evernote.preferences

import android.content.SharedPreferences
import io.reactivex.ObservableEmitter

class PreferenceChangeListener(val emitter: ObservableEmitter<PreferenceObservable.ChangeEvent>) :
    SharedPreferences.OnSharedPreferenceChangeListener {
    override fun onSharedPreferenceChanged(preferences: SharedPreferences, key: String?) {
        emitter.onNext(PreferenceObservable.ChangeEvent(preferences, key))
    }
}
