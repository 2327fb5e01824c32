/*
 * Shows a bottom sheet with restore, save-as-new-note and cancel buttons for a note version.
 * Restore and save first tell the optional Listener, and every button then dismisses the sheet.
 * Buttons are found through a view cache that is emptied when the view is destroyed.
 */
package com.evernote.ui.note.history

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.obnevio.R

class VersionDetailBottomDialog(private val listener: Listener?) : BottomSheetDialogFragment() {
    /**
     * Views keyed by id for the current view; clearing it in onDestroyView keeps a recreated view
     * from getting old, detached views.
     */
    private val viewCache = mutableMapOf<Int, View>()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        var dialog = super.onCreateDialog(savedInstanceState)
        dialog.setOnShowListener {
            // 去掉底部弹窗的默认背景
            val bottomSheet = dialog.findViewById<View>(com.obnevio.R.id.design_bottom_sheet)
            bottomSheet?.setBackgroundResource(android.R.color.transparent)
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.bottom_sheet_dialog_note_version, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The casts need restoreToNote and saveToNote in the layout to be TextViews and cancel to
        // be a CardView.
        super.onViewCreated(view, savedInstanceState)
        (findCachedView(R.id.restoreToNote) as TextView).setOnClickListener { onRestoreClick(it) }

        (findCachedView(R.id.saveToNote) as TextView).setOnClickListener { onSaveClick(it) }

        (findCachedView(R.id.cancel) as CardView).setOnClickListener { onCancelClick(it) }
    }

    /**
     * 恢复版本
     */
    private fun onRestoreClick(v: View) {
        // The listener is told before the sheet closes; with no listener the tap only closes it.
        listener?.onRestoreClicked()
        // Allowing state loss avoids an exception if the host has already saved its state.
        dismissAllowingStateLoss()
    }

    /**
     * 另存到新笔记
     */
    internal fun onSaveClick(v: View) {
        listener?.onSaveClicked()
        dismissAllowingStateLoss()
    }

    private fun onCancelClick(@Suppress("UNUSED_PARAMETER") v: View) {
        dismissAllowingStateLoss()
    }

    /**
     * Returns a cached view first, otherwise searches the fragment's view and caches a hit. A
     * miss, or no view yet, returns null uncached, so a later call searches again.
     */
    private fun findCachedView(viewId: Int): View? {
        viewCache[viewId]?.let { return it }
        val found = view?.findViewById<View>(viewId) ?: return null
        viewCache[viewId] = found
        return found
    }

    companion object {
        /** One click listener for the sheet's buttons: the clicked view's id picks restore, save or cancel. */
        @JvmStatic
        fun onViewClick(dialog: VersionDetailBottomDialog, view: View) {
            when (view.id) {
                R.id.restoreToNote -> dialog.onRestoreClick(view)
                R.id.saveToNote -> dialog.onSaveClick(view)
                R.id.cancel -> dialog.onCancelClick(view)
            }
        }
    }

    interface Listener {
        /**
         * 恢复版本
         */
        fun onRestoreClicked()

        /**
         * 另存到新笔记
         */
        fun onSaveClicked()
    }
}
