/*
 * Opens the AI tidy-up report for a result's clientId when the bound view is clicked.
 */
package ui.clicklisteners

import android.view.View
import ai.AiFunction
import com.obnevio.ai.AiFeatureGate
import com.obnevio.ai.rec.adapter.RecAiTidyupAdapter
import com.obnevio.ai.rec.model.RecAiTidyUpResult

class AiTidyUpClickListener(@JvmField val adapter: RecAiTidyupAdapter, @JvmField val result: RecAiTidyUpResult) :
    View.OnClickListener {
    override fun onClick(v: View) {
        val context = v.context
        // Without a clientId the click does nothing.
        val clientId = result.result?.clientId ?: return
        AiFeatureGate.launchAiReport(context, AiFunction.YXBJ_AI_TIDY_UP, clientId)
    }
}
