/*
 * Toolbar controller wrapped around an existing root view for a mind-map remark editor. On
 * construction it wires the font-style panel to run composer bridge commands, refresh the composer
 * and report analytics. It also registers a keyboard listener that hides the panel's color picker.
 * Child views are looked up by id and memoized.
 */
package com.obnevio.mindmap.toolbar

import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.lifecycleScope
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.util.KeyboardVisibilityDetector
import com.obnevio.R
import com.obnevio.mindmap.MindMapFragment
import com.obnevio.mindmap.analytics.MindMapAnalytics
import com.obnevio.peltelio.views.MMRemarkFontStyleView
import kotlinx.coroutines.launch
import views.ViewProvider

open class ReMarkToolBar(
    private val rootView: View,
    private val composer: RichTextComposerCe,
    private val fragment: MindMapFragment
) :
    ViewProvider, LifecycleObserver {

    /**
     * Id-to-view memo filled by findCachedView; entries are never removed.
     */
    private val viewCache = mutableMapOf<Int, View>()

    private val keyboardHelper = KeyboardVisibilityDetector(fragment.getHostActivity())

    /**
     * The casts assume these ids exist in rootView; a missing view returns null and the cast
     * fails.
     */
    init {
        (findCachedView(R.id.texttype) as FrameLayout).setOnClickListener { onTextTypeClick(it) }
        (findCachedView(R.id.font_container) as MMRemarkFontStyleView).showKeyBoardBlock = {
            hideComposerEditor()
        }
        (findCachedView(R.id.font_container) as MMRemarkFontStyleView).composerCallback = { cmd, json ->
            composer.bridge?.let { bridge -> runCommand(bridge, cmd, json) }
        }
        (findCachedView(R.id.font_container) as MMRemarkFontStyleView).trackDataCallback = { action, label ->
            MindMapAnalytics.trackFragmentEvent(fragment, action, label)
        }
        keyboardHelper.addListener(KeyboardStateListener(this))
    }

    final override val view: View get() = rootView

    fun findCachedView(id: Int): View? {
        // On a miss it falls back to findViewById and stores only non-null results, so absent ids
        // are searched again on every call.
        return viewCache[id] ?: rootView.findViewById<View>(id)?.apply {
            viewCache[id] = this
        }
    }

    fun isVisible() = rootView.visibility == View.VISIBLE

    private fun hideComposerEditor() {
        composer.scheduleRefresh()
    }

    fun onTextTypeClick(view: View) {
        // The coroutine is cancelled if the fragment's lifecycle is destroyed; the analytics event
        // fires right after launching, not after toggleColor finishes.
        fragment.lifecycleScope.launch {
            (findCachedView(R.id.font_container) as MMRemarkFontStyleView).toggleColor(keyboardHelper)
        }
        MindMapAnalytics.trackFragmentEvent(fragment, "textsettings", "entrance")
    }

    companion object {
        /** The text-type tool's click, as its own listener does. */
        @JvmStatic
        fun onToolClick(toolBar: ReMarkToolBar, view: View) = toolBar.onTextTypeClick(view)
    }
}
