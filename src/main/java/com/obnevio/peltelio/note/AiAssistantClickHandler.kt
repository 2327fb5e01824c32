/*
 * Routes taps on AI assistant items. For accounts below PRO, paywalled scenarios open the paywall.
 * The translation scenario opens the language panel. Any other item refreshes comment views and
 * then reaches the optional callback.
 */
package com.obnevio.peltelio.note

import app.image.ServiceLevel
import com.evernote.android.ce.javascript.initializers.AiAssistantUiModel
import com.evernote.util.AccountUtils
import com.obnevio.paywall.dialog.AiPayWallHelper
import com.obnevio.peltelio.ai.view.AiAssistantRecyclerView

class AiAssistantClickHandler internal constructor(
    private val fragment: PelteLioFragment,
    private val models: List<AiAssistantUiModel>,
    private val callback: (
        (AiAssistantUiModel, Int) -> Unit
    )?,
) : AiAssistantRecyclerView.ItemClickListener {
    override fun onItemClick(
        uiModel: AiAssistantUiModel,
        position: Int,
    ) {
        // Below PRO, scenarios marked as paywalled open the paywall instead; failures are ignored
        runCatching {
            val serviceLevel = AccountUtils.accountManager().account.info().serviceLevel
            if (serviceLevel.value < ServiceLevel.PRO.value && uiModel.scenarioItemData?.paywall == true) {
                fragment.activity?.let {
                    val supportFragmentManager = it.supportFragmentManager
                    AiPayWallHelper.showAiScenesLimitPayWall(it, supportFragmentManager)
                }
                // Because runCatching is inline, this return leaves onItemClick, so neither the
                // language panel nor the callback follows, even when activity is null.
                return
            }
        }

        // If the account lookup throws, the paywall check is skipped and handling falls through to
        // here.
        if ("translation" == uiModel.scenarioItemData?.scenarioName) {
            fragment.showLanguagePanel(uiModel, models)
            return
        }

        fragment.refreshCommentViews()
        callback?.invoke(uiModel, position)
    }
}
