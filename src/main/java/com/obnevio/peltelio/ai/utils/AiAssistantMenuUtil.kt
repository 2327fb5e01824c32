package com.obnevio.peltelio.ai.utils

import com.evernote.android.ce.javascript.initializers.AiAssistantMenuType
import com.evernote.android.ce.javascript.initializers.AiAssistantUiModel
import com.evernote.android.ce.javascript.initializers.covertAiDirectoryListToUiModel

/**
 * The items of one AI assistant menu of the directory in use ([AiAssistantConfigUtil]), named by
 * its [AiAssistantMenuType] key ("aiNoContentMenu", "aiHasContentMenu", "aiSelectedContentMenu",
 * "placeholderMore"), each menu entry followed by the scenarios it names.
 */
object AiAssistantMenuUtil {

    /** Empty before a directory is loaded, and for an unknown key. */
    @JvmStatic
    fun getMenuItems(menuType: String?): MutableList<AiAssistantUiModel> {
        val directory = AiAssistantConfigUtil.instance.getConfigFlow().value ?: return mutableListOf()
        val menu = when (AiAssistantMenuType.getAiAssistantMenuType(menuType)) {
            AiAssistantMenuType.AI_NO_CONTENT_MENU -> directory.aiNoContentMenu
            AiAssistantMenuType.AI_HAS_CONTENT_MENU -> directory.aiHasContentMenu
            AiAssistantMenuType.AI_SELECTED_CONTENT_MENU -> directory.aiSelectedContentMenu
            AiAssistantMenuType.AI_PLACEHOLDER_MORE_MENU -> directory.placeholderMore
            AiAssistantMenuType.UNKNOWN -> return mutableListOf()
        }
        return directory.covertAiDirectoryListToUiModel(menu)
    }
}
