/*
 * Shows AI tidy-up results as swipeable pages in a full-screen bottom dialog, with regenerate and
 * apply actions. onViewCreated wires the list, page indicator and observers, then starts
 * generation. Each result from the view model's flow is appended to a list that the adapter
 * shares, and the indicator and buttons are refreshed after it. Regenerate and apply stay disabled
 * until the view model reports every tidy-up complete. Apply sends the successful results and
 * shows a progress dialog; its outcome arrives through resultLiveData in onTidyupResult, which
 * passes the text to the translate view model and closes the page.
 */
package com.obnevio.ai.rec.ui

import analytics.TrackEvent
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.gallery.GalleryUtils
import com.obnevio.R
import com.obnevio.ai.rec.adapter.RecAiTidyupAdapter
import com.obnevio.ai.rec.data.RecAiTidyupViewModel
import com.obnevio.ai.rec.model.RecAiTidyUpResult
import com.obnevio.everscan.ui.translate.TranslateContentViewModel
import com.obnevio.library.bean.TranslateContent
import com.obnevio.library.TranslateManager
import app.ai.AiTextHelper
import kotlinx.android.synthetic.main.dialog_rec_ai_tidyup.*
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class RecAiTidyupPage : DialogFragment(), View.OnClickListener {

    /**
     * Scoped to the host activity's store, so the same instance is shared with the activity and
     * its other fragments and outlives this dialog.
     */
    private val tidyupViewModelLazy = createViewModelLazy(
        RecAiTidyupViewModel::class,
        { requireActivity().viewModelStore },
        { requireActivity().defaultViewModelProviderFactory }
    )

    /**
     * Receives the tidy-up text on a successful apply, through tidyupTextLiveData.
     */
    private val translateViewModelLazy = createViewModelLazy(
        TranslateContentViewModel::class,
        { requireActivity().viewModelStore },
        { requireActivity().defaultViewModelProviderFactory }
    )

    /**
     * The same list instance is handed to the adapter, so every change here must be followed by an
     * adapter notify call.
     */
    private val results = ArrayList<RecAiTidyUpResult>()

    /**
     * Set only by apply, and only when the host is an EvernoteFragmentActivity; otherwise it stays
     * null and no progress is shown.
     */
    private var progressDialog: Dialog? = null

    /**
     * Built on first access in onViewCreated and holds a reference to results, not a copy.
     */
    private val adapterLazy = lazy {
        RecAiTidyupAdapter(results)
    }

    private val viewModel: RecAiTidyupViewModel
        get() = tidyupViewModelLazy.value

    private val adapter: RecAiTidyupAdapter
        get() = adapterLazy.value

    /**
     * The activity-scoped view model outlives this fragment, so its state and any running
     * generation are reset and cancelled here.
     */
    override fun onDestroy() {
        viewModel.resetState()
        viewModel.cancelGenerate()
        super.onDestroy()
    }

    /**
     * The dialog is only dismissed and its reference cleared when it is showing.
     */
    private fun dismissProgressDialog() {
        progressDialog?.let {
            if (it.isShowing) {
                it.dismiss()
                progressDialog = null
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Returns null before the view is created or after it is destroyed.
     */
    fun findCachedView(id: Int): View? = view?.findViewById(id)

    /** The page's view model, for the result collector of initDataEvent. */
    internal fun getTidyupViewModel(): RecAiTidyupViewModel = viewModel

    /** The results shown so far, one page each. */
    internal val resultList: ArrayList<RecAiTidyUpResult>
        get() = results

    /** Enables regenerate/apply once every type has its result. */
    internal fun refreshControls() = updateActionButtons()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Back presses and outside touches cannot close the page; only the back control does,
        // through onClick.
        isCancelable = false

        // Clears the list so a recreated view starts empty before the flow refills it.
        results.clear()
        rv_rec_ai_tidyup.run {
            layoutManager = LinearLayoutManager(context)
            // A single tidy-up is shown full screen; with more than one, pages are laid out side
            // by side in the list.
            this@RecAiTidyupPage.adapter.fullScreen = viewModel.getTidyupCount() == 1
            // The footer is shown while results are still arriving; updateActionButtons removes it
            // once all are complete.
            this@RecAiTidyupPage.adapter.showFooter = true
            adapter = this@RecAiTidyupPage.adapter

            // Keeps the indicator on the first fully visible page, falling back to the first
            // partly visible one when none is fully shown, such as midway between two pages.
            // runCatching drops any failure, such as a missing view.
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    runCatching {
                        val layoutManager = rv_rec_ai_tidyup.layoutManager as LinearLayoutManager
                        var visiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition()
                        if (visiblePosition == RecyclerView.NO_POSITION) {
                            visiblePosition = layoutManager.findFirstVisibleItemPosition()
                        }
                        val indicatorView = rec_ai_indicator_view
                        if (!indicatorView.isSelectedAt(visiblePosition)) {
                            indicatorView.updateSelection(visiblePosition)
                        }
                    }
                }
            })
        }

        back.setOnClickListener(this)

        updateActionButtons()

        // Each emitted result is appended, then the indicator is rebuilt, the list fully refreshed
        // and the buttons re-checked.
        lifecycleScope.launch {
            viewModel.resultFlow.collect {
                results.add(it)
                updateIndicator()
                adapter.notifyDataSetChanged()
                updateActionButtons()
            }
        }

        viewModel.resultLiveData.observe(viewLifecycleOwner) { onTidyupResult(it) }

        updateRemainTimesText()
        viewModel.remainTimesLiveData.observe(viewLifecycleOwner) {
            updateRemainTimesText()
        }

        // Generation starts only after the flow collector and observers above are registered.
        viewModel.startGenerate()
    }

    /**
     * A null value is ignored. On success the aiContent, which may be null, is posted and the page
     * closes; on failure a toast is shown and the page stays open with its results.
     */
    fun onTidyupResult(it: Pair<Boolean, TranslateContent?>?) {
        if (it != null) {
            dismissProgressDialog()
            if (it.first) {
                translateViewModelLazy.value.tidyupTextLiveData.postValue(it.second?.aiContent)
                dismissAllowingStateLoss()
            } else {
                Toast.makeText(requireActivity(), R.string.generic_communications_error, Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    /**
     * Rebuilds the indicator from scratch: one dot per result, selection reset to page 0, and each
     * dot sized 24 by 16 dp with 8 and 4 dp padding and a click listener carrying its index. It is
     * shown only for two or more pages: one result gives GONE and two give VISIBLE.
     */
    internal fun updateIndicator() {
        runCatching {
            rec_ai_indicator_view.setCount(results.size)
            rec_ai_indicator_view.updateSelection(INITIAL_VALUE)
            rec_ai_indicator_view.children.forEachIndexed { index, indicator ->
                val params = indicator.layoutParams
                (params as LinearLayout.LayoutParams).run {
                    width = AiTextHelper.dpToPx(requireActivity(), 24)
                    height = AiTextHelper.dpToPx(requireActivity(), 16)
                    leftMargin = INITIAL_VALUE
                    rightMargin = INITIAL_VALUE
                    topMargin = INITIAL_VALUE
                    bottomMargin = INITIAL_VALUE
                    indicator.layoutParams = this
                    indicator.setPadding(
                        AiTextHelper.dpToPx(
                            requireActivity(), 8
                        ),
                        AiTextHelper.dpToPx(
                            requireActivity(), 4
                        ),
                        AiTextHelper.dpToPx(
                            requireActivity(), 8
                        ),
                        AiTextHelper.dpToPx(
                            requireActivity(), 4
                        )
                    )
                    indicator.setOnClickListener(PageIndicatorClickListener(this@RecAiTidyupPage, index))
                }
            }
            rec_ai_indicator_view.apply {
                visibility = if (childCount > INITIAL_VALUE + 1) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * A disabled button is faded to 0.2 alpha and loses its listener, so clicks never reach
     * onClick.
     */
    private fun setButtonEnabled(view: View, isEnabled: Boolean) {
        view.apply {
            this.isEnabled = isEnabled
            this.isClickable = isEnabled
            this.alpha = if (isEnabled) 1.0f else 0.2f
            setOnClickListener(if (isEnabled) this@RecAiTidyupPage else null)
        }
    }

    /**
     * INVISIBLE keeps the text's layout space; the text is null when the live data has no value
     * yet.
     */
    private fun updateRemainTimesText() {
        when {
            viewModel.isRemainTimesUnavailable() -> {
                tv_remained_times.visibility = View.INVISIBLE
            }
            else -> {
                tv_remained_times.visibility = View.VISIBLE
                tv_remained_times.text = viewModel.remainTimesLiveData.value
                    ?.let { AiTextHelper.buildRemainTimesText(it) }
            }
        }
    }

    /**
     * With all tidy-ups complete and the list visible, any item beyond results.size is the footer.
     * For example, three results plus the footer give four items, and position 3 is removed.
     */
    private fun updateActionButtons() {
        if (viewModel.isAllCompleted()) {
            setButtonEnabled(tv_regenerate, true)
            setButtonEnabled(tv_apply, true)
            runCatching {
                if (rv_rec_ai_tidyup != null && rv_rec_ai_tidyup.visibility == View.VISIBLE) {
                    if (adapter.itemCount > results.size) {
                        adapter.showFooter = false
                        adapter.notifyItemRemoved(results.size)
                        // The full refresh is posted so that it runs after the removal notification
                        // has been handled.
                        rv_rec_ai_tidyup.post {
                            adapter.notifyDataSetChanged()
                        }
                    }
                }
            }
        } else {
            setButtonEnabled(tv_regenerate, false)
            setButtonEnabled(tv_apply, false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_rec_ai_tidyup, container)
    }

    /**
     * Makes the window fill the screen at the bottom with a transparent background, so only the
     * layout's own content is visible.
     */
    override fun onStart() {
        super.onStart()
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.window?.let { window ->
            window.setGravity(Gravity.BOTTOM)
            window.setWindowAnimations(R.style.BottomDialog_Animation)
            window.setBackgroundDrawableResource(R.color.transparent)
            window.attributes = window.attributes?.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }
    }

    /**
     * A null material is reported under the same tag as a soldelio material; anything else gives
     * "unknown".
     */
    private fun getSourceTag(): String {
        val material = viewModel.material
        return when {
            // A missing material is reported under the same tag as soldelio.
            material == null || TranslateManager.isSoldeLio(material) -> "soldelio"
            TranslateManager.isCalraZoPlus(material) -> "calrazo"
            else -> "unknown"
        }
    }

    companion object {

        /**
         * Used as page index 0, zero margins and an empty indicator count.
         */
        private const val INITIAL_VALUE = 0
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back -> {
                // Pending AI parsing is cancelled before the page closes.
                viewModel.cancelAllAiParseText()
                dismissAllowingStateLoss()
                TrackEvent.send(getSourceTag(), "document_filing_cannel")
            }

            R.id.tv_regenerate -> {
                runCatching {
                    // Each check returns true when regeneration must stop, in this order: network,
                    // remain times not set, then not enough remain times for tidyupCount.
                    if (viewModel.checkNetwork(context)) return@runCatching
                    if (viewModel.checkRemainTimesUnavailable(this.context)) {
                        GalleryUtils.logRecAiTidyupWarn("aiRecViewModel remain times not set")
                        return@runCatching
                    }
                    val tidyupCount = viewModel.getTidyupCount()
                    if (viewModel.checkRemainTimesEnough(this.context, tidyupCount)) return@runCatching
                    // Resets to the generating state: the list is emptied, the footer restored,
                    // the error hidden, the indicator cleared and the buttons re-evaluated before
                    // generation restarts.
                    viewModel.resetState()
                    results.clear()
                    adapter.showFooter = true
                    adapter.notifyDataSetChanged()
                    rv_rec_ai_tidyup.visibility = View.VISIBLE
                    tv_error.visibility = View.GONE
                    rec_ai_indicator_view.setCount(INITIAL_VALUE)
                    updateActionButtons()
                    viewModel.startGenerate()
                }.onFailure {
                    GalleryUtils.logRecAiTidyupWarn("regenerate onFailure", it)
                }
                // Sent even when regeneration stopped at a check or failed, because it sits
                // outside runCatching.
                TrackEvent.send(getSourceTag(), "document_filing_regenerate")
            }

            R.id.tv_apply -> {
                dismissProgressDialog()
                // The previous progress dialog is dismissed first, so only one reference is held.
                progressDialog = when (val hostActivity = activity) {
                    is EvernoteFragmentActivity -> {
                        hostActivity.buildProgressDialog(getString(R.string.loading), false)
                    }
                    else -> {
                        null
                    }
                }
                progressDialog?.show()
                // Only successful results are sent; the outcome returns through resultLiveData to
                // onTidyupResult, which dismisses the progress dialog.
                viewModel.applyTidyupResult(results.filter { it.success })
                TrackEvent.send(getSourceTag(), "document_filing_application")
            }
        }
    }
}
