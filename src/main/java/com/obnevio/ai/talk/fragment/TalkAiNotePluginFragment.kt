/*
 * Drives a settings screen where the user turns the assistant's note access on or off and picks
 * which notebooks it may use. Two activity-scoped view models feed it: the notebook model supplies
 * the list and the changed entries, and the grant model supplies the grant status, progress and
 * save results. Both are observed from onViewCreated for the view's lifetime. The grant status
 * sets the switch position, whether the list is expanded and editable, and whether submit can be
 * used. The binding exists only between onCreateView and onDestroyView, so every view access goes
 * through a null check.
 */
package com.obnevio.ai.talk.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.evernote.android.ce.formdialogrequest.AppInitHelper
import com.obnevio.R
import com.obnevio.ai.chat.databinding.TalkaiFragmentNotePluginBinding
import com.obnevio.ai.talk.TalkAIViewModel
import com.obnevio.ai.talk.adapter.NotePluginAdapter
import com.obnevio.ai.talk.service.TalkServiceImpl
import com.obnevio.ai.talk.util.TalkAIPreferences
import com.obnevio.ai.talk.vm.TalkAINotebookViewModel
import com.obnevio.ai.talk.vm.TalkAiGrantViewModel
import com.obnevio.ai.talk.vm.isNetworkAvailable
import com.obnevio.paywall.dialog.AiPayWallHelper
import com.obnevio.paywall.dialog.PayWallFeature
import fragmentdialog.showLoading
import kotlinx.coroutines.launch
import logging3.Timber as DebugLogger
import app.state.GrantStatus

/**
 * Fragment for managing note plugin settings.
 */
class TalkAiNotePluginFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null whenever the fragment has no
     * view.
     */
    private var binding: TalkaiFragmentNotePluginBinding? = null
    /**
     * Both models come from the activity's ViewModelProvider in onCreateView, so they are shared
     * with other fragments of the same activity and must not be read before then.
     */
    private lateinit var noteViewModel: TalkAINotebookViewModel
    internal lateinit var grantViewModel: TalkAiGrantViewModel
    /**
     * Created on first access with an application factory; reading it before the fragment is
     * attached throws from requireActivity.
     */
    private val viewModel: TalkAIViewModel by lazy {
        ViewModelProvider(requireActivity(), ViewModelProvider.AndroidViewModelFactory(requireActivity().application)).get(TalkAIViewModel::class.java)
    }

    internal fun getBinding() = binding
    internal val noteVM: TalkAINotebookViewModel get() = noteViewModel

    private var onStateChanged: ((Boolean) -> Unit)? = null
    internal var refreshCallback: (() -> Unit)? = null
    /**
     * Set when the paywall is shown from the switch and consumed in the next onResume, which asks
     * the grant model again because the user may have unlocked the feature while away.
     */
    private var needsGrantRefresh = false

    /**
     * 权益状态更新
     */
    internal fun updateViewState() {
        // Reads the grant model's current LiveData value rather than any status passed in, so
        // callers rely on that value already being updated.
        val isGranted = this.isGranted()
        
        // 更新笔记本列表的可编辑状态
        findPluginAdapter()?.setEditable(isGranted)
        
        // 更新"全选"按钮的透明度
        binding?.tvSelectAll?.alpha = if (isGranted) 1.0f else 0.4f
        
        // 如果取消授权，禁用提交按钮
        if (!isGranted) {
            // Losing the grant disables submit, but regaining it does not re-enable it here; that
            // waits for a list update, an adapter callback or select-all to call
            // enableSubmitButton.
            disableSubmitButton()
        }
    }

    private fun disableSubmitButton() {
        binding?.let { b ->
            b.tvComplete?.let { button ->
                // 设置为不可用外观
                button.isEnabled = false
                button.alpha = 0.4f
            }
        }
    }

    internal fun enableSubmitButton() {
        // A null or empty result list counts as no notebooks, so the method returns early and the
        // button keeps its current state.
        val hasNotebooks = noteViewModel.results.value.orEmpty().isNotEmpty()
        if (!hasNotebooks) return
        
        binding?.let { b ->
            b.tvComplete?.let { button ->
                // 设置为可用外观
                button.isEnabled = true
                button.alpha = 1.0f
            }
        }
    }

    /**
     * 展开/收起笔记本列表
     */
    private fun setListExpanded(expanded: Boolean) {
        binding?.let { b ->
            b.groupNotePluginList.visibility = if (expanded) View.VISIBLE else View.GONE
            // 更新箭头图标
            b.tvChooseNotebook.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0, 0,
                if (expanded) R.drawable.talkai_ic_arrow_up else R.drawable.talkai_ic_arrow_down,
                0
            )
        }
    }

    /**
     * 获取笔记本插件适配器
     */
    internal fun findPluginAdapter(): NotePluginAdapter? {
        // Returns null before onCreateView, after onDestroyView, or when the list holds an adapter
        // of another type.
        return binding?.rvNotebooks?.adapter as? NotePluginAdapter
    }

    /**
     * 判断是否已经授权
     */
    private fun isGranted(): Boolean {
        // A null status, or any status other than GRANTED, counts as not granted.
        return grantViewModel.grantStatus.value == GrantStatus.GRANTED
    }

    /**
     * 根据授权状态更新开关、列表展开状态和可编辑状态
     */
    internal fun applyGrantStatus(status: GrantStatus?) {
        binding?.let { b ->
            b.switchOpenNotePlugin?.isChecked = status == GrantStatus.GRANTED
            // The list is expanded only when the status is known and the saved preference is on;
            // for example, GRANTED with the preference off gives a collapsed list.
            setListExpanded(status != GrantStatus.UNKNOWN_GRANT_STATUS && TalkAIPreferences.expandGrantList)
            updateViewState()
        }
    }

    private fun onSwitchCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        // 只处理用户手动切换
        if (!button.isPressed) return
        // Only switching on requests the grant; switching off makes no grant call here and only
        // marks the plugin changed and tracks the event.
        if (isChecked) {
            TalkAiGrantViewModel.tryOpenGrant(grantViewModel)
        }
        viewModel.setPluginChanged(true)
        val action = if (isChecked) "open" else "close"
        AppInitHelper.trackerService.trackEvent("yx_ai_assistant", "plugin_select_notebook", action)
        DebugLogger.d { "trackEvent: plugin_select_notebook, $action" }
    }

    private fun onSubmitClick(view: View) {
        val isEnabled = binding?.tvComplete?.isEnabled == true
        // Both the button's enabled flag and the live grant status must pass, so a click while
        // disabled or ungranted does nothing.
        if (!isEnabled || !isGranted()) return
        if (!isNetworkAvailable(AppInitHelper.app)) {
            Toast.makeText(requireActivity(), R.string.talkai_server_exception_retry, Toast.LENGTH_SHORT).show()
            return
        }
        // With nothing changed, the grant model is told the save is done at once. Otherwise a
        // loading dialog is shown, and the request carries the all-granted flag plus only the
        // changed notebooks.
        val changedNotebooks = noteViewModel.changedNotebooks()
        if (changedNotebooks.isEmpty()) {
            grantViewModel.notifyGrantChanged(true)
            DebugLogger.d { "no changed status notebooks" }
        } else {
            showLoading(false)
            grantViewModel.grant(noteViewModel.isAllGranted(), changedNotebooks)
        }
    }

    private fun onRefreshClick(view: View) {
        // Delegates select-all to the adapter, then re-enables submit only if notebooks are
        // loaded.
        findPluginAdapter()?.selectAllSynced()
        enableSubmitButton()
    }

    private fun onUnlockClick(view: View) {
        val activity = requireActivity()
        val fragmentManager = childFragmentManager
        // 未解锁时弹出付费墙，返回后需要刷新授权状态
        val payWallShown = if (AiPayWallHelper.shouldSuppressPayWall()) {
            false
        } else {
            AiPayWallHelper.showPayWallDialog(
                PayWallFeature.AI_TALK_NOTES, activity, fragmentManager,
                "ai_talk_my_note", "", "ai_talk_my_note", "yx_ai"
            )
            true
        }
        if (payWallShown) {
            needsGrantRefresh = true
        }
    }

    fun onToggleExpandClick(view: View) {
        // True when the list is currently hidden. With no binding it is false, so the call
        // collapses, and setListExpanded ignores the missing binding.
        val expand = binding?.groupNotePluginList?.let { it.visibility != View.VISIBLE } == true
        // Expanding is refused while the grant status is unknown, but collapsing is always
        // allowed. The chosen state is saved so that applyGrantStatus can restore it later.
        if (expand && grantViewModel.grantStatus.value == GrantStatus.UNKNOWN_GRANT_STATUS) {
            return
        }
        setListExpanded(expand)
        TalkAIPreferences.expandGrantList = expand
    }

    private fun onAnalyzeTipClick(view: View) {
        Toast.makeText(requireActivity(), R.string.talkai_analyze_tip, Toast.LENGTH_LONG).show()
    }

    fun resetPlugins() {
        // Submit is disabled before the adapter's grant status is restored, so the button cannot
        // stay active while the selection is reset.
        disableSubmitButton()
        findPluginAdapter()?.restoreGrantStatus()
    }

    fun reloadData() {
        // Re-requests the grant status and both notebook data sets; the observers registered in
        // onViewCreated apply the answers.
        TalkAiGrantViewModel.tryOpenGrant(grantViewModel)
        noteViewModel.requestContainsLockedData()
        noteViewModel.requestRes()
        
        binding?.rvNotebooks?.smoothScrollToPosition(0)
    }

    /**
     * 设置刷新回调
     */
    fun setRefreshCallback(callback: () -> Unit) {
        refreshCallback = callback
    }

    fun setOnStateChanged(listener: (Boolean) -> Unit) {
        onStateChanged = listener
    }

    /**
     * 检查是否需要显示引导 Popup，如果需要则自动弹出
     */
    fun showGuideIfNeed() {
        // Runs only while the account flag is unset. The tip opens through analyzeTip's own click
        // handler, and the flag is then set so the tip appears only once.
        if (!AppInitHelper.accountService.readFlag("talkai_analyze_tip_key")) {
            lifecycleScope.launch {
                binding?.analyzeTip?.performClick()
                // 设置为已提示过，防止重复弹出
                (AppInitHelper.accountService as TalkServiceImpl).setFlag("talkai_analyze_tip_key", true)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Must run before onViewCreated, whose listeners and observers read these lateinit fields.
        noteViewModel = ViewModelProvider(requireActivity()).get(TalkAINotebookViewModel::class.java)
        grantViewModel = ViewModelProvider(requireActivity()).get(TalkAiGrantViewModel::class.java)
        binding = TalkaiFragmentNotePluginBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Later calls that use the binding become no-ops once it is dropped.
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared first, so one paywall visit triggers one refresh.
        if (needsGrantRefresh) {
            needsGrantRefresh = false
            TalkAiGrantViewModel.tryOpenGrant(grantViewModel)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.rvNotebooks?.apply {
            layoutManager = LinearLayoutManager(requireContext())
            // The lambda given to the adapter re-runs enableSubmitButton, which still requires a
            // non-empty notebook list.
            adapter = NotePluginAdapter(requireActivity()) { enableSubmitButton() }
        }
        binding?.tvComplete?.setOnClickListener(::onSubmitClick)
        binding?.tvChooseNotebook?.setOnClickListener(::onToggleExpandClick)
        // The switch has both a click listener that may open the paywall and a checked-change
        // listener that acts only on pressed changes, so a user tap can trigger both.
        binding?.switchOpenNotePlugin?.setOnClickListener(::onUnlockClick)
        binding?.switchOpenNotePlugin?.setOnCheckedChangeListener(::onSwitchCheckedChanged)
        binding?.tvSelectAll?.setOnClickListener(::onRefreshClick)
        binding?.analyzeTip?.setOnClickListener(::onAnalyzeTipClick)

        // Initial state
        disableSubmitButton()

        // Two observers on results run in registration order: the list handler first, then the
        // submit check.
        noteViewModel.results.observe(viewLifecycleOwner, Observer(NotebookListHandler(this)))
        noteViewModel.results.observe(viewLifecycleOwner) { enableSubmitButton() }
        grantViewModel.grantState.observe(viewLifecycleOwner) { updateViewState() }
        grantViewModel.inProgress.observe(viewLifecycleOwner) { updateViewState() }
        // Each status change resets the switch, the list expansion and editability. Setting
        // isChecked here is ignored by onSwitchCheckedChanged because the button is not pressed.
        grantViewModel.grantStatus.observe(viewLifecycleOwner) { applyGrantStatus(it) }
        grantViewModel.grantChanged.observe(viewLifecycleOwner, Observer(NotePluginSaveHandler(this)))
    }

    /**
     * Static entry points that forward to the private handlers, so outside callers get the same
     * behaviour as the real listeners.
     */
    companion object {
        /** The "select all" click, as the fragment's own listener handles it. */
        @JvmStatic
        fun onRefreshClick(fragment: TalkAiNotePluginFragment, view: View) = fragment.onRefreshClick(view)

        /** The submit button's click, as the fragment's own listener handles it. */
        @JvmStatic
        fun onSubmitClick(fragment: TalkAiNotePluginFragment, view: View) = fragment.onSubmitClick(view)

        /** The plugin switch's click, as the fragment's own listener handles it. */
        @JvmStatic
        fun onUnlockClick(fragment: TalkAiNotePluginFragment, view: View) = fragment.onUnlockClick(view)

        /** The plugin switch's checked change, as the fragment's own listener handles it. */
        @JvmStatic
        fun onPluginCheckedChanged(fragment: TalkAiNotePluginFragment, button: CompoundButton, isChecked: Boolean) =
            fragment.onSwitchCheckedChanged(button, isChecked)
    }
}
