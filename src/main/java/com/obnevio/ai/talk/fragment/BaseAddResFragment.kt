/*
 * Base for full-screen-height search-and-pick dialogs whose list is driven by an activity-scoped
 * AbsAddResViewModel. onCreateView fetches the view model and inflates the binding. onViewCreated
 * then runs setupViews, observes IME state and results, hands the view model a search flow and
 * finally requests the resources. Subclasses supply the view model class, the list filling through
 * setItems, and every text through the abstract string getters.
 */
package com.obnevio.ai.talk.fragment

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.annotation.StringRes
import androidx.core.view.ViewCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.evernote.payment.DispatchClickListener
import com.evernote.task.paywall.PaywallCallbacks
import com.obnevio.ai.chat.databinding.TalkaiCommonDialogAddResBinding
import com.obnevio.ai.talk.vm.AbsAddResViewModel
import fragmentdialog.setDialogHeight

abstract class BaseAddResFragment<T> : DialogFragment() {
    var binding: TalkaiCommonDialogAddResBinding? = null
        private set
    /**
     * lateinit: reading it before onCreateView throws.
     */
    lateinit var vm: AbsAddResViewModel<T>
    private val viewCache = mutableMapOf<Int, android.view.View>()

    abstract val viewModelClass: Class<out AbsAddResViewModel<T>>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): android.view.View {
        // Resolved against the activity, so the same instance survives reopening the dialog and is
        // shared with other users of that activity.
        vm = ViewModelProvider(requireActivity()).get(viewModelClass)
        binding = TalkaiCommonDialogAddResBinding.inflate(inflater, container, false)
        return binding?.root!!
    }

    override fun onStart() {
        super.onStart()
        // Each start passes the current full display height in pixels to setDialogHeight.
        setDialogHeight(resources.displayMetrics.heightPixels)
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        vm.imeState.observe(viewLifecycleOwner, Observer(ToolbarMarginUpdater(this)))
        vm.results.observe(viewLifecycleOwner, Observer(ListVisibilityHandler(this)))
        // callbackFlow is cold, so searchFlowCoroutine runs with this fragment only once the view
        // model collects the flow.
        vm.handleSearchFlow(kotlinx.coroutines.flow.callbackFlow { searchFlowCoroutine(this@BaseAddResFragment) })
        // Requested last, after the results observer is attached.
        vm.requestRes()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Open so subclasses holding their own cache can clear it, since onDestroyView calls this.
     */
    open fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * 初始化视图
     */
    @CallSuper
    open fun setupViews() {
        // Overrides must call this because it wires close, cancel, hint and titles; with a null
        // binding all of it is skipped.
        binding?.apply {
            this.ivClose.setOnClickListener(DispatchClickListener(this@BaseAddResFragment, 4))
            tvCancel.setOnClickListener(ClearSearchClickListener(this, this@BaseAddResFragment))
            etSearch.setHint(getSearchHintRes())
            tvTitle.setText(getTitleRes())
            tvSubTitle.setText(getSubTitleRes())
            // Sets the cancel button's initial visibility from whatever search text is present.
            updateClearButton()
        }
        // If there is no activity or window, return skips registering the insets listener.
        ViewCompat.setOnApplyWindowInsetsListener(activity?.window?.decorView ?: return, PaywallCallbacks(this))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reapplies full width and the current display height because heightPixels changes with
        // orientation.
        dialog?.window?.let { window ->
            val params = window.attributes
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = resources.displayMetrics.heightPixels
            window.attributes = params
        }
    }

    internal fun updateEmptyView(isShowEmptyView: Boolean) {
        // GONE when there is nothing to show, VISIBLE otherwise.
        binding?.tvTip?.visibility = android.view.View.GONE.takeUnless { isShowEmptyView } ?: android.view.View.VISIBLE
        if (isShowEmptyView) {
            // Example: with "abc" typed, the empty-result tip shows; with no text and null or
            // empty results, the empty-resource text shows; with no text but some results, the
            // keyword tip shows.
            binding?.tvTip?.setText(
                when {
                    // 有搜索词
                    binding?.etSearch?.text?.isNotEmpty() == true -> getEmptyResultTipRes()
                    // 无搜索词
                    vm.results.value.isNullOrEmpty() -> getEmptyResRes()
                    else -> getEmptyKeywordTipRes()
                }
            )
        }
    }

    internal fun updateClearButton() {
        // Visible only for non-empty search text; a null binding or null text resolves to GONE.
        binding?.tvCancel?.visibility = android.view.View.VISIBLE.takeIf { binding?.etSearch?.text?.isNotEmpty() == true } ?: android.view.View.GONE
    }

    /**
     * 设置列表数据
     */
    abstract fun setItems(data: List<T>)

    /**
     * 获取空布局提示文本资源ID
     */
    @StringRes
    abstract fun getEmptyResRes(): Int

    /**
     * 获取搜索空结果提示文本资源ID
     */
    @StringRes
    abstract fun getEmptyResultTipRes(): Int

    /**
     * 获取搜索无关键字提示文本资源ID
     */
    @StringRes
    abstract fun getEmptyKeywordTipRes(): Int

    /**
     * 获取搜索框提示文本资源ID
     */
    @StringRes
    abstract fun getSearchHintRes(): Int

    /**
     * 获取标题资源ID
     */
    @StringRes
    abstract fun getTitleRes(): Int

    /**
     * 获取副标题资源ID
     */
    @StringRes
    abstract fun getSubTitleRes(): Int
}
