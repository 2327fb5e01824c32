/*
 * Wires a bottom bar's font-style panel to the rich text composer. Clicking texttype toggles the
 * panel using a keyboard visibility detector, panel commands go to the composer bridge as
 * JavaScript commands, and panel actions are sent to analytics. All of this runs in init, so the
 * root view must already contain the ids it uses, and views are looked up by id once and then
 * cached.
 */
package com.obnevio.peltelio.outline.ui

import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.lifecycleScope
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.evernote.util.KeyboardVisibilityDetector
import com.obnevio.R
import com.obnevio.mindmap.analytics.MindMapAnalytics
import com.obnevio.peltelio.views.MMRemarkFontStyleView
import kotlinx.coroutines.launch
import views.ViewProvider

/**
 * init hands this to BottomBarKeyboardListener while an open class is still being constructed.
 */
@Suppress("LeakingThis")
open class RemarkBottomBar(private val rootView: View,
                        private val composer: RichTextComposerCe, private val fragment: MindMapBlockEditorFragment)
    : ViewProvider, LifecycleObserver {

    /**
     * View cache keyed by id. Only views that were found are stored, so a missing id is searched
     * again on each call.
     */
    private val views = mutableMapOf<Int, View>()

    /**
     * Passed to the panel on each toggle and also receives the keyboard listener.
     */
    private var fontStyleHelper: KeyboardVisibilityDetector? = KeyboardVisibilityDetector(fragment.getHostActivity())

    init {
        // A missing view makes this cast throw during construction.
        val fontStyleView = findCachedView(R.id.font_container) as MMRemarkFontStyleView
        (findCachedView(R.id.texttype) as FrameLayout).setOnClickListener {
            // The toggle runs in the fragment's lifecycle scope, so it is cancelled once that
            // lifecycle is destroyed.
            fragment.lifecycleScope.launch {
                val fontStyleView = findCachedView(R.id.font_container) as MMRemarkFontStyleView
                fontStyleView.toggleColor(fontStyleHelper)
            }
            MindMapAnalytics.trackBlockEditorEvent(fragment, "textsettings", "entrance")
        }
        fontStyleView.setShowKeyBoardBlock {
            composer.scheduleRefresh()
        }
        fontStyleView.setComposerCallback{ cmd, value ->
            composer.bridge?.execCommand(CeJavascriptCommand.CommandBuilder(cmd).apply {
                setRawData(value)
            }, true, null)
        }
        fontStyleView.setTrackDataCallback{ action, label ->
            MindMapAnalytics.trackBlockEditorEvent(fragment,action, label)
        }
        fontStyleHelper?.addListener(BottomBarKeyboardListener(this))


    }

    override val view: View
        get() = rootView

    fun findCachedView(id: Int): View? {
        var view = views[id]
        if (view == null) {
            view = rootView.findViewById(id)
            if (view != null) {
                views[id] = view
            }
        }
        return view
    }

    /**
     * 工具栏是否展示
     */
    fun isVisible():Boolean{
        // INVISIBLE and GONE both count as not shown.
        return rootView.visibility == View.VISIBLE
    }



    companion object {
        /** The text-settings entrance click: forwarded to the texttype button, so its own listener toggles the style panel. */
        @JvmStatic
        fun onEntranceClicked(bar: RemarkBottomBar, view: View) =
            bar.view.findViewById<View>(R.id.texttype).performClick()
    }
}
