package com.obnevio.peltelio.note

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import com.evernote.android.ce.EditorMode
import com.evernote.android.ce.javascript.initializers.AiAssistantUiModel
import com.evernote.android.ce.javascript.initializers.ScenarioItemData
import com.evernote.client.tracker.Tracker
import com.evernote.note.composer.NewNoteActivity
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.note.CeNoteFragment
import com.evernote.util.KeyboardVisibilityDetector
import com.evernote.util.hideSoftInputAndAwait
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.obnevio.R
import com.obnevio.ai.AiFeatureGate
import com.obnevio.ai.commercial.AiPaywallRemindManager
import com.obnevio.peltelio.ai.AiAssistantFragment
import com.obnevio.peltelio.ai.view.AiAssistantRecyclerView
import com.obnevio.peltelio.ai.view.AiLanguageRecyclerView
import com.obnevio.peltelio.comment.dialog.SingleThreadDialog
import com.obnevio.peltelio.outline.ui.MindMapBlockEditorFragment
import com.obnevio.peltelio.views.FormattingBarView
import com.obnevio.task.calendar.day.processor.trackAiEntryClick
import kotlinx.coroutines.launch
import logging3.Timber as Logger

class PelteLioFragment : CeNoteFragment() {
    private var bottomSheetBehavior: BottomSheetBehavior<RelativeLayout>? = null
    private var backEditSheetBehavior: BottomSheetBehavior<LinearLayout>? = null
    private var aiContainer: ViewGroup? = null
    private var bottomLayout: LinearLayout? = null
    private var aiAssistantRecyclerView: AiAssistantRecyclerView? = null
    private var aiFreeIcon: View? = null
    private var aiTranslatePanelStub: ViewStub? = null
    private var bottomView: View? = null
    private var formattingBar: FormattingBarView? = null
    private var helper: KeyboardVisibilityDetector? = null

    private var isInsertBlockAction: Boolean = false
    private var isAddSketchAction: Boolean = false
    private var restoreEditorOnBack: Boolean = false

    /**
     * Does nothing when there is no activity, or when the composer or its controller yields no
     * URL. The editor is blurred first, so the keyboard is down before the dialog opens.
     */
    private fun openAiAssistantFromScenario(stateModel: ScenarioItemData? = null, scenarios: ArrayList<AiAssistantUiModel>? = null, language: String? = null) {
        val activity = getFragmentActivity() ?: return
        val fileUrl = richTextComposer?.run {
            sendEmptyKeyEvent()
            getCommandDispatcher()?.blur()
            getCeController()?.run {
                // In AI_MEDIA mode the URL comes from CE_PESO instead of the controller's own
                // fileUrl.
                if (this == EditorMode.AI_MEDIA) EditorMode.CE_PESO.fileUrl
                else fileUrl
            }
        } ?: return

        // With no scenario given, the dialog opens on the default "ask-ai-anything" scenario.
        val data = stateModel ?: ScenarioItemData(3, "AI帮我写", "AI helps me write",
                "ask-ai-anything", "", null, false, null)

        AiAssistantFragment().apply {
            arguments = bundleOf(
                    "ai_ce_url" to fileUrl,
                    "key_scenario" to data
            ).apply {
                // The list and language keys are added only when present, so the dialog sees them
                // as absent rather than null.
                scenarios?.let {
                    putParcelableArrayList("key_scenario_list", it)
                }
                language?.let {
                    putString("key_language", it)
                }
            }
        }.show(activity.supportFragmentManager, "AiAssistantFragment")
    }

    /**
     * Focus and the formatting bar come back only while the UI is active, no AiAssistantFragment
     * is shown under the tag used by openAiAssistantFromScenario, and no attached mind-map block
     * editor exists. The AI container is hidden in every case.
     */
    private fun updateAiPanelVisibility() {
        if (isUiActive()) {
            val activity = getFragmentActivity()
            val fragment = activity?.supportFragmentManager?.findFragmentByTag("AiAssistantFragment")
            if (fragment == null) {
                var isMindMapBlockEditorFragment = false
                mActivity?.let {
                    val f = it as? NewNoteActivity
                    // A missing or not-added mind-map fragment falls back to this fragment, which
                    // fails the MindMapBlockEditorFragment cast and leaves the flag false.
                    val mindMapBlockEditorFragment = (f?.supportFragmentManager?.findFragmentByTag("MindMapBlockEditorFragment") as EvernoteFragment?)?.let {
                        if (it.isAdded) it
                        else null
                    } ?: this
                    isMindMapBlockEditorFragment = (mindMapBlockEditorFragment as? MindMapBlockEditorFragment)?.isAttachedToActivity() ?: false
                }
                if (isMindMapBlockEditorFragment.not()) {
                    richTextComposer?.requestFocus()
                    getCommandDispatcher()?.focus()
                    richTextComposer?.scheduleRefresh()
                    formattingBar?.visibility = View.VISIBLE
                }
            }
        }
        aiContainer?.visibility = View.GONE
    }

    /**
     * Type 1 shows the bottom insert layout and type 2 the assistant list. Any other value changes
     * only the sheet.
     */
    private fun setAiMode(type: Int) {
        // close keyboard
        richTextComposer?.sendEmptyKeyEvent()
        getCommandDispatcher()?.blur()

        // show specific child view
        when(type) {
            1 -> {
                aiAssistantRecyclerView?.visibility = View.GONE
                aiFreeIcon?.visibility = View.GONE
                bottomLayout?.visibility = View.VISIBLE
            }
            2 -> {
                aiAssistantRecyclerView?.visibility = View.VISIBLE
                // The free icon is shown only when commercial mode is off.
                aiFreeIcon?.visibility = if(AiPaywallRemindManager.isCommercialEnabled()) View.GONE else View.VISIBLE
                bottomLayout?.visibility = View.GONE
            }
        }

        val behavior = bottomSheetBehavior
        // The sheet is resized only when it isn't collapsed. Peek height is half the screen, e.g.
        // 2400 px gives 1200.
        if (behavior != null && behavior.state != BottomSheetBehavior.STATE_COLLAPSED) {
            if (type == 1) {
                // The insert-block placeholder is placed only for insert mode.
                getCommandDispatcher()?.placeInsertBlock()
            }
            bottomSheetBehavior?.peekHeight = resources.displayMetrics.heightPixels / 2
            // show ai panel
            behavior.state = BottomSheetBehavior.STATE_HALF_EXPANDED

            helper?.removeListener(null)
        }
    }

    private fun showLanguagePanel(item: AiAssistantUiModel, scenarioList: List<AiAssistantUiModel>?) {
        try {
            val scenarioData = item.scenarioItemData
            // A scenario without options shows no panel.
            val options = scenarioData?.options ?: return

            // A ViewStub can be inflated only once, so the inflated view is kept and reused.
            if (bottomView == null) {
                bottomView = aiTranslatePanelStub?.inflate()
            }

            bottomView?.layoutParams?.height = (DisplayUtils.getScreenHeight() / 2).toInt()
            bottomView?.visibility = View.VISIBLE

            val languageRecyclerView = bottomView?.findViewById<AiLanguageRecyclerView>(R.id.ai_note_language_list)
            bottomView?.findViewById<View>(R.id.close_ai_translate_panel)?.setOnClickListener { v: View? ->
                getCommentViewModel().logClick("click_lan_close")
                bottomView?.visibility = View.GONE
            }

            languageRecyclerView?.setup(options)
            languageRecyclerView?.setClickListener { it, position ->
                getCommentViewModel().logClick("click_lan_item")

                // The click is logged even when the item is null, but nothing else happens then.
                val pos = it ?: return@setClickListener
                bottomView?.visibility = View.GONE

                // position.first indexes the scenario list and position.second the language inside
                // that scenario. apply sets selectedLanguageIndex on the existing model objects,
                // not on copies.
                openAiAssistantFromScenario(
                            scenarioList?.get(position.first())?.scenarioItemData,
                            scenarioList?.mapIndexed { index, uiModel ->  uiModel.apply {
                                if(index == position.first()) {
                                    selectedLanguageIndex = position.second
                                }
                            } }?.toCollection(arrayListOf()),
                            pos.uiModelDataList[position.second])
            }
        } catch (e: Throwable) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, e, "show language error!")
            }
        }
    }

    private fun onBlankPageClick() {
        // When the gate returns false, prepareLaunchAI runs and the assistant isn't opened here.
        // The entry click is tracked on both paths.
        if (!AiFeatureGate.shouldShowBindMobile()) {
            AiPaywallRemindManager.prepareLaunchAI(requireActivity(), 2, null)
        } else {
            AiPaywallRemindManager.launchAIWithCallback(requireActivity(), 0, { openAiAssistantFromScenario() }, 2)
        }
        trackAiEntryClick("blank_page")
    }

    private fun onBlankPageMoreClick(dataList: List<AiAssistantUiModel>?) {
        if (!AiFeatureGate.shouldShowBindMobile()) {
            AiPaywallRemindManager.prepareLaunchAI(requireActivity(), 2, null)
        } else {
            AiPaywallRemindManager.launchAIWithCallback(requireActivity(), 0, {
                // The list is copied into an ArrayList because the bundle stores it with
                // putParcelableArrayList.
                openAiAssistantFromScenario(scenarios = dataList?.let { ArrayList(it) })
            }, 2)
        }
        trackAiEntryClick("blank_page_more")
    }

    private fun handleInputBarDismiss(selectionText: String?, conditions: String?, type: String?) {
        // Does nothing once the fragment is detached. A missing attachment or empty text inserts
        // nothing.
        context ?: return
        richTextComposer?.findAttachment(selectionText, conditions) { attachment ->
            val text = attachment?.toMarkdownPlainText(type) ?: return@findAttachment
            if (text.isNotEmpty()) {
                richTextComposer?.insertText(text)
            }
        }
    }

    private fun ShowAllThreadDialogCoroutine() {
        getCommentViewModel().logEvent("keyboarad_selection")
        lifecycleScope.launch {
        }
    }

    private fun onBackEditClick(v: View?) {
        getCommentViewModel().logClick("click_backedit")
        backEditSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
        // The editor is restored only when restoreEditorOnBack is set.
        if (restoreEditorOnBack) {
            updateAiPanelVisibility()
        }
    }

    private fun onAiBackClick(v: View?) {
        getCommentViewModel().onBackClicked()
    }

    private fun onAiSecondaryClick(v: View?) {
        getCommentViewModel().onSecondaryClicked()
    }

    private fun showSingleThreadDialog() {
        Tracker.trackEvent("peltelio_commentatt", "unresolved_inbox", "click_inputbox", createActionMap());
        val singleThreadDialog = SingleThreadDialog()
        val bundle = bundleOf(
                "note_guid" to noteGuid,
                "notebook_guid" to linkedNotebookGuid,
                "space_id" to getSpaceId(),
        )
        singleThreadDialog.arguments = bundle
        singleThreadDialog.show(childFragmentManager, "SingleThreadDialog")
    }

    private fun onCancelClick(dialog: DialogInterface?, which: Int) {
        getCommentViewModel().logClick("click_cancel")
        dialog?.dismiss()
    }

    private suspend fun onAddClick() {
        trackAction("Click_Add")
        formattingBar?.let {
            // Suspends until the keyboard is hidden before switching to insert mode.
            helper?.hideSoftInputAndAwait(it)
        }
        setAiMode(1)
    }

    private fun onFormattingBarDialogDismiss(di: DialogInterface?) {
        formattingBar?.hideFontStyleView()
        // Keyboard tracking is turned back on once the dialog is gone.
        formattingBar?.setConcernKeyboardListener(true)
    }

    private fun updateSketchAction(action: String?) {
        isAddSketchAction = action == "add_sketch"
    }

    private fun updateInsertBlockAction(action: String?) {
        // "add_sketch" counts as an insert-block action as well as a sketch action.
        isInsertBlockAction = action == "insert_block_task" || action == "add_sketch"
    }

    // hides the keyboard before the assistant list is shown in the panel
    private suspend fun setupAiAssistantView(dataList: List<AiAssistantUiModel>?, callback: (AiAssistantUiModel, Int) -> Unit) {
        formattingBar?.let {
            helper?.hideSoftInputAndAwait(it)
        }
        aiAssistantRecyclerView?.setClickListener { model, position ->
            if (model.scenarioItemData?.options != null) {
                showLanguagePanel(model, dataList)
            } else {
                callback.invoke(model, position)
            }
        }
        aiAssistantRecyclerView?.setup(dataList)

        setAiMode(2)
    }
}
