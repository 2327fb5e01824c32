/*
 * Click handler for the template grid: it sends each chosen template to the activity's view model
 * as a SelectTemplate intent.
 */
package com.obnevio.everreccard.ui.template

import com.obnevio.everreccard.ui.template.mvi.AiSummaryTemplateIntent
import com.obnevio.record.model.AiSummaryTemplateResponse

/**
     * 模板选择回调
     */
    internal class TemplateSelectAction(
        val activity: EverRecCardAiSummaryTemplateActivity
    ) : (AiSummaryTemplateResponse) -> Unit {
        override fun invoke(template: AiSummaryTemplateResponse) {
            activity.viewModel.intentDispatcher(AiSummaryTemplateIntent.SelectTemplate(template))
        }
    }
