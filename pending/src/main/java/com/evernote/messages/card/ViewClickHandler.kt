/*
 * Routes a view click to one of three handlers by kind: 0 advances the carousel page, 1 fires the
 * summary template adapter's item-click callback with its template, and any other value opens a
 * large LaTeX formula. target and argument are cast only at click time, so a mismatched pair
 * throws ClassCastException then, not at construction.
 */
package com.evernote.messages.card

import android.view.View
import com.evernote.messages.MessageCard
import com.obnevio.everreccard.adapter.AiSummaryTemplateAdapter
import com.obnevio.record.model.AiSummaryTemplateResponse
import com.obnevio.peltelio.latex.adapter.LatexFormulaAdapter
import com.obnevio.peltelio.latex.bean.Latex

// Shared click listener; [kind] selects which screen's handler receives the click.
class ViewClickHandler(val target: Any, val argument: Any, val kind: Int) :
    View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> HvaCarouselPageFragment.onNextClicked(
                this@ViewClickHandler.target as HvaCarouselPageFragment,
                this@ViewClickHandler.argument as MessageCard.CardType,
                view,
            )
            1 -> AiSummaryTemplateAdapter.getOnItemClick(
                this@ViewClickHandler.target as AiSummaryTemplateAdapter,
            ).invoke(
                this@ViewClickHandler.argument as AiSummaryTemplateResponse,
            )
            else -> LatexFormulaAdapter.onLargeFormulaClicked(
                this@ViewClickHandler.target as LatexFormulaAdapter,
                this@ViewClickHandler.argument as Latex,
                view,
            )
        }
    }
}
