/*
 * Drives a template-picking screen in MVI style: the screen sends intents through dispatch, each
 * intent runs in its own coroutine in viewModelScope, and results come back as a new immutable
 * state in the StateFlow or as one-off events on the SharedFlow. Initialization fetches templates
 * and supported languages off the main thread, derives scene types from the templates, and selects
 * the first scene type and language. Choosing a scene type filters the template list and keeps or
 * replaces the selected template. Generating a summary only checks that a template is selected and
 * hands it back through an event.
 */
package com.obnevio.everreccard.ui.template.mvi

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evernote.ui.gallery.GalleryUtils
import com.evernote.util.AccountUtils
import com.obnevio.record.api.ServiceProvider
import com.obnevio.record.model.AiSummaryTemplateResponse
import com.obnevio.record.model.GetAiSummaryTemplatesRequest
import com.obnevio.record.model.SceneTypeInfo
import com.obnevio.record.model.SupportLanguage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 使用模板选择页的 ViewModel（MVI）。
 * 在业务处理时分发协程处理 Intent。
 */
class AiSummaryTemplateViewModel : ViewModel() {

    /**
     * Every change copies the current value, so fields not named in a copy keep what they had.
     */
    internal val mutableState = MutableStateFlow(AiSummaryTemplateState())
    val state: StateFlow<AiSummaryTemplateState> = mutableState.asStateFlow()

    /**
     * With default settings there is no replay: an event emitted while nothing collects is lost,
     * and emit suspends until every active collector has taken it.
     */
    internal val mutableEvents = MutableSharedFlow<AiSummaryTemplateEvent>()
    val events: SharedFlow<AiSummaryTemplateEvent> = mutableEvents.asSharedFlow()

    /**
     * Last fetched list, kept apart from state; applySceneType reads it first and uses the state's
     * templates only while this is empty.
     */
    private var templates: List<AiSummaryTemplateResponse> = emptyList()

    /**
     * 处理 Intent。
     * 从 Intent 中提取数据后，在业务处理时分发协程。
     */
    fun dispatch(intent: AiSummaryTemplateIntent) {
        GalleryUtils.logEverRecCardDebug("AiSummaryTemplateViewModel: 处理 Intent: ${intent::class.simpleName}")
        // Each intent launches its own coroutine, so intents sent close together can interleave; a
        // SelectSceneType handled during Initialize's fetch is overwritten when initialization
        // writes its own selection.
        when (intent) {
            is AiSummaryTemplateIntent.Initialize -> viewModelScope.launch {
                initialize()
            }
            is AiSummaryTemplateIntent.SelectSceneType -> viewModelScope.launch {
                // 提取 Intent 数据
                val sceneType = intent.sceneType

                selectSceneType(sceneType)
            }
            is AiSummaryTemplateIntent.SelectTemplate -> viewModelScope.launch {
                // 提取 Intent 数据
                val template = intent.template
                selectTemplate(template)
            }
            is AiSummaryTemplateIntent.SelectSpeakerLanguage -> viewModelScope.launch {
                // 提取 Intent 数据
                val language = intent.language
                selectSpeakerLanguage(language)
            }
            is AiSummaryTemplateIntent.OpenSpeakerLanguageDialog -> viewModelScope.launch {
                openSpeakerLanguageDialog()
            }
            is AiSummaryTemplateIntent.GenerateSummary -> viewModelScope.launch {
                generateSummary()
            }
            is AiSummaryTemplateIntent.Close -> viewModelScope.launch {
                close()
            }
        }
    }

    /** The screen and its select actions send intents under this name. */
    fun intentDispatcher(intent: AiSummaryTemplateIntent) = dispatch(intent)

    /**
     * 加载模板列表并写入状态
     */
    private suspend fun initialize() {
        // isLoading is raised before the suspending fetch and still returns to false on failure,
        // because fetchTemplates returns empty lists instead of throwing.
        mutableState.value = mutableState.value.copy(isLoading = true)

        val (templateList, sceneTypes, supportLanguages) = fetchTemplates()
        templates = templateList

        // firstOrNull gives null on an empty list, so an empty fetch leaves no scene type and no
        // speaker language selected.
        val initialSceneType = sceneTypes.firstOrNull()
        val initialLanguage = supportLanguages.firstOrNull()

        // selectedTemplate is cleared here so applySceneType below keeps no earlier choice and
        // picks the first template of the initial scene type.
        mutableState.value = mutableState.value.copy(
            templates = templateList,
            sceneTypes = sceneTypes,
            selectedSceneType = initialSceneType,
            selectedTemplate = null,
            speakerLanguage = initialLanguage,
            supportLanguages = supportLanguages,
            isLoading = false
        )

        // Without a scene type, fall back to the first template
        initialSceneType?.let { applySceneType(it) }
            ?: run { mutableState.value = mutableState.value.copy(selectedTemplate = templateList.firstOrNull()) }

        GalleryUtils.logEverRecCardInfo(
            "AiSummaryTemplateViewModel: 初始化完成，获取到 ${templateList.size} 个模板，${sceneTypes.size} 个场景类型，${supportLanguages.size} 个支持的语言"
        )
    }

    /**
     * Stores the scene type before filtering; applySceneType then keeps the current template only
     * if its guid is in the new scene's list.
     */
    private fun selectSceneType(sceneType: SceneTypeInfo) {
        mutableState.value = mutableState.value.copy(selectedSceneType = sceneType)
        applySceneType(sceneType)
    }

    private fun selectTemplate(template: AiSummaryTemplateResponse) {
        mutableState.value = mutableState.value.copy(selectedTemplate = template)
    }

    private fun selectSpeakerLanguage(language: SupportLanguage) {
        mutableState.value = mutableState.value.copy(speakerLanguage = language)
    }

    /**
     * Sends the current language and the supported list as a snapshot taken when this intent runs.
     */
    private suspend fun openSpeakerLanguageDialog() {
        mutableEvents.emit(
            AiSummaryTemplateEvent.ShowLanguageDialog(mutableState.value.speakerLanguage, mutableState.value.supportLanguages)
        )
    }

    /**
     * 获取模板列表
     */
    private suspend fun fetchTemplates(): Triple<
            List<AiSummaryTemplateResponse>,
            List<SceneTypeInfo>,
            List<SupportLanguage>
        > = withContext(Dispatchers.IO) {
        runCatching {
            // A missing token becomes an empty string, so both cases take the early return with
            // three empty lists and no request is made.
            val authToken = AccountUtils.defaultAccount().getAuthToken() ?: ""
            if (authToken.isEmpty()) {
                GalleryUtils.logEverRecCardError("AiSummaryTemplateViewModel: 认证令牌为空，返回空列表")
                return@withContext Triple(emptyList(), emptyList(), emptyList())
            }

            val request = GetAiSummaryTemplatesRequest()

            GalleryUtils.logEverRecCardInfo("AiSummaryTemplateViewModel: 开始获取模板列表")
            // Runs on Dispatchers.IO; any exception here is logged in onFailure and turned into
            // three empty lists by getOrDefault.
            val response = ServiceProvider.service.getAiSummaryTemplates(authToken, request)

            // Only status code 8200 with non-null data counts as success; any other code, or 8200
            // without data, is logged with code and message and yields empty lists.
            if (response.status.code == 8200 && response.data != null) {
                val templateList = response.data.templates
                // Scene types are derived from the templates rather than read from the response.
                val sceneTypes = buildSceneTypes(templateList)
                val supportLanguages = response.data.supportLanguages
                GalleryUtils.logEverRecCardInfo(
                    "AiSummaryTemplateViewModel: 获取模板列表成功，共 ${templateList.size} 个模板，" +
                            "${sceneTypes.size} 个场景类型，${supportLanguages.size} 个支持的语言"
                )
                Triple(templateList, sceneTypes, supportLanguages)
            } else {
                GalleryUtils.logEverRecCardError(
                    "AiSummaryTemplateViewModel: 获取模板列表失败，code: ${response.status.code}, " +
                            "message: ${response.status.message}"
                )
                Triple(emptyList(), emptyList(), emptyList())
            }
        }.onFailure { e ->
            GalleryUtils.logEverRecCardError("AiSummaryTemplateViewModel: 获取模板列表异常", e)
        }.getOrDefault(Triple(emptyList(), emptyList(), emptyList()))
    }

    /**
     * 生成总结
     */
    private suspend fun generateSummary() {
        val currentState = mutableState.value
        val selectedTemplate = currentState.selectedTemplate

        if (selectedTemplate == null) {
            mutableEvents.emit(AiSummaryTemplateEvent.ShowMessage("请选择模板"))
            return
        }

        // Written from the snapshot taken above, so the state becomes that snapshot plus the flag.
        mutableState.value = currentState.copy(isGenerating = true)

        try {
            // The catch covers only exceptions thrown while emitting the success event or logging
            // it, turning the message, or a default text when null, into a GenerateFailed event.
            try {
                mutableEvents.emit(
                    AiSummaryTemplateEvent.GenerateSuccess(
                        template = selectedTemplate
                    )
                )
                GalleryUtils.logEverRecCardInfo(
                    "AiSummaryTemplateViewModel: 选择模板成功，模板: ${selectedTemplate.title}"
                )
            } catch (e: Exception) {
                val errorMessage = e.message ?: "生成失败"
                mutableEvents.emit(AiSummaryTemplateEvent.GenerateFailed(errorMessage))
                GalleryUtils.logEverRecCardInfo(
                    "AiSummaryTemplateViewModel: 生成总结失败: ${e.message}"
                )
            }
        } finally {
            // Cleared from the latest value in finally, so the flag resets whichever path the
            // block above took.
            mutableState.value = mutableState.value.copy(isGenerating = false)
        }
    }

    /**
     * 处理 Close Intent
     */
    private suspend fun close() {
        // Only emits; leaving the screen is up to whoever collects events.
        mutableEvents.emit(AiSummaryTemplateEvent.NavigateBack)
    }

    /**
     * 从模板列表构建场景类型列表（按 typeCode 去重，顺序与首次出现一致）。
     */
    private fun buildSceneTypes(
        templates: List<AiSummaryTemplateResponse>
    ): List<SceneTypeInfo> {
        // seen gives quick duplicate checks while ordered keeps first-appearance order; templates
        // with null typeInfo, null typeCode or an empty code are skipped.
        val seen = mutableSetOf<String>()
        val ordered = mutableListOf<String>()
        for (t in templates) {
            val code = t.typeInfo?.typeCode ?: continue
            if (code.isNotEmpty() && seen.add(code)) {
                ordered.add(code)
            }
        }
        // Each name comes from the first template with that code, falling back to the code when
        // its typeName is null; templates with codes a, b, a give scene types a then b.
        return ordered.map { code ->
            val name = templates.firstOrNull { it.typeInfo?.typeCode == code }?.typeInfo?.typeName ?: code
            SceneTypeInfo(typeCode = code, typeName = name)
        }
    }

    /**
     * 选择场景类型后：按场景过滤出当前展示的模板列表，若当前已选模板不在该列表则自动选中第一个。
     */
    internal fun applySceneType(sceneType: SceneTypeInfo) {
        val allTemplates = if (templates.isEmpty()) mutableState.value.templates else templates
        // Matches by typeCode only, so templates without typeInfo appear in no filtered list.
        val filtered = allTemplates.filter { it.typeInfo?.typeCode == sceneType.typeCode }
        val currentlySelected = mutableState.value.selectedTemplate
        // The selection survives only if a template with the same guid is in the filtered list;
        // switching from scene A with g2 selected to scene B holding g5 and g6 selects g5, or null
        // when the scene is empty.
        val newSelected = currentlySelected?.takeIf { t -> filtered.any { it.guid == t.guid } }
            ?: filtered.firstOrNull()
        mutableState.value = mutableState.value.copy(
            filteredTemplates = filtered,
            selectedTemplate = newSelected
        )
    }
}
