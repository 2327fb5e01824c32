/*
 * Runs a full-screen AI assistant dialog. The user picks a scenario, optionally types input, and
 * then watches a result generated inside an inflated AiComposer. onCreateView reads the scenario,
 * scenario list and language from the arguments. onViewCreated wires the window, listeners and
 * keyboard-inset tracking, starts event collection from the activity-shared view model, and opens
 * either the scenario list or the result view. State is shared through fields: hasResult turns
 * true in showResultView and nothing here resets it, which moves back, close and limit taps to a
 * confirmation dialog. restTimes and paywallAllowed are updated by updateLimitCount and
 * showPaywall. ensureViewsInflated must run before the lazily inflated panel or composer are used.
 */
package com.obnevio.peltelio.ai

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.evernote.Evernote
import com.evernote.android.ce.EditorMode
import com.evernote.android.ce.javascript.initializers.AiAssistantUiModel
import com.evernote.android.ce.javascript.initializers.AiRequestInfo
import com.evernote.android.ce.javascript.initializers.ScenarioItemData
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.KeyboardUtils
import com.evernote.util.LocaleUtils2
import com.obnevio.R
import com.obnevio.ai.AiFeatureGate
import com.obnevio.ai.commercial.AiPaywallRemindManager
import com.obnevio.databinding.AiAssistantFragmentBinding
import com.obnevio.paywall.dialog.AiPayWallHelper
import com.obnevio.paywall.dialog.PayWallFeature
import com.obnevio.peltelio.ai.view.AiAssistantRecyclerView
import com.obnevio.peltelio.ai.view.AiComposer
import com.obnevio.peltelio.ai.view.AiLanguageRecyclerView
import com.obnevio.peltelio.ai.viewmodel.AiAssistantViewModel
import com.obnevio.task.ai.core.net.model.LimitCountModel
import com.obnevio.task.calendar.day.processor.trackResultPanel
import ai.AiFunction
import kotlinx.coroutines.launch
import logging3.Timber as Logger
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class AiAssistantFragment : DialogFragment() {

    /**
     * Koin's sharedViewModel resolves the view model from the host activity, so other screens of
     * that activity see the same instance.
     */
    internal val viewModel by sharedViewModel<AiAssistantViewModel>()
    /**
     * Computed once on first read without synchronization; updateTitles uses it to choose
     * scenario.text over scenario.enText.
     */
    private val commercial by lazy(LazyThreadSafetyMode.NONE) { LocaleUtils2.isChinese() }

    /**
     * Null until onCreateView inflates it, so every access goes through safe calls.
     */
    internal var binding: AiAssistantFragmentBinding? = null

    /**
     * Inflated from a ViewStub by ensureViewsInflated; until then every composer call is a no-op.
     */
    private var composer: AiComposer? = null

    // scenario list
    private var scenarioPanel: View? = null
    /**
     * Inflated together with scenarioPanel; fadeInScenarioList animates it from the companion.
     */
    private var scenarioList: AiAssistantRecyclerView? = null

    /**
     * Shown by updateTitles for a translation scenario with no language yet, and hidden by the
     * panel's language back button.
     */
    internal var translateContainer: View? = null
    private var translateList: AiLanguageRecyclerView? = null

    /**
     * Holds the animator last created by startRotateAnimation; onGenerateFinished and
     * onDestroyView cancel it.
     */
    private var rotateAnimator: ObjectAnimator? = null

    /**
     * Set to true only in showResultView. When true, back, close and limit taps ask for
     * confirmation, and the scenario panel stays hidden.
     */
    private var hasResult: Boolean = false

    /**
     * Last keyboard height measured above the navigation bar; stays 0 until the keyboard is first
     * seen, and updateLayoutHeight falls back to a third of the screen in that case.
     */
    private var keyboardInset: Int = 0

    /**
     * Read from the arguments; its type decides between the input flow and the direct result flow,
     * and its name is sent with each request.
     */
    internal var scenario: ScenarioItemData? = null
    /**
     * The scenarios offered in the list; when null, showScenarioList leaves the list unpopulated.
     */
    private var uiModels: List<AiAssistantUiModel>? = null
    /**
     * getString returns null when the argument is absent, so this can become null and updateTitles
     * treats null and empty alike.
     */
    internal var language: String? = ""
    /**
     * Passed to AiFeatureGate.openFeature when continueEditor is tapped.
     */
    internal var inputText: String? = null

    /**
     * 剩余次数
     */
    internal var restTimes: Int = 10000
    /**
     * 付费提示是否允许展示
     */
    private var paywallAllowed = true

    /**
     * The arguments are read before inflation so later steps see the scenario; applyOrientation
     * runs after inflation because it edits the new binding's layout params.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        scenario = arguments?.getParcelable(ARG_KEY_SCENARIO)
        uiModels = arguments?.getParcelableArrayList(ARG_KEY_SCENARIO_LIST)
        language = arguments?.getString(ARG_KEY_LANGUAGE)

        binding = AiAssistantFragmentBinding.inflate(inflater, container, false)

        activity?.resources?.configuration?.let { configuration ->
            applyOrientation(configuration)
        }

        return binding?.root
    }

    /**
     * The rotation is cancelled before the views go away. The composer's listener is cleared
     * before release so no callback reaches the fragment during teardown.
     */
    override fun onDestroyView() {
        rotateAnimator?.cancel()
        composer?.clearListener()
        composer?.release()
        super.onDestroyView()
    }

    /**
     * Refreshes the remaining count each time the dialog returns to the foreground, but only when
     * the commercial gate is on.
     */
    override fun onResume() {
        super.onResume()
        if (AiPaywallRemindManager.isCommercialEnabled()) {
            viewModel.requestLimitCount()
        }
    }

    /**
     * Rotation is delivered here rather than recreating the view, so the container is resized in
     * place.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        applyOrientation(newConfig)
    }

    /**
     * In landscape the container gets screen height for width and 86% of it for height: with
     * getScreenHeight returning 1000, that is 1000 by 860. In portrait it fills the width. Height
     * wraps while inputLayout is visible, otherwise it is 95% (950).
     */
    private fun applyOrientation(configuration: Configuration) {
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            binding?.containerLayout?.setBackgroundResource(R.drawable.ai_assistant_container_fullscreen_bg)
            binding?.titleLayout?.visibility = View.GONE
            binding?.containerLayout?.layoutParams?.width = DisplayUtils.getScreenHeight().toInt()
            binding?.containerLayout?.layoutParams?.height = (DisplayUtils.getScreenHeight() * 0.86).toInt()
        } else {
            binding?.containerLayout?.setBackgroundResource(R.drawable.ai_assistant_container_bg)
            binding?.titleLayout?.visibility = View.VISIBLE
            binding?.containerLayout?.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
            if (binding?.inputLayout?.visibility == View.VISIBLE) {
                binding?.containerLayout?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            } else {
                binding?.containerLayout?.layoutParams?.height = (DisplayUtils.getScreenHeight() * 0.95).toInt()
            }
        }
    }

    /**
     * The style has to be set before the dialog is created, which is why it is in onCreate rather
     * than onViewCreated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.ai_fullscreen_dialog_style)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A tap on the background hides the keyboard only while no result is shown.
        view.setOnClickListener {
            if (!hasResult) {
                hideKeyboard()
            }
        }

        // Window styling is wrapped so a failure only logs and does not stop the rest of the
        // setup.
        try {
            dialog?.window?.let { win ->
                (win.attributes).width = ViewGroup.LayoutParams.MATCH_PARENT
                win.attributes.height = ViewGroup.LayoutParams.MATCH_PARENT
                // The attributes object is edited in place, so it is passed back with
                // setAttributes to apply the match-parent size.
                win.setAttributes(win.attributes)

                // 处理状态栏颜色
                win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS with the translucent flag cleared is what
                // makes the statusBarColor assignment below take effect.
                win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                val pink = Color.parseColor("#90000000")
                win.navigationBarColor = Color.BLACK
                // On API 23+, SYSTEM_UI_FLAG_LIGHT_STATUS_BAR gives dark status-bar icons.
                // Assigning systemUiVisibility replaces any flags set before. Older APIs fall back
                // to a gray resource color.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    win.statusBarColor = pink
                    win.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                } else {
                    win.statusBarColor = resources.getColor(R.color.redesign_color_gray)
                }
            }
        } catch (e: Throwable) {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, e, "init dialog window theme error!")
            }
        }

        // The dim mask fades in over 100 ms, starting 50 ms after the view is created.
        binding?.mask?.postDelayed({
            val animator = ObjectAnimator.ofFloat(binding?.mask, "alpha", 0f, 1f)
            animator?.duration = 100
            animator?.start()
        }, 50)

        // Only ACTION_DOWN of back is consumed, and only when a result exists; that opens the
        // close dialog. Returning false elsewhere, including after an exception, lets the dialog
        // handle back and dismiss.
        dialog?.setOnKeyListener { _, keyCode, event ->
            return@setOnKeyListener try {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
                    if (hasResult) {
                        showCloseTipDialog()
                        return@setOnKeyListener true
                    }
                }
                false
            } catch (e: Throwable) {
                if (Logger.isLoggable(Log.ERROR, null)) {
                    Logger.log(Log.ERROR, null, e, "key back event error!")
                }
                false
            }
        }

        // Giving the container its own click listener makes it clickable, so taps inside it are
        // consumed and do not reach the root listener that hides the keyboard.
        binding?.containerLayout?.setOnClickListener(AiAssistantClickListener.INSTANCE)

        // Once a result exists, back asks before discarding; before that it closes at once. Each
        // path is tracked under its own panel event.
        binding?.backButton?.setOnClickListener {
            if (hasResult) {
                showCloseTipDialog()
                trackResultPanel("discard")
            } else {
                hideKeyboard()
                dismiss()
                trackResultPanel("close_panel")
            }
        }
        binding?.guideTip?.setOnClickListener { onHelpClicked(it) }
        // Same close-or-confirm logic as the back button, without the tracking calls.
        binding?.limitTip?.setOnClickListener {
            if (hasResult) {
                showCloseTipDialog()
            } else {
                hideKeyboard()
                dismiss()
            }
        }
        // Re-enters the result view, which sends a fresh request-info notification for the current
        // scenario.
        binding?.reportTip?.setOnClickListener {
            showResultView()
        }
        binding?.continueEditor?.setOnClickListener {
            activity?.let {
                AiFeatureGate.openFeature(it, AiFunction.YXBJ_AI_WRITING, inputText)
            }
        }
        binding?.stopGenerateIcon?.visibility = View.GONE
        binding?.stopGenerateIcon?.setOnClickListener {
            composer?.stop()
        }
        // For input scenarios a request needs restTimes other than 0 and non-blank trimmed text;
        // blank text with credits left does nothing. With 0 left and the commercial gate on, it
        // opens the paywall. The initial restTimes of 10000 lets requests through before the first
        // count arrives. Other scenario types go straight to the result view.
        binding?.requestButton?.setOnClickListener {
            if (scenario?.type == SCENARIO_TYPE_INPUT) {
                if (restTimes != 0) {
                    val text = binding?.inputView?.text?.trim()
                    if (!text.isNullOrEmpty()) {
                        showResultView()
                        return@setOnClickListener
                    }
                }
                if (AiPaywallRemindManager.isCommercialEnabled() && restTimes == 0) {
                    if (Logger.isLoggable(Log.INFO, null)) {
                        Logger.log(Log.INFO, null, null, "show ai paywall, click request button call")
                    }
                    showPaywall()
                }
            } else {
                showResultView()
            }
        }
        // Returns to the input layout. After a result, the panel stays hidden and the composer
        // stays visible, because showScenarioList keys both off hasResult.
        binding?.selectedScenarioLayout?.setOnClickListener {
            showScenarioList()
            updateLayoutHeight()
            trackResultPanel("edit")
        }
        binding?.inputView?.setOnEditorActionListener(EnterKeyListener(this))
        binding?.inputView?.addTextChangedListener(TextCounterWatcher(this))

        // Runs on every layout pass and derives the keyboard height from the IME and
        // navigation-bar insets.
        binding?.root?.viewTreeObserver?.addOnGlobalLayoutListener {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "ime global layout changed")
            }
            binding?.root?.let { root ->
                val rootWindowInsets = ViewCompat.getRootWindowInsets(root)
                val imeInsets = rootWindowInsets?.getInsets(WindowInsetsCompat.Type.ime())
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(
                        Log.INFO, null, null,
                        "ime inset top:${imeInsets?.top} ime inset bottom:${imeInsets?.bottom}"
                    )
                }
                val navInsets = rootWindowInsets?.getInsets(WindowInsetsCompat.Type.navigationBars())
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(
                        Log.INFO, null, null,
                        "nav inset top:${navInsets?.top} nav inset bottom:${navInsets?.bottom}"
                    )
                }
                // keyboard height without the navigation bar
                val inset = (imeInsets?.bottom ?: 0) - (navInsets?.bottom ?: 0)
                // An IME bottom of 0 after a keyboard was seen means it closed, so the input drops
                // focus.
                if (keyboardInset != 0 && imeInsets?.bottom == 0) {
                    binding?.inputView?.clearFocus()
                }
                // A new height is stored only when it differs, is nonzero, and its absolute value
                // is not the navigation bar height. With IME 0 and nav 48, inset is -48 and is
                // skipped. With IME 900 and nav 48, 852 is stored and the layout is resized.
                if (keyboardInset != inset && !(navInsets != null && Math.abs(inset) == navInsets.bottom) && inset != 0) {
                    if (inset != 0) {
                        keyboardInset = inset
                    }
                    updateLayoutHeight()
                }
            }
        }

        // First sizing happens before any keyboard inset is known: a screen height of 2400 gives
        // panels of 800.
        updateLayoutHeight()
        // Launched in the fragment's lifecycleScope, so collection stops when the fragment is
        // destroyed, not when only its view is.
        lifecycleScope.launch { ObserverLiveDataCoroutine(this@AiAssistantFragment).collectEvents() }

        // Set initial state based on scenario
        scenario?.let {
            // Input-type scenarios start on the list with the input field. Any other given
            // scenario starts generating at once. A null scenario starts on the plain list.
            when (it.type) {
                SCENARIO_TYPE_INPUT -> {
                    // show input
                    showScenarioList()
                }
                else -> {
                    // hide input
                    showResultView()
                }
            }
        } ?: run {
            // new ai
            showScenarioList()
        }

        // Runs after both branches above, which called ensureViewsInflated, so translateContainer
        // and translateList exist when the translation picker is shown.
        updateTitles()
    }

    /**
     * Uses the URL from the arguments or the default editor file URL. Loading is posted to the
     * composer so it runs on its message queue after pending layout. The request carries the
     * scenario name, trimmed input (empty when absent), language and params. Nothing loads while
     * composer is null.
     */
    internal fun requestAiCe(params: String) {
        val aiCeUrl = arguments?.getString(ARG_KEY_AI_CE_URL) ?: EditorMode.CE_PESO.fileUrl
        composer?.post {
            composer?.let { aiComposer ->
                val text = binding?.inputView?.text?.trim()?.toString() ?: ""
                aiComposer.loadEditor(aiCeUrl, AiRequestInfo(scenario?.scenarioName, text, language, params))
            }
        }
    }

    /** The guide tip of the title bar: it explains the AI plans, so it opens the paywall. */
    internal fun onHelpClicked(view: View?) {
        showPaywall()
    }

    /**
     * Puts the header into its generating state and hides the previous result and continue action
     * until onGenerateFinished.
     */
    internal fun onGenerateStarted() {
        binding?.generatingBar?.visibility = View.VISIBLE
        binding?.generatingText?.visibility = View.VISIBLE
        binding?.stopGenerateIcon?.visibility = View.VISIBLE
        binding?.continueEditor?.visibility = View.GONE
        composer?.hideResultLayout()
        binding?.inputAndQuestionLayout?.setBackgroundResource(R.drawable.ai_input_and_question_bg)
        startRotateAnimation()
    }

    /**
     * Only input scenarios get the continue-in-editor action and keep the framed input background;
     * others drop the background.
     */
    internal fun onGenerateFinished() {
        rotateAnimator?.cancel()
        binding?.generatingBar?.visibility = View.GONE
        binding?.generatingText?.visibility = View.GONE
        binding?.continueEditor?.visibility =
            if (scenario?.type == SCENARIO_TYPE_INPUT) View.VISIBLE else View.GONE
        if (scenario?.type == SCENARIO_TYPE_INPUT) {
            binding?.inputAndQuestionLayout?.setBackgroundResource(R.drawable.ai_input_and_question_bg)
        } else {
            binding?.inputAndQuestionLayout?.background = null
        }
        binding?.stopGenerateIcon?.visibility = View.GONE
        composer?.showResultLayout()
        composer?.enableContinue()
    }

    /**
     * Only the states "complete" and "stop" fetch the final result through AIResultObserver; any
     * other state hides the report tip.
     */
    internal fun onGenerateStateChanged(state: String?) {
        if (state == "complete" || state == "stop") {
            composer?.queryResult(AIResultObserver(this))
        } else {
            binding?.reportTip?.visibility = View.GONE
        }
    }

    /**
     * Input scenarios open the keyboard after 200 ms. The translation scenario waits for a
     * language choice, and every other scenario starts generating immediately.
     */
    internal fun onScenarioSelected() {
        val type = scenario?.type
        val scenarioName = scenario?.scenarioName
        if (type == SCENARIO_TYPE_INPUT) {
            binding?.inputView?.postDelayed({
                KeyboardUtils.showKeyboard(requireActivity(), binding?.inputView)
            }, 200)
        } else if (SCENARIO_NAME_TRANSLATION != scenarioName) {
            showResultView()
        }
    }

    /**
     * With no count, a placeholder is formatted with 0 and every '0' character in it becomes '-',
     * then the label is hidden. Any failure is only logged.
     */
    internal fun updateLimitCount(model: LimitCountModel?) {
        runCatching {
            val count = model?.restTimes()
            if (count == null) {
                binding?.freeLimit?.setTextColor(ContextCompat.getColor(Evernote.getAppContext(), R.color.c_bbb4e2))
                binding?.freeLimit?.text = String.format(
                    getString(
                        if (!AiPaywallRemindManager.isCommercialEnabled()) R.string.ai_rest_limit_count_tip
                        else R.string.ai_rest_limit_count_commercial_tip
                    ),
                    0
                ).replace("0", "-")
                if (binding?.freeLimit?.visibility == View.VISIBLE) {
                    binding?.freeLimit?.visibility = View.GONE
                }
            } else {
                // The count label shows only for 0 to 3 remaining and no result. For example, 2
                // uses the c_bbb4e2 color and 0 turns red; 4 or more, or negative, hides it.
                if (!hasResult && count < 4 && count >= 0) {
                    val color = if (count == 0) Color.RED
                    else ContextCompat.getColor(Evernote.getAppContext(), R.color.c_bbb4e2)
                    binding?.freeLimit?.setTextColor(color)
                    binding?.freeLimit?.text = String.format(
                        getString(
                            if (!AiPaywallRemindManager.isCommercialEnabled()) R.string.ai_rest_limit_count_tip
                            else R.string.ai_rest_limit_count_commercial_tip
                        ),
                        count
                    )
                    binding?.freeLimit?.visibility = View.VISIBLE
                } else {
                    binding?.freeLimit?.visibility = View.GONE
                }
                // At 0 the request button is dimmed to 0.3 alpha; nothing in this class restores
                // it.
                restTimes = count
                if (restTimes == 0) {
                    binding?.requestButton?.alpha = 0.3f
                }
                if (AiPaywallRemindManager.isCommercialEnabled()) {
                    // The automatic paywall opens only once, because showPaywall clears
                    // paywallAllowed.
                    if (count == 0 && !hasResult && paywallAllowed) {
                        if (Logger.isLoggable(Log.INFO, null)) {
                            Logger.log(Log.INFO, null, null, "show ai paywall,update limit count call!")
                        }
                        showPaywall()
                    }
                    // Requests are re-enabled when credits remain or when the model's limit equals
                    // -10000.
                    if (restTimes > 0 || model?.limit == -10000) {
                        composer?.enableRequest()
                    }
                }
            }
        }.onFailure { e ->
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, e, "set rest count error")
            }
        }
    }

    /**
     * Uses the keyboard height, or a third of the screen when none is known. It sizes the composer
     * after a result, otherwise the scenario panel and list. The dialog is always sized with the
     * list branch of updateDialogHeight.
     */
    private fun updateLayoutHeight() {
        val h = if (keyboardInset > 0) keyboardInset else DisplayUtils.getScreenHeight().toInt() / 3
        ensureViewsInflated()
        if (hasResult) {
            composer?.setHeight(h)
        } else {
            scenarioPanel?.layoutParams?.height = h
            scenarioList?.layoutParams?.height = h
        }
        updateDialogHeight(true)

    }

    /**
     * Each ViewStub can inflate only once, so the null checks keep this idempotent; any method may
     * call it before touching the panel or composer.
     */
    private fun ensureViewsInflated() {
        if (scenarioPanel == null) {
            scenarioPanel = binding?.scenarioListViewStub?.viewStub?.inflate()
            scenarioList = scenarioPanel?.findViewById(R.id.ai_scenario_list)
            // translate options
            translateContainer = scenarioPanel?.findViewById(R.id.ai_translate_list_container)
            translateList = scenarioPanel?.findViewById(R.id.ai_translate_list)

            scenarioPanel?.findViewById<View>(R.id.ai_select_language_back)
                ?.setOnClickListener {
                    translateContainer?.visibility = View.GONE
                }
        }
        if (composer == null) {
            composer =
                binding?.aiComposerViewStub?.viewStub?.inflate() as AiComposer
            // Composer events are routed back to this fragment through AiAssistantCallbacks.
            composer?.setListener(AiAssistantCallbacks(this))
        }
    }

    /**
     * 付费提示
     */
    internal fun showPaywall() {
        // paywallAllowed is cleared before the showing check, so a manual open also blocks the
        // automatic one in updateLimitCount. The tag lookup result is only logged.
        activity?.let {
            paywallAllowed = false
            val fragment = it.supportFragmentManager.findFragmentByTag("ABTestPayWallDialog")
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "show ai paywall, paywallFragment:$fragment")
            }
            val supportFragmentManager = it.supportFragmentManager
            if (!AiPayWallHelper.isPayWallShowing()) {
                AiPayWallHelper.showPayWallDialog(
                    PayWallFeature.AI_ASSISTANT,
                    it,
                    supportFragmentManager,
                    "ai_help_me_write",
                    "",
                    "ai_help_me_write",
                    "yx_ai"
                )
            }
        }
    }


    /**
     * Choosing give up in the confirmation dismisses this whole assistant dialog.
     */
    private fun showCloseTipDialog() {
        activity?.let {
            val dialog = AiCloseTipDialog()
            dialog.setGiveUpCallback {
                dismiss()
            }
            dialog.show(it.supportFragmentManager, "ai_close_tip_dialog")
        }
    }

    /**
     * One full turn every 2 seconds, repeating indefinitely until cancelled.
     */
    private fun startRotateAnimation() {
        rotateAnimator = ObjectAnimator.ofFloat(binding?.generatingBar, "rotation", 0f, 360f)
            ?.apply {
                duration = 2000
                repeatMode = ValueAnimator.RESTART
                repeatCount = ValueAnimator.INFINITE
            }
        rotateAnimator?.start()
    }

    /**
     * The buttons are switched to give up while hasResult is still false, and setInputMode(false)
     * starts the generating header. The composer then fills the dialog with its old result hidden.
     * hasResult is set last, and the view model is told the scenario name; with a null scenario
     * nothing is requested.
     */
    internal fun showResultView() {
        hideKeyboard()
        setCancelButtonState(false)
        setInputMode(false)
        ensureViewsInflated()
        scenarioPanel?.visibility = View.GONE
        composer?.visibility = View.VISIBLE
        composer?.setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
        composer?.hideResultLayout()
        updateDialogHeight(false)
        hasResult = true
        scenario?.let {
            viewModel.notifyGetAiCeRequestInfo((it.scenarioName ?: ""))
        }
    }

    /**
     * The limit count is refreshed only before a result exists; panel and composer visibility are
     * chosen from hasResult.
     */
    private fun showScenarioList() {
        setCancelButtonState(true)
        setInputMode(true)
        if (!hasResult) {
            viewModel.requestLimitCount()
        }
        ensureViewsInflated()
        scenarioPanel?.visibility = if (!hasResult) View.VISIBLE else View.GONE
        composer?.visibility = if (hasResult) View.VISIBLE else View.GONE
        composer?.disableContinue()
        if (scenarioPanel?.visibility == View.VISIBLE) {
            // The list starts transparent and fades in over 1 s after 300 ms. The first model
            // whose scenario name matches the current scenario is preselected.
            uiModels?.let { uis ->
                scenarioList?.apply {
                    alpha = 0f
                    postDelayed({ fadeInScenarioList(this@AiAssistantFragment) }, 300)
                    setup(uis)
                    mIsShowSelectMode = true
                    scenario?.apply {
                        var defaultUI: AiAssistantUiModel? = null
                        for (model in uis) {
                            if (scenarioName == model.scenarioItemData?.scenarioName) {
                                defaultUI = model
                                break // Exit loop once found
                            }
                        }
                        defaultUI?.let {
                            mSelectedPosition = uis.indexOf(it)
                        }
                    }
                    clickListener = ScenarioClickListener(this@AiAssistantFragment)
                }
            }
        }
    }

    /**
     * Landscape always uses 86% of the screen height. Portrait wraps content for the list state
     * and uses 95% for the result state.
     */
    private fun updateDialogHeight(isScenarioList: Boolean) {
        activity?.resources?.configuration?.let { configuration ->
            val layoutParams = binding?.containerLayout?.layoutParams

            if (isScenarioList) {
                // Scenario list and loading states
                if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // Landscape orientation
                    layoutParams?.height = (DisplayUtils.getScreenHeight() * 0.86).toInt()
                } else {
                    // Portrait orientation
                    layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
                }
            } else {
                // Result view states
                if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // Landscape orientation
                    layoutParams?.height = (DisplayUtils.getScreenHeight() * 0.86).toInt()
                } else {
                    // Portrait orientation
                    layoutParams?.height = (DisplayUtils.getScreenHeight() * 0.95).toInt()
                }
            }
        }

        // The layout params fields were changed in place, so a layout pass has to be requested for
        // them to apply.
        binding?.containerLayout?.requestLayout()
    }

    /**
     * True shows the editable input with the keyboard; false shows the question header and starts
     * the generating animation.
     */
    private fun setInputMode(isInputMode: Boolean) {
        if (isInputMode) {
            // Show scenario input mode
            binding?.inputLayout?.visibility = View.VISIBLE
            binding?.questionLayout?.visibility = View.GONE
            // The scenario dropdown is offered only before a result exists.
            binding?.selectedScenarioDrop?.visibility = if (!hasResult) View.VISIBLE else View.GONE
            binding?.inputView?.requestFocus()
            // The keyboard opens 200 ms later, after the focus change has settled.
            activity?.let {
                binding?.inputView?.postDelayed({
                    KeyboardUtils.showKeyboard(requireActivity(), binding?.inputView)
                }, 200)
            }
        } else {
            // Show question display mode
            binding?.inputLayout?.visibility = View.GONE
            binding?.questionLayout?.visibility = View.VISIBLE
            binding?.continueEditor?.visibility = View.GONE
            binding?.stopGenerateIcon?.visibility = View.VISIBLE
            binding?.generatingBar?.visibility = View.VISIBLE
            binding?.generatingText?.visibility = View.VISIBLE
            startRotateAnimation()
            binding?.inputAndQuestionLayout?.setBackgroundResource(R.drawable.ai_input_and_question_bg)

            // Enable editing for autocomplete scenario
            binding?.inputView?.visibility = View.VISIBLE
            // Only input scenarios echo the typed text in the question header; the text is copied
            // either way.
            val isAutocomplete = scenario?.type == SCENARIO_TYPE_INPUT
            binding?.questionInput?.visibility = if (isAutocomplete) View.VISIBLE else View.GONE
            binding?.questionInput?.setText(binding?.inputView?.text)
            binding?.freeLimit?.visibility = View.GONE
        }
    }

    /** The title bar fades in over 300 ms (DeferredAction type 0 runs this once the dialog is laid out). */
    internal fun fadeInTitle() {
        binding?.titleLayout?.let {
            it.alpha = 0f
            it.visibility = View.VISIBLE
            ObjectAnimator.ofFloat(it, "alpha", 0f, 1f).setDuration(300).start()
        }
    }

    /**
     * Newlines are stripped from the title for both the selection and result labels.
     */
    internal fun updateTitles() {
        val title =
            if (commercial) scenario?.text else scenario?.enText
        binding?.selectedScenario?.text = title?.replace(
            "\n",
            ""
        )
        binding?.selectedResultScenario?.text = title?.replace(
            "\n",
            ""
        )

        // The translation scenario with no language chosen yet shows its options list, and a pick
        // goes through LanguageClickListener.
        if (SCENARIO_NAME_TRANSLATION == scenario?.scenarioName && TextUtils.isEmpty(
                language
            )
        ) {
            // choose language
            scenario?.options?.let { optionList ->
                translateContainer?.visibility = View.VISIBLE
                translateList?.setup(optionList)
                translateList?.setClickListener(LanguageClickListener(this))
            }
        }
    }

    /**
     * Cancel and the guide tip appear only when requested and no result exists; otherwise the
     * button reads give up and the limit tip shows.
     */
    private fun setCancelButtonState(isCancelEnabled: Boolean) {
        if (!hasResult && isCancelEnabled) {
            binding?.backButton?.text = getString(R.string.cancel)
            binding?.guideTip?.visibility = View.VISIBLE
            binding?.limitTip?.visibility = View.GONE
        } else {
            binding?.backButton?.text = getString(R.string.ai_give_up)
            binding?.guideTip?.visibility = View.GONE
            binding?.limitTip?.visibility = View.VISIBLE
        }
    }

    /**
     * The keyboard is hidden using the input view's window token; nothing happens without an
     * activity or binding.
     */
    private fun hideKeyboard() {
        activity?.let {
            binding?.inputView?.let { v ->
                KeyboardUtils.hideKeyboard(it, v.windowToken, 0)
            }
        }
    }

    companion object {

        private const val ARG_KEY_SCENARIO = "key_scenario"
        private const val ARG_KEY_SCENARIO_LIST = "key_scenario_list"
        private const val ARG_KEY_LANGUAGE = "key_language"
        private const val ARG_KEY_AI_CE_URL = "ai_ce_url"

        /**
         * Scenarios of this type collect typed text before a request; other types start generating
         * directly.
         */
        private const val SCENARIO_TYPE_INPUT = 3
        /**
         * Compared with scenario names in updateTitles and onScenarioSelected to delay generation
         * until a language is chosen.
         */
        private const val SCENARIO_NAME_TRANSLATION = "translation"

        /** The scenario list fades in over 1 s (posted 300 ms after the scenario panel shows). */
        @JvmStatic
        fun fadeInScenarioList(fragment: AiAssistantFragment) {
            val animator = ObjectAnimator.ofFloat(fragment.scenarioList, "alpha", 0f, 1f)
            animator?.duration = 1000
            animator?.start()
        }

        /** What the input's delayed runnable does: shows the keyboard for the input view. */
        @JvmStatic
        fun showInputKeyboardDelayed(fragment: AiAssistantFragment) {
            KeyboardUtils.showKeyboard(fragment.requireActivity(), fragment.binding?.inputView)
        }

        /** The background's click: hides the keyboard only before a result exists, as the view's own listener does. */
        @JvmStatic
        fun onAssistantViewClicked(fragment: AiAssistantFragment, view: View?) {
            if (!fragment.hasResult) {
                fragment.hideKeyboard()
            }
        }

        /** What the backButton's own listener does: asks first when there is a result, else closes at once. */
        @JvmStatic
        fun onCloseClicked(fragment: AiAssistantFragment, view: View) {
            if (fragment.hasResult) {
                fragment.showCloseTipDialog()
                trackResultPanel("discard")
            } else {
                fragment.hideKeyboard()
                fragment.dismiss()
                trackResultPanel("close_panel")
            }
        }

        /** The language list's back button: hides the translate options, as its own listener does. */
        @JvmStatic
        fun onTranslateCloseClicked(fragment: AiAssistantFragment, view: View) {
            fragment.translateContainer?.visibility = View.GONE
        }

        /** The request (send) button's click: the same as a tap on it (starts the request or opens the paywall). */
        @JvmStatic
        fun onSendClicked(fragment: AiAssistantFragment, view: View?) {
            // performClick runs the listener set in onViewCreated, so no request checks are
            // duplicated here; it does nothing without a binding.
            fragment.binding?.requestButton?.performClick()
        }
    }

}
