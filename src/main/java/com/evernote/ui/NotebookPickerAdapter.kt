/*
 * Drives a two-level notebook picker on an expandable-list RecyclerView adapter, with header rows,
 * notebook group rows that expand to show child notebook rows, and a footer row. Binding dims rows
 * by availability state, colours and checks rows whose guid matches selectedGuid, and starts a
 * cached share-count lookup for each bound item. Checking a row toggles selectedGuid, rebinds the
 * rows holding the old and new guid, and has the hosting picker activity refresh. Expanded groups
 * are remembered by guid so updateData can reopen them in new data before DiffUtil works out row
 * changes over flattened visible positions.
 */
package com.evernote.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.image.LockState
import com.evernote.android.state.State
import com.evernote.client.Account2
import com.thoughtbot.expandablecheckrecyclerview.listeners.OnChildCheckChangedListener
import com.thoughtbot.expandablerecyclerview.MultiTypeExpandableRecyclerViewAdapter
import com.thoughtbot.expandablerecyclerview.listeners.GroupExpandCollapseListener
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import com.thoughtbot.expandablerecyclerview.models.ExpandableList
import com.thoughtbot.expandablerecyclerview.models.ExpandableListPosition
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder
import com.obnevio.R
import rx.android.AndroidSchedulers
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers
import logging3.Timber as Logger
import java.util.LinkedHashSet
import com.evernote.ui.ItemState as AvailabilityState
import com.evernote.ui.NotebookPickerListener as ActionMarker
import com.evernote.ui.NotebookPickerActivity as NotebookPickerListActivity

/**
 * Every entry in groups must be an ExpandableNotebookItem, because getGroups casts the whole list.
 * By the time any row is checked, listener must be a NotebookPickerCallbackImpl whose
 * pickerCallback is a NotebookPickerListActivity.
 */
internal class NotebookPickerAdapter(
    private val context: Context,
    private val account: Account2,
    private val recyclerView: RecyclerView,
    private val listener: ActionMarker?,
    private val inflater: LayoutInflater,
    groups: List<ExpandableNotebookItem>
) : MultiTypeExpandableRecyclerViewAdapter<GroupViewHolder, ChildViewHolder>(
    groups
), OnChildCheckChangedListener,
    GroupExpandCollapseListener {
    /**
     * Guid of the picked notebook, or null when nothing is picked. It is read by both bind methods
     * and toggled by onChildCheckChanged.
     */
    @State
    var selectedGuid: String? = null

    // Whether the most recently checked item is a cooperation space
    var checked: Boolean? = false
        private set
    /**
     * Guids of expanded notebook groups, kept current by the group-level expand and collapse
     * callbacks and read by updateData.
     */
    private val expandedGuids: MutableSet<String> = LinkedHashSet()

    /**
     * Unchecked cast of the base list, so a wrong element type is only noticed later, where that
     * element is read.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getGroups(): MutableList<ExpandableNotebookItem> {
        return super.getGroups() as MutableList<ExpandableNotebookItem>
    }

    /**
     * Returns the first notebook whose guid or remoteGuid equals guid, scanning groups in display
     * order and testing each group row before its children. Children of collapsed groups are never
     * searched, and null means no match. Example: with groups [header with no items, notebook A
     * expanded with children x, y], the guid of y gives ScrollPosition(1, 1, 3).
     */
    fun findItemByGuid(guid: String): NotebookItem? {
        var pos = ScrollPosition.EMPTY
        groups.run {
            run loop@{
                var curFlat = 0
                forEachIndexed { groupIdx, group ->
                    when (group) {
                        is ExpandableNotebooks -> {
                            val notebook = group.groupItem
                            if (notebook.guid == guid || notebook.remoteGuid == guid) {
                                pos = ScrollPosition(groupIdx, -1, curFlat)
                                return@loop
                            }
                            curFlat++
                            if (isGroupExpanded(curFlat - 1)) {
                                group.items.forEachIndexed { itemIdx, child ->
                                    if (child.guid == guid || child.remoteGuid == guid) {
                                        pos = ScrollPosition(groupIdx, itemIdx, curFlat)
                                        return@loop
                                    }
                                    curFlat++
                                }
                            }
                        }
                        else -> {
                            curFlat += 1 + group.items.size
                        }
                    }
                }
            }
        }
        var item: NotebookItem? = null
        if (pos != ScrollPosition.EMPTY) {
            // child == -1 marks a match on the group row itself.
            item = if (pos.child == -1) {
                (groups[pos.group] as ExpandableNotebooks).groupItem
            } else {
                groups[pos.group].items[pos.child] as NotebookItem
            }
        }
        return item
    }

    /**
     * ENABLED_NOT_SELECTABLE keeps full opacity like ENABLED, but the bind methods enable the view
     * only for ENABLED, so such rows look normal and stay disabled.
     */
    private fun stateAlpha(state: AvailabilityState) = when (state) {
        AvailabilityState.ENABLED, AvailabilityState.ENABLED_NOT_SELECTABLE -> 1.0f
        AvailabilityState.DISABLED -> 0.35f
    }

    /**
     * Called from both bind paths, and directly on check changes, so the colour changes before any
     * rebind.
     */
    private fun applyTitleColor(titleView: TextView, isSelected: Boolean) {
        titleView.setTextColor(
            ContextCompat.getColor(
                context,
                if (isSelected) {
                    R.color.redesign_color_green
                } else {
                    R.color.gray_43
                }
            )
        )
    }

    /**
     * Marks for rebind every visible row whose guid or remoteGuid matches, not only the first
     * match, using the same flat counting as findItemByGuid. Rows inside collapsed groups are
     * skipped because they have no flat position.
     */
    private fun notifyGuidChanged(guid: String) {
        val toUpdate = mutableListOf<ScrollPosition>()
        var flatIdx = 0
        groups.forEachIndexed { groupIdx, group ->
            when (group) {
                is ExpandableNotebooks -> {
                    val notebook = group.groupItem
                    if (notebook.guid == guid || notebook.remoteGuid == guid) {
                        toUpdate.add(ScrollPosition(groupIdx, -1, flatIdx))
                    }
                    flatIdx += 1
                    if (isGroupExpanded(flatIdx - 1)) {
                        group.items.forEachIndexed { itemIdx, item ->
                            if (item.guid == guid || item.remoteGuid == guid) {
                                toUpdate.add(ScrollPosition(groupIdx, itemIdx, flatIdx))
                            }
                            flatIdx += 1
                        }
                    }
                }
                else -> {
                    flatIdx += group.items.size + 1
                }
            }
        }
        toUpdate.forEach {
            if (it.flatPos >= 0) {
                notifyItemChanged(it.flatPos)
            }
        }
    }

    /**
     * Makes this adapter its own expand and collapse listener, which is how the group-level
     * callbacks keep expandedGuids current.
     */
    init {
        setOnGroupExpandCollapseListener(this)
    }

    /**
     * Notebook groups share the row layout used by children. An unknown view type throws.
     */
    override fun onCreateGroupViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
        return when (viewType) {
            VIEW_TYPE_HEADER ->
                HeaderGroupViewHolder(
                    inflater.inflate(
                        R.layout.notebook_picker_header,
                        parent,
                        false
                    )
                )
            VIEW_TYPE_GROUP ->
                NotebookGroupViewHolder(
                    inflater.inflate(
                        R.layout.notebook_picker_row,
                        parent,
                        false
                    )
                )
            VIEW_TYPE_FOOTER ->
                FooterGroupViewHolder(
                    inflater.inflate(
                        R.layout.remove_from_space,
                        parent,
                        false
                    )
                )
            else -> throw NotImplementedError()
        }
    }

    /**
     * Every child is a notebook row. Its deeper indent comes from the left padding set in
     * onBindChildViewHolder.
     */
    override fun onCreateChildViewHolder(parent: ViewGroup, viewType: Int): ChildViewHolder {
        return NotebookViewHolder(
            inflater.inflate(
                R.layout.notebook_picker_row,
                parent,
                false
            )
        )
    }

    /**
     * The !! throws if the collapsed notebook group has a null guid.
     */
    override fun onGroupCollapsed(group: ExpandableGroup<*>) {
        if (group is ExpandableNotebooks) {
            expandedGuids.remove(group.groupItem.guid!!)
        }
    }

    override fun onGroupCollapsed(positionStart: Int, itemCount: Int) {
        // Children start right after their group row, so positionStart - 1 is the group row's flat
        // position. Its holder has collapse() called only if it is currently laid out.
        val viewHolder = recyclerView.findViewHolderForLayoutPosition(positionStart - 1)
        if (viewHolder is NotebookGroupViewHolder) {
            viewHolder.collapse()
        }
        // A group with no children removes nothing and skips the listener, so collapsing an empty
        // group leaves expandedGuids unchanged.
        if (itemCount > 0) {
            notifyItemRangeRemoved(positionStart, itemCount)
            expandCollapseListener?.let {
                // The group is looked up from its own row, positionStart - 1, rather than from the
                // removed child range.
                val groupPosition = expandableList.getUnflattenedPosition(positionStart - 1)
                val group = groups[groupPosition.groupPos]
                it.onGroupCollapsed(group)
            }
        }
    }

    /**
     * Holders are reused across items, so every visual property is set on each bind.
     */
    override fun onBindChildViewHolder(
        holder: ChildViewHolder,
        flatPos: Int,
        group: ExpandableGroup<*>,
        childIndex: Int
    ) {
        val viewHolder = holder as NotebookViewHolder
        val item = group.items[childIndex] as NotebookItem

        val container = viewHolder.container
        container.setPadding(
            context.resources.getDimensionPixelSize(
                R.dimen.notebook_picker_child_left_padding
            ),
            container.paddingTop,
            container.paddingRight,
            container.paddingBottom
        )

        viewHolder.title.text = item.name
        // The tag holds the bound item, which onChildCheckChanged reads back. When the holder
        // moves to a different item, the old share-count subscription is disposed so a late result
        // cannot reach this row, and clearing it lets a new lookup start below. Rebinding the same
        // item keeps the running subscription.
        if (viewHolder.itemView.tag != item) {
            viewHolder.itemView.tag = item
            viewHolder.disposable?.dispose()
            viewHolder.disposable = null
        }
        viewHolder.itemView.isEnabled = item.notebookItemSelectionType == AvailabilityState.ENABLED
        val alpha = stateAlpha(item.notebookItemSelectionType)

        viewHolder.icon.alpha = alpha
        viewHolder.title.alpha = alpha
        viewHolder.noteCountView.alpha = alpha
        viewHolder.shareIcon.alpha = alpha
        viewHolder.description.alpha = alpha
        viewHolder.downArrowContainer.alpha = alpha
        viewHolder.downArrow.alpha = alpha

        val selectedGuid = selectedGuid
        // A row is selected when its guid matches, or when its remoteGuid matches and it is not a
        // cooperation space. Example: with selectedGuid "r", guid "g" and remoteGuid "r", the row
        // is selected only if isCooperationSpace is false. The group bind uses the same rule.
        val isSelected = selectedGuid != null &&
            (selectedGuid == item.guid ||
                selectedGuid == item.remoteGuid && !item.isCooperationSpace)

        applyTitleColor(viewHolder.title, isSelected)
        viewHolder.setChecked(isSelected)
        viewHolder.setCheckChangeListener(this)

        // A lookup starts only when none is running for this item. The share icon and description
        // are hidden first, the cached count is fetched on the io scheduler, and BadgeCountUpdater
        // receives it on the main thread.
        if (viewHolder.disposable == null) {
            viewHolder.shareIcon.visibility = View.GONE
            viewHolder.description.visibility = View.GONE
            viewHolder.disposable = account.noteStoreProvider
                .getNotebookShareCountCached(item.guid, item.isBusiness || item.isRemote)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    BadgeCountUpdater(viewHolder),
                    Functions.ERROR_CONSUMER
                )
        }
        viewHolder.icon.setImageResource(R.drawable.redesign_vd_notebook)
        viewHolder.downArrowContainer.visibility = View.GONE

        // A count of zero or less hides the view, so a recycled row never keeps an old count.
        val noteCount = item.noteCount
        if (noteCount > 0) {
            viewHolder.noteCountView.text = context.getString(R.string.bracketed, noteCount.toString())
            viewHolder.noteCountView.visibility = View.VISIBLE
        } else {
            viewHolder.noteCountView.visibility = View.GONE
        }
    }

    /**
     * A new group class also needs cases in onCreateGroupViewHolder, isGroup and
     * DiffCallback.viewTypeAt.
     */
    override fun getGroupViewType(flatPos: Int, group: ExpandableGroup<*>): Int {
        return when (group) {
            is ExpandableHeader -> VIEW_TYPE_HEADER
            is ExpandableNotebooks -> VIEW_TYPE_GROUP
            is RemoveFromSpaceFooter -> VIEW_TYPE_FOOTER
            else -> throw NotImplementedError()
        }
    }

    override fun onBindGroupViewHolder(
        holder: GroupViewHolder,
        flatPos: Int,
        group: ExpandableGroup<*>
    ) {
        // Each holder cast holds only while getGroupViewType and onCreateGroupViewHolder agree on
        // the type.
        when (group) {
            is ExpandableNotebooks -> {
                val viewHolder = holder as NotebookGroupViewHolder
                viewHolder.title.text = group.title
                if (viewHolder.itemView.tag != group.groupItem) {
                    viewHolder.itemView.tag = group.groupItem
                    viewHolder.disposable?.dispose()
                    viewHolder.disposable = null
                }
                viewHolder.itemView.isEnabled = group.groupItem.notebookItemSelectionType == AvailabilityState.ENABLED
                val alpha: Float = stateAlpha(group.groupItem.notebookItemSelectionType)

                viewHolder.icon.alpha = alpha
                viewHolder.title.alpha = alpha
                viewHolder.noteCount.alpha = alpha
                viewHolder.shareIcon.alpha = alpha
                viewHolder.description.alpha = alpha
                viewHolder.downArrowContainer.alpha = alpha
                viewHolder.downArrow.alpha = alpha

                val isSelected =
                    selectedGuid != null &&
                        (selectedGuid == group.groupItem.guid ||
                            (selectedGuid == group.groupItem.remoteGuid) && !group.groupItem.isCooperationSpace)

                applyTitleColor(viewHolder.title, isSelected)
                viewHolder.setChecked(isSelected)
                viewHolder.setCheckChangeListener(this)
                if (viewHolder.disposable == null) {
                    viewHolder.shareIcon.visibility = View.GONE
                    viewHolder.description.visibility = View.GONE
                    viewHolder.disposable = account.noteStoreProvider
                        .getNotebookShareCountCached(
                            group.groupItem.guid,
                            group.groupItem.isBusiness || group.groupItem.isRemote
                        )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            NotebookBadgeUpdater(viewHolder),
                            Functions.ERROR_CONSUMER
                        )
                }
                // Icon precedence: a workspace wins over a locked notebook, which wins over the
                // plain notebook icon.
                viewHolder.icon.setImageResource(
                    when {
                        group.groupItem.isWorkspaceGuid -> R.drawable.redesign_vd_nav_space
                        group.groupItem.locked == LockState.LOCKED.value -> R.drawable.ic_notebook_item_locked
                        else -> R.drawable.redesign_vd_notebook
                    }
                )
                // The arrow shows only for groups with children, while its container always
                // forwards taps to the holder's onClick.
                viewHolder.downArrow.visibility =
                    if (group.items.isEmpty()) View.GONE else View.VISIBLE
                viewHolder.downArrowContainer.setOnClickListener {
                    viewHolder.onClick(it)
                }

                if (group.groupItem.noteCount > 0) {
                    viewHolder.noteCount.text = context.getString(
                        R.string.bracketed, group.groupItem.noteCount.toString()
                    )
                    viewHolder.noteCount.visibility = View.VISIBLE
                } else {
                    viewHolder.noteCount.visibility = View.GONE
                }
            }
            is ExpandableHeader -> {
                val viewHolder = holder as HeaderGroupViewHolder
                // Only a header at flat position zero, the top row, hides its divider.
                if (flatPos == 0) {
                    viewHolder.topDivider.visibility = View.GONE
                } else {
                    viewHolder.topDivider.visibility = View.VISIBLE
                }
                viewHolder.titleView.text = group.title
                viewHolder.titleView.isClickable = false
            }
            is RemoveFromSpaceFooter -> {
                val viewHolder = holder as FooterGroupViewHolder
                // The footer runs the listener carried by the group, not the adapter's listener.
                val view = viewHolder.view.findViewById<TextView>(R.id.remove_from_space)
                view.setOnClickListener(group.listener)
            }
        }
    }

    /**
     * The title colour changes at once, and the rows for the tapped guid and the previous
     * selection are marked for rebind before selectedGuid is toggled. Those rebinds run on a later
     * layout pass, so they already see the new value.
     */
    override fun onChildCheckChanged(view: View, isChecked: Boolean, childAdapterPosition: Int) {
        val title = view.findViewById<TextView>(R.id.title)

        applyTitleColor(title, isChecked)

        val guid = (view.tag as NotebookItem).guid
        // Recorded before the toggle, so it reflects the tapped item even when the tap clears the
        // selection.
        checked = (view.tag as NotebookItem).isCooperationSpace

        // A null guid skips this rebind, and the toggle below then sets selectedGuid to null.
        if (guid != null) {
            notifyGuidChanged(guid)
        }
        selectedGuid?.let {
            notifyGuidChanged(it)
        }

        if (Logger.isLoggable(3, null)) {
            Logger.log(
                3,
                null,
                null,
                "onChildCheckChanged new checked guid = $guid old guid = $selectedGuid flatPos=$childAdapterPosition"
            )
        }

        // Tapping the selected item again clears the selection, and tapping another item moves it.
        // Example: with selectedGuid "a", tapping "a" gives null and tapping "b" gives "b".
        selectedGuid = if (selectedGuid == guid) {
            null
        } else {
            guid
        }

        // These casts throw if listener is null or of another type, or if its pickerCallback is
        // not a NotebookPickerListActivity.
        val pickerCallback =
            ((listener as NotebookPickerCallbackImpl).pickerCallback as NotebookPickerListActivity)
        pickerCallback.refreshSelectionState()
        pickerCallback.hintView.visibility = View.GONE
    }

    /**
     * Mirrors the collapse path: positionStart - 1 is the group row whose holder gets expand(). An
     * empty group skips the listener, so it never enters expandedGuids.
     */
    override fun onGroupExpanded(positionStart: Int, itemCount: Int) {
        val viewHolder = recyclerView.findViewHolderForLayoutPosition(positionStart - 1)
        if (viewHolder is NotebookGroupViewHolder) {
            viewHolder.expand()
        }
        if (itemCount > 0) {
            notifyItemRangeInserted(positionStart, itemCount)
            expandCollapseListener?.let {
                // positionStart is now the first inserted child, which maps back to the same
                // group.
                val groupPosition = expandableList.getUnflattenedPosition(positionStart)
                val group = groups[groupPosition.groupPos]
                it.onGroupExpanded(group)
            }
        }
    }

    override fun onGroupExpanded(group: ExpandableGroup<*>) {
        if (group is ExpandableNotebooks) {
            expandedGuids.add(group.groupItem.guid!!)
        }
    }

    /**
     * Keeps the previous ExpandableList as oldData, installs the new groups, and marks remembered
     * groups expanded before diffing so their children count as visible rows. The result is
     * dispatched to this adapter instead of a full refresh.
     */
    fun updateData(newData: List<ExpandableGroup<*>>) {
        val oldData = expandableList
        setGroups(newData)
        expandableList.groups.forEachIndexed { index, group ->
            if (group is ExpandableNotebooks) {
                if (expandedGuids.contains(group.groupItem.guid)) {
                    // Matching is by guid, so a remembered notebook reopens at its new index. A
                    // guid absent from the new data stays in expandedGuids.
                    expandableList.expandedGroupIndexes[index] = true
                }
            }
        }
        val diffResult = DiffUtil.calculateDiff(DiffCallback(oldData, expandableList))
        diffResult.dispatchUpdatesTo(this)
    }

    /**
     * Each visible header, group, child or footer row is one entry, and each position is mapped
     * back to its group and optional child.
     */
    internal class DiffCallback(
        private val oldData: ExpandableList,
        private val newData: ExpandableList
    ) : DiffUtil.Callback() {
        override fun getOldListSize(): Int {
            return oldData.visibleItemCount
        }

        override fun getNewListSize(): Int {
            return newData.visibleItemCount
        }

        /**
         * Rows of different view types never match. Headers match by title, group and child rows
         * by their notebook's guid, and footers always match.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldType = viewTypeAt(oldData, oldItemPosition)
            val newType = viewTypeAt(newData, newItemPosition)
            return if (oldType == newType) {
                when (oldType) {
                    VIEW_TYPE_HEADER -> {
                        val oldGroup = groupAt(oldData, oldItemPosition)
                        val newGroup = groupAt(newData, newItemPosition)
                        oldGroup.title == newGroup.title
                    }
                    VIEW_TYPE_GROUP, VIEW_TYPE_CHILD -> {
                        val oldItem = itemAt(oldData, oldItemPosition)
                        val newItem = itemAt(newData, newItemPosition)
                        oldItem.guid == newItem.guid
                    }
                    VIEW_TYPE_FOOTER -> {
                        true
                    }
                    else -> {
                        throw NotImplementedError("Missing type $oldType")
                    }
                }
            } else {
                false
            }
        }

        /**
         * Groups also need the same empty-or-not children state, because the down arrow depends on
         * it. Example: a group gaining its first child counts as changed even if its name and
         * count stay the same.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldType = viewTypeAt(oldData, oldItemPosition)
            val newType = viewTypeAt(newData, newItemPosition)
            return if (oldType == newType) {
                when (oldType) {
                    VIEW_TYPE_HEADER -> {
                        val oldGroup = groupAt(oldData, oldItemPosition)
                        val newGroup = groupAt(newData, newItemPosition)
                        oldGroup.title == newGroup.title
                    }
                    VIEW_TYPE_CHILD -> {
                        sameContent(
                            itemAt(oldData, oldItemPosition),
                            itemAt(newData, newItemPosition)
                        )
                    }
                    VIEW_TYPE_GROUP -> {
                        val oldGroup = groupAt(oldData, oldItemPosition)
                        val newGroup = groupAt(newData, newItemPosition)
                        if (oldGroup.items.isEmpty() == newGroup.items.isEmpty()) {
                            sameContent(
                                itemAt(oldData, oldItemPosition),
                                itemAt(newData, newItemPosition)
                            )
                        } else {
                            false
                        }
                    }
                    VIEW_TYPE_FOOTER -> {
                        true
                    }
                    else -> {
                        throw NotImplementedError("Missing type $oldType")
                    }
                }
            } else {
                false
            }
        }

        /**
         * Only name, note count and selection type are compared, so a change in any other field
         * does not trigger a rebind.
         */
        private fun sameContent(oldItem: NotebookItem, newItem: NotebookItem) =
            oldItem.name == newItem.name &&
                oldItem.noteCount == newItem.noteCount &&
                oldItem.notebookItemSelectionType == newItem.notebookItemSelectionType

        private fun groupAt(data: ExpandableList, pos: Int): ExpandableNotebookItem {
            val groupPos = data.getUnflattenedPosition(pos)
            return data.groups[groupPos.groupPos] as ExpandableNotebookItem
        }

        /**
         * Both branches cast to ExpandableNotebooks, so this is only called for group and child
         * view types.
         */
        private fun itemAt(data: ExpandableList, pos: Int): NotebookItem {
            val listPos = data.getUnflattenedPosition(pos)
            val group = data.groups[listPos.groupPos] as ExpandableNotebookItem
            return if (listPos.type == ExpandableListPosition.GROUP) {
                (group as ExpandableNotebooks).groupItem
            } else {
                (group as ExpandableNotebooks).items[listPos.childPos]
            }
        }

        fun viewTypeAt(list: ExpandableList, pos: Int): Int {
            val posInfo = list.getUnflattenedPosition(pos)
            val group = list.groups[posInfo.groupPos] as ExpandableNotebookItem
            return when (posInfo.type) {
                ExpandableListPosition.GROUP -> {
                    // This when has no else branch, so it compiles only while these three classes
                    // cover every ExpandableNotebookItem.
                    when (group) {
                        is ExpandableHeader -> VIEW_TYPE_HEADER
                        is ExpandableNotebooks -> VIEW_TYPE_GROUP
                        is RemoveFromSpaceFooter -> VIEW_TYPE_FOOTER
                    }
                }
                ExpandableListPosition.CHILD -> {
                    VIEW_TYPE_CHILD
                }
                else -> {
                    throw NotImplementedError(
                        "Missing ExpandableListPosition type ${posInfo.type}"
                    )
                }
            }
        }
    }

    /**
     * VIEW_TYPE_CHILD is not listed, so the base adapter treats it as a child row.
     */
    override fun isGroup(viewType: Int): Boolean {
        return viewType == VIEW_TYPE_HEADER ||
            viewType == VIEW_TYPE_GROUP ||
            viewType == VIEW_TYPE_FOOTER
    }

    private companion object {
        private const val VIEW_TYPE_CHILD = 1
        private const val VIEW_TYPE_HEADER = 101
        private const val VIEW_TYPE_GROUP = 102
        private const val VIEW_TYPE_FOOTER = 103
    }
}
