/*
 * Saves four NewNoteFragment fields into a Bundle, and restores them, after the superclass handles
 * its own fields. Each key is the field's name, so save and restore must use the same keys.
 */
package com.evernote.ui

import android.os.Bundle
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.ui.note.`SingleNoteFragment$$StateSaver`

open class `NewNoteFragment$$StateSaver`<T : NewNoteFragment> : `SingleNoteFragment$$StateSaver`<T>() {
    companion object {
        /**
         * No bundlers are registered, so the helper only deals with the plain boolean and string
         * values used below.
         */
        private val BUNDLERS = HashMap<String, Bundler<*>>()
        private val HELPER = InjectionHelper("com.evernote.ui.NewNoteFragment\$\$StateSaver", BUNDLERS)
    }

    public override fun restore(target: T, savedState: Bundle?) {
        super.restore(target, savedState)
        // A boolean is assigned only when getBoolean returns non-null, so a missing key keeps the
        // field's current value.
        HELPER.getBoolean(savedState, "mUseDefaultBusinessCardNotebook")?.let { target.mUseDefaultBusinessCardNotebook = it }
        HELPER.getBoolean(savedState, "mIsSingle")?.let { target.mIsSingle = it }
        HELPER.getBoolean(savedState, "mErrorCloseApp")?.let { target.mErrorCloseApp = it }
        // Unlike the booleans, the string is assigned whatever getString returns, with no null
        // guard.
        target.mSaveGuidOnSuccess = HELPER.getString(savedState, "mSaveGuidOnSuccess")
    }

    public override fun save(target: T, bundle: Bundle?) {
        super.save(target, bundle)
        HELPER.putBoolean(bundle, "mUseDefaultBusinessCardNotebook", target.mUseDefaultBusinessCardNotebook)
        HELPER.putBoolean(bundle, "mIsSingle", target.mIsSingle)
        HELPER.putBoolean(bundle, "mErrorCloseApp", target.mErrorCloseApp)
        HELPER.putString(bundle, "mSaveGuidOnSuccess", target.mSaveGuidOnSuccess)
    }
}
