/*
 * Runs the main screen's bottom tab bar: four tabs, a create-note menu and a quick bar, in a
 * portrait and a landscape variant that share one set of tab arrays. A tab tap goes through
 * onClick to ensureTabState, which resets the other tabs' icons and marks the chosen one. It then
 * asks the MainFragmentHost given by setIMain to show the matching fragment, holding tabLock until
 * the main thread has applied the change. The menu button goes to toggleCreateMenu, which fills a
 * MainMenu and subscribes to its clicks, and handleMenuItemClick routes each choice to a
 * quick-note intent, a bottom sheet or OCR before closing the overlay. Selection lives in each tab
 * view's tag, and the landscape and portrait setters rebind the arrays and reapply it.
 */
package com.obnevio.main.view

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.evernote.Evernote
import com.evernote.AppPrefs
import screen.ScreenUtils
import com.evernote.android.permission.sharing.dpToPx
import com.evernote.client.Account2
import com.evernote.client.tracker.Tracker
import com.evernote.ui.QuickNoteConfigActivity
import com.evernote.ui.gallery.GalleryUtils
import com.evernote.ui.skittles.Skittle
import com.evernote.util.AccountUtils
import com.evernote.util.AccountViewUtils
import com.evernote.util.ActivityUtils
import com.evernote.util.DialogFactory
import com.evernote.util.TabletUtils
import com.obnevio.R
import com.obnevio.abtest.ABTestId
import com.obnevio.abtest.AbTest
import com.obnevio.base.BaseFragment
import com.obnevio.clipper.AppClipperBottomSheet
import com.obnevio.everreccard.helper.EverRecCardTracker
import com.obnevio.everreccard.ui.dialog.EverRecCardSelectDeviceBottomSheet
import com.obnevio.everreccard.ui.dialog.EverRecCardUploadAudioBottomSheet
import com.obnevio.main.activity.MainActivity
import com.obnevio.main.activity.MainFragmentHost
import com.obnevio.main.bean.MainRxBean
import com.obnevio.peltelio.voice.createShortVoiceNote
import com.obnevio.utils.WithoutAccountPrefs as PrefsUtils
import com.obnevio.utils.QuickNoteHelper
import com.obnevio.utils.clearAnimationOnEnd
import com.obnevio.utils.loadAnimation
import guide.GuidePopup
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.view_maintab.*
import ocr.OcrEngine
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.dip
import org.jetbrains.anko.info
import com.evernote.eninkcontrol.settings.InkSettings
import com.obnevio.rxbus.RxBus
import screen.isMultiWindowLandScape
import java.util.concurrent.locks.ReentrantLock

/**
 * Serves as its own click and long-click listener for every tab, menu and quick-bar view, and
 * dispatches by view id. The host must call setIMain before a tab switch finishes or an audio or
 * recording choice is handled, because those paths read the lateinit mainFragmentHost.
 */
class MainTabView : RelativeLayout, View.OnClickListener,
    View.OnLongClickListener,
    AnkoLogger, LayoutContainer {
    /**
     * Passed, with entryName, as the entry source and name to every quick-note intent built in
     * this class.
     */
    private var entrySource: String = ""
    private var entryName: String = ""
    /**
     * The qbcl_container view, found in initViews; its visibility is what isQuickBarShowing
     * reports, and a tap on it closes it.
     */
    private var quickBarContainer: RelativeLayout? = null
    /**当前所在tab的index*/
    private var selectTab = 0
    /**
     * Locked by ensureTabState before it builds its Rx chain, and unlocked in the final completion
     * callback on the main thread, or in doOnError if the first emission throws; being reentrant,
     * it does not block a second switch from the same thread.
     */
    private val tabLock = ReentrantLock()
    private var tabIconChanged = false
    /**
     * Main-looper handler used to post the first-text-note prompt out of the animation end
     * callback.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Slots 0 to 3 follow the drawable lists and tracking labels: home, search, template, account.
     * The orientation setters fill them from the active layout. Each view's tag is true when
     * selected, false after ensureTabState reset it, and null if it was never touched.
     */
    private val mTabViews = arrayOfNulls<View>(4)
    /**
     * Underline views shown under the selected tab; only setLandscapeModel fills them,
     * setPortraitModel resets the array to nulls, and the ?. calls in ensureTabState skip empty
     * slots.
     */
    private var tabLineViews: Array<View?> = arrayOfNulls(4)
    /**
     * Cache of selected-state icons by tab index, filled lazily from mTabItemDrawableIntFocused by
     * ensureTabState, or eagerly for slot 2 by setupTemplateTab and for slot 1 by
     * syncTemplateTabLabel.
     */
    private val mPDrawables = arrayOfNulls<Drawable>(4)
    /**
     * Cache of unselected-state icons by tab index, filled the same way from
     * mTabItemDrawableIntUnFocus.
     */
    private val mQDrawables = arrayOfNulls<Drawable>(4)
    /**
     * The first-text-note guide currently shown, if any; hideMenuOverlay, hideAllMenus and the
     * guide's own taps dismiss it.
     */
    private var guidePopup: GuidePopup? = null
    private var mainTabIndexChangeListener: MainTabIndexChangeListener? = null
    /**
     * Set true at the end of toggleCreateMenu and false by hideMenuOverlay and hideAllMenus.
     */
    private var isMenuShowing = false
    /**
     * One-shot action stored by setShowPrivacyShownInvoke; the next hideMenuOverlay or
     * hideAllMenus runs it once and then clears it.
     */
    private var onTabClickCallback: (() -> Unit)? = null
    /**
     * Selected-icon resource ids by tab index; setupTemplateTab and syncTemplateTabLabel write
     * slots 2 and 1 again with these same ids.
     */
    private val mTabItemDrawableIntFocused =
        arrayListOf(
            R.drawable.ic_main_tab_home_0,
            R.drawable.ic_main_tab_search_0,
            R.drawable.ic_main_tab_template_0,
            R.drawable.ic_main_tab_account_0
        )
    /**
     * Unselected-icon resource ids by tab index, used when a cache slot in mQDrawables is still
     * empty.
     */
    private val mTabItemDrawableIntUnFocus =
        arrayListOf(
            R.drawable.ic_main_tab_home_1,
            R.drawable.ic_main_tab_search_1,
            R.drawable.ic_main_tab_template_1,
            R.drawable.ic_main_tab_account_1
        )
    private lateinit var mainFragmentHost: MainFragmentHost
    /**
     * Tab indexes used by name: 1 for search, 2 for the template tab, 3 for the account tab and
     * its red-dot check.
     */
    private val POSTION_P1: Int = 1
    private val POSTION_P2: Int = 2
    private val POSTION_P3: Int = 3
    /**
     * Subscription to the open menu's click subject. toggleCreateMenu disposes the stored one
     * before subscribing again, so each menu click is handled by one subscriber.
     */
    private var disposable: Disposable? = null
    /**
     * Time of the last tap on the already-selected home tab, in System.currentTimeMillis units,
     * compared against doubleClickInterval.
     */
    private var doubleClickMillis: Long = 0L

    /**
     * Implemented by the host. ensureTabState calls onTabIndexChanged once the new selection is
     * drawn and before the fragment is added, and calls onMineTabRedDotClicked at most once per
     * user id.
     */
    interface MainTabIndexChangeListener {
        // Change the tab item
        fun onTabIndexChanged(index: Int)
        fun onMineTabRedDotClicked()
    }

    /**
     * JvmStatic entry points that take the view as an argument and forward to its private members
     * and fields.
     */
    companion object {
        const val defaultZero: Int = 0

        /** A tap on the guide: the guide popup closes, as its own view's click does. */
        @JvmStatic
        fun dismissGuide(view: MainTabView, v: View) {
            view.guidePopup?.dismiss()
        }

        /** A tap on the first-text-note guide: the guide closes and the menu's text note item is clicked. */
        @JvmStatic
        fun onMenuItemClick(view: MainTabView, menu: MainMenu, itemView: View, v: View) {
            view.guidePopup?.dismiss()
            // Emitting on the click subject goes through the subscription made in
            // toggleCreateMenu, so handleMenuItemClick opens a text note and closes the overlay,
            // just as a real tap on the row would.
            menu.getClickSubject().onNext(Pair(itemView, Skittle.TEXT))
        }

        /** The menu's new note item: the same as a tap on it (the quick note opens). */
        @JvmStatic
        fun onNewNoteClick(view: MainTabView, v: View) {
            view.maintab_menu_new_note.performClick()
        }

        /** The landscape menu's new note item: the same as a tap on it (the quick note opens). */
        @JvmStatic
        fun onNewNoteLeftClick(view: MainTabView, v: View) {
            view.maintab_menu_new_note_left.performClick()
        }

        /** What the overlay animation's posted step does: shows the first-text-note prompt. */
        @JvmStatic
        fun showTextNotePrompt(view: MainTabView, position: Int) = view.showTextNotePrompt(position)

        /** The lock that setFocusTab holds until the tab switch has been drawn. */
        @JvmStatic
        fun tabLock(view: MainTabView): ReentrantLock = view.tabLock
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        // With attachToRoot true, this RelativeLayout becomes the parent of the inflated views, so
        // findViewById and the synthetic properties below resolve against it.
        LayoutInflater.from(context).inflate(R.layout.view_maintab, this, true)
        initViews()
        // Landscape needs both a tablet or large-screen layout and multi-window landscape. Either
        // setter then calls ensureTabState for index 0, because no tab view carries a tag yet.
        if ((TabletUtils.isTablet() || TabletUtils.isLargeScreenLayout()) && context.isMultiWindowLandScape()) {
            setLandscapeModel()
        } else {
            setPortraitModel()
        }
    }

    // 连续点击首页tab的时间间隔
    private val doubleClickInterval = 300L

    /**
     * Returning this lets the kotlinx synthetic view properties look up and cache views on this
     * layout.
     */
    override val containerView: View
        get() = this

    /**
     * bind event to views
     */
    private fun initViews() {
        findViewById<TextView>(R.id.maintab_p1).setText(R.string.main_tab_search)
        findViewById<TextView>(R.id.maintab_p1_land).setText(R.string.main_tab_search)
        findViewById<TextView>(R.id.maintab_p2_tv).text = resources.getString(R.string.main_tab_template_gallery)
        findViewById<ImageView>(R.id.maintab_menu).setOnClickListener(this)
        findViewById<ImageView>(R.id.maintab_menu_land).setOnClickListener(this)
        maintab_bg_gray.setOnClickListener { hideMenuOverlay() }
        maintab_bg_gray_left.setOnClickListener { hideMenuOverlay() }
        maintab_bg_gray_bottom.setOnClickListener { hideMenuOverlay() }
        maintab_bg_gray_bottom_left.setOnClickListener { hideMenuOverlay() }
        // Both new-note buttons close every menu without animation, then build the same intent
        // from the first quick-note button with the account attached to the tapped view, and start
        // it animated from that view.
        maintab_menu_new_note_left.setOnClickListener {
            hideAllMenus()
            val intent = QuickNoteHelper.buildQuickNoteIntent(
                context, Intent(), QuickNoteHelper.buttons[0], true, entrySource, entryName
            )
            QuickNoteHelper.putNotebookGuidExtra(intent)
            AccountUtils.accountManager()
                .putAccountInfo(intent, AccountViewUtils.getAccount(maintab_menu_new_note_left))
            ActivityUtils.startActivityWithAnimation(context, intent, maintab_menu_new_note_left)
        }
        maintab_menu_new_note.setOnClickListener {
            hideAllMenus()
            val intent = QuickNoteHelper.buildQuickNoteIntent(
                context, Intent(), QuickNoteHelper.buttons[0], true, entrySource, entryName
            )
            QuickNoteHelper.putNotebookGuidExtra(intent)
            AccountUtils.accountManager()
                .putAccountInfo(intent, AccountViewUtils.getAccount(maintab_menu_new_note))
            ActivityUtils.startActivityWithAnimation(context, intent, maintab_menu_new_note)
        }

        quickBarContainer = findViewById(R.id.qbcl_container)
        quickBarContainer!!.setOnClickListener(this)
        // Long-presses on either menu button open the quick bar instead of the menu; see
        // onLongClick.
        findViewById<ImageView>(R.id.maintab_menu).setOnLongClickListener(this)
        findViewById<ImageView>(R.id.maintab_menu_land).setOnLongClickListener(this)
        findViewById<TextView>(R.id.qbcl_customize).setOnClickListener(this)
        findViewById<TextView>(R.id.qbcl_not_now).setOnClickListener(this)
    }

    /**
     * True only when the slot holds a view whose tag is Boolean true; a null tag, meaning never
     * switched, counts as unselected.
     */
    private fun isTabSelected(index: Int) =
        mTabViews[index].let {
            it != null && it.tag != null && it.tag as Boolean
        }

    /**
     * Copies the label and top icon from the template tab bound before an orientation switch onto
     * the newly bound template tab, so its look carries over. It tries the landscape text id
     * first, then the portrait one, and returns at once when there was no old view, as on the
     * first call during init.
     */
    private fun refreshTabText(tabView: View?) {
        if (tabView == null) {
            return
        }
        val textView = tabView.findViewById<TextView>(R.id.maintab_p2_land_tv)
            ?: tabView.findViewById<TextView>(R.id.maintab_p2_tv)
        textView?.let {
            val text = it.text
            // compoundDrawables is ordered left, top, right, bottom, so index 1 is the top icon.
            val drawable = it.compoundDrawables[1]
            val templateTabView = mTabViews[2] ?: return
            if (templateTabView is RelativeLayout) {
                val tab2TextView =
                    templateTabView.findViewById<TextView>(R.id.maintab_p2_land_tv)
                        ?: templateTabView.findViewById<TextView>(R.id.maintab_p2_tv)

                tab2TextView?.let { tv ->
                    tv.text = text
                    // setCompoundDrawables draws with the drawable's current bounds, so they are
                    // set to its minimum size first.
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    tv.setCompoundDrawables(null, drawable, null, null)
                }
            }
        }
    }

    /**
     * 更新QuickBarView的左边距
     */
    private fun updateQuickBarMargin() {
        // Adjusts only while the quick bar is visible; showQuickBarAndMargin applies the same
        // margin when it opens the bar. The left margin is 50 dp in tablet or large-screen
        // multi-window landscape and 0 otherwise, which is 100 px at density 2.0.
        quickBarContainer?.let { view ->
            if (view.visibility == View.VISIBLE) {
                val params = view.layoutParams as RelativeLayout.LayoutParams
                val dpToPx = if ((TabletUtils.isTablet() || TabletUtils.isLargeScreenLayout()) && context.isMultiWindowLandScape()) {
                    dip(50)
                } else {
                    0
                }
                params.setMargins(dpToPx, 0, 0, 0)
                view.layoutParams = params
            }
        }
    }

    private fun setSearchTabStyle(@IdRes id: Int) {
        // Puts back the search label, the normal text color and the unselected icon; if the id is
        // not in the layout, findViewById gives null and nothing happens.
        findViewById<TextView>(id)?.let { textView ->
            textView.setText(R.string.main_tab_search)
            GalleryUtils.setTextColorRes(textView, R.color.home_bottom_bar_text_color)
            loadDrawable(R.drawable.ic_main_tab_search_1)?.let {
                textView.setCompoundDrawables(null, it, null, null)
            }
        }
    }

    private fun hideViews(vararg viewArray: View?) {
        // Skips nulls and views that are already GONE, and uses no animation.
        viewArray.forEach {
            if (it != null && it.visibility != View.GONE) {
                it.visibility = View.GONE
            }
        }
    }

    private fun showViews(vararg viewArray: View?) {
        // Only views not yet VISIBLE get the fade-in, so calling it again does not restart the
        // animation; the animation starts before the visibility change.
        viewArray.forEach {
            if (it != null && it.visibility != View.VISIBLE) {
                it.startAnimation(loadAnimation(context, R.anim.fade_in_maintab))
                it.visibility = View.VISIBLE
                clearAnimationOnEnd(it)
            }
        }
    }

    private fun showQuickBarAndMargin() {
        // Sets the same left margin as updateQuickBarMargin before the fade-in, because that
        // method skips a bar that is not yet visible.
        quickBarContainer?.let { view ->
            val params = view.layoutParams as RelativeLayout.LayoutParams
            val dpToPx = if ((TabletUtils.isTablet() || TabletUtils.isLargeScreenLayout())
                && context.isMultiWindowLandScape()
            ) dip(50) else 0
            params.setMargins(dpToPx, 0, 0, 0)
            view.layoutParams = params
            showViews(view)
        }
    }

    /**
     * Fades out each visible view and sets it GONE at once. With clearOnEnd false, clearing is
     * left to the caller: hideMenuOverlay clears maintab_bg_gray and maintab_bg_gray_left in its
     * own end listeners.
     */
    private fun hideViewsAnimated(viewArray: Array<View?>, clearOnEnd: Boolean) {
        viewArray.forEach {
            if (it != null && it.visibility != View.GONE) {
                it.startAnimation(loadAnimation(context, R.anim.fade_out_maintab))
                it.visibility = View.GONE
                if (clearOnEnd) {
                    clearAnimationOnEnd(it)
                }
            }
        }
    }

    /**
     * 加载指定id的drawable，并设置大小
     * @param id for drawable
     * @return default null
     */
    private fun loadDrawable(@DrawableRes id: Int): Drawable? =
        ContextCompat.getDrawable(context, id)?.apply {
            // Bounds are set here because the callers pass the drawable to setCompoundDrawables,
            // which keeps the drawable's own bounds.
            setBounds(0, 0, minimumWidth, minimumHeight)
        }

    fun onMenuItemSelected(item: Skittle, menuItem: View): Boolean {
        // Builds a quick-note intent for the chosen skittle with the default account and starts it
        // animated from the tapped row. Any throw inside runCatching turns into false; the callers
        // in this class ignore the result.
        return runCatching {
            val intent = QuickNoteHelper.buildQuickNoteIntent(context, Intent(), item, true, entrySource, entryName)
            QuickNoteHelper.putNotebookGuidExtra(intent)
            AccountUtils.accountManager().putAccountInfo(intent, AccountUtils.defaultAccount())
            ActivityUtils.startActivityWithAnimation(context, intent, menuItem)
            true
        }.getOrDefault(false)
    }

    fun getSelectedTabIndex() = selectTab

    fun isMenuShowing() = isMenuShowing

    fun isQuickBarShowing(): Boolean {
        // False when the container was never found, otherwise whether it is VISIBLE.
        quickBarContainer?.let { view ->
            return view.visibility == View.VISIBLE
        }
        return false
    }

    fun setupTemplateTab(account: Account2) {
        // Reloads both template icons into the caches, then shows the one that matches the tab's
        // selection state on the landscape or portrait text view, using the same layout test as
        // init.
        mTabItemDrawableIntFocused[POSTION_P2] = R.drawable.ic_main_tab_template_0
        mTabItemDrawableIntUnFocus[POSTION_P2] = R.drawable.ic_main_tab_template_1
        val focusedDrawable = resources.getDrawable(mTabItemDrawableIntFocused[POSTION_P2]).apply {
            this.setBounds(0, 0, this.minimumWidth, this.minimumHeight)
        }
        this.mPDrawables[POSTION_P2] = focusedDrawable
        val unFocusedDrawable = resources.getDrawable(mTabItemDrawableIntUnFocus[POSTION_P2]).apply {
            this.setBounds(0, 0, this.minimumWidth, this.minimumHeight)
        }
        this.mQDrawables[POSTION_P2] = unFocusedDrawable

        // isTabSelected reads the view tag, so before any switch the unselected icon is used.
        val selectedDrawable =
            if (isTabSelected(POSTION_P2)) {
                this.mPDrawables[POSTION_P2]
            } else {
                this.mQDrawables[POSTION_P2]
            }
        val templateTabView = this.mTabViews[POSTION_P2]
        if (selectedDrawable == null) {
            return
        }
        selectedDrawable.setBounds(0, 0, selectedDrawable.minimumWidth, selectedDrawable.minimumHeight)
        if (templateTabView == null) {
            return
        }
        // The result is typed as a non-null TextView, so the chosen id must exist in the template
        // tab view.
        val pTextView: TextView =
            if ((TabletUtils.isTablet() || TabletUtils.isLargeScreenLayout())
                && context.isMultiWindowLandScape()
            ) {
                templateTabView.findViewById(R.id.maintab_p2_land_tv)
            } else {
                templateTabView.findViewById(R.id.maintab_p2_tv)
            }
        pTextView.setCompoundDrawables(null, selectedDrawable, null, null)
        pTextView.text = resources.getString(R.string.main_tab_template_gallery)
        mTabViews[POSTION_P2] = templateTabView
    }

    fun syncTemplateTabLabel() {
        // Resets tab 1's icon ids and caches, then styles both the portrait and landscape search
        // views as unselected, whatever tab 1's current selection is; runCatching drops any
        // exception.
        runCatching {
            mTabItemDrawableIntFocused[POSTION_P1] = R.drawable.ic_main_tab_search_0
            mTabItemDrawableIntUnFocus[POSTION_P1] = R.drawable.ic_main_tab_search_1

            mPDrawables[POSTION_P1] = loadDrawable(R.drawable.ic_main_tab_search_0)
            mQDrawables[POSTION_P1] = loadDrawable(R.drawable.ic_main_tab_search_1)

            setSearchTabStyle(R.id.maintab_p1)
            setSearchTabStyle(R.id.maintab_p1_land)
        }
    }

    fun toggleCreateMenu() {
        // While the quick bar is open, a menu tap only closes it. Otherwise the method builds the
        // skittle list, binds it to the landscape or portrait MainMenu chosen by
        // ScreenUtils.isLandscapeLayout, subscribes to its clicks, slides it in and marks the menu
        // as shown.
        if (isQuickBarShowing()) {
            hideQuickBar()
            return
        }
        // A per-user flag, so the ab_test tracking event with the winning group is sent once for
        // each user id and then the flag is stored.
        val spKey = "${AccountUtils.accountManager().getAccount().getInfo().getUserId()}_key_create_note_menu_is_show"
        if (!PrefsUtils.getBoolean(context, spKey, false)) {
            val abTestId = ABTestId.CREATE_NOTE_MENU_TEST_ID
            val group = AbTest.getWinGroupAttributes(abTestId)?.get("group")
            Tracker.trackEvent("ab_test", abTestId.testGuid, group ?: "", null)
            PrefsUtils.putBoolean(context, spKey, true)
        }
        with(maintab_menu_container_left) {
            // Clears views left in the landscape container from an earlier opening.
            if (childCount > 0) {
                this.removeAllViews()
            }
        }

        // 剪藏入口放在手写之前，没有手写时放在第三位
        val skittleList = QuickNoteHelper.buttons.filter { it != Skittle.APP_CLIP }.toMutableList()
        // Example: buttons [TEXT, AUDIO, APP_CLIP, HANDWRITING, OCR] first become [TEXT, AUDIO,
        // HANDWRITING, OCR]. HANDWRITING sits at 2, so APP_CLIP goes back in at 2. For [TEXT],
        // with no HANDWRITING, it goes in at min(2, 1) = 1, the end.
        val handWritingPos = skittleList.indexOf(Skittle.HANDWRITING)
        skittleList.add(if (handWritingPos < 0) minOf(2, skittleList.size) else handWritingPos, Skittle.APP_CLIP)
        // Computed after APP_CLIP is inserted, so this is TEXT's final index; showTextNotePrompt
        // uses it as a RecyclerView child index.
        val textPos = skittleList.indexOf(Skittle.TEXT)

        val menu: MainMenu
        if (ScreenUtils.isLandscapeLayout(context)) {
            menu = main_tab_menu_view_left
            // The landscape menu gets a fixed 368 dp. The portrait menu gets screen width minus 37
            // dp for its data and minus 30 dp for its layout width; at 1080 px and density 3 that
            // is 969 px and 990 px.
            menu.setData(skittleList, dip(368))
        } else {
            menu = main_tab_menu_view
            menu.setData(skittleList, ScreenUtils.getScreenWidth(context) - dip(37))
            main_tab_menu_view.layoutParams.apply {
                width = ScreenUtils.getScreenWidth(context) - dip(30)
                main_tab_menu_view.layoutParams = this
            }
        }
        menu.scrollToTop()
        // Disposing first means repeated openings do not add subscribers, so one menu click
        // launches one action.
        disposable?.dispose()
        disposable = menu.getClickSubject().subscribe {
            handleMenuItemClick(it.first, it.second)
        }

        if (ScreenUtils.isLandscapeLayout(context)) {
            // fillAfter keeps the slid-in position after the animation ends, and the 300 ms here
            // replaces the resource's duration.
            with(loadAnimation(context, R.anim.slide_in_left_maintab)) {
                this.fillAfter = true
                this.duration = 300L
                this.interpolator = ElasticEaseOutInterpolator(1.0f)
                maintab_menu_container_left_parent.startAnimation(this)
            }
            clearAnimationOnEnd(maintab_menu_container_left_parent)
            maintab_menu_container_left_parent.visibility = View.VISIBLE
            showViews(
                maintab_bg_gray_bottom_left,
                maintab_bg_gray_left,
                maintab_menu_new_note_left
            )
        } else {
            with(loadAnimation(context, R.anim.slide_in_bottom_maintab)) {
                this.fillAfter = true
                this.duration = 300L
                this.interpolator = ElasticEaseOutInterpolator(1.0f)
                maintab_menu_container_parent.startAnimation(this)
            }

            clearAnimationOnEnd(maintab_menu_container_parent)
            maintab_menu_container_parent.visibility = View.VISIBLE

            showViews(
                maintab_bg_gray,
                maintab_bg_gray_bottom
            )
            // The portrait new-note button appears without a fade; hideMenuOverlay hides it once
            // the gray fade-out ends.
            maintab_menu_new_note.visibility = View.VISIBLE
            // Set only when showViews has just started maintab_bg_gray's fade-in, that is, when it
            // was not visible before. The prompt is then posted instead of run inside the
            // animation callback; the landscape branch never shows the prompt from here.
            maintab_bg_gray.animation?.setAnimationListener(object :
                Animation.AnimationListener {
                override fun onAnimationEnd(animation: Animation?) {
                    mainHandler.post { showTextNotePrompt(textPos) }
                }

                override fun onAnimationRepeat(animation: Animation?) {}
                override fun onAnimationStart(animation: Animation?) {}
            })
        }

        Tracker.trackEvent("note", "click_add", " ", null)
        isMenuShowing = true
    }

    private fun showTextNotePrompt(position: Int) {
        // Shows the first-text-note guide at most once: the preference is cleared before the popup
        // is built, so a missing row or an exception still uses it up. All exceptions are printed
        // and swallowed.
        try {
            val isCreateFirstTextNote: Boolean = AppPrefs.promptCreateFirstTextNote.value
            info("showTextNotePrompt: isCreateFirstTextNote = $isCreateFirstTextNote")
            if (isCreateFirstTextNote) {
                AppPrefs.promptCreateFirstTextNote.value = false
                // Picks the menu by the tablet multi-window test from init, not by the ScreenUtils
                // check that toggleCreateMenu used.
                val menu: MainMenu? =
                    if ((TabletUtils.isTablet() || TabletUtils.isLargeScreenLayout()) && context.isMultiWindowLandScape()) {
                        main_tab_menu_view_left
                    } else {
                        main_tab_menu_view
                    }
                if (menu != null) {
                    // Uses position as a child index of the menu's RecyclerView; no popup is shown
                    // when there is no child at that index.
                    val textNoteItemView = menu.findViewById<RecyclerView>(R.id.recycler_view)?.getChildAt(position)
                    if (textNoteItemView != null) {
                        val guideView = LayoutInflater.from(context)
                            .inflate(R.layout.home_guide_first_text_note, null, false)
                        // A tap anywhere on the guide just closes it; only the text-note area
                        // below also opens a note.
                        guideView.setOnClickListener { guidePopup?.dismiss() }
                        guideView.findViewById<View>(R.id.guide_top_container_text_note).setOnClickListener {
                            // Closes the guide and feeds the row and TEXT into the menu's click
                            // subject, as a real tap on the row would.
                            onMenuItemClick(this, menu, textNoteItemView, it)
                        }
                        val builder = GuidePopup.Builder(getActivity())
                        builder.setAnchorView(menu)
                        builder.setContentView(guideView)
                        // Shifts the popup left by 1.5 row widths and back by dpToPx(28); a 200 px
                        // row gives -300 plus that value.
                        builder.setXOffset(-(textNoteItemView.width * 1.5).toInt() + dpToPx(28))
                        builder.setYOffset(dpToPx(60))
                        builder.setDismissViewId(R.id.guide_top_container)
                        guidePopup = builder.show()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Dispatches one menu choice. Clipper, OCR, audio, meeting recording, upload recording and
     * handwriting each get their own screen or sheet, everything else goes straight to
     * onMenuItemSelected, and hideMenuOverlay closes the menu at the end.
     */
    private fun handleMenuItemClick(menuItem: View, skittle: Skittle) {
        if (skittle == Skittle.APP_CLIP) {
            Tracker.trackEvent(
                "clipper",
                "click_entry",
                "plus_menu",
                null,
                mapOf(
                    "entry_source" to "plus_menu",
                    "entry_name" to "clip_article"
                )
            )
            (getActivity() as? FragmentActivity)?.let {
                val fragmentManager = it.supportFragmentManager
                if (fragmentManager.findFragmentByTag("AppClipperBottomSheet") == null) {
                    AppClipperBottomSheet().show(fragmentManager, "AppClipperBottomSheet")
                }
            }
        } else if (skittle == Skittle.OCR) {
            // The !! requires this view's context chain to reach an Activity.
            OcrEngine.getInstance().startOcr(getActivity()!!, "", "", false)
        } else if (skittle == Skittle.AUDIO) {
            Tracker.trackEvent("new_note", "quick_audio", "skittle", null)
            // The voice-note helper receives the home fragment's child fragment manager and, as a
            // lambda, the plain quick-note launch for AUDIO.
            createShortVoiceNote(
                context,
                mainFragmentHost.getHomeFragment().childFragmentManager
            ) { onMenuItemSelected(skittle, menuItem) }
        } else if (skittle == Skittle.MEETING_RECORDING) {
            Tracker.trackEvent("new_note", "offline_meeting_note", "skittle", null)
            // The meeting-recording and upload sheets are shown on the home fragment's child
            // fragment manager, so mainFragmentHost must already be set.
            val fragmentManager = mainFragmentHost.getHomeFragment().childFragmentManager
            EverRecCardSelectDeviceBottomSheet().show(fragmentManager, "EverRecCardSelectDeviceBottomSheet")
            EverRecCardTracker.trackRecording()
        } else if (skittle == Skittle.UPLOAD_RECORDING) {
            val fragmentManager = mainFragmentHost.getHomeFragment().childFragmentManager
            EverRecCardUploadAudioBottomSheet().show(fragmentManager, "EverRecCardUploadAudioBottomSheet")
            EverRecCardTracker.trackImportAudio()
        } else if (skittle == Skittle.HANDWRITING) {
            // The pen-kit choice dialog appears only when the pen kit is supported and
            // handwritingFirstShow is still true; HandwritingOptionCallback receives the skittle
            // and the row.
            if (InkSettings.isHuaweiPenKitSupported() && AppPrefs.handwritingFirstShow.value) {
                DialogFactory.createPenkitSelectDialog(context, HandwritingOptionCallback(this, skittle, menuItem)).show()
            } else {
                // Otherwise the stored pen-kit preference sets the ink engine and picks the
                // tracking label before the note opens.
                InkSettings.setHuaweiInkActive(AppPrefs.HUAWEI_PENKIT_ENABLE.value)
                if (AppPrefs.HUAWEI_PENKIT_ENABLE.value) {
                    Tracker.trackEvent(
                        "handwriting",
                        "create_handwriting_note",
                        "huawei", 0L
                    )
                } else {
                    Tracker.trackEvent(
                        "handwriting",
                        "create_handwriting_note",
                        "obnevio", 0L
                    )
                }
                onMenuItemSelected(skittle, menuItem)
            }
        } else {
            onMenuItemSelected(skittle, menuItem)
        }
        hideMenuOverlay()
    }

    /**
     * for iMain instance
     */
    fun setIMain(i: MainFragmentHost) {
        // Must run before any tab switch completes and before an audio or recording choice is
        // handled, since those paths read this lateinit field.
        mainFragmentHost = i
    }

    fun setDisposable(disposable: Disposable?) {
        // Replaces the stored menu subscription without disposing the previous one;
        // toggleCreateMenu disposes whatever is stored here before it subscribes again.
        this.disposable = disposable
    }

    /**
     * Return the current activity in which the maintabview located
     */
    fun getActivity(): Activity? {
        // Follows baseContext links while the context is a ContextWrapper and returns the first
        // Activity; a chain that ends in a non-wrapper gives null.
        var context = context
        while (context is ContextWrapper) {
            if (context is Activity) {
                return context
            }
            context = context.baseContext
        }
        return null
    }

    fun getFirstSelectedTabIndex(): Int {
        // The lowest index whose tag is true, or 0 when none is. The setters read it before
        // rebinding, so the old views decide which tab is reselected.
        var returnIndex = 0
        for (i in 0 until 4) {
            if (isTabSelected(i)) {
                returnIndex = i
                break
            }
        }
        return returnIndex
    }

    fun ensureTabState(index: Int) {
        // If the quick bar is open, this only closes it. For an already-selected tab, only the
        // home double-tap check runs. Otherwise it dismisses the overlay, takes the lock, resets
        // the other tabs, highlights the chosen one, tells the listener, adds the fragment and
        // releases the lock. The red-dot check runs only on this last path.
        if (isQuickBarShowing()) {
            hideQuickBar()
            return
        }
        if (isTabSelected(index)) {
            if (index == 0) {
                val currentTimeMillis = System.currentTimeMillis()
                // Example: taps on the selected home tab at 1000 ms and 1250 ms differ by 250,
                // under 300, so a MainRxBean with code 2 is posted. A third tap at 1600 ms differs
                // by 350 and posts nothing, because the stamp is updated on every tap.
                if (currentTimeMillis - doubleClickMillis < doubleClickInterval) {
                    RxBus.getDefault().post(MainRxBean().apply { code = 2 })
                }
                doubleClickMillis = currentTimeMillis
            }
            return
        }

        val activity = context
        // Leaving home for another tab closes MainActivity's overlay first.
        if (index != 0 && activity is MainActivity) {
            if (activity.isOverlayShowing()) {
                activity.dismissOverlay()
            }
        }
        // ReentrantLock must be released by the thread that holds it, and the release below runs
        // on the main thread, so the pair matches when this is called there, as it is from
        // onClick.
        tabLock.lock()
        // 先把其他tab恢复为未选中状态，再设置当前tab为选中状态
        Observable.create<Pair<Int, Drawable>> { emitter ->
            for (positionUnSelect in 0 until 4) {
                // The emitter runs synchronously inside subscribe, on the calling thread; only the
                // observers below run later on the main thread through observeOn. For index 2 it
                // emits pairs for 0, 1 and 3.
                if (positionUnSelect != index) {
                    mQDrawables[positionUnSelect]?.let {
                        it.setBounds(0, 0, it.minimumWidth, it.minimumHeight)
                        emitter.onNext(Pair(positionUnSelect, it))
                    } ?: run {
                        val drawable = resources.getDrawable(mTabItemDrawableIntUnFocus[positionUnSelect])
                        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        mQDrawables[positionUnSelect] = drawable
                        emitter.onNext(Pair(positionUnSelect, mQDrawables[positionUnSelect]!!))
                    }
                }
            }
            emitter.onComplete()
        }.doOnError { tabLock.unlock() }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ pair ->
                val tabView = mTabViews[pair.first]
                // Tabs that are plain TextViews take the icon directly; the template tab is a
                // container whose text view is found by the same layout test as init.
                if (tabView != null) {
                    if (tabView is TextView) {
                        tabView.setCompoundDrawables(null, pair.second, null, null)
                        tabView.setTextColor(resources.getColor(R.color.home_bottom_bar_text_color))
                    } else {
                        val p2Tv: TextView =
                            if ((TabletUtils.isTablet() || TabletUtils.isLargeScreenLayout())
                                && context.isMultiWindowLandScape()
                            ) {
                                tabView.findViewById(R.id.maintab_p2_land_tv)
                            } else {
                                tabView.findViewById(R.id.maintab_p2_tv)
                            }
                        if (tabIconChanged) {
                            tabIconChanged = false
                            p2Tv.setCompoundDrawables(null, pair.second, null, null)
                        } else {
                            p2Tv.setCompoundDrawables(null, pair.second, null, null)
                        }
                        p2Tv.setTextColor(resources.getColor(R.color.home_bottom_bar_text_color))
                    }
                    // A false tag makes isTabSelected and getFirstSelectedTabIndex treat this tab
                    // as unselected.
                    tabView.tag = false
                }
                tabLineViews[pair.first]?.visibility = View.GONE
            }, { }, {
                // This inner Observable has no scheduler, so it runs synchronously inside the
                // main-thread completion callback.
                Observable.create<Drawable> { emitter ->
                    mPDrawables[index]?.let {
                        emitter.onNext(it)
                    } ?: run {
                        val drawable = resources.getDrawable(mTabItemDrawableIntFocused[index])
                        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        mPDrawables[index] = drawable
                        emitter.onNext(mPDrawables[index]!!)
                    }
                    emitter.onComplete()
                }.subscribe({ drawable ->
                    val tabView = mTabViews[index]
                    if (tabView != null) {
                        if (tabView is TextView) {
                            tabView.setCompoundDrawables(null, drawable, null, null)
                            tabView.setTextColor(ContextCompat.getColor(context, R.color.icon_color_green))
                        } else {
                            val p2Tv: TextView =
                                if ((TabletUtils.isTablet() || TabletUtils.isLargeScreenLayout())
                                    && context.isMultiWindowLandScape()
                                ) {
                                    tabView.findViewById(R.id.maintab_p2_land_tv)
                                } else {
                                    tabView.findViewById(R.id.maintab_p2_tv)
                                }
                            p2Tv.setCompoundDrawables(null, drawable, null, null)
                            p2Tv.setTextColor(ContextCompat.getColor(context, R.color.icon_color_green))
                        }
                        // A true tag is what isTabSelected and the orientation setters later read
                        // as the current tab.
                        tabView.tag = true
                    }
                    tabLineViews[index]?.visibility = View.VISIBLE
                }, { }, {
                    // selectTab and the listener are updated only now, after both passes; an index
                    // outside 0..3 reaches the else branch and passes null to addFragment.
                    selectTab = index
                    mainTabIndexChangeListener?.onTabIndexChanged(index)
                    mainFragmentHost.addFragment(
                        when (index) {
                            0 -> {
                                Tracker.trackEvent("redesign", "homepage", "homepage_click", null)
                                mainFragmentHost.getHomeFragment()
                            }

                            1 -> {
                                Tracker.trackEvent("redesign", "homepage", "search_click", null)
                                // Switching to search also posts a MainRxBean with code 3 before
                                // the search fragment is added.
                                RxBus.getDefault().post(MainRxBean().apply { code = 3 })
                                mainFragmentHost.getSearchFragment()
                            }

                            2 -> {
                                Tracker.trackEvent("s_Templates", "click_template", "tab4", null)
                                mainFragmentHost.getTemplateFragment()
                            }

                            3 -> {
                                Tracker.trackEvent("redesign", "homepage", "my_click", null)
                                mainFragmentHost.getMineFragment()
                            }

                            else -> null as BaseFragment?
                        }
                    )
                    tabLock.unlock()
                })
            })

        // One-shot red dot: opening tab 3 while the per-user show flag is true and the clicked
        // flag is false stores the clicked flag and notifies the listener, so later openings skip
        // it. This runs right after subscribe, before the main thread has applied the switch.
        if (index == POSTION_P3
            && PrefsUtils.getBoolean(
                Evernote.getAppContext(),
                "${AccountUtils.accountManager().getAccount().getInfo().getUserId()}_show_red_dot_tab_mine",
                false
            )
            && !PrefsUtils.getBoolean(
                Evernote.getAppContext(),
                "${AccountUtils.accountManager().getAccount().getInfo().getUserId()}_click_tab_mine",
                false
            )
        ) {
            PrefsUtils.putBoolean(
                Evernote.getAppContext(),
                "${AccountUtils.accountManager().getAccount().getInfo().getUserId()}_click_tab_mine",
                true
            )
            mainTabIndexChangeListener?.onMineTabRedDotClicked()
        }
    }

    fun setLandscapeModel(isMainFragment: Boolean = true) {
        // Hides the portrait bar and shows the landscape bar only when isMainFragment is true. It
        // rebinds all four tab and underline slots to landscape views, carries the template label
        // over, reselects the previously selected tab on the new views and closes every menu.
        findViewById<ConstraintLayout>(R.id.maintab_container).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.maintab_container_land).visibility =
            if (isMainFragment) View.VISIBLE else View.GONE
        // Read before the slots are rebound, so the tags of the old views decide the index.
        val selectedTab = getFirstSelectedTabIndex()
        for (i in 0 until 4) {
            when (i) {
                0 -> {
                    mTabViews[0] = findViewById(R.id.maintab_p0_land)
                    tabLineViews[0] = findViewById(R.id.maintab_p0_land_line)
                }
                1 -> {
                    mTabViews[1] = findViewById(R.id.maintab_p1_land)
                    tabLineViews[1] = findViewById(R.id.maintab_p1_land_line)
                }
                2 -> {
                    val pView = mTabViews[2]
                    mTabViews[2] = findViewById(R.id.maintab_p2_land)
                    tabLineViews[2] = findViewById(R.id.maintab_p2_land_line)
                    // Gets the view bound before this call, so its label and icon are copied to
                    // the landscape template tab.
                    refreshTabText(pView)
                }
                3 -> {
                    mTabViews[3] = findViewById(R.id.maintab_p3_land)
                    tabLineViews[3] = findViewById(R.id.maintab_p3_land_line)
                }
            }
            mTabViews[i]?.setOnClickListener(this)
        }
        updateQuickBarMargin()

        // Reapplies the selection to the new views. If a new view already has tag true, this acts
        // as a tap on a selected tab, and an open quick bar makes it only close the bar.
        ensureTabState(selectedTab)

        hideAllMenus()
    }

    /**
     * 内部显示更新
     */
    fun setPortraitModel(isMainFragment: Boolean = true) {
        // Portrait counterpart of setLandscapeModel, without underline views.
        findViewById<ConstraintLayout>(R.id.maintab_container).visibility =
            if (isMainFragment) View.VISIBLE else View.GONE
        findViewById<ConstraintLayout>(R.id.maintab_container_land).visibility = View.GONE
        val selectedTab = getFirstSelectedTabIndex()
        for (i in 0 until 4) {
            when (i) {
                0 -> {
                    mTabViews[0] = findViewById(R.id.maintab_p0)
                }
                1 -> {
                    mTabViews[1] = findViewById(R.id.maintab_p1)
                }

                2 -> {
                    val pView = mTabViews[2]
                    mTabViews[2] = findViewById(R.id.maintab_p2)
                    refreshTabText(pView)
                }

                3 -> {
                    mTabViews[3] = findViewById(R.id.maintab_p3)
                }
            }
            mTabViews[i]?.setOnClickListener(this)
        }
        updateQuickBarMargin()

        // Cleared after binding because this portrait binding sets no underline views, so
        // ensureTabState finds no stale landscape underlines to show or hide.
        tabLineViews = arrayOfNulls(4)
        ensureTabState(selectedTab)
        hideAllMenus()
    }

    fun setMainTabIndexChangeListener(mainTabIndexChangeListener: MainTabIndexChangeListener) {
        this.mainTabIndexChangeListener = mainTabIndexChangeListener
    }

    fun setShowPrivacyShownInvoke(showPrivacyM: () -> Unit) {
        // The callback runs once on the next menu close, through hideMenuOverlay or hideAllMenus,
        // and is then dropped.
        onTabClickCallback = showPrivacyM
    }

    fun hideMenuOverlay() {
        // Animated close of the create menu: it dismisses the guide, runs and clears the one-shot
        // callback, slides out whichever container is visible and fades out the gray panels.
        guidePopup?.dismiss()

        isMenuShowing = false
        onTabClickCallback?.invoke()
        onTabClickCallback = null
        if (maintab_menu_container_left_parent.visibility == View.VISIBLE) {
            maintab_menu_container_left_parent.startAnimation(
                loadAnimation(context, R.anim.slide_out_left_maintab)
            )
            clearAnimationOnEnd(maintab_menu_container_left_parent)
        }
        if (maintab_menu_container_parent.visibility == View.VISIBLE) {
            maintab_menu_container_parent.startAnimation(
                loadAnimation(context, R.anim.slide_out_bottom_maintab)
            )
            clearAnimationOnEnd(maintab_menu_container_parent)
        }
        // Both containers are set GONE right after their slide-out starts, so the hideViews call
        // below finds them already GONE.
        maintab_menu_container_left_parent.visibility = View.GONE
        maintab_menu_container_parent.visibility = View.GONE
        hideViews(
            maintab_menu_container_left_parent,
            maintab_menu_container_parent
        )
        hideViewsAnimated(
            arrayOf(
                maintab_bg_gray,
                maintab_bg_gray_left
            ),
            false
        )

        hideViewsAnimated(
            arrayOf(
                maintab_bg_gray_bottom,
                maintab_bg_gray_bottom_left
            ),
            true
        )
        // Attaches only when maintab_bg_gray was visible and got a fade-out above. When the fade
        // ends, it hides the portrait new-note button and clears the animation, because
        // hideViewsAnimated was told not to.
        maintab_bg_gray.animation?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation?) {
                maintab_menu_new_note.visibility = View.GONE
                maintab_bg_gray.clearAnimation()
            }

            override fun onAnimationRepeat(animation: Animation?) {}
            override fun onAnimationStart(animation: Animation?) {}
        })
        // The landscape counterpart: it hides maintab_menu_new_note_left once the left gray
        // panel's fade-out ends.
        maintab_bg_gray_left.animation?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation?) {
                maintab_menu_new_note_left.visibility = View.GONE
                maintab_bg_gray_left.clearAnimation()
            }

            override fun onAnimationRepeat(animation: Animation?) {}
            override fun onAnimationStart(animation: Animation?) {}
        })
    }

    /**
     * hide the menu container and background and new note button
     */
    fun hideAllMenus() {

        // Unlike hideMenuOverlay, this uses no animation and also hides the quick bar; the
        // orientation setters and both new-note buttons rely on it.
        isMenuShowing = false
        onTabClickCallback?.invoke()
        onTabClickCallback = null
        maintab_menu_container_parent.visibility = View.GONE
        hideViews(
            maintab_menu_container_left_parent,
            maintab_menu_container_parent,
            maintab_bg_gray,
            maintab_bg_gray_bottom,
            maintab_bg_gray_left,
            maintab_bg_gray_bottom_left,
            maintab_menu_new_note,
            maintab_menu_new_note_left,
            qbcl_container
        )
        guidePopup?.dismiss()
    }

    /**
     * 隐藏最底部的按钮栏
     */
    fun hideQuickBar() {
        // Fades the quick bar out and clears the animation when it ends; a bar that is already
        // GONE is left as it is.
        quickBarContainer?.let { view ->
            hideViewsAnimated(arrayOf(view), true)
        }
    }

    override fun onClick(v: View?) {
        // Portrait and landscape ids map to the same actions. Each quick-bar control closes the
        // bar, and customize also opens QuickNoteConfigActivity.
        when (v?.id) {
            R.id.maintab_menu -> toggleCreateMenu()
            R.id.maintab_p0 -> ensureTabState(0)
            R.id.maintab_p1 -> ensureTabState(1)
            R.id.maintab_p2 -> ensureTabState(2)
            R.id.maintab_p3 -> ensureTabState(3)
            R.id.maintab_menu_land -> toggleCreateMenu()
            R.id.maintab_p0_land -> ensureTabState(0)
            R.id.maintab_p1_land -> ensureTabState(1)
            R.id.maintab_p2_land -> ensureTabState(2)
            R.id.maintab_p3_land -> ensureTabState(3)
            R.id.qbcl_customize -> {
                hideQuickBar()
                context.startActivity(
                    Intent(
                        context,
                        QuickNoteConfigActivity::class.java
                    )
                )
            }
            R.id.qbcl_not_now -> {
                hideQuickBar()
            }
            R.id.qbcl_container -> {
                hideQuickBar()
            }
        }
    }

    override fun onLongClick(v: View?): Boolean {
        // Returning true consumes the long press, so Android does not also deliver a click that
        // would open the menu.
        when (v?.id) {
            R.id.maintab_menu -> showQuickBarAndMargin()
            R.id.maintab_menu_land -> showQuickBarAndMargin()
        }
        return true
    }

}
