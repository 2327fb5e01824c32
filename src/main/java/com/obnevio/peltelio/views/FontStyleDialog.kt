/*
 * Shows a bottom dialog holding one of three lazily built panels for font color, font size or font
 * weight, chosen by type. Each panel gets formatListener, and the weight panel also gets param and
 * callback. In color mode, two tabs switch the color grid. The chosen tab index is stored in the
 * hosting Activity's intent, so a later dialog on the same Activity reopens on that tab.
 */
package com.obnevio.peltelio.views

import app.ai.AiTextHelper
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.evernote.Evernote
import com.evernote.ui.helper.DisplayUtils
import com.google.android.material.tabs.TabLayout
import com.obnevio.R
import theme.NoteColors

/**
 * 只用来显示布局
 */
class FontStyleDialog(private val mContext: Context, private val type: Int,
                      private val formatListener: FormattingBarView.FormattingListener?,
                      private val param: String = "",
                      private val callback: ((String) -> Unit)? = null)
    : Dialog(mContext, R.style.PelteLioFontStyleBottomDialog) {

    /**
     * This is the intent extra key for the last selected color tab. It lives as long as the
     * Activity's intent, not just this dialog.
     */
    private val tabKey: String = "key_color_tab"

    /**
     * These lazy lookups work only after setContentView in onCreate. Each panel is created only if
     * its type is shown.
     */
    private val container: LinearLayout by lazy { findViewById<LinearLayout>(R.id.container) }
    private val titleLayout: TabLayout by lazy { findViewById<TabLayout>(R.id.title_layout) }
    private val fontColorView: FontColorView by lazy { FontColorView(context, null, 0, formatListener) }
    private val fontSizeView: FontSizeView by lazy { FontSizeView(context, null, 0, formatListener) }
    private val fontWeightView: FontWeightView by lazy { FontWeightView(context, null, 0, formatListener, param, callback) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_font_style)
        val window = window
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style.BottomDialog_Animation)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val attr = window?.attributes
        attr?.width = ViewGroup.LayoutParams.MATCH_PARENT
        attr?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes = attr

        // When the value is positive, the root height becomes that value plus 75dp converted to
        // pixels. Otherwise the height from the layout is kept.
        if (NoteColors.getCurrentColor() > 0) {
            (findViewById<LinearLayout>(R.id.parent))
                    .layoutParams
                    .height = NoteColors.getCurrentColor() + AiTextHelper.dpToPx(context, 75)
        }

        findViewById<View>(R.id.cancel)
                .setOnClickListener { dismiss() }

        // type: 1 = font color, 2 = font size, 3 = font weight
        when (type) {
            2 -> {
                // For type 2, param carries the current size string.
                fontSizeView.setCurrentFontSize(param)
                container.addView(fontSizeView)
            }
            1 -> {
                // For type 1, param must be a decimal integer string. Integer.parseInt throws
                // NumberFormatException on the default empty string.
                fontColorView.setCurrentColor(Integer.parseInt(param))
                container.addView(fontColorView)
                titleLayout.visibility = View.VISIBLE
                titleLayout.let {
                    it.addTab(it.newTab().setText(R.string.super_note_common_color))
                    it.addTab(it.newTab().setText(R.string.super_note_yx_color))
                    // The listener is added after both tabs exist, so the first tab's automatic
                    // selection fires no callback. The grid is therefore shown explicitly below.
                    it.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                        override fun onTabSelected(tab: TabLayout.Tab?) {
                            if (tab != null) {
                                fontColorView.showColorGrid(tab.position)
                                if (mContext is Activity) {
                                    mContext.intent?.putExtra(tabKey, tab.position)
                                }
                            }
                        }
                        override fun onTabReselected(tab: TabLayout.Tab?) {
                        }
                        override fun onTabUnselected(tab: TabLayout.Tab?) {
                        }
                    })
                }
                with(titleLayout) {
                    // The range includes tabCount, and getChildAt returns null past the last
                    // child. The is-check skips such nulls, and only LinearLayout children get
                    // dividers.
                    for (i in 0..tabCount) {
                        val tab = getChildAt(i)
                        if (tab is LinearLayout) {
                            // 2 is LinearLayout.SHOW_DIVIDER_MIDDLE, which draws dividers between
                            // children only.
                            tab.showDividers = 2 // middle divider
                            tab.dividerDrawable = ContextCompat.getDrawable(Evernote.getAppContext(),
                                    R.drawable.tab_layout_divider) // middle divider
                            tab.dividerPadding = DisplayUtils.dpToPx(15F) // 15dp as top and bottom padding
                        }
                    }
                }
                if (mContext is Activity) {
                    with(titleLayout) {
                        // This restores the stored tab, defaulting to 0. Selecting an already
                        // selected tab calls onTabReselected, which is empty, so showColorGrid is
                        // called directly to draw the grid.
                        val intExtra = (mContext.intent?.getIntExtra(tabKey, 0) ?: 0)
                        getTabAt(intExtra)?.select()
                        fontColorView.showColorGrid(intExtra)
                    }
                }

            }
            3 -> {
                // The weight panel gets no current value here; it received param at construction.
                container.addView(fontWeightView)
            }
        }
    }


}
