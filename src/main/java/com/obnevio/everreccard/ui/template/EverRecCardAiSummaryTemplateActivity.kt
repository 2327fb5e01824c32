/*
 * Runs a screen where the user picks a scene type, a summary template and a speaker language, then
 * asks for a summary to be generated. Every click becomes an AiSummaryTemplateIntent passed to
 * viewModel.intentDispatcher. The view model answers through two flows: the state flow, which
 * observeState renders, and one-off events, which handleEvent acts on. onCreate must set viewModel
 * and templateAdapter before it starts the collectors and sends Initialize. A successful
 * generation returns the template guid and language code to the caller through setResult and
 * closes the screen.
 */
package com.obnevio.everreccard.ui.template

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.evernote.ui.EvernoteActivity
import com.evernote.ui.gallery.GalleryUtils
import com.obnevio.R
import com.obnevio.databinding.ActivityEverreccardAiSummaryTemplateBinding
import com.obnevio.everreccard.adapter.AiSummaryTemplateAdapter
import com.obnevio.everreccard.ui.dialog.LanguageSelectBottomSheet
import com.obnevio.everreccard.ui.template.mvi.AiSummaryTemplateEvent
import com.obnevio.everreccard.ui.template.mvi.AiSummaryTemplateIntent
import com.obnevio.everreccard.ui.template.mvi.AiSummaryTemplateState
import com.obnevio.everreccard.ui.template.mvi.AiSummaryTemplateViewModel
import com.obnevio.record.model.SceneTypeInfo
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import android.widget.LinearLayout
import fragmentdialog.dismissLoading
import fragmentdialog.showLoading

class EverRecCardAiSummaryTemplateActivity : EvernoteActivity() {

    /**
     * Nullable so that onDestroy can drop the views. observeState uses safe calls, so it skips
     * view work once the binding is gone.
     */
    private var binding: ActivityEverreccardAiSummaryTemplateBinding? = null
    /**
     * Internal and lateinit because TemplateSelectAction, SpeakerLanguageListener and the
     * companion functions all read it. It is set in onCreate before any listener is attached.
     */
    internal lateinit var viewModel: AiSummaryTemplateViewModel
    private lateinit var templateAdapter: AiSummaryTemplateAdapter

    /**
     * Converts by truncating the result. For example, at density 2.75, 7dp gives 19.25, which
     * becomes 19px.
     */
    private fun dpToPx(dp: Int): Int {
        return (dp * resources.displayMetrics.density).toInt()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        val sdkVersion = Build.VERSION.SDK_INT
        // Makes the status bar transparent and lets the window draw its background, so the content
        // shows behind it.
        window.apply {
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = ContextCompat.getColor(
                this@EverRecCardAiSummaryTemplateActivity,
                android.R.color.transparent
            )
        }
        // From API 23 the light-status-bar flag makes the status icons dark. Older levels get only
        // the stable fullscreen layout.
        if (sdkVersion >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        } else {
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        }

        binding = ActivityEverreccardAiSummaryTemplateBinding.inflate(layoutInflater)
        setContentView(binding!!.root)

        // Scoped to this activity, so the same view model instance and its state outlive
        // configuration changes.
        viewModel = ViewModelProvider(this)[AiSummaryTemplateViewModel::class.java]

        // --- 初始化适配器 ---
        templateAdapter = AiSummaryTemplateAdapter(emptyList(), TemplateSelectAction(this@EverRecCardAiSummaryTemplateActivity))
        // The adapter starts empty. observeState fills it through setTemplates on every state.
        binding!!.rvTemplates.apply {
            // Templates are shown in two columns.
            layoutManager = GridLayoutManager(this@EverRecCardAiSummaryTemplateActivity, 2)
            adapter = templateAdapter
        }

        // 关闭按钮
        binding!!.btnClose.setOnClickListener { view ->
            viewModel.intentDispatcher(AiSummaryTemplateIntent.Close)
        }
        // 生成按钮
        binding!!.btnGenerate.setOnClickListener {
            viewModel.intentDispatcher(AiSummaryTemplateIntent.GenerateSummary)
        }

        binding!!.llSpeakerLanguage.setOnClickListener {
            viewModel.intentDispatcher(AiSummaryTemplateIntent.OpenSpeakerLanguageDialog)
        }


        // 开始观察状态和事件
        lifecycleScope.launch { viewModel.state.collectLatest { state -> observeState(state) } }
        // Both collectors start before the Initialize intent below, so the results of
        // initialization are observed. Events use plain collect and are handled one by one in
        // order.
        lifecycleScope.launch { viewModel.events.collect { event -> handleEvent(event) } }

        // 发送初始化请求
        viewModel.intentDispatcher(AiSummaryTemplateIntent.Initialize)
    }


    /**
     * Releases the view binding together with the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    override fun finish() {
        super.finish()
    }

    /**
     * 监听 ViewModel 状态变化并更新 UI
     */
    internal fun observeState(state: AiSummaryTemplateState) {
        val sceneTypes = state.sceneTypes
        val selectedSceneType = state.selectedSceneType
        val llSceneTypes = binding?.llSceneTypes
        if (llSceneTypes != null) {
            // Buttons are created only while the container is empty. If the first state has no
            // scene types, a later state creates them. Once they exist, later states only restyle
            // them.
            if (llSceneTypes.childCount == 0) {
                // ---- 渲染场景类型按钮 & 处理选中样式 ----
                sceneTypes.forEachIndexed { idx, typeInfo ->
                    val btn = TextView(this)
                    btn.text = typeInfo.typeName
                    btn.textSize = 16f
                    btn.setPadding(dpToPx(24), dpToPx(7), dpToPx(24), dpToPx(7))

                    // The tag keeps the SceneTypeInfo so that the restyle branch below can find
                    // each button's typeCode.
                    btn.tag = typeInfo
                    // Selection is matched by typeCode. A null selectedSceneType leaves every
                    // button unselected.
                    val selected = (typeInfo.typeCode == selectedSceneType?.typeCode)

                    // 设置选中/未选中样式
                    btn.setBackgroundResource(
                        if (selected) R.drawable.bg_scene_type_selected else R.drawable.bg_scene_type_unselected
                    )
                    btn.setTextColor(ContextCompat.getColor(this, if (selected) R.color.rec_card_main_text else R.color.rec_card_sub_text))

                    btn.setOnClickListener {
                        viewModel.intentDispatcher(AiSummaryTemplateIntent.SelectSceneType(typeInfo))
                    }
                    val lparams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    // Only gaps between buttons get a margin. Three buttons get start margins of
                    // 0, 10dp and 10dp.
                    if (idx > 0) {
                        lparams.marginStart = dpToPx(10)
                    }
                    llSceneTypes.addView(btn, lparams)
                }
            } else {
                // 已存在时只做选中态更新
                for (i in 0 until llSceneTypes.childCount) {
                    val child = llSceneTypes.getChildAt(i)
                    if (child is TextView) {
                        // Children without a SceneTypeInfo tag are skipped.
                        val typeInfo = child.tag as? SceneTypeInfo ?: continue
                        val selected = (typeInfo.typeCode == selectedSceneType?.typeCode)
                        child.setBackgroundResource(
                            if (selected) R.drawable.bg_scene_type_selected else R.drawable.bg_scene_type_unselected
                        )
                        child.setTextColor(ContextCompat.getColor(this, if (selected) R.color.rec_card_main_text else R.color.rec_card_sub_text))
                    }
                }
            }
        }


        // 更新模板列表
        templateAdapter.setTemplates(state.templates)

        // 更新选中状态
        val selectedTemplate = state.selectedTemplate
        // The highlight is kept only if a template with the same guid is in the current list.
        // Otherwise it is cleared, for example when a new scene type brings a different list.
        if (selectedTemplate != null && state.templates.any { it.guid == selectedTemplate.guid }) {
            templateAdapter.setSelectedTemplate(selectedTemplate)
        } else {
            templateAdapter.clearSelection()
        }

        // 更新语言选择
        binding?.tvSpeakerLanguage?.text = state.speakerLanguage?.desc ?: ""


        // 更新生成按钮状态
        binding?.btnGenerate?.isEnabled = state.canGenerate && !state.isLoading
        // The button's alpha follows the same condition as isEnabled, dimming to 0.5 when it
        // cannot be tapped.
        binding?.btnGenerate?.alpha = if (state.canGenerate && !state.isLoading) 1.0f else 0.5f

        // 处理 Loading 状态
        if (state.isLoading) {
            // While loading, the grid is hidden, the scroll content is disabled and the loading
            // indicator is shown. Otherwise all three are reversed.
            binding?.rvTemplates?.visibility = View.GONE
            binding?.scrollContent?.isEnabled = false
            showLoading()
        } else {
            binding?.rvTemplates?.visibility = View.VISIBLE
            binding?.scrollContent?.isEnabled = true
            dismissLoading()
        }

        // 处理生成状态
        if (state.isGenerating) {
            // This runs after the loading block, so generating overrides the button state set
            // above. It also shows the loading indicator again even when isLoading has just
            // dismissed it.
            binding?.btnGenerate?.isEnabled = false
            binding?.btnGenerate?.alpha = 0.5f
            showLoading()
        }
    }

    /**
     * 处理事件
     */
    internal fun handleEvent(event: AiSummaryTemplateEvent) {
        when (event) {
            is AiSummaryTemplateEvent.ShowMessage -> {
                // Messages are only logged; nothing is shown to the user.
                GalleryUtils.logEverRecCardInfo("AiSummaryTemplateActivity: 显示消息: ${event.message}")
            }

            is AiSummaryTemplateEvent.ShowLanguageDialog -> {
                // 显示语言选择对话框
                val title = getString(R.string.everreccard_speaker_language)
                // The title, the current language and the list of choices go to the sheet as
                // arguments under these keys. The list is copied into an ArrayList, which
                // putParcelableArrayList requires.
                val sheet = LanguageSelectBottomSheet()
                val args = Bundle()
                args.putString("arg_title", title)
                args.putParcelable("arg_current_language", event.currentLanguage)
                args.putParcelableArrayList("arg_languages", ArrayList(event.languages))
                sheet.arguments = args
                // The chosen language comes back to this activity through SpeakerLanguageListener.
                sheet.setOnLanguageSelectListener(SpeakerLanguageListener(this))
                sheet.show(supportFragmentManager, "LanguageSelectBottomSheet")
            }

            is AiSummaryTemplateEvent.GenerateSuccess -> {
                GalleryUtils.logEverRecCardInfo("AiSummaryTemplateActivity: 生成总结成功: ${event.template.title}")
                // 返回结果给上级页面，并带上所选 template guid
                val resultIntent = Intent()
                // The language code is read from the current state when the event arrives. It is
                // an empty string if no speaker language is set.
                resultIntent.putExtra("extra_summary_template_guid", event.template.guid)
                resultIntent.putExtra("extra_language", viewModel.state.value.speakerLanguage?.code ?: "")
                setResult(RESULT_OK, resultIntent)
                finish()
            }

            is AiSummaryTemplateEvent.GenerateFailed -> {
                // The screen stays open after a failure, so the user can try generating again.
                GalleryUtils.logEverRecCardInfo("AiSummaryTemplateActivity: 生成总结失败: ${event.error}")
                // 失败时不关闭页面，允许重试
            }

            is AiSummaryTemplateEvent.NavigateBack -> {
                // 用户取消，无结果
                setResult(RESULT_CANCELED)
                // Closes with RESULT_CANCELED and no extras.
                finish()
            }
        }
    }

    /**
     * Static entry points that receive the activity explicitly. Each goes through
     * activity.viewModel, so they may only be called after onCreate has set it.
     */
    companion object {
        /** The close button's click: asks the view model to close, as the button's own listener does. */
        @JvmStatic
        fun onCloseClick(activity: EverRecCardAiSummaryTemplateActivity, view: View) =
            activity.viewModel.intentDispatcher(AiSummaryTemplateIntent.Close)

        /** The speaker-language row's click: asks the view model for the language dialog, as the row's own listener does. */
        @JvmStatic
        fun onSpeakerLanguageClick(activity: EverRecCardAiSummaryTemplateActivity, view: View) =
            activity.viewModel.intentDispatcher(AiSummaryTemplateIntent.OpenSpeakerLanguageDialog)

        /** The generate button's click: asks the view model to generate the summary. */
        @JvmStatic
        fun onGenerateClick(activity: EverRecCardAiSummaryTemplateActivity, view: View) =
            activity.viewModel.intentDispatcher(AiSummaryTemplateIntent.GenerateSummary)

        /** A scene type button's click: asks the view model to select that type, as the button's own listener does. */
        @JvmStatic
        fun onSceneTypeClick(activity: EverRecCardAiSummaryTemplateActivity, typeInfo: SceneTypeInfo, view: View) =
            activity.viewModel.intentDispatcher(AiSummaryTemplateIntent.SelectSceneType(typeInfo))
    }
}
