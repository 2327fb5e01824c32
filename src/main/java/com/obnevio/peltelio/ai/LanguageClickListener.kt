/*
 * Handles a tap in the language list by storing the chosen language on the fragment, hiding the
 * translation container and then showing the result view.
 */
package com.obnevio.peltelio.ai

import android.view.View
import com.evernote.android.ce.javascript.initializers.TranslationItem
import com.obnevio.peltelio.ai.view.AiLanguageRecyclerView

class LanguageClickListener(private val fragment: AiAssistantFragment) : AiLanguageRecyclerView.ItemClickListener {
    override fun onItemClick(item: TranslationItem, position: Int) {
        fragment.language = item.language
        fragment.translateContainer?.visibility = View.GONE
        fragment.showResultView()
    }
}
