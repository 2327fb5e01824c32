/*
 * Builds the home drawer list and keeps it in step with the account's shortcuts and the current
 * selection. onCreateView creates the list, header and DrawerAdapter, then posts init. init
 * attaches to the hosting activity's drawer and calls refresh. refresh loads shortcuts off the
 * main thread and hands them to buildGroups, which rebuilds the shared groups list that the
 * adapter reads on every call. Group clicks either toggle expansion or select an item and open its
 * screen. The selection fields set by selectItem are read back by the adapter through isSelected
 * each time a row is drawn.
 */
package com.evernote.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import com.bumptech.glide.request.RequestOptions
import com.evernote.messaging.MessagesHomeActivity
import com.evernote.ui.helper.ShortcutCursorHelper
import com.evernote.ui.phone.DrawerNoteListActivity
import com.obnevio.R
import com.obnevio.discoveryinxiang.util.UserInfoManager
import com.obnevio.websocket.db.WebSocketDb
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import logging2.Logger2

/**
 * The home drawer of DrawerAbstractActivity: the account row (avatar, upgrade) and the items
 * All notes, Shortcuts (the account's shortcuts as children), Work chat and Settings. A click
 * closes the drawer and then opens the item's screen.
 */
class HomeDrawerFragment : EvernoteFragment() {

    /** A drawer row; [children] holds the rows of an expandable item (shortcuts). */
    class GroupItem(@JvmField val itemId: Int, @JvmField val title: String) {
        /**
         * Flipped on each click of a group with children, and carried over by buildGroups to the
         * rebuilt group with the same itemId.
         */
        @JvmField
        var expanded = false

        /**
         * Null for items with no rows below them. onGroupClicked treats any non-null list, even an
         * empty one, as expandable and opens no screen for it.
         */
        @JvmField
        var children: MutableList<Any>? = null

        /** Shown beside the title (the unread count of the work chat). */
        @JvmField
        var subtitle: String? = null
    }

    /** A child row: a shortcut with the intent that opens it. */
    class ChildItem(@JvmField val title: String?, @JvmField val shortcutIntent: Intent?)

    /** The kind of each item, by itemId - 1: 1 marks the items whose children are shortcuts. */
    object EnumSwitchMaps {
        /**
         * Sized ITEM_SETTINGS (17), so index itemId - 1 covers ids 1 to 17. Only index 1
         * (ITEM_SHORTCUTS) is set; every other entry stays 0.
         */
        @JvmField
        val itemTypes = IntArray(ITEM_SETTINGS).also { it[ITEM_SHORTCUTS - 1] = 1 }
    }

    /** Hides items on a screen (the messages screen hides the item it replaces). */
    fun interface ItemFilter {
        fun shouldHide(itemId: Int): Boolean
    }

    /**
     * Rebuilt in ITEMS order, minus filtered items. The adapter reads it live, so a group position
     * indexes this list directly.
     */
    @JvmField
    val groups: MutableList<GroupItem> = ArrayList()

    /**
     * Points at the newest work chat group whenever buildGroups does not hide that item. Its
     * subtitle is copied into the next rebuild, so the unread count stays visible until a fresh
     * count arrives.
     */
    @JvmField
    var workChatGroup: GroupItem? = null

    lateinit var listView: ExpandableListView

    lateinit var drawerLayout: DrawerLayout

    lateinit var drawerContainer: View

    /**
     * Null until onCreateView, so notifyListChanged does nothing before the list exists.
     */
    private var adapter: DrawerAdapter? = null
    private var itemFilter: ItemFilter? = null
    /**
     * Selection state that the adapter reads through isSelected. selectedIntent only matters for
     * shortcut children.
     */
    private var selectionEnabled = true
    private var selectedItemId = 0
    private var selectedIntent: Intent? = null
    private val disposables = CompositeDisposable()

    override fun getFragmentName(): String = "HomeDrawerFragment"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.home_drawer_fragment, container, false)
        listView = view.findViewById(R.id.drawer_list)
        val header = inflater.inflate(R.layout.home_drawer_header, listView, false)
        val drawerAdapter = DrawerAdapter(this)
        // The avatar holder is shared by the upgrade click listener and the avatar image callback
        // below.
        val holder = DrawerAdapter.ViewHolder(drawerAdapter, header.findViewById(R.id.drawer_avatar))
        header.findViewById<View>(R.id.drawer_upgrade).setOnClickListener(DrawerUpgradeClickListener(holder))
        header.findViewById<TextView>(R.id.drawer_account_name).text = account.info().fullName
        // Added as a non-selectable header row above the items.
        listView.addHeaderView(header, null, false)
        listView.setAdapter(drawerAdapter)
        listView.setOnChildClickListener(DrawerChildClickListener(this))
        listView.setOnGroupClickListener { _, _, groupPosition, _ -> onGroupClicked(groupPosition) }
        adapter = drawerAdapter
        // Avatar updates from UserInfoManager go to this callback until onDestroyView clears it.
        UserInfoManager.getInstance().setCallback(GlideImageUrlCallback(drawerAdapter, holder, RequestOptions.circleCropTransform()))
        // Posted, so init and the first load run only after onCreateView has returned the view.
        mHandler.post(HomeDrawerInitRunnable(this))
        return view
    }

    override fun onDestroyView() {
        // clear() disposes the pending load and the drawer-state subscription but leaves the
        // container usable, because this fragment can create its view again.
        disposables.clear()
        UserInfoManager.getInstance().setCallback(null)
        super.onDestroyView()
    }

    /** Posted from onCreateView: joins the activity's drawer and loads the items. */
    fun init() {
        // Under any other host, drawerLayout and drawerContainer stay unset and nothing loads.
        // Reading those lateinit fields before they are set throws.
        val activity = mActivity as? DrawerAbstractActivity ?: return
        drawerLayout = activity.drawerLayout
        drawerContainer = activity.drawerContainer
        // When the drawer opens, the selected item scrolls into view.
        disposables.add(
            activity.observeDrawerState().filter(OpenedDrawerPredicate(this))
                .subscribe { DrawerScrollConsumer(this, selectedItemId).accept(it) }
        )
        refresh()
    }

    /** Reloads the items (shortcuts from the database) and the work chat's unread count. */
    fun refresh() {
        // Before attachment, or after detach, nothing loads and the list keeps its old groups.
        if (!isAttachedToActivity) {
            return
        }
        // Read on the main thread and captured, so the io thread never touches the fragment.
        val account = account
        // The query runs on the io scheduler and the rebuild on the main thread. A failure is only
        // logged, and the previous groups stay.
        disposables.add(
            Observable.fromCallable { loadShortcuts(account) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ shortcuts -> buildGroups(shortcuts) }, { LOG.error("refresh - loading shortcuts failed", it) })
        )
    }

    private fun loadShortcuts(account: com.evernote.client.Account2): List<Any> {
        val helper = ShortcutCursorHelper(account)
        try {
            // A false createList yields an empty list, so the Shortcuts item still shows, with no
            // children.
            if (!helper.createList()) {
                return emptyList()
            }
            // Each child's row title is the helper's subtitle at that cursor position, and its
            // intent is built at the same position.
            return helper.groupItems().map { ChildItem(helper.getSubtitle(it.position), helper.createShortcutIntent(it.position)) }
        } finally {
            // Runs on every path, including the early return and a throw while mapping.
            helper.closeCursor()
        }
    }

    private fun buildGroups(shortcuts: List<Any>) {
        // Expanded ids are read before the list is cleared. For example, with Shortcuts expanded,
        // the rebuilt Shortcuts group starts expanded again.
        val expandedIds = groups.filter { it.expanded }.map { it.itemId }.toSet()
        groups.clear()
        for ((itemId, titleRes) in ITEMS) {
            // Hidden items are left out entirely, so each hidden item shifts the later group
            // positions down by one.
            if (itemFilter?.shouldHide(itemId) == true) {
                continue
            }
            val group = GroupItem(itemId, getString(titleRes))
            group.expanded = itemId in expandedIds
            if (itemId == ITEM_SHORTCUTS) {
                // Each rebuild gets its own copy of the loaded list.
                group.children = shortcuts.toMutableList()
            }
            if (itemId == ITEM_WORK_CHAT) {
                // Keeps the old count. For example, a previous subtitle of "3" still shows on the
                // new group until the badge listener replaces it.
                group.subtitle = workChatGroup?.subtitle
                workChatGroup = group
            }
            groups.add(group)
        }
        notifyListChanged()
        // The unread count is requested after every rebuild, once workChatGroup points at the new
        // group.
        WebSocketDb.countUnread(DrawerBadgeCountListener(this))
    }

    private fun onGroupClicked(groupPosition: Int): Boolean {
        val group = groups[groupPosition]
        if (group.children != null) {
            // Returning false lets ExpandableListView expand or collapse the group itself. The
            // flag is flipped here so that buildGroups remembers the state.
            group.expanded = !group.expanded
            return false
        }
        // Any other id returns false, with no selection change and no screen opened.
        val intent = when (group.itemId) {
            ITEM_ALL_NOTES -> Intent(mActivity, DrawerNoteListActivity::class.java)
            ITEM_WORK_CHAT -> Intent(mActivity, MessagesHomeActivity::class.java)
            ITEM_SETTINGS -> Intent(mActivity, EvernotePreferenceActivity::class.java)
            else -> return false
        }
        // keepSelection is true, so the selection is skipped while selection is disabled; the
        // screen still opens.
        selectItem(group.itemId, intent, true)
        val activity = mActivity as DrawerAbstractActivity
        activity.runAfterDrawerClosed(Runnable { activity.startActivity(intent) })
        return true
    }

    /** Marks the item [itemId] (and the intent showing it) as the current one. */
    fun selectItem(itemId: Int, intent: Intent?, keepSelection: Boolean) {
        // A call with keepSelection false is recorded even while selection is disabled. isSelected
        // keeps it unlit until selection is enabled again.
        if (!selectionEnabled && keepSelection) {
            return
        }
        selectedItemId = itemId
        selectedIntent = intent
        notifyListChanged()
    }

    fun setSelectionEnabled(enabled: Boolean) {
        selectionEnabled = enabled
        // Redraws, because isSelected checks this flag for every row.
        notifyListChanged()
    }

    fun setItemFilter(filter: ItemFilter?) {
        itemFilter = filter
        // The filter only takes effect through a full reload, since buildGroups applies it. While
        // detached, refresh does nothing.
        refresh()
    }

    /** Selects the shortcut whose intent is [intent] (a shortcut opened from the drawer). */
    fun selectFromIntent(intent: Intent?, keepSelection: Boolean) {
        // Always stores ITEM_SHORTCUTS together with the intent. isSelected(ChildItem) later
        // decides which child row lights up.
        selectItem(ITEM_SHORTCUTS, intent, keepSelection)
    }

    fun notifyListChanged() {
        adapter?.notifyDataSetChanged()
    }

    fun closeDrawer() {
        (mActivity as? DrawerAbstractActivity)?.let { it.drawerLayout.closeDrawer(it.drawerContainer) }
    }

    /**
     * Rows match by itemId alone, so the Shortcuts group row is also activated whenever a shortcut
     * child is selected.
     */
    internal fun isSelected(group: GroupItem): Boolean = selectionEnabled && group.itemId == selectedItemId

    /**
     * filterEquals compares action, data, type, class and categories but not extras, so the KEY
     * extra is compared on its own. filterEquals with a null selectedIntent is false.
     */
    internal fun isSelected(child: ChildItem): Boolean =
        selectionEnabled && selectedItemId == ITEM_SHORTCUTS && child.shortcutIntent != null &&
            child.shortcutIntent.filterEquals(selectedIntent) &&
            child.shortcutIntent.getStringExtra("KEY") == selectedIntent?.getStringExtra("KEY")

    /** The drawer rows: one per item, shortcuts as children. */
    class DrawerAdapter(@JvmField val drawerFragment: HomeDrawerFragment) : BaseExpandableListAdapter() {

        // A getter, not a copy: each call sees the fragment's current list, including lists
        // rebuilt by buildGroups.
        private val groups get() = drawerFragment.groups

        /** The account row: its avatar, and the adapter that reaches the drawer. */
        class ViewHolder(@JvmField val adapter: DrawerAdapter, @JvmField val imageView: ImageView)

        override fun getGroupCount(): Int = groups.size

        override fun getChildrenCount(groupPosition: Int): Int = groups[groupPosition].children?.size ?: 0

        override fun getGroup(groupPosition: Int): Any = groups[groupPosition]

        override fun getChild(groupPosition: Int, childPosition: Int): Any = groups[groupPosition].children!![childPosition]

        // Group ids are item ids, so they stay the same when filtering shifts positions. Child ids
        // are just positions.
        override fun getGroupId(groupPosition: Int): Long = groups[groupPosition].itemId.toLong()

        override fun getChildId(groupPosition: Int, childPosition: Int): Long = childPosition.toLong()

        override fun hasStableIds(): Boolean = true

        override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = true

        override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
            // Reuses convertView when one is given. Every field is set again below, including the
            // subtitle's visibility, so a reused row keeps nothing from its old group.
            val view = convertView ?: drawerFragment.layoutInflater.inflate(android.R.layout.simple_expandable_list_item_2, parent, false)
            val group = groups[groupPosition]
            view.findViewById<TextView>(android.R.id.text1).text = group.title
            val subtitle = view.findViewById<TextView>(android.R.id.text2)
            subtitle.text = group.subtitle
            // Hidden unless a subtitle is set, which only happens for the work chat group.
            subtitle.visibility = if (group.subtitle == null) View.GONE else View.VISIBLE
            // The activated state marks the selected item.
            view.isActivated = drawerFragment.isSelected(group)
            return view
        }

        override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
            val view = convertView ?: drawerFragment.layoutInflater.inflate(android.R.layout.simple_list_item_activated_1, parent, false)
            // The cast holds because only the Shortcuts group gets children, and loadShortcuts
            // builds them all as ChildItem.
            val child = getChild(groupPosition, childPosition) as ChildItem
            view.findViewById<TextView>(android.R.id.text1).text = child.title
            view.isActivated = drawerFragment.isSelected(child)
            return view
        }
    }

    companion object {
        @JvmField
        val LOG: Logger2 = Logger2.forClass(HomeDrawerFragment::class.java)

        /**
         * The ids are not contiguous (1, 2, 16, 17). ITEMS below sets the drawer order.
         */
        const val ITEM_ALL_NOTES = 1
        const val ITEM_SHORTCUTS = 2

        /** The work chat item, selected by the messaging screens. */
        const val ITEM_WORK_CHAT = 16
        const val ITEM_SETTINGS = 17

        /**
         * Pairs each item id with its title string. buildGroups walks this list in order.
         */
        private val ITEMS = listOf(
            ITEM_ALL_NOTES to R.string.all_notes,
            ITEM_SHORTCUTS to R.string.drawer_shortcuts,
            ITEM_WORK_CHAT to R.string.work_chat,
            ITEM_SETTINGS to R.string.settings
        )
    }
}
