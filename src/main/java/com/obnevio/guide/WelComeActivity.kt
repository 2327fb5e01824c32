/*
 * Shows a welcome guide as a ViewPager that seems endless, plus a dot indicator, then opens
 * MainActivity when the start button is pressed or Back is used. The adapter reports Int.MAX_VALUE
 * pages and maps each position onto guideItems with modulo, so every page callback reduces
 * positions the same way. A main-thread Handler posts dispatchRunnable every 3000 ms to move
 * forward one page. onResume and touch release start this cycle, and onPause and touch down stop
 * it. Page changes update the indicator, the 1-based currentPage and Tracker show events, and
 * currentPage also picks the dismiss event sent on start.
 */
package com.obnevio.guide

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.helper.CommonUtils
import com.evernote.client.tracker.Tracker
import com.evernote.ViewUtils
import com.evernote.ui.BetterFragmentActivity
import com.obnevio.R
import com.obnevio.ai.AiFeatureGate
import com.obnevio.main.activity.MainActivity
import com.obnevio.utils.DarkModeUtils
import com.obnevio.utils.WithoutAccountPrefs
import com.zhpan.indicator.IndicatorView

class WelComeActivity : BetterFragmentActivity() {

    /**
     * Holds a 1-based page number (index + 1). It stays 0 until onPageSelected first fires, and 0
     * matches no tracking branch in onStartButtonClick.
     */
    private var currentPage: Int = 0

    @get:JvmName("guideItemList")
    private val guideItems: List<GuideModel> by lazy {
        // Built once on first access. Order is page 1, then optional page 4, then 3, then 2, so
        // the list has three or four entries.
        mutableListOf<GuideModel>().apply {
            add(
                GuideModel(
                    R.drawable.ic_new_user_guide_1101_1,
                    R.string.welcome_guide_title_1, R.string.welcome_guide_sub_text_1
                )
            )

            // When AiFeatureGate.isHuaweiChannel() is false, the page is always added. When it is
            // true, the page is added only if isHuaweiChannelAiEnabled() is also true. With three
            // items, currentPage never reaches 4.
            if (if (AiFeatureGate.isHuaweiChannel()) AiFeatureGate.isHuaweiChannelAiEnabled() else true) {
                add(
                    GuideModel(
                        R.drawable.ic_new_user_guide_1101_4,
                        R.string.welcome_guide_title_4, R.string.welcome_guide_sub_text_4
                    )
                )
            }

            add(
                GuideModel(
                    R.drawable.ic_new_user_guide_1101_3,
                    R.string.welcome_guide_title_3, R.string.welcome_guide_sub_text_3
                )
            )
            add(
                GuideModel(
                    R.drawable.ic_new_user_guide_1101_2,
                    R.string.welcome_guide_title_2, R.string.welcome_guide_sub_text_2
                )
            )
        }
    }

    /**
     * Bound to the main looper so dispatchRunnable runs on the UI thread, where it may change the
     * ViewPager.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private val pagerAdapter: GuidePagerAdapter by lazy { GuidePagerAdapter(guideItems) }

    // Advances the pager by one page every few seconds
    private val dispatchRunnable = Runnable { advanceToNextPage() }

    fun getCurrentPage(): Int {
        return currentPage
    }

    fun setCurrentPage(currentPage: Int) {
        this.currentPage = currentPage
    }

    override fun isPinLockable(): Boolean {
        return true
    }

    fun getGuideItems(): List<GuideModel> {
        return guideItems
    }

    /**
     * Returns false so the ViewPager still gets every event and swipes keep working. The listener
     * only pauses and resumes the timer.
     */
    fun handleGuideTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // 用户压住 ViewPager，此时暂停滚动，手指抬起时重新延时调用水平滑动方法
                mainHandler.removeCallbacks(dispatchRunnable)
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                scheduleAutoScroll()
            }
        }
        return false
    }

    /**
     * Removing first means repeated calls (resume, touch release, each advance) leave at most one
     * pending post, so the pager never moves two pages per tick.
     */
    private fun scheduleAutoScroll() {
        mainHandler.removeCallbacks(dispatchRunnable)
        mainHandler.postDelayed(dispatchRunnable, 3000)
    }

    /**
     * Sends a dismiss event named for the page the user is on, then a general start-click event,
     * and then leaves the screen.
     */
    fun onStartButtonClick(@Suppress("UNUSED_PARAMETER") v: View?) {
        when (currentPage) {
            1 -> {
                Tracker.trackEvent("new_user_guidepage", "dismiss", "first_page", null)
            }

            2 -> Tracker.trackEvent("new_user_guidepage", "dismiss", "second_page", null)
            3 -> Tracker.trackEvent("new_user_guidepage", "dismiss", "third_page", null)
            4 -> Tracker.trackEvent("new_user_guidepage", "dismiss", "fourth_page", null)
        }
        Tracker.trackEvent("nux_journey", "welcome_page", "click_start", null)
        goToMainActivity()
    }

    /**
     * No wrap is needed because the adapter count is Int.MAX_VALUE. Re-posting at the end keeps
     * the 3000 ms cycle running until removeCallbacks is called.
     */
    fun advanceToNextPage() {
        val currentItem = findViewById<ViewPager>(R.id.welcomeViewPager).currentItem
        findViewById<ViewPager>(R.id.welcomeViewPager).currentItem = currentItem + 1
        scheduleAutoScroll()
    }

    /**
     * Any extras this activity was started with are copied forward. setClass makes the intent
     * explicit, whatever action string it carries. finish() drops this screen from the back stack.
     */
    private fun goToMainActivity() {
        val intent = Intent("com.obnevio.action.DUMMY_ACTION")
        val extras = this.intent?.extras
        if (extras != null) {
            intent.putExtras(extras)
        }
        intent.setClass(this, MainActivity::class.java)
        startActivity(intent)
        finish()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        goToMainActivity()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any exception from the cutout setting is swallowed, so setContentView and the rest of
        // onCreate still run.
        runCatching {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // 设置绘制延伸到刘海区域
                val lp = window.attributes
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                window.attributes = lp
            }
        }
        setContentView(R.layout.welcome_activity)
        findViewById<ViewPager>(R.id.welcomeViewPager).adapter = pagerAdapter
        findViewById<ViewPager>(R.id.welcomeViewPager).setOnTouchListener { v, event -> handleGuideTouch(v, event) }

        // The indicator is sized to the real item count, not the adapter count. Dot width is the
        // same 6 dp for both arguments and 6 dp high. The second color depends on dark mode.
        findViewById<IndicatorView>(R.id.indicator_view).run {
            setSliderColor(
                Color.parseColor("#D8D8D8"),
                Color.parseColor(if (DarkModeUtils.isDarkMode()) "#313131" else "#00B548")
            )

            setSliderWidth(
                CommonUtils.dpToPx(
                    context,
                    6f
                ).toFloat(), CommonUtils.dpToPx(context, 6f).toFloat()
            )
            setSliderHeight(CommonUtils.dpToPx(context, 6f).toFloat())

            setSlideMode(0)
            setIndicatorStyle(4)
            setPageSize(guideItems.size)
            notifyDataChanged()
        }

        findViewById<ViewPager>(R.id.welcomeViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                findViewById<IndicatorView>(R.id.indicator_view).onPageScrolled(
                    position % getGuideItems().size,
                    positionOffset,
                    positionOffsetPixels
                )
            }

            override fun onPageSelected(position: Int) {
                // With four items, position 5 gives index 1, so currentPage becomes 2 and
                // "second_page" is tracked.
                val index = position % getGuideItems().size
                findViewById<IndicatorView>(R.id.indicator_view).onPageSelected(index)
                setCurrentPage(index + 1)
                when (getCurrentPage()) {
                    1 -> {
                        Tracker.trackEvent("new_user_guidepage", "show", "first_page", null)
                    }

                    2 -> Tracker.trackEvent("new_user_guidepage", "show", "second_page", null)
                    3 -> Tracker.trackEvent("new_user_guidepage", "show", "third_page", null)
                    4 -> Tracker.trackEvent("new_user_guidepage", "show", "fourth_page", null)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        findViewById<TextView>(R.id.welcome_btn_start).setOnClickListener { onStartButtonClick(it) }
        // Written on every onCreate, including recreation, not only the first time.
        WithoutAccountPrefs.putBoolean(this, "WelComeActivity_has_show", true)
    }

    override fun onPause() {
        super.onPause()
        // Stops auto-advance while the activity is not in the foreground, and onResume schedules
        // it again.
        mainHandler.removeCallbacks(dispatchRunnable)
    }

    override fun onResume() {
        super.onResume()
        scheduleAutoScroll()
    }

    /**
     * Keeps no view cache. Each page is inflated on demand, and its root view is the key object
     * that isViewFromObject compares.
     */
    private class GuidePagerAdapter(private val pageItems: List<GuideModel>) : PagerAdapter() {
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = ViewUtils.inflateLayout(
                container,
                "container",
                R.layout.guide_item_layout,
                container,
                false
            )
            val guideImage = view.findViewById<ImageView>(R.id.guide_image)
            val guideText = view.findViewById<TextView>(R.id.guide_text)
            val guideSubText = view.findViewById<TextView>(R.id.guide_sub_text)

            // Maps the virtual position onto the real list, so position 4 with four items shows
            // item 0 again.
            val index = position % pageItems.size
            val data = pageItems[index]
            guideImage.setImageResource(data.image)
            guideText.setText(data.title)
            guideSubText.setText(data.desc)
            container.addView(view)
            return view
        }

        override fun isViewFromObject(view: View, any: Any): Boolean {
            return view == any
        }

        /**
         * Reports a practically endless page count so that forward auto-advance and swiping never
         * hit a last page.
         */
        override fun getCount(): Int {
            return Int.MAX_VALUE
        }
    }
}
