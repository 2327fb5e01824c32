/*
 * Runs a paged connection guide: a ViewPager2 of guide pages with a dot indicator, plus a close
 * button and a connect button. Both buttons start the home screen and finish the activity. The
 * pager is built once per view, by whichever of two paths first finds the adapter null: onResume
 * with four null entries, or the view model's guide items with a trailing null entry;
 * onDestroyView resets that state so the next view builds it again. Each page change disables
 * swiping and suspends in playGuideAnimation until the continuation it hands to a Lottie animator
 * listener is resumed. It then re-enables swiping, moves the indicator and records the page as
 * lastPageIndex, which the next transition compares against to pick a forward or backward
 * animation.
 */
package com.obnevio.cyrilin.guide.fragment

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.asFlow
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewpager2.widget.ViewPager2
import app.helper.CommonUtils
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.ImageAssetDelegate
import com.airbnb.lottie.LottieImageAsset
import com.evernote.ui.EvernoteFragment
import com.evernote.util.LocaleUtils2
import com.obnevio.R
import com.obnevio.cyrilin.guide.adapter.CyriLinConnectedGuideAdapter
import com.obnevio.cyrilin.guide.model.CyriLinGuideItemModel
import com.obnevio.cyrilin.guide.vm.CyriLinGuideViewModel
import com.obnevio.cyrilin.home.activity.CyriLinHomeActivity
import com.zhpan.indicator.IndicatorView
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import logging3.Timber as Logger

/**
 * Views are reached through findViewCached, and its cache and the adapter live only as long as one
 * view hierarchy. contentView is lateinit and is assigned in onCreateView, so playGuideAnimation,
 * which reads it, must not run before the view exists.
 */
class CyriLinConnectedGuideFragment: EvernoteFragment() {

    override fun getToolbarTitle(): String {
        return mActivity.getString(R.string.txt_cyrilin)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // contentView is stored first, before any listener or collector that could lead to
        // playGuideAnimation reading it.
        return inflater.inflate(R.layout.layout_fragment_connected_guide_cyrilin, container, false).also { view ->
            contentView = view
            // This lookup has no ?. so the layout must contain iv_cyrilin_close or this line
            // throws; the connect lookup below tolerates a missing view.
            view.findViewById<ImageView>(R.id.iv_cyrilin_close).setOnClickListener {
                // requireContext throws once the fragment is detached, so the home screen is
                // started before finishActivity and only while the fragment is still attached.
                CyriLinHomeActivity.start(requireContext(), true)
                finishActivity()
            }
            // Same action as close. The button is kept INVISIBLE until the last page is selected,
            // and invisible views take no touches, so it can only be tapped there.
            view.findViewById<TextView>(R.id.tv_action_connect)?.setOnClickListener {
                CyriLinHomeActivity.start(requireContext(), true)
                finishActivity()
            }

            // repeatOnLifecycle starts collection each time the fragment reaches RESUMED and
            // cancels it when the fragment drops below. LiveData.asFlow emits the current value on
            // each start, so the same list can arrive again; the adapter == null check below
            // absorbs the repeats.
            lifecycleScope.launch {
                repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    viewModel.guideItems.asFlow().collect { emList ->
                        if (emList.isNullOrEmpty()) {
                            finishActivity()
                            // isLoggable is checked first so the message is only passed on when
                            // that level is enabled.
                            if (Logger.isLoggable(4, null)) {
                                Logger.log(4, null, null, "EVER_MARKER: fetch marker data empty")
                            }
                        } else {
                            // The ArrayList constructor copies the items, so the append does not
                            // touch the view model's list. For example, three items become four
                            // entries, the last one null.
                            val list = ArrayList<CyriLinGuideItemModel?>(emList)
                            list.add(null)

                            // Only the first path to find adapter null, this one or onResume, sets
                            // up the pager. Later lists are ignored for the life of this view,
                            // because only onDestroyView resets adapter.
                            if (adapter == null) {
                                adapter = CyriLinConnectedGuideAdapter(mActivity, list)

                                findViewCached<ViewPager2>(R.id.vp_guide)?.adapter = adapter
                                findViewCached<ViewPager2>(R.id.vp_guide)?.setCurrentItem(0)
                                adapter?.apply {
                                    // count is read once and captured by the callbacks below, so
                                    // their last-page check uses the value from setup time.
                                    val count = itemCount
                                    if (count <= 1) {
                                        // a single page needs no indicator
                                        findViewCached<IndicatorView>(R.id.widget_indicator)?.visibility = View.GONE
                                        findViewCached<TextView>(R.id.tv_action_connect)?.visibility = View.INVISIBLE
                                    } else {
                                        findViewCached<IndicatorView>(R.id.widget_indicator)?.visibility = View.VISIBLE
                                        findViewCached<TextView>(R.id.tv_action_connect)?.visibility = View.INVISIBLE
                                        findViewCached<IndicatorView>(R.id.widget_indicator)?.apply {
                                            // Sets two slider colors, two slider widths of 6 dp
                                            // and 18 dp, and a 6 dp height, all converted to
                                            // pixels for the device density. notifyDataChanged
                                            // comes after every setter so the indicator redraws
                                            // with all of them.
                                            setSliderColor(Color.parseColor("#CECEDB"), Color.parseColor("#00BF66"))
                                            setSliderWidth(CommonUtils.dpToPx(context, 6f).toFloat(), CommonUtils.dpToPx(context, 18f).toFloat())
                                            setSliderHeight(CommonUtils.dpToPx(context, 6f).toFloat())
                                            setSlideMode(4)
                                            setIndicatorStyle(4)
                                            // The indicator is sized to the adapter's page count
                                            // at setup, so a later change to itemCount is not
                                            // reflected here.
                                            setPageSize(count)
                                            notifyDataChanged()
                                        }
                                        // The callback is registered only in the multi-page
                                        // branch, so itemCount was above 1 at setup and the modulo
                                        // below has a nonzero divisor.
                                        findViewCached<ViewPager2>(R.id.vp_guide)?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                                            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                                                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                                                adapter?.let {
                                                    val itemCount = it.itemCount
                                                    // Maps the pager position into the adapter range.
                                                    // With itemCount 4, position 2 stays 2, so on a
                                                    // plain pager it equals position.
                                                    val realPosition = position % itemCount
                                                    findViewCached<IndicatorView>(R.id.widget_indicator)?.onPageScrolled(realPosition, positionOffset, positionOffsetPixels)
                                                }
                                            }

                                            override fun onPageSelected(position: Int) {
                                                super.onPageSelected(position)
                                                // Shows connect only on the last page, for example
                                                // position 3 when count is 4. Selecting any other
                                                // page hides it again, so moving back from the last
                                                // page removes it.
                                                if (position == count - 1) {
                                                    findViewCached<TextView>(R.id.tv_action_connect)?.visibility = View.VISIBLE
                                                } else {
                                                    findViewCached<TextView>(R.id.tv_action_connect)?.visibility = View.INVISIBLE
                                                }
                                                // Swiping is switched off before the transition
                                                // starts, so the user can't start another page
                                                // change while this one's continuation is still
                                                // pending.
                                                findViewCached<ViewPager2>(R.id.vp_guide)?.setUserInputEnabled(false)
                                                // The coroutine runs in the fragment's
                                                // lifecycleScope and ends with it. lastPageIndex is
                                                // read here, before the update below, so
                                                // playGuideAnimation receives the page being left.
                                                lifecycleScope.launch {
                                                    playGuideAnimation(
                                                        position,
                                                        lastPageIndex
                                                    )

                                                    // This runs only after playGuideAnimation resumes.
                                                    // Until then, the indicator and lastPageIndex still
                                                    // describe the previous page.
                                                    findViewCached<ViewPager2>(R.id.vp_guide)?.setUserInputEnabled(true)
                                                    adapter?.let {
                                                        val itemCount = it.itemCount
                                                        val realPosition = position % itemCount
                                                        findViewCached<IndicatorView>(R.id.widget_indicator)?.onPageSelected(realPosition)
                                                        // The page is stored only after its animation, so
                                                        // the next selection compares against it. For
                                                        // example, moving from 1 to 2 stores 2.
                                                        lastPageIndex = position
                                                        if (Logger.isLoggable(3, null)) {
                                                            Logger.log(3, null, null, "EVER_MARKER: onPageSelected lastItemPageIndex = $lastPageIndex")
                                                        }
                                                    }
                                                }
                                            }
                                        })
                                    }

                                    findViewCached<ViewPager2>(R.id.vp_guide)?.setCurrentItem(0)
                                    // Applied once per pager setup, together with the page
                                    // transformer, after the adapter and callbacks are in place.
                                    findViewCached<ViewPager2>(R.id.vp_guide)?.offscreenPageLimit =
                                        ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT
                                    findViewCached<ViewPager2>(R.id.vp_guide)?.setPageTransformer(
                                        PageSlideTransformer)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Read once when the fragment is constructed, so a locale change while it lives does not
     * change the bubble animation path.
     */
    val isChinese:Boolean = LocaleUtils2.isChinese()

    /**
     * The page shown before the current selection. It starts at 0, so the first onPageSelected(0)
     * sees current equal to last and plays the intro bubble.
     */
    private var lastPageIndex: Int = 0

    /**
     * Supplies the frame bitmaps for iv_item_image_2 in the backward move to page 1; any asset id
     * that loadGuide2Frame does not know yields null.
     */
    val imageAssetDelegate = ImageAssetDelegate { asset ->
        loadGuide2Frame(asset)
    }
    /**
     * Same role for the guide-3 frames through loadGuide3Frame, which covers ids image_0 to
     * image_30.
     */
    val imageLoader = ImageAssetDelegate { asset ->
        loadGuide3Frame(asset)
    }

    /**
     * The cached views belong to the old hierarchy, so the cache is cleared. A null adapter lets
     * onResume or the collector build the pager for the next view, and lastPageIndex 0 makes that
     * view's first selection play the intro again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
        adapter = null
        lastPageIndex = 0
    }

    override fun getDialogId(): Int {
        return 0
    }

    override fun getFragmentName(): String {
        return ""
    }

    /**
     * A non-null value marks that the pager for the current view is already set up; both setup
     * paths check it before building.
     */
    private var adapter: CyriLinConnectedGuideAdapter? = null

    /**
     * Holds the root view from onCreateView; playGuideAnimation looks up every animation view
     * through it.
     */
    lateinit var contentView: View

    /**
     * ownerProducer returning this scopes the view model to this fragment's own ViewModelStore
     * rather than the activity's, so a new fragment instance gets its own model.
     */
    private val viewModel: CyriLinGuideViewModel by viewModels(
        ownerProducer = { this }
    )

    /**
     * Maps view ids to views of the current hierarchy only. It must be cleared whenever the view
     * is destroyed, as onDestroyView does.
     */
    val viewCache = mutableMapOf<Int, View>()

    /**
     * Returns the cached view if there is one, otherwise looks it up in the fragment's root view.
     * A missing id, or a call before the view exists, returns null and caches nothing, so the
     * lookup is retried on the next call.
     */
    fun <T : View> findViewCached(viewRes: Int): T? {
        var v = viewCache[viewRes]
        if (v == null) {
            v = view?.findViewById(viewRes)
            if (v != null) {
                viewCache[viewRes] = v
            }
        }
        return v as? T
    }

    /**
     * On each resume with no adapter yet, builds the pager from placeholders with the same
     * indicator settings and page callbacks as the collector path; otherwise it only logs.
     */
    override fun onResume() {
        super.onResume()

        // Four null entries. If the adapter shows one page per entry, count is 4 and the connect
        // button appears on position 3.
        val guideData: MutableList<CyriLinGuideItemModel?> =
                arrayListOf(null, null, null, null)

        // Whichever path sets adapter first wins, and the view model's list is then never shown
        // for this view.
        if (adapter == null) {
            adapter = CyriLinConnectedGuideAdapter(mActivity, guideData)

            findViewCached<ViewPager2>(R.id.vp_guide)?.setAdapter(adapter)
            findViewCached<ViewPager2>(R.id.vp_guide)?.setCurrentItem(0)
            adapter?.apply {
                val count = itemCount
                if (count <= 1) {
                    // a single page needs no indicator
                    findViewCached<IndicatorView>(R.id.widget_indicator)?.visibility =
                        View.GONE
                    findViewCached<TextView>(R.id.tv_action_connect)?.visibility =
                        View.INVISIBLE
                } else {
                    findViewCached<IndicatorView>(R.id.widget_indicator)?.visibility =
                        View.VISIBLE
                    findViewCached<TextView>(R.id.tv_action_connect)?.visibility =
                        View.INVISIBLE
                    findViewCached<IndicatorView>(R.id.widget_indicator)?.apply {
                        setSliderColor(
                            Color.parseColor("#CECEDB"),
                            Color.parseColor("#00BF66")
                        )
                        setSliderWidth(
                            CommonUtils.dpToPx(context, 6f).toFloat(),
                            CommonUtils.dpToPx(context, 18f).toFloat()
                        )
                        setSliderHeight(CommonUtils.dpToPx(context, 6f).toFloat())
                        setSlideMode(4)
                        setIndicatorStyle(4)
                        setPageSize(count)
                        notifyDataChanged()
                    }
                    // Registered only when count is above 1, which keeps itemCount nonzero for the
                    // modulo below.
                    findViewCached<ViewPager2>(R.id.vp_guide)?.registerOnPageChangeCallback(
                        object : ViewPager2.OnPageChangeCallback() {
                            override fun onPageScrolled(
                                position: Int,
                                positionOffset: Float,
                                positionOffsetPixels: Int
                            ) {
                                super.onPageScrolled(
                                    position,
                                    positionOffset,
                                    positionOffsetPixels
                                )
                                adapter?.let {
                                    val itemCount = it.itemCount
                                    // Same mapping as in the collector path: with itemCount 4,
                                    // position 3 gives 3.
                                    val realPosition = position % itemCount
                                    findViewCached<IndicatorView>(R.id.widget_indicator)?.onPageScrolled(
                                        realPosition,
                                        positionOffset,
                                        positionOffsetPixels
                                    )
                                }
                            }

                            override fun onPageSelected(position: Int) {
                                super.onPageSelected(position)
                                // count is the setup-time value captured by this callback object.
                                if (position == count - 1) {
                                    findViewCached<TextView>(
                                        R.id.tv_action_connect
                                    )?.visibility = View.VISIBLE
                                } else {
                                    findViewCached<TextView>(
                                        R.id.tv_action_connect
                                    )?.visibility = View.INVISIBLE
                                }
                                findViewCached<ViewPager2>(R.id.vp_guide)?.setUserInputEnabled(
                                    false
                                )
                                // lastPageIndex is passed by value, so the assignment later in
                                // this coroutine does not affect this call's comparison.
                                lifecycleScope.launch {
                                    playGuideAnimation(
                                        position,
                                        lastPageIndex
                                    )

                                    findViewCached<ViewPager2>(R.id.vp_guide)?.setUserInputEnabled(
                                        true
                                    )
                                    adapter?.let {
                                        val itemCount = it.itemCount
                                        val realPosition = position % itemCount
                                        findViewCached<IndicatorView>(R.id.widget_indicator)?.onPageSelected(
                                            realPosition
                                        )
                                        // Updated only after the transition finishes, which gives
                                        // the next selection the page this one ended on.
                                        lastPageIndex = position
                                        if (Logger.isLoggable(3, null)) {
                                            Logger.log(3, null, null, "EVER_MARKER: onPageSelected lastItemPageIndex = $lastPageIndex")
                                        }
                                    }
                                }
                            }
                        })
                }

                findViewCached<ViewPager2>(R.id.vp_guide)?.setCurrentItem(0)
                findViewCached<ViewPager2>(R.id.vp_guide)?.offscreenPageLimit =
                    ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT
                findViewCached<ViewPager2>(R.id.vp_guide)?.setPageTransformer(PageSlideTransformer)
            }
        } else {
            // Reached on later resumes of the same view, and also when the collector built the
            // pager first.
            if (Logger.isLoggable(3, null)) Logger.log(3, null, null, "EVER_MARKER: bindGuideData already done")
        }
    }

    /**
     * Maps the key from asset?.id to one of 21 frames, "image_0" to "image_20". TextUtils.equals
     * accepts null, so a null asset or an unknown key falls through to null.
     */
    private fun loadGuide2Frame(asset: LottieImageAsset?): Bitmap? {
        // Each match decodes a fresh bitmap through loadImageByResId. Nothing is cached here, so
        // every asset request decodes again.
        if (TextUtils.equals("image_0", asset?.id)) {
            return loadImageByResId(R.drawable.ic_cyrilin_connected_guid_2_anim_0)
        }
        if (TextUtils.equals("image_1", asset?.id)) {
            return loadImageByResId(R.drawable.ic_cyrilin_connected_guid_2_anim_1)
        }
        if (TextUtils.equals("image_2", asset?.id)) {
            return loadImageByResId(R.drawable.ic_cyrilin_connected_guid_2_anim_2)
        }
        if (TextUtils.equals("image_3", asset?.id)) {
            return loadImageByResId(R.drawable.ic_cyrilin_connected_guid_2_anim_3)
        }
        if (TextUtils.equals("image_4", asset?.id)) {
            return loadImageByResId(R.drawable.ic_cyrilin_connected_guid_2_anim_4)
        }
        if (TextUtils.equals("image_5", asset?.id)) {
            return loadImageByResId(R.drawable.ic_cyrilin_connected_guid_2_anim_5)
        }
        if (TextUtils.equals("image_6", asset?.id)) {
            return loadImageByResId(R.drawable.ic_cyrilin_connected_guid_2_anim_6)
        }
        if (TextUtils.equals("image_7", asset?.id)) {
            return loadImageByResId(R.drawable.ic_cyrilin_connected_guid_2_anim_7)
        }
        if (TextUtils.equals("image_8", asset?.id)) {
            return loadImageByResId(R.drawable.ic_cyrilin_connected_guid_2_anim_8)
        }
        if (TextUtils.equals("image_9", asset?.id)) {
            return loadImageByResId(R.drawable.ic_cyrilin_connected_guid_2_anim_9)
        }
        if (TextUtils.equals("image_10", asset?.id)) {
            return loadImageByResId(R.drawable.ic_cyrilin_connected_guid_2_anim_10)
        }
        if (TextUtils.equals("image_11", asset?.id)) {
            return loadImageByResId(R.drawable.ic_cyrilin_connected_guid_2_anim_11)
        }
        if (TextUtils.equals("image_12", asset?.id)) {
            return loadImageByResId(R.drawable.ic_cyrilin_connected_guid_2_anim_12)
        }
        if (TextUtils.equals("image_13", asset?.id)) {
            return loadImageByResId(R.drawable.ic_cyrilin_connected_guid_2_anim_13)
        }
        if (TextUtils.equals("image_14", asset?.id)) {
            return loadImageByResId(R.drawable.ic_cyrilin_connected_guid_2_anim_14)
        }
        if (TextUtils.equals("image_15", asset?.id)) {
            return loadImageByResId(R.drawable.ic_cyrilin_connected_guid_2_anim_15)
        }
        if (TextUtils.equals("image_16", asset?.id)) {
            return loadImageByResId(R.drawable.ic_cyrilin_connected_guid_2_anim_16)
        }
        if (TextUtils.equals("image_17", asset?.id)) {
            return loadImageByResId(R.drawable.ic_cyrilin_connected_guid_2_anim_17)
        }
        if (TextUtils.equals("image_18", asset?.id)) {
            return loadImageByResId(R.drawable.ic_cyrilin_connected_guid_2_anim_18)
        }
        if (TextUtils.equals("image_19", asset?.id)) {
            return loadImageByResId(R.drawable.ic_cyrilin_connected_guid_2_anim_19)
        }
        if (TextUtils.equals("image_20", asset?.id)) {
            return loadImageByResId(R.drawable.ic_cyrilin_connected_guid_2_anim_20)
        }
        return null
    }

    /**
     * Same lookup as loadGuide2Frame, but for the guide-3 frames: 31 ids from image_0 to image_30.
     * A null asset or any other id returns null.
     */
    private fun loadGuide3Frame(asset: LottieImageAsset?): Bitmap? {
        if (TextUtils.equals("image_0", asset?.id)) {
            return loadImageByResId(R.drawable.ic_cyrilin_connected_guid_3_anim_0)
        }
        if (TextUtils.equals("image_1", asset?.id)) {
            return loadImageByResId(R.drawable.ic_cyrilin_connected_guid_3_anim_1)
        }
        if (TextUtils.equals("image_2", asset?.id)) {
            return loadImageByResId(R.drawable.ic_cyrilin_connected_guid_3_anim_2)
        }
        if (TextUtils.equals("image_3", asset?.id)) {
            return loadImageByResId(R.drawable.ic_cyrilin_connected_guid_3_anim_3)
        }
        if (TextUtils.equals("image_4", asset?.id)) {
            return loadImageByResId(R.drawable.ic_cyrilin_connected_guid_3_anim_4)
        }
        if (TextUtils.equals("image_5", asset?.id)) {
            return loadImageByResId(R.drawable.ic_cyrilin_connected_guid_3_anim_5)
        }
        if (TextUtils.equals("image_6", asset?.id)) {
            return loadImageByResId(R.drawable.ic_cyrilin_connected_guid_3_anim_6)
        }
        if (TextUtils.equals("image_7", asset?.id)) {
            return loadImageByResId(R.drawable.ic_cyrilin_connected_guid_3_anim_7)
        }
        if (TextUtils.equals("image_8", asset?.id)) {
            return loadImageByResId(R.drawable.ic_cyrilin_connected_guid_3_anim_8)
        }
        if (TextUtils.equals("image_9", asset?.id)) {
            return loadImageByResId(R.drawable.ic_cyrilin_connected_guid_3_anim_9)
        }
        if (TextUtils.equals("image_10", asset?.id)) {
            return loadImageByResId(R.drawable.ic_cyrilin_connected_guid_3_anim_10)
        }
        if (TextUtils.equals("image_11", asset?.id)) {
            return loadImageByResId(R.drawable.ic_cyrilin_connected_guid_3_anim_11)
        }
        if (TextUtils.equals("image_12", asset?.id)) {
            return loadImageByResId(R.drawable.ic_cyrilin_connected_guid_3_anim_12)
        }
        if (TextUtils.equals("image_13", asset?.id)) {
            return loadImageByResId(R.drawable.ic_cyrilin_connected_guid_3_anim_13)
        }
        if (TextUtils.equals("image_14", asset?.id)) {
            return loadImageByResId(R.drawable.ic_cyrilin_connected_guid_3_anim_14)
        }
        if (TextUtils.equals("image_15", asset?.id)) {
            return loadImageByResId(R.drawable.ic_cyrilin_connected_guid_3_anim_15)
        }
        if (TextUtils.equals("image_16", asset?.id)) {
            return loadImageByResId(R.drawable.ic_cyrilin_connected_guid_3_anim_16)
        }
        if (TextUtils.equals("image_17", asset?.id)) {
            return loadImageByResId(R.drawable.ic_cyrilin_connected_guid_3_anim_17)
        }
        if (TextUtils.equals("image_18", asset?.id)) {
            return loadImageByResId(R.drawable.ic_cyrilin_connected_guid_3_anim_18)
        }
        if (TextUtils.equals("image_19", asset?.id)) {
            return loadImageByResId(R.drawable.ic_cyrilin_connected_guid_3_anim_19)
        }
        if (TextUtils.equals("image_20", asset?.id)) {
            return loadImageByResId(R.drawable.ic_cyrilin_connected_guid_3_anim_20)
        }
        if (TextUtils.equals("image_21", asset?.id)) {
            return loadImageByResId(R.drawable.ic_cyrilin_connected_guid_3_anim_21)
        }
        if (TextUtils.equals("image_22", asset?.id)) {
            return loadImageByResId(R.drawable.ic_cyrilin_connected_guid_3_anim_22)
        }
        if (TextUtils.equals("image_23", asset?.id)) {
            return loadImageByResId(R.drawable.ic_cyrilin_connected_guid_3_anim_23)
        }
        if (TextUtils.equals("image_24", asset?.id)) {
            return loadImageByResId(R.drawable.ic_cyrilin_connected_guid_3_anim_24)
        }
        if (TextUtils.equals("image_25", asset?.id)) {
            return loadImageByResId(R.drawable.ic_cyrilin_connected_guid_3_anim_25)
        }
        if (TextUtils.equals("image_26", asset?.id)) {
            return loadImageByResId(R.drawable.ic_cyrilin_connected_guid_3_anim_26)
        }
        if (TextUtils.equals("image_27", asset?.id)) {
            return loadImageByResId(R.drawable.ic_cyrilin_connected_guid_3_anim_27)
        }
        if (TextUtils.equals("image_28", asset?.id)) {
            return loadImageByResId(R.drawable.ic_cyrilin_connected_guid_3_anim_28)
        }
        if (TextUtils.equals("image_29", asset?.id)) {
            return loadImageByResId(R.drawable.ic_cyrilin_connected_guid_3_anim_29)
        }
        if (TextUtils.equals("image_30", asset?.id)) {
            return loadImageByResId(R.drawable.ic_cyrilin_connected_guid_3_anim_30)
        }
        return null
    }

    /**
     * Decodes the drawable with the activity's resources. decodeResource itself returns null when
     * the data can't be decoded, and any thrown exception is logged and also turned into null, so
     * callers see a single failure value.
     */
    private fun loadImageByResId(id: Int): Bitmap? {
        return try {
            BitmapFactory.decodeResource(mActivity.resources, id)
        } catch (e: Exception) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, e, "loadImageByResId error $e")
            }
            null
        }
    }

    /**
     * Suspends until the continuation is resumed, and only the animator listener objects created
     * below receive it. If both page indexes are equal, this is the first selection and the intro
     * bubble plays forward. Otherwise, forward means the current index is above the last one, and
     * the page reached picks which bubble to reverse.
     */
    private suspend fun playGuideAnimation(
        currentPageIndex: Int,
        lastPageIndex: Int
    ) = suspendCancellableCoroutine<Boolean> { continuation ->
        if (lastPageIndex == currentPageIndex) {
            //first wake up
            contentView.findViewById<ConstraintLayout>(R.id.cl_guide_0)?.visibility = View.VISIBLE
            // Page 0's image is reset to the default drawable before its bubble plays.
            contentView.findViewById<LottieAnimationView>(R.id.iv_item_image_0)?.setImageResource(
                R.drawable.ic_cyrilin_connected_guid_default)
            contentView.findViewById<LottieAnimationView>(R.id.iv_item_image_0_bubble)?.run {
                // Path is built from the locale flag, e.g.
                // "cyrilin/connected/en/data_lottie_cyrilin_connected_guide_bubble_0.json".
                setAnimation(StringBuilder()
                        .append("cyrilin/connected/")
                        .append(if (isChinese) "cn" else "en")
                        .append("/data_lottie_cyrilin_connected_guide_bubble_0.json")
                        .toString())
                // Plays forwards from the start at normal speed.
                progress = 0.toFloat()
                speed = 1.toFloat()
                setMaintainOriginalImageBounds(true)
                // The listener receives this view, the fragment and the continuation. It is the
                // only place in this branch that can resume the suspended caller.
                addAnimatorListener(GuideIntroCircleListener(this@run,
                        this@CyriLinConnectedGuideFragment, continuation))
                playAnimation()
            }
        } else {
            // For example, 1 to 2 gives forward true and the case for 2, while 2 to 1 gives
            // forward false and the case for 1. Page 0 is never reached forward, since
            // lastPageIndex is never negative.
            val forward = currentPageIndex > lastPageIndex
            // In every handled case, the bubble of the page being left is reversed, assuming a
            // one-page step: for example, forward to 2 reverses page 1's bubble and back to 2
            // reverses page 3's.
            when (currentPageIndex) {
                0 -> {
                    // On the way back from page 1: shows page 1's container, resets its image,
                    // stops and hides its circle, then reverses its bubble.
                    if (!forward) {
                        contentView.findViewById<ConstraintLayout>(R.id.cl_guide_1)?.visibility =
                                View.VISIBLE
                        contentView.findViewById<LottieAnimationView>(R.id.iv_item_image_1)?.setImageResource(
                            R.drawable.ic_cyrilin_connected_guid_default)
                        contentView.findViewById<LottieAnimationView>(R.id.iv_item_image_1_circle)?.run {
                            cancelAnimation()
                            clearAnimation()
                            visibility = View.INVISIBLE
                        }
                        contentView.findViewById<LottieAnimationView>(R.id.iv_item_image_1_bubble)?.run {
                            // Progress 1 with speed -2 plays the bubble from its end back to its
                            // start at twice normal speed, undoing its forward play.
                            progress = 1.toFloat()
                            speed = -2.toFloat()
                            addAnimatorListener(ConnectedGuideBubbleListener(this@run,
                                this@CyriLinConnectedGuideFragment, continuation))
                            playAnimation()
                        }
                    }
                }
                1 -> {
                    if (!forward) {
                        contentView.findViewById<ConstraintLayout>(R.id.cl_guide_2)?.visibility =
                                View.VISIBLE
                        // Page 2's main animation is reversed as well and gets no listener, so it
                        // does not affect when the caller resumes.
                        contentView.findViewById<LottieAnimationView>(R.id.iv_item_image_2)?.run {
                            progress = 1.toFloat()
                            speed = -2.toFloat()
                            // The delegate is set before playAnimation so that frames image_0 to
                            // image_20 come from loadGuide2Frame.
                            setImageAssetDelegate(imageAssetDelegate)
                            playAnimation()
                        }
                        contentView.findViewById<LottieAnimationView>(R.id.iv_item_image_2_circle)?.run {
                            cancelAnimation()
                            clearAnimation()
                            visibility = View.INVISIBLE
                        }
                        contentView.findViewById<LottieAnimationView>(R.id.iv_item_image_2_bubble)?.run {
                            progress = 1.toFloat()
                            speed = -2.toFloat()
                            // Only the bubble carries the continuation; the image and the circle
                            // run or stop without resuming the caller.
                            addAnimatorListener(GuideAnimationEndListener(this@run,
                                this@CyriLinConnectedGuideFragment, continuation))
                            playAnimation()
                        }
                    } else {
                        // Forward from 0 to 1 shows page 0's container again, resets its image and
                        // reverses its intro bubble.
                        contentView.findViewById<ConstraintLayout>(R.id.cl_guide_0)?.visibility =
                                View.VISIBLE
                        contentView.findViewById<LottieAnimationView>(R.id.iv_item_image_0)?.setImageResource(
                                R.drawable.ic_cyrilin_connected_guid_default)
                        contentView.findViewById<LottieAnimationView>(R.id.iv_item_image_0_bubble)?.run {
                            progress = 1.toFloat()
                            speed = -2.toFloat()
                            addAnimatorListener(ConnectedGuideSecondBubbleListener(this@run,
                                this@CyriLinConnectedGuideFragment, continuation))
                            playAnimation()
                        }
                    }
                }
                2 -> {
                    // Back from page 3: stops and hides page 3's circle, then reverses its bubble.
                    if (!forward) {
                        contentView.findViewById<ConstraintLayout>(R.id.cl_guide_3)?.visibility =
                                View.VISIBLE
                        contentView.findViewById<LottieAnimationView>(R.id.iv_item_image_3_circle)?.run {
                            cancelAnimation()
                            clearAnimation()
                            visibility = View.INVISIBLE
                        }
                        contentView.findViewById<LottieAnimationView>(R.id.iv_item_image_3_bubble)?.run {
                            progress = 1.toFloat()
                            speed = -2.toFloat()
                            addAnimatorListener(GuideStepTwoFinishListener(this@run,
                                this@CyriLinConnectedGuideFragment, continuation))
                            playAnimation()
                        }
                    } else {
                        // Forward from 1 to 2 resets page 1's image and reverses page 1's bubble.
                        contentView.findViewById<ConstraintLayout>(R.id.cl_guide_1)?.visibility =
                                View.VISIBLE
                        contentView.findViewById<LottieAnimationView>(R.id.iv_item_image_1)?.setImageResource(
                            R.drawable.ic_cyrilin_connected_guid_default)
                        contentView.findViewById<LottieAnimationView>(R.id.iv_item_image_1_bubble)?.run {
                            progress = 1.toFloat()
                            speed = -2.toFloat()
                            addAnimatorListener(GuideStepOneFinishListener(this@run,
                                this@CyriLinConnectedGuideFragment, continuation))
                            playAnimation()
                        }
                    }
                }
                3 -> {
                    // Only forward arrival at page 3 has a transition here, which reverses page
                    // 2's bubble after stopping and hiding its circle.
                    if (forward) {
                        contentView.findViewById<ConstraintLayout>(R.id.cl_guide_2)?.visibility =
                                View.VISIBLE
                        contentView.findViewById<LottieAnimationView>(R.id.iv_item_image_2_circle)?.run {
                            cancelAnimation()
                            clearAnimation()
                            visibility = View.INVISIBLE
                        }
                        contentView.findViewById<LottieAnimationView>(R.id.iv_item_image_2_bubble)?.run {
                            progress = 1.toFloat()
                            speed = -2.toFloat()
                            addAnimatorListener(GuideStepThreeFinishListener(this@run,
                                this@CyriLinConnectedGuideFragment, continuation))
                            playAnimation()
                        }
                    }
                }
            }
        }
    }


    companion object {
        /** The close click: opens the home screen and closes this one, as iv_cyrilin_close's own listener does. */
        @JvmStatic
        fun onCloseClick(fragment: CyriLinConnectedGuideFragment, view: android.view.View) {
            CyriLinHomeActivity.start(fragment.requireContext(), true)
            fragment.finishActivity()
        }

        /** The connect click: the same as close, as tv_action_connect's own listener does. */
        @JvmStatic
        fun onConnectClick(fragment: CyriLinConnectedGuideFragment, view: android.view.View) = onCloseClick(fragment, view)
    }
}
