package com.evernote.preferences

import android.content.SharedPreferences
import fs.u_2

class PreferenceChangeListener(val emitter: u_2<PreferenceObservable.ChangeEvent>) :
    SharedPreferences.OnSharedPreferenceChangeListener {
    override fun onSharedPreferenceChanged(preferences: SharedPreferences, key: String) {
        emitter.onNext(PreferenceObservable.ChangeEvent(preferences, key))
    }
}
