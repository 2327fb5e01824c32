/*
 * Null is ignored; when isSyncCreate is set, only a loading dialog tagged material_sync_loading is
 * shown and nothing is added; otherwise addMaterialToChat runs at once.
 */
package com.obnevio.ai.talk

import com.obnevio.ai.talk.fragment.InnerMaterialDialog
import com.obnevio.ai.talk.model.TalkAiMaterialInfo

internal class TalkAiMaterialSyncHandler(private val activity: TalkAIActivity) : (TalkAiMaterialInfo?) -> Unit {
    override fun invoke(info: TalkAiMaterialInfo?) {
        info ?: return
        if (info.isSyncCreate) {
            // Material is still being created: show the sync loading dialog instead
            InnerMaterialDialog().show(activity.supportFragmentManager, "material_sync_loading")
        } else {
            activity.addMaterialToChat()
        }
    }
}
