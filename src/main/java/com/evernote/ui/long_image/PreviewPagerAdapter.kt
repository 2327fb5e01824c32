/*
 * Supplies the tabs of a fragment pager from a list fixed at construction. The list always starts
 * with the theme tab, then adds the watermark and QR-code tabs only if their flags are set, and
 * ends with the signature tab. Count, titles and fragments are all read from that list. Each
 * fragment is built by its tab's factory with a fresh Bundle that holds the notebook guid under
 * extra_guid. When a page becomes primary, nested scrolling is switched on for a RecyclerView
 * tagged nested inside it and off in the other fragments of the same manager.
 */
package com.evernote.ui.long_image

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import app.functional.UnaryFunction
import com.evernote.Evernote
import com.obnevio.R

class PreviewPagerAdapter(
    fm: FragmentManager,
    behavior: Int,
    private val notebookGuid: String,
    showWatermark: Boolean,
    showQrCode: Boolean
) : FragmentPagerAdapter(fm, behavior) {

    companion object {
        /**
         * Titles are resolved through the application context obtained once, so they do not depend
         * on any activity.
         */
        private val appContext: Context = Evernote.getAppContext()
    }

    private class TabEntry(
        @StringRes val titleResId: Int,
        creator: UnaryFunction<Bundle, Fragment>
    ) {
        val fragmentCreator = creator
    }

    private val tabs = ArrayList<TabEntry>()

    /**
     * Example: with showWatermark false and showQrCode true, the tabs are theme, QR code and
     * signature, so the count is 3 and position 1 yields the QR-code fragment.
     */
    init {
        tabs.add(
            TabEntry(
                R.string.preview_theme,
                ThemeSelectorFactory
            )
        )
        if (showWatermark) {
            tabs.add(
                TabEntry(
                    R.string.preview_watermark,
                    WatermarkSelectorFactory
                )
            )
        }
        if (showQrCode) {
            tabs.add(
                TabEntry(R.string.preview_long_image_qrcode, QrCodeSelectorFactory)
            )
        }
        tabs.add(
            TabEntry(
                R.string.preview_long_image_signature,
                SignatureSelectorFactory
            )
        )
    }

    override fun getCount(): Int {
        return tabs.size
    }

    override fun getItem(position: Int): Fragment {
        val bundle = Bundle()
        bundle.putString("extra_guid", notebookGuid)

        // A position outside 0 to count minus 1 throws IllegalStateException instead of returning
        // a fragment.
        val entry = tabs.getOrNull(position) ?: throw IllegalStateException("invalidate position : $position")

        return entry.fragmentCreator.invoke(bundle)
    }

    override fun getPageTitle(position: Int): CharSequence {
        val entry = tabs.getOrNull(position) ?: throw IllegalStateException("invalidate position : $position")

        return appContext.getString(entry.titleResId)
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, item: Any) {
        super.setPrimaryItem(container, position, item)

        val fragment = item as Fragment

        val tag = fragment.tag
        fragment.view?.apply {
            findViewWithTag<View>("nested")?.also { view ->
                if (view is RecyclerView) {
                    view.isNestedScrollingEnabled = true
                }
            }
        }

        val fragmentManager = fragment.parentFragmentManager
        val fragments = fragmentManager.fragments
        // Every other fragment in the same manager whose tag differs has its tagged list's nested
        // scrolling disabled, so only the visible page's list scrolls with the parent.
        fragments.forEach { it ->
            if (it.tag !== tag) {
                it.view?.apply {
                    findViewWithTag<View>("nested")?.also { view ->
                        if (view is RecyclerView) {
                            view.isNestedScrollingEnabled = false
                        }
                    }
                }
            }
        }

        // A new layout pass is requested so the container reflects the changed scrolling setup.
        container.requestLayout()
    }
}
