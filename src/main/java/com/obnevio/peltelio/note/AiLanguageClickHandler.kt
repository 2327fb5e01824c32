/*
 * Handles a language pick: it hides the fragment's bottom view and refreshes comment views. It
 * then opens the AI assistant with the held model's scenario data, scenario items built from the
 * fragment and models, and the picked language.
 */
package com.obnevio.peltelio.note

import android.view.View
import com.evernote.android.ce.javascript.initializers.AiAssistantUiModel
import com.evernote.android.ce.javascript.initializers.TranslationItem
import com.obnevio.peltelio.ai.view.AiLanguageRecyclerView
import aicontext.AiContextFactory.create as scenarioItemsOf

class AiLanguageClickHandler internal constructor(
    private val fragment: PelteLioFragment,
    private val model: AiAssistantUiModel,
    private val models: List<AiAssistantUiModel>,
) : AiLanguageRecyclerView.ItemClickListener {

    override fun onItemClick(item: TranslationItem, position: Int) {
        fragment.bottomView?.run {
            visibility = View.GONE
        }
        fragment.refreshCommentViews()
        fragment.openAiAssistantFromScenario(
            model.scenarioItemData,
            scenarioItemsOf(fragment, models),
            item.language,
        )
    }
}
