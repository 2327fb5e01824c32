/*
 * Shows a bottom sheet of actions for one code block in the rich-text editor, identified by the
 * position carried in the event. Each row either sends a command to the editor session with that
 * position (copy, delete, line wrap, line numbers) or opens a child dialog (rename, style,
 * language, theme) that reports back through a callback. onCreateDialog inflates the layout, fills
 * the labels from the event's state and wires every listener. onStart then expands the sheet once
 * it is laid out. The two switch rows keep local copies of the editor's values so repeated taps
 * alternate between on and off.
 */
package com.obnevio.note.codeblock

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.evernote.android.ce.event.ShowCodeBlockMenuEvent
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.evernote.util.AttributeMap
import com.evernote.util.CeCommandUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.obnevio.R
import com.obnevio.note.composer.richtext.ce.event.EventHandlerContext
import com.obnevio.utils.isRapidClick

/**
 * event supplies the block position and its initial state; eventContext supplies the editor
 * session and the host fragment.
 */
class CodeBlockMenuDialog(internal val event: ShowCodeBlockMenuEvent, private val eventContext: EventHandlerContext) : BottomSheetDialogFragment() {


    /**
     * Readable from outside but assigned only in onCreateDialog, so it is null before the dialog
     * is built; the confirmation callbacks redraw these icons.
     */
    var lineWrapSwitch: ImageView? = null
        private set
    var showLineSwitch: ImageView? = null
        private set

    /** The switch values the editor last confirmed, starting from the values the menu opened with. */
    private var currentLineWrap: Boolean? = event.state?.lineWrap
    private var currentShowLine: Boolean? = event.state?.showLine


    /**
     * Null-tolerant, so it can be called before the views exist or when the layout lacks the
     * switch.
     */
    internal fun setSwitchIcon(imageView: ImageView?, isOn: Boolean) {
        imageView?.setImageResource(if (isOn) R.drawable.ic_svg_switch_on else R.drawable.ic_svg_switch_off)
    }


    /**
     * dismiss is passed as the command's callback, so the sheet stays open until the editor
     * answers the delete.
     */
    private fun onDeleteClick(view: View) {
        if (isRapidClick()) return
        CeCommandUtils.executeCommand(eventContext.ceSession,
            CeJavascriptCommand.CeCommand.CODE_BLOCK_DELETE,
            AttributeMap.of("pos", event.pos),
            { dismiss() }
        )
    }

    private fun onMoreClick(view: View) {
        if (isRapidClick()) return
        // The rename dialog gets its own dismiss callback; this sheet closes only when that
        // callback fires, not when the rename dialog opens.
        CodeBlockRenameDialog(view.context, event, eventContext) {
            dismiss()
        }.show()
    }


    fun onCopyClick(view: View) {
        if (isRapidClick()) return
        CeCommandUtils.executeCommand(eventContext.ceSession,
            CeJavascriptCommand.CeCommand.CODE_BLOCK_COPY,
            AttributeMap.of("pos", event.pos),
            { dismiss() }
        )
        // Tracking runs right after the copy command is sent, without waiting for its callback; a
        // missing note guid is reported as an empty string.
        CodeBlockTrackHelper.track(
            CopyCodeTrackLambda,
            noteId = eventContext.fragment?.getNoteGuid() ?: ""
        )
    }

    internal fun onStyleClick(v: TextView?) {
        if (isRapidClick()) return
        // Opens the style list over the host activity; if the fragment or its activity is gone,
        // nothing opens.
        eventContext.fragment
            ?.mActivity
            ?.supportFragmentManager
            ?.let {
                // The chosen type name replaces the text of v and this sheet is dismissed, so the
                // menu closes after a conversion.
                CodeBlockStyleSwitchDialog(event, eventContext) { text ->
                    v?.text = text
                    dismiss()
                }.show(it, "CodeBlockStyleSwitchDialog")
            }
    }

    private fun onLanguageClick(v: TextView?) {
        if (isRapidClick()) return
        eventContext.fragment
            ?.mActivity
            ?.supportFragmentManager
            ?.let {
                // Unlike the style dialog, the language dialog only updates the label and leaves
                // this sheet open.
                CodeBlockLanguageDialog(event, eventContext) {
                    v?.text = it
                }.show(it, "CodeBlockLanguageDialog")
            }
    }

    private fun onThemeClick(v: TextView?) {
        if (isRapidClick()) return
        eventContext.fragment
            ?.mActivity
            ?.supportFragmentManager
            ?.let {
                CodeBlockThemeDialog(event, eventContext) {
                    v?.text = it
                }.show(it, "CodeBlockThemeDialog")
            }

        // The theme event is tracked on every tap that passes the rapid-click check, even when no
        // fragment manager is available and no dialog opens.
        CodeBlockTrackHelper.track(
            SetThemeTracker,
            noteId = eventContext.fragment?.getNoteGuid() ?: ""
        )
    }


    fun onLineWrapClick(view: View) {
        if (isRapidClick()) return
        // When the menu opened without a lineWrap value this is null and the tap does nothing.
        // Example: a confirmed true gives newLineWrap false, sent as pos plus lineWrap false.
        currentLineWrap?.let {
            // The new value is the inverse of the value the editor last confirmed.
            val newLineWrap = !it
            val json = AttributeMap.create().run {
                put("pos", event.pos)
                put("lineWrap", newLineWrap)
                build()
            }
            CeCommandUtils.executeCommand(eventContext.ceSession,
                CeJavascriptCommand.CeCommand.CODE_BLOCK_SETTING,
                json,
                {
                    // State and icon change only in the editor's callback; until it runs,
                    // currentLineWrap still holds the old value, so another tap computes the same
                    // newLineWrap.
                    currentLineWrap = newLineWrap
                    setSwitchIcon(lineWrapSwitch, newLineWrap)
                }
            )

            //埋点
            CodeBlockTrackHelper.track(
                LineWrapClickTracker(newLineWrap),
                noteId = eventContext.fragment?.getNoteGuid() ?: ""
            )
        }
    }

    internal fun onShowLineClick(view: View) {
        if (isRapidClick()) return
        // Same flow as line wrap for the line-number setting: a null initial value disables the
        // toggle, and a confirmed false becomes showLine true.
        currentShowLine?.let {
            val newShowLine = !it
            val json = AttributeMap.create().run {
                put("pos", event.pos)
                put("showLine", newShowLine)
                build()
            }
            CeCommandUtils.executeCommand(eventContext.ceSession,
                CeJavascriptCommand.CeCommand.CODE_BLOCK_SETTING,
                json,
                {
                    currentShowLine = newShowLine
                    setSwitchIcon(showLineSwitch, newShowLine)
                }
            )

            CodeBlockTrackHelper.track(
                ShowLineClickTracker(newShowLine),
                noteId = eventContext.fragment?.getNoteGuid() ?: ""
            )
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The cast holds because BottomSheetDialogFragment builds a BottomSheetDialog.
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // Inflated without a parent; setContentView places it inside the dialog's sheet container.
        val v = View.inflate(context, R.layout.layout_menu_codeblock, null).also {
            dialog.setContentView(it)
        }
        v.findViewById<View>(R.id.tv_menu_copy)
            .setOnClickListener(::onCopyClick)
        v.findViewById<View>(R.id.tv_menu_drop)
            .setOnClickListener(::onDeleteClick)
        val tvType = v.findViewById<TextView?>(R.id.tv_type_block)
        tvType?.setText(event.state?.blockType?.label)
        v.findViewById<View>(R.id.tv_menu_convert)
            .setOnClickListener { view -> onStyleClick(tvType) }
        val tvLanguage = v.findViewById<TextView?>(R.id.tv_code_language)
        tvLanguage?.setText(event.state?.lang)
        v.findViewById<View>(R.id.tv_label_code_language)
            .setOnClickListener { onLanguageClick(tvLanguage) }
        val tvTheme = v.findViewById<TextView?>(R.id.tv_code_theme)
        tvTheme?.setText(event.state?.theme?.label)
        v.findViewById<View>(R.id.tv_label_code_theme)
            .setOnClickListener { onThemeClick(tvTheme) }
        v.findViewById<View>(R.id.tv_menu_rename)
            .setOnClickListener(::onMoreClick)

        lineWrapSwitch = v.findViewById(R.id.iv_switch_line_wrap)
        // Icons default to off for line wrap and on for line numbers when the state lacks the
        // value, while the matching current field stays null.
        setSwitchIcon(lineWrapSwitch, event.state?.lineWrap ?: false)
        v.findViewById<View>(R.id.tv_menu_line_wrap)
            .setOnClickListener(::onLineWrapClick)

        showLineSwitch = v.findViewById(R.id.iv_switch_show_line)
        setSwitchIcon(showLineSwitch, event.state?.showLine ?: true)
        v.findViewById<View>(R.id.tv_menu_show_line)
            .setOnClickListener(::onShowLineClick)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // post defers configuring the behavior until the sheet view has been attached and laid
        // out.
        dialog?.findViewById<View>(R.id.layout_menu_container)?.let { sheet ->
            sheet.post {
                // from requires the view's layout params to carry a BottomSheetBehavior; otherwise
                // it throws.
                val behavior = BottomSheetBehavior.from(sheet)
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
                // Starting expanded with skipCollapsed means a downward drag goes straight to
                // hidden.
                behavior.skipCollapsed = true
                behavior.isHideable = true
                behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        // Reaching STATE_HIDDEN dismisses the fragment, so the dialog window does
                        // not stay up behind a hidden sheet.
                        if(newState == BottomSheetBehavior.STATE_HIDDEN){
                            dismiss()
                        }
                    }

                    override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    }
                })
            }
        }
    }

    /**
     * Static entries let code that holds the sheet instance trigger its private handlers directly.
     */
    companion object {
        /** The more button's click, as the view's own listener does. */
        @JvmStatic
        fun onMoreClick(dialog: CodeBlockMenuDialog, view: View) = dialog.onMoreClick(view)

        /** The delete entry's click, for dispatchers that hold the sheet. */
        @JvmStatic
        fun onDeleteClick(dialog: CodeBlockMenuDialog, view: View) = dialog.onDeleteClick(view)

        /** The theme row's click: opens the code block theme choice. */
        @JvmStatic
        fun onDarkThemeClick(dialog: CodeBlockMenuDialog?, tv: TextView?, view: View) {
            dialog?.onThemeClick(tv)
        }
    }

}
