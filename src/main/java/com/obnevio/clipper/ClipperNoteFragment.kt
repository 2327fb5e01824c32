/*
 * Shows a note list limited to clipped notes and places two optional list headers above it.
 * createEntityHelper builds the cursor from notesQuery, and createAdapter wraps that cursor in one
 * reused adapter. createAdapter then updates the empty-state header and the recommend card header,
 * in that order, before it wires the listeners. The card is checked again on resume and on pull
 * refresh, and both header views stay cached until onDestroyView drops them. Several base-class
 * features are turned off by empty overrides.
 */
package com.obnevio.clipper

import analytics.AnalyticsDimension
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evernote.client.tracker.Tracker
import com.evernote.ui.ExpandableAdapter
import com.evernote.ui.NoteListFragment
import com.evernote.ui.helper.NoteListAdapterSnippet
import com.evernote.ui.helper.NoteListCursor
import com.evernote.ui.helper.NoteQueryBuilder
import com.mobeta.android.dslv.DragSortListView
import com.obnevio.R
import com.obnevio.utils.AccountPrefs
import app.config2.ConfigManager

class ClipperNoteFragment : NoteListFragment() {

    //早于此时间创建的"我的剪贴板"笔记计入剪藏列表
    private val releaseTime: Long by lazy {
        // The config value is read once per fragment, on the first use of notesQuery; if the
        // lookup throws, the same built-in default is used.
        runCatching {
            ConfigManager.getInstance().getValue("clipper_release_time", 1645113600000L)
        }.getOrDefault(1645113600000L)
    }

    //早于此时间创建的"来自小程序"笔记计入剪藏列表
    private val miniAppFilterReleaseTime: Long by lazy {
        // Read the same way as releaseTime, with its own config key and default.
        runCatching {
            ConfigManager.getInstance().getValue("clipper_mini_app_filter_release_time", 1645977600000L)
        }.getOrDefault(1645977600000L)
    }

    /**
     * A note matches if any one OR branch holds: a clip pattern in source, content_class or
     * source_app, a matching tag name, or membership in one of two named notebooks together with a
     * creation-time cutoff. Both cutoffs are put into the string as literal numbers when it is
     * first built. A notebook subquery that finds no row gives NULL, and a comparison with NULL is
     * never true, so that branch matches nothing. For example, a note in the first notebook
     * created at or after releaseTime matches only through another branch.
     */
    private val notesQuery: String by lazy {
        "notes.source LIKE '%clip%' OR " +
                "notes.content_class LIKE '%clip%' OR " +
                "notes.source_app LIKE '%clip%' OR " +
                "( notes.notebook_guid = ( SELECT notebooks.guid FROM notebooks WHERE notebooks.name =  '我的剪贴板' ) AND notes.created < $releaseTime ) OR " +
                "( notes.notebook_guid = ( SELECT notebooks.guid FROM notebooks WHERE notebooks.name =  '来自小程序「印象笔记」' ) AND notes.created < $miniAppFilterReleaseTime )" +
                " OR notes.source_app LIKE '%微信%' " +
                "OR notes.guid IN ( SELECT note_tag.note_guid FROM note_tag LEFT JOIN tags_table ON note_tag.tag_guid = tags_table.guid WHERE tags_table.name LIKE '%微博%' ) "
    }

    private val recommendHelper by lazy {
        ClipNoteQueries
    }

    private var recommendCardView: View? = null

    init {
        pageSize = 11
    }

    /**
     * The card shows only when the list has notes, the user has not closed it, and the account has
     * no app clip notes. It is inflated once and reused. The container id check stops onResume,
     * refreshOnPull and createAdapter from adding it as a second header.
     */
    private fun updateRecommendCard() {

        // With no adapter yet, or an empty list, there is no card; createAdapter calls this again
        // each time a cursor arrives.
        val adapter = listAdapter ?: return
        if (adapter.isEmpty) {
            return
        }

        // Any exception inside, such as a null listView reaching !!, is swallowed and just leaves
        // the card unshown.
        runCatching {
            // The default is true, so the card is offered until onRecommendCloseClick stores
            // false.
            val isShow = AccountPrefs.getBoolean(context, "SP_KEY_SHOW_RECOMMEND_CLIPPER", true)
            if (!isShow) {
                return@runCatching
            }
            if (recommendHelper.hasAppClipNotes(account)) {
                return@runCatching
            }

            if (recommendCardView == null) {
                recommendCardView = LayoutInflater.from(context).inflate(R.layout.recommend_clipper_card_layout, null, false)
            }

            // setOnClickListener replaces any earlier listener, so binding again on every call
            // still leaves only one.
            recommendCardView?.let {
                val close = it.findViewById<View>(R.id.recommend_clipper_close)
                close?.setOnClickListener {
                    onRecommendCloseClick(it)
                }
            }
            if (listView!!.findViewById<View>(R.id.recommend_clipper_card_container) == null) {
                listView!!.addHeaderView(recommendCardView)
            }

        }
    }

    private fun onRecommendCloseClick(view: View) {
        // The preference is stored as false after removal, so later calls to updateRecommendCard
        // stop at the preference check and do not add the card back.
        listView?.removeHeaderView(recommendCardView)

        AccountPrefs.putBoolean(context, "SP_KEY_SHOW_RECOMMEND_CLIPPER", false)
    }

    override fun handleNoteClick(position: Int, view: View?, isLong: Boolean) {
        // The base click handling runs first, and tracking is wrapped so that its failure cannot
        // affect it. A null guid is sent as the text null because of the string template.
        super.handleNoteClick(position, view, isLong)
        runCatching {
            val guid = noteListAdapter?.getGuid(position)
            Tracker.trackEvent("app_indexentrance", "clipnote", "note_card", mapOf(AnalyticsDimension.NOTE_ID to "$guid"))
        }
    }

    private var emptyView2: View? = null

    /**
     * Like the card, the empty view is inflated once and toggled as a header. It is added only
     * when the list is empty and the empty_view_guide id is not already found in the list, so
     * repeated calls do not stack copies. It is removed whenever the list has rows.
     */
    private fun updateEmptyView(isEmpty: Boolean) {
        runCatching {
            if (emptyView2 == null) {
                emptyView2 = LayoutInflater.from(context).inflate(R.layout.empty_view_of_clipper_note_list, null, false)
            }

            val hasGuideContainer = listView!!.findViewById<View>(R.id.empty_view_guide) != null
            if (isEmpty && !hasGuideContainer) { //为空时显示空布局
                listView!!.addHeaderView(emptyView2)
            } else if (!isEmpty) { //不为空时移除空布局
                listView!!.removeHeaderView(emptyView2)
            }
        }
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?, isLight: Boolean): View? {
        // appBarLayout and homeHeaderSelectBar are hidden or removed only after super has created
        // them.
        headerCount = 0
        return super.createView(inflater, container, savedInstanceState, isLight).also {
            appBarLayout?.visibility = View.GONE
            listView?.removeHeaderView(homeHeaderSelectBar) //这里不显示头部选择栏
        }
    }

    override fun createAdapter(cursor: NoteListCursor?, forTag: Boolean) {
        runCatching {
            // Dragging is switched off and fast scrolling on each time createAdapter runs, not
            // only when the adapter is first created.
            if (listView is DragSortListView) {
                (listView as DragSortListView).setDragEnabled(false) //屏蔽拖拽
                listView!!.isFastScrollEnabled = true //开启右侧滚动条
            }

            // Create the adapter only once
            if (listAdapter == null) {
                // This return leaves createAdapter itself, so the empty view, the card and the
                // listeners wait until a cursor arrives.
                if (cursor == null) {
                    return
                }

                listAdapter = ExpandableAdapter(
                    cursor, NoteListAdapterSnippet(
                        mActivity, account, this, avatarCache, uiHandler, cursor,
                        isLinked
                    )
                )
                listView!!.adapter = listAdapter
            } else {
                // When listAdapter exists but the current list view has no adapter attached, it is
                // reattached before setModel swaps in the new cursor.
                if (listView!!.adapter == null) {
                    listView!!.adapter = listAdapter
                }
                listAdapter!!.setModel(cursor)
            }
            // The empty view is settled before the card, whose own check returns early on an empty
            // adapter.
            updateEmptyView(listAdapter!!.isEmpty)
            updateRecommendCard()
            setupListListeners()
        }
    }

    override fun refreshOnPull() {
        super.refreshOnPull()

        // The card is checked again after the base refresh has run.
        updateRecommendCard()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the cached headers together with the old list view makes the next view inflate
        // fresh copies instead of reusing views that belonged to the destroyed list.
        recommendCardView = null
        emptyView2 = null
    }

    override fun onResume() {
        super.onResume()
        // Checking on resume lets a change in the preference, or in hasAppClipNotes, take effect.
        updateRecommendCard()
    }

    override fun getLayoutId(): Int {
        return R.layout.clipper_note_fragment
    }

    fun createHandwritingBlock(isRequery: Boolean) {
        //此列表不需要
    }

    override fun checkClipboardForUrl() {
        //此列表不需要
    }

    override fun showReminderCard() {
        //此列表不需要
    }

    override fun initReminderCard() {
        //此列表不需要
    }

    override fun clearCaches() {
        //此列表不需要
    }

    override fun createEntityHelper(refresh: Boolean, force: Boolean): NoteListCursor {
        // Notes are filtered by notesQuery and sorted by creation date; refreshAndGroup is called
        // before the cursor is returned.
        val cursor = NoteListCursor(account, 0, NoteListCursor.SortOrder.BY_DATE_CREATED_91, NoteQueryBuilder(account).apply {
            addSelection(notesQuery)
        })
        cursor.refreshAndGroup()
        return cursor
    }

    companion object {
        /** The recommend card's close click, as the card's own listener handles it. */
        @JvmStatic
        fun onRecommendCloseClick(fragment: ClipperNoteFragment, view: View) = fragment.onRecommendCloseClick(view)
    }
}
