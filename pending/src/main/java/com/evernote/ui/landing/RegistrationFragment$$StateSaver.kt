/*
 * Copies RegistrationFragment's two state-annotated boolean flags into a Bundle under their own
 * field names and reads them back, through an InjectionHelper keyed by this class's name with an
 * empty bundler map.
 */
package com.evernote.ui.landing

import android.os.Bundle

import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.android.state.Injector

import java.util.HashMap

class `RegistrationFragment$$StateSaver`<T : RegistrationFragment<*>> : Injector.Object<T>() {

    override fun save(target: T, state: Bundle) {
        HELPER.putBoolean(state, "mShowFullRegisterPage", target.mShowFullRegisterPage)
        HELPER.putBoolean(state, "mbUserEdited", target.mbUserEdited)
    }

    /**
     * The keys must match the ones save writes, or the flags are not restored.
     */
    override fun restore(target: T, state: Bundle) {
        target.mShowFullRegisterPage = HELPER.getBoolean(state, "mShowFullRegisterPage")
        target.mbUserEdited = HELPER.getBoolean(state, "mbUserEdited")
    }

    companion object {

        private val BUNDLERS = HashMap<String, Bundler<*>>()

        private val HELPER = InjectionHelper("com.evernote.ui.landing.RegistrationFragment\$\$StateSaver", BUNDLERS)
    }

}
