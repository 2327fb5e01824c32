/*
 * Shows a full-screen bottom dialog with a two-column grid of covers for the type given by
 * coverCode. The current cover is moved to the front of the list and starts out as the selection.
 * The adapter's tap callback replaces selectedCover. Complete passes the selection to onSelect,
 * and Cancel dismisses the dialog.
 */
package com.obnevio.ralverix.view

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ai.AiTextHelper
import com.obnevio.R
import com.obnevio.album.widget.divider.Api21ItemDivider
import com.obnevio.ralverix.CoverManager
import com.obnevio.ralverix.bean.CoverDetailInfo
import com.obnevio.ralverix.view.adapter.RalveRixChangeBookCoverAdapter

class ChangeBookCoverDialog(
    private val activity: Activity,
    private val coverCode: Int,
    private val onSelect: (cover: CoverDetailInfo) -> Unit,
) : Dialog(activity, R.style.PelteLioFontStyleBottomDialog) {

    /**
     * Starts as the current cover's detail in onCreate, so pressing Complete with no tap returns
     * the cover already in use.
     */
    private var selectedCover: CoverDetailInfo? = null

    /**
     * The click only forwards the held selection. It does nothing while selectedCover is null and
     * does not dismiss the dialog itself.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun onCompleteClick(view: View) {
        this.selectedCover?.let { this.onSelect(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_change_book_cover)
        window?.let {
            // Gravity, animation and a transparent background are set on the window first. Its
            // attributes are then set to fill the screen and assigned back, because writing them
            // through setAttributes is what applies the new size.
            it.attributes = it.apply { setGravity(Gravity.BOTTOM); setWindowAnimations(R.style.BottomDialog_Animation); setBackgroundDrawableResource(R.color.transparent) }.attributes?.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }

        var covers = CoverManager.getCoversByType(coverCode)
        selectedCover = CoverManager.getCoverDetail(coverCode)
        // Puts the current cover first. For example, codes [5, 7, 9] with coverCode 9 give index
        // 2, which is removed and reinserted at 0 to make [9, 5, 7]. The list from getCoversByType
        // must be mutable for removeAt and add.
        if (covers.first().coverCode != coverCode) {
            val findIndex = covers.indexOfFirst { it.coverCode == coverCode }
            val removeCover = covers.removeAt(findIndex)
            covers.add(0, removeCover)
        }
        val adapter =
            RalveRixChangeBookCoverAdapter(activity, coverCode, covers) {
                selectedCover = it
            }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_complete).setOnClickListener {
            onCompleteClick(it)
        }

        // Two columns, with covers laid out row by row.
        findViewById<RecyclerView>(R.id.rv_notes).layoutManager =
            GridLayoutManager(activity, 2)
        findViewById<RecyclerView>(R.id.rv_notes).adapter = adapter
        findViewById<RecyclerView>(R.id.rv_notes).addItemDecoration(
            Api21ItemDivider(
                ContextCompat.getColor(activity, R.color.transparent),
                AiTextHelper.dpToPx(activity, 38),
                AiTextHelper.dpToPx(activity, 13)
            )
        )
    }

    /**
     * Exposes the private click handler as a static function for callers outside the class.
     */
    companion object {
        /** The Complete button's click, as the dialog's own listener handles it. */
        @JvmStatic
        fun onCompleteClick(dialog: ChangeBookCoverDialog, view: View) = dialog.onCompleteClick(view)
    }
}
