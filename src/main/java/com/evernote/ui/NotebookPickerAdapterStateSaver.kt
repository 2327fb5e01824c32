/*
 * Writes a NotebookPickerAdapter's selectedGuid into a Bundle on save and reads it back on restore
 * through InjectionHelper, under the key "SelectedGuid".
 */
package com.evernote.ui

import android.os.Bundle
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.android.state.Injector
import java.util.HashMap

internal class `NotebookPickerAdapter$$StateSaver`<T : NotebookPickerAdapter>(

) : Injector.Object<T>(

) {
    override fun save(target: T, outState: Bundle?) {
        HELPER.putString(outState, "SelectedGuid", target.selectedGuid)
    }

    /**
     * Must read the same key that save writes, or the selection is lost across recreation.
     */
    override fun restore(target: T, savedInstanceState: Bundle?) {
        target.selectedGuid =
                HELPER.getString(savedInstanceState, "SelectedGuid")
    }

    companion object {
        private val BUNDLERS: MutableMap<String, Bundler<*>> =
                HashMap()
        private val HELPER =
                InjectionHelper(
                        "com.evernote.ui.NotebookPickerAdapter\$\$StateSaver",
                        BUNDLERS
                )
    }
}
