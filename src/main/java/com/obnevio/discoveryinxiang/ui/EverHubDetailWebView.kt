/*
 * Shows a hub note in a WebView set up for single-column reading. Capturing the note scrolls the
 * page one screen at a time on the UI thread and stitches the screens into one page-sized bitmap.
 * It then crops the bitmap to bounds from the page script, or to a fixed range in legacy mode,
 * blurs it, passes it to a callback and restores the scroll position. Text selection menus are cut
 * down to copy and share, and share fetches the selected text by script and opens a share card for
 * the current note.
 */
package com.obnevio.discoveryinxiang.ui

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.util.AttributeSet
import android.view.ActionMode
import android.view.MenuItem
import android.webkit.WebSettings
import android.webkit.WebView
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.discoveryinxiang.EverHubShareCardActivity
import com.obnevio.discoveryinxiang.model.NoteFeedsItem
import com.obnevio.discoveryinxiang.util.ShareImageHelper
import com.obnevio.discoveryinxiang.util.ShareTracker
import com.obnevio.utils.DarkModeUtils
import buildinfo.BuildInfo

class EverHubDetailWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = DEFAULT_FLAGS) : WebView(context, attrs, defStyleAttr) {
    private var scrollListener: ScrollListener? = null
    private var noteInfo: NoteFeedsItem? = null
    /**
     * This flag is set again by a new note, a copy click or a share click, so the next selection
     * menu logs its panel-show event again.
     */
    private var needsSelectionRefresh = true
    private var legacyRender = false
    private var savedScrollY = 0

    fun setLegacyRender(legacyRender: Boolean) {
        this.legacyRender = legacyRender
    }

    /**
     * Copies the drawing cache into a new bitmap of the measured size before the cache is
     * destroyed, so the result stays valid afterwards.
     */
    fun captureVisibleBitmap(): Bitmap? {
        isDrawingCacheEnabled = true
        buildDrawingCache()
        val drawingCache = drawingCache
        val bitmap = Bitmap.createBitmap(drawingCache, 0, 0, measuredWidth, measuredHeight)
        isDrawingCacheEnabled = false
        destroyDrawingCache()
        return bitmap
    }

    fun captureNoteContent(block: (Bitmap?) -> Unit) {
        savedScrollY = scrollY
        // This is posted rather than run directly, so it sits ahead of the capture runnable in the
        // main-thread queue and runs before the first screen is taken.
        post { scrollTo(0, 0) }

        // Legacy pages skip the script and crop from row 0 with a height of 2500. Otherwise the
        // result of getNoteContentBounding supplies the top and bottom once it arrives.
        if (legacyRender) {
            captureScrollingBitmap(0.0, 2500.0, block)
        } else {
            evaluateJavascript("javascript:getNoteContentBounding()", NoteBoundsCallback({ t: Double, b: Double ->
                captureScrollingBitmap(t, b, block)
            }, this@EverHubDetailWebView))
        }
    }

    /**
     * Each run captures one screen and then reposts itself, so the view can redraw between
     * screens. For example, with height 1000 and contentHeight 2500, screens land at rows 0 and
     * 1000. The last branch then scrolls 500 further and copies the bottom 500 rows of the screen
     * to row 2000.
     */
    private fun captureScrollingBitmap(top: Double, bottom: Double, block: (Bitmap?) -> Unit) {
        val wholeBitmap = Bitmap.createBitmap(width, contentHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(wholeBitmap)
        var h = 0
        var i = 0

        val runnable = object : Runnable {
            override fun run() {
                // Full screens are taken while more than one screen of content remains below h.
                if (h < contentHeight - height) {
                    scrollTo(0, height * i++)
                    val bitmap = captureVisibleBitmap()!!
                    canvas.drawBitmap(bitmap, 0f, h.toFloat(), null)
                    h += height
                } else if (i == 0) {
                    val bitmap = captureVisibleBitmap()!!
                    canvas.drawBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, contentHeight), 0f, 0f, null)
                    h += contentHeight
                } else {
                    // Scrolls only by the rows that remain, then copies that many rows from the
                    // bottom of the screen.
                    scrollBy(0, contentHeight - h)
                    val bitmap = captureVisibleBitmap()!!
                    canvas.drawBitmap(Bitmap.createBitmap(bitmap, 0, height - (contentHeight - h), bitmap.width, contentHeight - h), 0f, h.toFloat(), null)
                    h += contentHeight - h
                }

                // Each branch leaves h at most contentHeight, and only the last strip makes them
                // equal, which ends the loop. The crop starts at `top` and is `bottom` rows tall,
                // kept within the page bitmap.
                if (h == contentHeight) {
                    // Clamping keeps createBitmap in bounds. In a 2500-row page, a top of 100 and
                    // a bottom of 3000 give a crop of 2400 rows starting at row 100.
                    val cropTop = top.toInt().coerceIn(0, wholeBitmap.height - 1)
                    val cropHeight = bottom.toInt().coerceIn(1, wholeBitmap.height - cropTop)
                    var bitmap: Bitmap? = Bitmap.createBitmap(wholeBitmap, 0, cropTop, wholeBitmap.width, cropHeight)
                    if (bitmap != null) {
                        bitmap = ShareImageHelper.addBlur(bitmap, context, cropHeight)
                    }
                    block(bitmap)
                    restoreScrollPosition()
                } else {
                    post(this)
                }
            }
        }

        post(runnable)
    }

    /**
     * Keeps the current horizontal offset and returns to the vertical offset saved by the last
     * captureNoteContent call, or to 0 if none has run.
     */
    fun restoreScrollPosition() {
        scrollTo(scrollX, savedScrollY)
    }

    override fun onScrollChanged(scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY)
        scrollListener?.onScrolled(scrollX, scrollY, oldScrollX, oldScrollY)
    }

    fun setNoteInfo(noteInfo: NoteFeedsItem?) {
        this.noteInfo = noteInfo
        needsSelectionRefresh = true
    }

    fun setScrollListener(listener: ScrollListener) {
        this.scrollListener = listener
    }

    /**
     * Both startActionMode variants pass the menu through updateActionMenu, so the selection menu
     * is trimmed whichever variant the system calls.
     */
    override fun startActionMode(callback: ActionMode.Callback?): ActionMode? {
        val actionMode = super.startActionMode(callback)
        updateActionMenu(actionMode)
        return actionMode
    }

    override fun startActionMode(callback: ActionMode.Callback?, type: Int): ActionMode? {
        val actionMode = super.startActionMode(callback, type)
        updateActionMenu(actionMode)
        return actionMode
    }

    private fun updateActionMenu(actionMode: ActionMode?) {
        if (actionMode == null) {
            return
        }

        if (needsSelectionRefresh) {
            ShareTracker.trackShitangShare("share_article_select_panelshow")
            needsSelectionRefresh = false
        }

        val menu = actionMode.menu ?: return
        for (index in 0 until menu.size()) {
            val menuItem = menu.getItem(index) ?: continue
            val isShareItem = matchesMenuTitle(menuItem, "share")
            val isCopyItem = matchesMenuTitle(menuItem, "copy")

            // Items titled neither copy nor share are hidden. The share listener returns true and
            // consumes the click, while the copy listener returns false, so the default copy still
            // runs after the flag is reset.
            menuItem.isVisible = isCopyItem || isShareItem
            when {
                isShareItem -> menuItem.setOnMenuItemClickListener { onShareActionClicked(actionMode) }
                isCopyItem -> menuItem.setOnMenuItemClickListener {
                    needsSelectionRefresh = true
                    false
                }
            }
        }
    }

    /**
     * Compares the item title with the platform's android string resource of that name. If no such
     * resource exists, getIdentifier gives 0 and getString throws, and the app's own copy or share
     * string is used instead.
     */
    private fun matchesMenuTitle(menuItem: MenuItem, resourceName: String): Boolean {
        val currentTitle = menuItem.title.toString()
        val defaultTitle = try {
            val systemIdentifier = Resources.getSystem().getIdentifier(resourceName, "string", "android")
            resources.getString(systemIdentifier)
        } catch (e: Exception) {
            resources.getString(if (resourceName == "copy") R.string.ever_hub_copy else R.string.ever_hub_share)
        }
        return currentTitle == defaultTitle
    }

    private fun onShareActionClicked(mode: ActionMode?): Boolean {
        needsSelectionRefresh = true
        // The selected text arrives later through this callback. The click is therefore reported
        // as handled at once, and handleSelectedText closes the menu.
        evaluateJavascript("javascript:getSelectionText()") { s ->
            handleSelectedText(mode, s)
        }
        return true
    }

    // Opens the share card for the text the user selected.
    private fun handleSelectedText(mode: ActionMode?, text: String?) {
        // Nothing is shared unless the text, the note and its share info are all present, but the
        // action mode is finished in every case. shareType is set to 3 on the note's own share
        // info before the legacy check.
        if (text != null) {
            noteInfo?.let {
                val shareInfo = it.shareInfo
                shareInfo?.apply {
                    shareType = 3
                    ShareTracker.trackShareButtonClick("article_select")

                    if (legacyRender) {
                        ToastUtils.show(R.string.ever_hub_not_support_feature)
                    } else {
                        val inlineText = text.replace("\\u003Cbr/>", "\n")
                        val leadingTrimmed = if (inlineText.startsWith("\"")) inlineText.removePrefix("\"") else inlineText
                        val selectedText = if (leadingTrimmed.endsWith("\"")) leadingTrimmed.removeSuffix("\"") else leadingTrimmed
                        EverHubShareCardActivity.launchWithText(context, selectedText, this)
                    }
                }
            }
        }

        mode?.finish()
    }

    interface ScrollListener {
        fun onScrolled(scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int)
    }

    companion object {
        const val DEFAULT_FLAGS = 0
    }

    init {
        needsSelectionRefresh = true
        settings?.apply {
            useWideViewPort = true
            loadWithOverviewMode = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            textZoom = 100
            javaScriptEnabled = true
            domStorageEnabled = true
            blockNetworkImage = false

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                isForceDarkAllowed = true
                forceDark = if (DarkModeUtils.isDarkMode()) {
                    WebSettings.FORCE_DARK_ON
                } else {
                    WebSettings.FORCE_DARK_AUTO
                }
            }
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            context?.apply {
                userAgentString = (WebSettings.getDefaultUserAgent(context) + " NOTEAPP Android New/" + BuildInfo.getInstance(context).getValue(BuildInfo.Key.REVISION))
            }
        }
    }
}
