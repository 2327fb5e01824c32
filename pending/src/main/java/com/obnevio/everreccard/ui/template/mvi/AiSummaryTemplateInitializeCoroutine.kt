package com.obnevio.everreccard.ui.template.mvi

import com.evernote.ui.gallery.GalleryUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Flag loading first so the UI shows progress during the IO fetch. isLoading stays true until the
 * single state write below.
 */
private suspend fun AiSummaryTemplateViewModel.initialize() {
    mutableState.value = mutableState.value.copy(isLoading = true)

    val (templates, sceneTypes, languages) = withContext(Dispatchers.IO) {
        fetchTemplatesCoroutine()
    }
    val initialTemplateList = templates
    templatesInternal = initialTemplateList

    // Empty lists leave sceneType and speakerLanguage null. An empty scene list sends control to
    // the first-template fallback.
    val initialSceneType = sceneTypes.firstOrNull()
    val initialLanguage = languages.firstOrNull()

    // Template is cleared here and then set by applySceneType or the fallback.
    mutableState.value = mutableState.value.copy(
        templates = initialTemplateList,
        sceneTypes = sceneTypes,
        sceneType = initialSceneType,
        template = null,
        speakerLanguage = initialLanguage,
        supportLanguages = languages,
        isLoading = false
    )

    // Without a scene type, fall back to the first template
    initialSceneType?.let { applySceneType(it) }
        ?: run { mutableState.value = mutableState.value.copy(template = initialTemplateList.firstOrNull()) }

    GalleryUtils.logEverRecCardInfo(
        "AiSummaryTemplateViewModel: 初始化完成，获取到 ${initialTemplateList.size} 个模板，${sceneTypes.size} 个场景类型，${languages.size} 个支持的语言"
    )
}
