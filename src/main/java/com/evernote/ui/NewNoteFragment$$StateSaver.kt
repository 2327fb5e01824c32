/*
 * Saves four NewNoteFragment fields into a Bundle and restores them, on top of what the
 * SingleNoteFragment saver handles. That parent saver always runs first through super. The generic
 * T lets savers of subclassed fragments reuse these steps.
 */
package com.evernote.ui

import android.os.Bundle
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.ui.note.`SingleNoteFragment$$StateSaver`
import java.util.HashMap

open class `NewNoteFragment$$StateSaver`<T : NewNoteFragment<*>> : `SingleNoteFragment$$StateSaver`<T>() {
    /**
     * Keys must match those written in save, or a restored field will not read what was saved.
     */
    override fun restore(frag: T, savedInstanceState: Bundle) {
        super.restore(frag, savedInstanceState)
        frag.mUseDefaultBusinessCardNotebook = HELPER.getBoolean(savedInstanceState, "mUseDefaultBusinessCardNotebook")
        frag.mErrorCloseApp = HELPER.getBoolean(savedInstanceState, "mErrorCloseApp")
        frag.mIsSingle = HELPER.getBoolean(savedInstanceState, "mIsSingle")
        frag.mSaveGuidOnSuccess = HELPER.getString(savedInstanceState, "mSaveGuidOnSuccess")
    }

    override fun save(frag: T, outState: Bundle) {
        super.save(frag, outState)
        HELPER.putBoolean(outState, "mUseDefaultBusinessCardNotebook", frag.mUseDefaultBusinessCardNotebook)
        HELPER.putBoolean(outState, "mErrorCloseApp", frag.mErrorCloseApp)
        HELPER.putBoolean(outState, "mIsSingle", frag.mIsSingle)
        HELPER.putString(outState, "mSaveGuidOnSuccess", frag.mSaveGuidOnSuccess)
    }

    companion object {
        /**
         * No custom bundlers are registered.
         */
        private val BUNDLERS = HashMap<String, Bundler<*>>()

        /**
         * The shared HELPER is keyed by the fragment's class name plus "$$StateSaver".
         */
        private val HELPER = InjectionHelper(NewNoteFragment::class.java.getName() + "\$\$StateSaver", BUNDLERS)
    }
}
