package com.evernote.ui

import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.graphics.drawable.DrawableCompat
import com.evernote.AppPrefs
import com.evernote.android.room.types.ItemType
import com.evernote.asynctask.ProgressAsyncTask
import com.evernote.client.Account2
import com.evernote.engine.comm.CommEngineEmbeddedView
import com.evernote.help.Tutorial
import com.evernote.messages.MessageManager
import com.evernote.payment.unpaid.RemindUnpaidCardHelper
import com.evernote.payment.unpaid.UnpaidOrderInfo
import com.evernote.ui.helper.AbstractCursorList
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.helper.IntentBuilder
import com.evernote.ui.helper.NoteQueryBuilder
import com.evernote.ui.helper.ViewOptionsDialogs
import com.evernote.ui.notebook.NotebookQueries
import com.evernote.ui.phone.DrawerNoteListActivity
import com.evernote.ui.search.SearchListCallbacks
import com.evernote.ui.search.SearchResultsListFragment
import com.evernote.ui.skittles.SkittlesController
import com.evernote.util.InflaterUtil
import com.evernote.util.ShortcutUtil
import com.evernote.util.ViewUtil2
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.obnevio.R
import com.obnevio.discoveryinxiang.util.FreshmanChecker
import com.obnevio.home.view.HomeHeaderSelectBarView
import com.obnevio.note.utils.FragmentTouchListener
import logging2.Logger2
import messaging.PlacementType
import reactive.Observable2
import tuple.Pair2
import uiutil.OrientationUtil
import uiutil.ThemeUtil

open class NoteListFragment : EvernoteFragment(), AbstractCursorList.CursorListener,
    ShortcutUtil.ShortcutsListener, MessageManager.CardHolder, Tutorial.HelpListener, SearchListCallbacks,
    ViewOptionsDialogs.OptionsSource, ProgressAsyncTask.TaskResultListener, FreshmanChecker.FreshmanCallback {
    protected var homeHeaderSelectBar: HomeHeaderSelectBarView? = null
    protected var entityHelperBase: NoteQueryBuilder? = null
    protected var frameLayouts: List<FrameLayout>? = null
    protected var notebookGuid: String? = null
    protected var unpaidHelper: RemindUnpaidCardHelper? = null
    protected var currentGuid: String? = null
    protected var hasFooter: Boolean = false
    protected var contentContainer: ViewGroup? = null
    protected var skittlesController: SkittlesController? = null
    protected var isSwiping: Boolean = false
    protected var notebookName: String? = null

    /**
     * Bound to the main looper, so messages are handled on the UI thread whichever thread creates
     * the fragment.
     */
    var uiHandler: Handler = NoteListHandler(this, Looper.getMainLooper())

    protected var notebookGuid2: String? = null
    protected var footerText: String? = null
    protected var listView: ListView? = null

    private var titleView: TextView? = null

    protected var headerView: View? = null

    protected var embeddedView: CommEngineEmbeddedView? = null

    protected var emptyIcon: ImageView? = null

    //the main title of a empty view
    protected var emptyTextView: TextView? = null

    protected var emptyViewStub: ViewStub? = null

    //the subtext in the empty view
    protected var emptyActionText: TextView? = null

    protected var cardContainer: ViewGroup? = null

    protected var clipViewContainer: FrameLayout? = null

    protected var contentContainer3: ViewGroup? = null


    protected var ssoViewStub: ViewStub? = null
    protected var footerLayout: ViewGroup? = null


    protected var isEmpty: Boolean = false
    protected var listAdapter: ExpandableAdapter? = null
    protected var isLinked: Boolean = false

    /**
     * if true, the empty image will show even in landscape mode.
     */
    protected var alwaysShowEmptyImage: Boolean = false

    protected var contextMenuEnabled: Boolean = true

    protected var selectedPosition: Int = 0

    protected var selectedTop: Int = 0

    protected var emptyViewPosted: Boolean = false

    private fun updateSsoButtonVisibility(): Boolean {
        if (isPrivateLockEnabled()) {
            if (footerLayout == null) {
                // A ViewStub can be inflated only once, so the footer is inflated on first need
                // and reused after that; a null footerLayout is what marks the stub as not yet
                // inflated.
                footerLayout = ssoViewStub!!.inflate() as ViewGroup
                footerLayout!!.findViewById<View>(R.id.enable_sso_sign_in_button)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            val builder = IntentBuilder(SSOLegacyWebActivity::class.java)
                            builder.putExtra("SOURCE_KEY", "NoteListFragment")
                            builder.start(mActivity)
                        }
                    })
            }
            footerLayout!!.visibility = View.VISIBLE
            return true
        }
        if (footerLayout != null) {
            footerLayout?.visibility = View.GONE
        }
        return false
    }

    private fun scrollToSelectedPosition() {
        if (selectedPosition >= 0 && listView != null) {
            // The adapter's child position is used, and the list only jumps when that row is
            // outside the visible range, so a row already on screen does not move.
            val pos: Int = listAdapter!!.getChildPosition(selectedPosition)
            if (pos >= 0
                && (listView!!.firstVisiblePosition > pos
                    || listView!!.lastVisiblePosition < pos)
            ) {
                listView!!.setSelectionFromTop(pos, 0)
            }
        }
    }

    private fun showEmptyView(drawable: Drawable?, @StringRes titleId: Int, text: String?) {
        if (this.cardContainer == null) {
            // A non-null cardContainer marks the empty-view stub as already inflated; every other
            // empty-view field is looked up only here, so they all stay null until this branch has
            // run.
            cardContainer = emptyViewStub!!.inflate() as ViewGroup
            contentContainer3 = cardContainer!!.findViewById(R.id.empty_list_holder)
            emptyIcon = cardContainer!!.findViewById<View>(R.id.empty_list_image_view) as ImageView?
            emptyTextView = cardContainer!!.findViewById(R.id.empty_list_title)
            emptyActionText = cardContainer!!.findViewById(R.id.empty_list_text)
            clipViewContainer = cardContainer!!.findViewById(R.id.clip_view_container)

            this.contentContainer3!!.setOnTouchListener(FragmentTouchListener(context, this))
        }


        // The layout runnable is posted only while emptyViewPosted is false; this method never
        // sets the flag itself.
        if (!emptyViewPosted) {
            cardContainer!!.post(NoteListLayoutRunnable(this))
        }

        emptyTextView!!.setText(titleId)


        emptyActionText!!.text = text
        // Bottom padding of 120dp; at a density of 2.0 this is 240px.
        val padding: Int = DisplayUtils.dpToPx(120f)
        contentContainer3!!.setPadding(0, 0, 0, padding)
        // The icon is hidden first and shown again only for a non-null drawable in portrait, or in
        // any orientation when alwaysShowEmptyImage is set. A null drawable leaves the icon hidden
        // with its previous image still attached.
        emptyIcon!!.visibility = View.GONE
        if (drawable != null) {
            emptyIcon!!.setImageDrawable(drawable)
            if (alwaysShowEmptyImage || !OrientationUtil.isLandscape(mActivity)) {
                emptyIcon!!.visibility = View.VISIBLE
            }
        }

        this.contentContainer3!!.visibility = View.VISIBLE
    }

    private fun showUnpaidOrderDialog(needCard: Boolean) {
        // Search, picker and drawer screens never show the unpaid-order card. When the query finds
        // no unpaid order, any card already shown is dismissed.
        if (this is SearchResultsListFragment || this is NoteListPickerFragment) {
            return
        }
        if (mActivity != null && mActivity is DrawerNoteListActivity) {
            return
        }

        val result: Pair2<Boolean, UnpaidOrderInfo> =
            RemindUnpaidCardHelper.Companion.queryUnpaidOrder()
        if (!result.first) {
            unpaidHelper!!.getCard().dismiss()
            return
        }

        unpaidHelper!!.showRemindCard(
            this.mActivity,
            result.second,
            needCard
        )
    }

    /**
     * Turns a ListView row index into an item index, or -1 for header and footer rows. For
     * example, with 2 headers, 1 footer and a count of 12, rows 2..10 map to 0..8.
     */
    private fun toListPosition(selection: Int): Int {
        var pos: Int = -1
        val listView: ListView? = listView
        if (listView != null && selection >= listView.headerViewsCount
            && selection < listView.count - listView.footerViewsCount
        ) {
            pos = selection - listView.headerViewsCount
        }
        return pos
    }

    protected var collapsingToolbar: CollapsingToolbarLayout? = null

    internal fun updateScreenTitle2(newTitle: String?) {
        androidx.core.view.accessibility.a_2.f("%%%%%%% updateScreenTitle(): set Toolbar title to:", newTitle, LOG, null)
        // Titles are cleared on the fragment, the toolbar and the collapsing toolbar, so only
        // titleView and the header bar show the name. An empty title leaves them all blank and
        // keeps the old titleView text.
        title = ""
        toolbar!!.title = ""
        collapsingToolbar?.title = ""
        if (TextUtils.isEmpty(newTitle)) {
            return
        }
        titleView?.setText(newTitle)
        homeHeaderSelectBar?.setNoteBookName(newTitle)
    }

    private fun refreshSkittleVisibility(visibility: Int) {
        if (skittlesController == null) {
            LOG.w("refreshSkittleVisibility - mSkittles is null; aborting", null)
            return
        }

        // Skittles are shown only on the cooperation space screen; a VISIBLE request on any other
        // screen is handled like GONE.
        if (visibility == View.VISIBLE && isCooperationSpaceScreen()) {
            LOG.d("refreshSkittleVisibility - setting VISIBLE and sliding in", null)
            setSkittlesState(
                View.VISIBLE,
                if (isListModeActive()) isAccessible() else null as Boolean?
            )
            // While swiping, the skittles appear without the slide animation, and the flag is
            // cleared so it affects only one show.
            if (isSwiping) {
                skittlesController!!.showImmediately()
                isSwiping = false
            } else {
                skittlesController!!.slideIn()
            }
        } else {
            LOG.d("refreshSkittleVisibility - setting GONE and sliding out", null)
            setSkittlesState(View.GONE, null)
            skittlesController!!.slideOut()
        }
    }

    private fun pickDrawable(@DrawableRes lightId: Int, @DrawableRes darkId: Int): Drawable {
        return mActivity.resources.getDrawable(if (AppPrefs.DARK_MODE.value()) darkId else lightId)
    }

    private fun updateEmptyImageVisibility() {
        if (cardContainer != null && emptyIcon != null) {
            if (isEmpty && (!OrientationUtil.isLandscape(mActivity) || alwaysShowEmptyImage)) {
                emptyIcon!!.visibility = View.VISIBLE
            } else {
                emptyIcon!!.visibility = View.GONE
            }
        }
    }

    internal fun createNotebookParams(): NotebookQueries.NotebookState {
        val params: NotebookQueries.NotebookState = NotebookQueries.NotebookState()
        // The notebook counts as linked only when it also has a footer, and isLinked decides which
        // of the two guid fields is sent.
        params.isLinked = isLinked && hasFooter
        params.notebookName = notebookName
        params.footerText = footerText
        params.notebookGuid = if (isLinked) this.notebookGuid else notebookGuid2
        // With no currentGuid, the value falls back to the intent extra; pendingIntent must then
        // be non-null.
        params.originalNotebookGuid =
            if (currentGuid == null) pendingIntent!!.getStringExtra("ORIGINAL_NOTEBOOK_GUID") else currentGuid

        return params
    }

    private fun getRoomType(scope: Int): ItemType? {
        // The scope argument takes priority; the helper's own scope is checked only when the
        // argument is not 2. A tag type also needs an intent without the TAG_LIST extra; any other
        // case gives null.
        val ret: ItemType? = if (scope == 2) {
            ItemType.NOTEBOOK
        } else if (entityHelperBase!!.getScope() == 1
            && effectiveIntent != null
            && !effectiveIntent!!.hasExtra("TAG_LIST")
        ) {
            ItemType.TAG
        } else if (entityHelperBase!!.getScope() == 5) {
            ItemType.STACK
        } else {
            null
        }

        return ret
    }

    private fun queryStringValue(account: Account2, queryValue: String): String? {
        // This blocks the calling thread until the value arrives, with null passed as the default.
        return account.noteStoreProvider.queryValue(queryValue, isLinked)
            .runOn(Observable2.scheduler())
            .awaitOrDefault(null)
    }

    private fun getHeaderHeight(): Int {
        var headerHeight: Int = 0

        // A visible, laid-out container is measured directly. Otherwise the height of the first
        // laid-out row that does not wrap headerView is used, and 0 if no such row exists.
        if (contentContainer!!.visibility == View.VISIBLE && contentContainer!!.height > 0) {
            headerHeight = ViewUtil2.measureHeight(contentContainer)
        } else {
            for (i in 0..listView!!.childCount - 1) {
                val child: View? = listView!!.getChildAt(i)
                if (child == null || child.height <= 0) {
                    continue
                }
                // rows whose first child is the header view are skipped
                val isField: Boolean =
                    (child is ViewGroup
                        && child.childCount != 0
                        && child.getChildAt(0).id == headerView!!.id)

                if (!isField) {
                    headerHeight = listView!!.getChildAt(i).height
                    break
                }
            }
        }

        return headerHeight
    }

    companion object {
        protected val LOG: Logger2 = Logger2.forClass(NoteListFragment::class.java)

        var headerFlag: Boolean = false

        @JvmStatic
        fun scrollListTo(fragment: NoteListFragment, position: Int, rowId: Long) {
            fragment.scheduleRefresh(position, rowId, false)
        }

        /**
         * Shows or hides the CommEngine banner view for the given placement.
         */
        @JvmStatic
        fun showCommEngineBanner(fragment: NoteListFragment, placementId: String): Boolean {
            var found: Boolean = false

            // The banner is inflated only once and reused. If the fragment has no view yet, or the
            // stub is missing, the call returns false and nothing is created.
            if (fragment.embeddedView == null) {
                val v: View? = fragment.view
                if (v == null) {
                    LOG.w("showCommEngineBanner - getView() is null; aborting", null)
                    return false
                }
                val viewStub: View? = v.findViewById(R.id.comm_engine_banner)
                if (viewStub == null) {
                    LOG.w("showCommEngineBanner - findViewById is null; aborting", null)
                    return false
                }
                fragment.embeddedView =
                    (viewStub.findViewById<View>(R.id.comm_engine_banner) as ViewStub).inflate() as CommEngineEmbeddedView
            }

            found = fragment.embeddedView!!.show(
                fragment.mActivity,
                PlacementType.BANNER,
                placementId
            )
            // The banner stays hidden when the placement has nothing to show.
            fragment.embeddedView!!.visibility = if (found) View.VISIBLE else View.GONE

            return found
        }

        /**
         * Adds a CommEngine card for the given placement to the first card container if that container is empty.
         */
        @JvmStatic
        fun showCommEngineCard(fragment: NoteListFragment, placementId: String): Boolean {
            var isSet: Boolean = false
            val cardContainer: List<FrameLayout>? = fragment.frameLayouts

            // Only the first container is used, and it is left alone if it already holds a child.
            if (cardContainer == null || cardContainer.size == 0) {
                LOG.w("showCommEngineCard - mCardContainer is null or empty; returning false", null)
                return isSet
            }
            val frameLayout: FrameLayout = fragment.frameLayouts!!.get(0)
            if (frameLayout.getChildCount() > 0) {
                LOG.w("showCommEngineCard - cardContainer has a child in it already; returning false", null)
                return isSet
            }
            val commEngineCardView: CommEngineEmbeddedView =
                InflaterUtil.getInflater(fragment.mActivity).inflate(
                    R.layout.comm_engine_message_banner_view,
                    frameLayout,
                    false
                ) as CommEngineEmbeddedView

            val isFilled: Boolean =
                commEngineCardView.show(fragment.mActivity, PlacementType.CARD, placementId)
            if (isFilled) {
                frameLayout.addView(commEngineCardView)
            }
            // True is returned once a card has been tried, whether or not it was filled.
            isSet = true
            return isSet
        }

        /**
         * Tints the icons of the given menu items with the theme's primary icon color.
         *
         * @param fragment current NoteListFragment
         * @param menu     menu holding the items
         * @param itemIds  list of menu items to tint
         */
        @JvmStatic
        fun tintMenuIcons(fragment: NoteListFragment, menu: Menu, itemIds: IntArray) {
            val iconTintColor: Int = ThemeUtil.getThemeColor(fragment.mActivity, R.attr.iconsPrimary)
            // Ids with no matching menu item are skipped. An item whose icon is null throws at the
            // !! below.
            for (itemId in itemIds) {
                val item: MenuItem? = menu.findItem(itemId)
                if (item != null) {
                    val wrapedIcon: Drawable = DrawableCompat.wrap(item.icon!!)
                    DrawableCompat.setTint(wrapedIcon, iconTintColor)
                    item.setIcon(wrapedIcon)
                }
            }
        }
    }
}
