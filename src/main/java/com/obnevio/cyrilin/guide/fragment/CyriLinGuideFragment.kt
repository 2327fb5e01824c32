/*
 * Displays guide pages from CyriLinGuideViewModel in a ViewPager2 with a slider indicator, or an
 * empty placeholder when the list is null. onCreateView inflates the binding, observes guideItems
 * into updatePages, listens to the host activity's connectResultEvent and only then calls
 * loadGuideData. updatePages keeps one adapter per view and keeps a single registered page
 * callback that maps pager positions to indicator indices. The connect button records a tracking
 * event and opens the scanning screen only when the host's Bluetooth and location check passes.
 */
package com.obnevio.cyrilin.guide.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import app.helper.CommonUtils
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.note.ClickDispatcher
import com.obnevio.R
import com.obnevio.databinding.LayoutFragmentGuideCyrilinBinding
import com.obnevio.cyrilin.guide.activity.CyriLinGuideActivity
import com.obnevio.cyrilin.guide.adapter.CyriLinGuideAdapter
import com.obnevio.cyrilin.guide.vm.CyriLinGuideViewModel
import com.obnevio.cyrilin.guide.model.CyriLinGuideItemModel as GuideItemEntity
import com.obnevio.cyrilin.scan.activity.CyriLinScanningActivity
import com.obnevio.cyrilin.utils.CyriLinTrackHelper
import logging3.Timber as Logger

/**
 * Shows the CyriLin guide pages with a page indicator and starts scanning from the connect button.
 */
class CyriLinGuideFragment : EvernoteFragment() {

    companion object {
        const val DEFAULT_CODE = 0

        /** The guide items' observer step (DispatchObserver). */
        @JvmStatic
        fun updatePages(fragment: CyriLinGuideFragment, pages: List<GuideItemEntity>?) = fragment.updatePages(pages)

    }

    /**
     * Scoped to this fragment, so the guide data outlives configuration changes but not the
     * fragment itself.
     */
    private val viewModel by viewModels<CyriLinGuideViewModel>()

    /**
     * Null outside the view's lifetime, which is why every access below uses safe calls; only this
     * class can assign it.
     */
    var binding: LayoutFragmentGuideCyrilinBinding? = null
        private set

    /**
     * Raw ViewPager2 position of the last selected page, written by the page callback.
     */
    private var lastItemPageIndex: Int = 0

    /**
     * Cleared in onDestroyView so the next view builds a fresh adapter in updatePages instead of
     * reusing one bound to a destroyed pager.
     */
    private var adapter: CyriLinGuideAdapter? = null

    /**
     * Kept so the previous callback can be unregistered before a new one is added, leaving at most
     * one active on the pager.
     */
    private var pageCallback: ViewPager2.OnPageChangeCallback? = null

    var clickCount: Int = 0

    override fun getFragmentName          (): String = ""
    override fun getDialogId              (): Int    = 0
    override fun onDestroyView            (        ) { super.onDestroyView(); binding = null; adapter = null }

    override fun getToolbarTitle(): String = mActivity.getString(R.string.txt_cyrilin)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = LayoutFragmentGuideCyrilinBinding.inflate(inflater, container, false).apply {

            val toolbar: Toolbar = this.toolbar

            setupToolbar(toolbar)

            toolbar.setTitleTextColor(Color.parseColor("#ff2f3134"))
            toolbar.setBackgroundColor(Color.parseColor("#fafafc"))

            tvActionConnect.setOnClickListener { onScanClick(it) }
        }

        // Bound to the view lifecycle, so no updates reach a destroyed binding.
        viewModel.guideItems.observe(viewLifecycleOwner) { updatePages(it) }

        // Collects only while the fragment is resumed. A true connect result finishes the
        // activity. The cast requires the host to be CyriLinGuideActivity.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed { (activity as CyriLinGuideActivity).connectResultEvent.collect{ if (it) { finishActivity() } } }

        // Requested after the observer is attached, so the loaded list is delivered to
        // updatePages.
        viewModel.loadGuideData()

        return binding?.root
    }

    private fun onScanClick(view: View?) {
        // Counts clicks for this fragment instance and is reported as the event's label.
        clickCount++

        CyriLinTrackHelper.track(connectClickTrackLambda())

        // The scanning screen opens only if the host's check returns true; the click is counted
        // and tracked either way.
        if ((activity as CyriLinGuideActivity).checkBluetoothAndLocation()) {

            startActivity(Intent(requireContext(), CyriLinScanningActivity::class.java))
        }
    }

    private fun updatePages(pages: List<GuideItemEntity>?) {
        // A null list means no data: the pager and indicator are hidden, and the placeholder is
        // shown and made clickable.
        if (pages == null) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "EVER_MARKER: showPlaceHolder")
            }
            binding?.vpGuide         ?.visibility = View.GONE
            binding?.widgetIndicator ?.visibility = View.GONE
            binding?.ivEmptyPlaceholder   ?.visibility = View.VISIBLE
            binding?.ivEmptyPlaceholder   ?.setOnClickListener(ClickDispatcher(this, 7))
            return
        }
        binding?.vpGuide              ?.visibility = View.VISIBLE
        binding?.ivEmptyPlaceholder   ?.visibility = View.GONE
        // The adapter is created once per view. Later updates only replace its items.
        if (adapter == null) {
            adapter = CyriLinGuideAdapter(mActivity, pages.toMutableList())
            binding?.vpGuide?.adapter     = adapter
            binding?.vpGuide?.setCurrentItem(0)
        } else {
            adapter?.setItems(pages)
        }

        // Read from the adapter after the update, so it reflects the new items.
        val itemCount = adapter?.itemCount

        if (itemCount != null) {
            // The indicator appears only with two or more pages, for example 3 pages sets a page
            // size of 3; a single page hides it.
            if (itemCount > 1) {

                binding?.widgetIndicator ?.visibility = View.VISIBLE

                binding?.widgetIndicator ?.apply {

                    setSliderColor(ContextCompat.getColor(context, R.color.home_indicator_color),
                                ContextCompat.getColor(context, R.color.home_indicator_selected_color))

                    // Unselected and selected slider widths of 6dp and 18dp, converted to pixels.
                    setSliderWidth(
                        CommonUtils.dpToPx(context, 6f).toFloat(),

                        CommonUtils.dpToPx(context, 18f).toFloat())
                    setSliderHeight(      CommonUtils.dpToPx(context, 6f).toFloat())
                    setSlideMode           (4)
                    setIndicatorStyle               (4)
                    setPageSize  (itemCount)
                    notifyDataChanged   (            )
                }

                // Removing the earlier callback avoids duplicate indicator updates each time the
                // list changes.
                pageCallback?.let { binding?.vpGuide?.unregisterOnPageChangeCallback(it) }
                binding?.vpGuide ?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                        super.onPageScrolled(position, positionOffset, positionOffsetPixels)

                        adapter?: return
                        // Wraps the pager position into the item range, for example position 5
                        // with 3 items maps to index 2.
                        var index = position % adapter!!.itemCount

                        binding?.widgetIndicator?.onPageScrolled(index, positionOffset, positionOffsetPixels)
                    }

                    override fun onPageSelected(position: Int) {
                        super.onPageSelected(position)

                        adapter?: return
                        var index = position % adapter!!.itemCount

                        binding?.widgetIndicator?.onPageSelected(index            )

                        lastItemPageIndex = position

                        if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null, "EVER_MARKER: onPageSelected lastItemPageIndex = $lastItemPageIndex")
                        }
                    }
                }.also { pageCallback = it })
            } else {
                binding?.widgetIndicator ?.visibility = View.GONE
            }
        }

        // Every update, including item replacements, returns the pager to the first page.
        binding?.vpGuide ?.setCurrentItem(0)
    }
}
