/*
 * Handles a scenario tap: below PRO service level, a scenario flagged paywall opens the AI scenes
 * pay wall instead of being chosen; otherwise the fragment stores it, then runs onScenarioSelected
 * and updateTitles.
 */
package com.obnevio.peltelio.ai

import com.evernote.android.ce.javascript.initializers.AiAssistantUiModel
import com.evernote.util.AccountUtils
import com.obnevio.paywall.dialog.AiPayWallHelper
import com.obnevio.peltelio.ai.view.AiAssistantRecyclerView
import app.image.ServiceLevel

class ScenarioClickListener(private val fragment: AiAssistantFragment) : AiAssistantRecyclerView.ItemClickListener {
    override fun onItemClick(uiModel: AiAssistantUiModel, position: Int) {
        // An exception in the account or pay wall check is swallowed, and the scenario is then
        // selected anyway.
        kotlin.runCatching {
            //如果当前是免费用户，点击要处理
            if (ServiceLevel.PRO.value > AccountUtils.accountManager().account.info().serviceLevel.value) {
                //点击要检查一下这个order是不是付费的
                val needPay = uiModel.scenarioItemData?.paywall == true
                if (needPay) {
                    //弹出付费墙
                    fragment.activity?.run {
                        AiPayWallHelper.showAiScenesLimitPayWall(this, supportFragmentManager)
                    }
                    // runCatching is inline, so this leaves onItemClick itself, even when no
                    // activity is attached.
                    return
                }
            }
        }
        fragment.scenario = uiModel.scenarioItemData
        fragment.onScenarioSelected()
        fragment.updateTitles()
    }
}
