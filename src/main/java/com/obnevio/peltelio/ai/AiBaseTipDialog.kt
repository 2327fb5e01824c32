/*
 * Base for the AI bottom-sheet tip dialogs. It builds a FixHeightBottomSheetDialog with a
 * BottomSheetShowListener attached, and it empties a per-instance view cache when the view is
 * destroyed. Subclasses override clearViewCache to empty their own caches.
 */
package com.obnevio.peltelio.ai

import android.app.Dialog
import android.os.Bundle
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.obnevio.calrazo.ui.FixHeightBottomSheetDialog

open class AiBaseTipDialog : BottomSheetDialogFragment() {

    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return FixHeightBottomSheetDialog(requireContext()).apply {
            setOnShowListener(BottomSheetShowListener(this))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    open fun clearViewCache() {
        viewCache.clear()
    }
}
