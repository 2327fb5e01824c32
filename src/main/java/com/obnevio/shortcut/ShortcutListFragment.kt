/*
 * Shows the user's shortcuts in a list and runs a multi-select edit mode for sharing or removing
 * them. On view creation it builds the adapter and a ShortcutBuilder presenter, which gets this
 * fragment as its ShortcutListView. Edit mode turns on the adapter's selection mode and opens an
 * action mode whose callback inflates the bottom share and remove bar. Row clicks update
 * selectedData, a subset of data holding the same item objects. Removal runs one deletion task per
 * selected item, and exitEditMode tears down the action mode and bar and clears all selection
 * state.
 */
package com.obnevio.shortcut

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import messaging.AttachmentType
import com.evernote.android.room.types.ItemType
import com.evernote.messaging.MessageComposerIntent
import com.evernote.util.ColorUtil
import com.evernote.util.shortcuts.ShortcutDeletionTask
import com.obnevio.R
import com.obnevio.base.BaseFragment
import com.obnevio.main.activity.MainActivity
import com.obnevio.privatelock.PrivateLockManager
import java.util.Objects
import kotlin.jvm.internal.Ref

class ShortcutListFragment : BaseFragment(), ShortcutListView {

    companion object {
        private val TAG = ShortcutListFragment::class.java.name
    }

    override fun getScreenName(): String {
        return "ShortcutListFragment"
    }

    /**
     * Mirrors the adapter's selection mode; set by startEditMode and enterEditMode, cleared by
     * exitEditMode and the navigation click.
     */
    private var selectMode = false

    /**
     * Toolbar edit item, null until onPrepareToolbarMenu finds it; updateEditMenuTitle does
     * nothing while it is null.
     */
    private var editMenuItem: MenuItem? = null
    /**
     * Both buttons are assigned each time onCreateActionMode inflates a new bottom bar.
     */
    private lateinit var shareButton: TextView
    private lateinit var removeButton: TextView

    private lateinit var presenter: ShortcutBuilder

    /**
     * Every shortcut currently shown; refilled in place by showShortcuts and shrunk by
     * ShortcutDeleteCallback as deletions finish.
     */
    internal var data = ArrayList<ShortcutItem>()

    /**
     * Checked items, holding the same objects as data so remove() by reference works on both
     * lists.
     */
    internal var selectedData = ArrayList<ShortcutItem>()

    private val actionModeCallback = ActionModeCallback()

    private lateinit var adapter: ShortcutListAdapter

    // Navigation click: leaves the adapter's selection mode if it is active.
    internal fun onSelectAllClick(v: View) {
        if (selectMode) {
            selectMode = !selectMode
            adapter.setSelectionMode(selectMode)
        }
    }

    internal fun exitEditMode() {
        // Teardown runs here whether edit mode ends through Done, through the action mode being
        // destroyed (onDestroyActionMode) or through the last deletion callback.
        mActivity.dismissActionMode()
        updateNavigationIcon()
        // Under MainActivity the bottom bar lives in the activity's menu container; elsewhere it
        // sits in this fragment's own placeholder, which is emptied and hidden.
        if (mActivity is MainActivity) {
            (mActivity as MainActivity).clearMenuContainer()
        } else {
            if (requireView().findViewById<LinearLayout>(R.id.shortcut_bottom_placeholder).childCount > 0) {
                requireView().findViewById<LinearLayout>(R.id.shortcut_bottom_placeholder).removeAllViews()
            }
            requireView().findViewById<LinearLayout>(R.id.shortcut_bottom_placeholder).visibility = View.GONE
        }
        selectMode = false
        if (data.isNullOrEmpty()) {
            showEmpty()
        } else {
            if (selectedData != null && !selectedData.isEmpty()) {
                selectedData.clear()
            }
            // Clears the per-item flags as well as selectedData, so a later edit mode starts with
            // nothing checked.
            for (item in data) {
                if (item.selected) {
                    item.selected = false
                }
            }
            adapter.setSelectionMode(selectMode)
            adapter.setData(data)
        }
    }

    internal fun deleteSelected() {
        if (selectedData.isNullOrEmpty()) {
            return
        }
        // Snapshot of the selection: callbacks remove items from selectedData, so the loop and the
        // completion target list.size must not depend on it. With three items selected, the third
        // callback raises the shared counter to 3 and leaves edit mode.
        val list = ArrayList<ShortcutItem>()
        list.addAll(selectedData)
        // One mutable counter shared by every callback of this batch.
        val counter = Ref.IntRef()
        for (item in list) {
            // The label is passed only for linked items that are neither notebooks nor stacks; for
            // anything else the task gets null.
            ShortcutDeletionTask(mActivity, account, item.type, item.title,
                    if (item.type != ItemType.NOTEBOOK && item.type != ItemType.STACK && item.linked) item.label else null,
                    false,
                    ShortcutDeleteCallback(this, item, counter, list)).execute()
        }
    }

    internal fun shareNotebook() {
        // Sharing needs exactly one selected item and it must be a notebook, the same condition
        // updateBottomButtons uses to enable the share button.
        if (selectedData.size != 1) {
            return
        }
        val item = selectedData[0]
        if (item.type != ItemType.NOTEBOOK) {
            return
        }
        val builder = MessageComposerIntent.MessageComposerIntentBuilder(mActivity)
        builder.setSkipThread(true)
        builder.setAttachmentType(AttachmentType.NOTEBOOK.value)
        builder.setAttachmentTitle(item.title)
        builder.setNotebookGuid(item.guid)
        builder.setLinked(item.linked)
        // Any positive count sets the business flag; zero or a negative count leaves it false.
        builder.setBusiness(item.count > 0)
        val intent = builder.build()

        mActivity.startActivity(intent)
    }

    private fun updateBottomButtons() {
        val iconShare = resources.getDrawable(R.drawable.redesign_vd_shortcut_share)
        // Share is enabled only for a single selected notebook; two selected notebooks, or any one
        // non-notebook item, grey it out.
        val flagShare = selectedData.size == 1 && selectedData[0].type == ItemType.NOTEBOOK
        if (flagShare) {
            ColorUtil.tintDrawable(iconShare, resources.getColor(R.color.redesign_shortcut_color_clickable))
        } else {
            ColorUtil.tintDrawable(iconShare, resources.getColor(R.color.gray_cc))
        }
        shareButton.setCompoundDrawablesWithIntrinsicBounds(null, iconShare, null, null)
        shareButton.isClickable = flagShare
        shareButton.isEnabled = flagShare

        val iconDelete = resources.getDrawable(R.drawable.redesign_vd_shortcut_remove)
        val flagRemove = selectedData.size > 0
        if (flagRemove) {
            ColorUtil.tintDrawable(iconDelete, resources.getColor(R.color.redesign_shortcut_color_clickable))
        } else {
            ColorUtil.tintDrawable(iconDelete, resources.getColor(R.color.gray_cc))
        }
        removeButton.setCompoundDrawablesWithIntrinsicBounds(null, iconDelete, null, null)
        removeButton.isClickable = flagRemove
        removeButton.isEnabled = flagRemove
    }

    override fun showShortcuts(shortcuts: ArrayList<ShortcutItem>) {
        data.clear()
        data.addAll(shortcuts)
        adapter.setData(data)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.redesign_fragment_shortcut, container, false)
    }

    override fun onDestroy() {
        Objects.requireNonNull(presenter)
        super.onDestroy()
    }

    override fun getToolbarTitle(): String {
        return resources.getString(R.string.shortcuts)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getDialogId(): Int {
        return 0
    }

    override fun getOptionsMenuResId(): Int {
        return R.menu.redesign_menu_shortcut
    }

    override fun onPrepareToolbarMenu(menu: Menu) {
        if (menu != null) {
            editMenuItem = menu.findItem(R.id.shortcut_edit)
            updateEditMenuTitle()
        }
    }

    /**
     * Unlike the menu route this does not check for an empty list, and it always reports the
     * request as handled.
     */
    fun enterEditMode(): Boolean {
        selectMode = true
        startEditMode()
        return true
    }

    override fun getFragmentName(): String {
        return TAG
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.shortcut_edit) {
            // With no shortcuts, the edit item is ignored and reported as unhandled.
            if (data.isNullOrEmpty()) {
                return false
            }
            startEditMode()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * position indexes data, so it must match the adapter's current order; an empty list ignores
     * the click.
     */
    fun onItemSelectChanged(position: Int, isChecked: Boolean) {
        if (data.isNullOrEmpty()) {
            return
        }
        val item = data[position]
        // Checking adds the item to selectedData and unchecking removes it by reference. The
        // bottom bar and action mode title then reflect the new count, e.g. 2 checked items give
        // selected_n formatted with 2.
        if (isChecked) {
            item.selected = isChecked
            selectedData.add(item)
        } else {
            selectedData.remove(item)
            item.selected = isChecked
        }
        data[position] = item
        updateBottomButtons()
        mActivity.setActionModeTitle(getString(R.string.selected_n, selectedData.size))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = requireView().findViewById<Toolbar>(R.id.shortcut_toolbar)
        setupToolbar(toolbar)
        updateNavigationIcon()
        // The navigation button doubles as the exit from selection mode through onSelectAllClick.
        this.toolbar?.setNavigationOnClickListener { onSelectAllClick(it) }

        requireView().findViewById<RecyclerView>(R.id.shortcut_list).layoutManager = LinearLayoutManager(mActivity)

        adapter = ShortcutListAdapter(mActivity, this@ShortcutListFragment, selectMode)

        requireView().findViewById<RecyclerView>(R.id.shortcut_list).adapter = adapter

        // Created after the adapter because the presenter gets this fragment as its
        // ShortcutListView, whose showShortcuts writes to adapter.
        presenter = ShortcutBuilder(mActivity, this)

        PrivateLockManager.getPrivacyLockedNoteBookList(presenter.ShortcutListCallback(presenter))
    }

    override fun showEmpty() {
        requireView().findViewById<RelativeLayout>(R.id.empty_list_holder).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.empty_list_image_view).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.empty_list_title).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.empty_list_image_view).setImageResource(R.drawable.empty_list_for_no_shortcut)
        requireView().findViewById<TextView>(R.id.empty_list_title).text = getString(R.string.redesign_empty_shortcut)
        requireView().findViewById<TextView>(R.id.empty_list_text).setText(R.string.redesign_empty_shortcut_desc)

        if (editMenuItem != null) {
            updateEditMenuTitle()
        }
    }

    private fun updateEditMenuTitle() {
        if (editMenuItem == null) {
            return
        }
        // Grey when there is nothing to edit, green otherwise; the current title text is reused so
        // only its color changes.
        val disable = data.isNullOrEmpty()
        applyMenuTitleColor(if (disable)
            resources.getColor(R.color.gray_cc)
        else
            resources.getColor(R.color.redesign_color_green),
                editMenuItem!!.title.toString(), editMenuItem!!)
    }

    private fun updateNavigationIcon() {
        // Only an icon already present is swapped: removed under MainActivity, replaced by a green
        // back arrow elsewhere.
        if (toolbar?.navigationIcon != null) {
            if (mActivity is MainActivity) {
                toolbar?.navigationIcon = null
            } else {
                toolbar?.navigationIcon = resources.getDrawable(R.drawable.ic_back_green)
            }
        }
    }

    private fun startEditMode() {
        // The action mode must start before updateBottomButtons, since onCreateActionMode assigns
        // shareButton and removeButton.
        selectMode = true
        adapter.setSelectionMode(true)
        toolbar?.startActionMode(actionModeCallback)
        updateBottomButtons()
    }

    private fun applyMenuTitleColor(color: Int, title: String, item: MenuItem) {
        if (TextUtils.isEmpty(title)) {
            return
        }
        val spannable = SpannableStringBuilder(title)
        // The span covers the whole title, e.g. 0 to 4 for a four-letter title, with exclusive
        // ends so text inserted at the edges stays uncolored.
        spannable.setSpan(ForegroundColorSpan(color), 0, title.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        item.title = spannable
    }

    /**
     * Drives the edit action mode: builds the bottom bar on creation, shows Done in place of the
     * edit item and routes every way out to exitEditMode.
     */
    private inner class ActionModeCallback : ActionMode.Callback {

        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            mActivity.setActionMode(mode)
            mode.menuInflater.inflate(R.menu.redesign_menu_shortcut, menu)
            mode.setTitle(resources.getString(R.string.selected_n, selectedData.size))

            // Inflated with no parent each time, then handed to MainActivity or placed in the
            // fragment's placeholder after that is emptied.
            val bottomView = layoutInflater.inflate(R.layout.redesign_shortcut_multi_select_layout, null)
            bottomView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            shareButton = bottomView.findViewById(R.id.btn_shortcut_share)
            removeButton = bottomView.findViewById(R.id.btn_shortcut_remove)

            removeButton.setOnClickListener { deleteSelected() }
            if (mActivity is MainActivity) {
                (mActivity as MainActivity).showCustomBottomView(bottomView)
            } else {
                if (requireView().findViewById<LinearLayout>(R.id.shortcut_bottom_placeholder).childCount > 0) {
                    requireView().findViewById<LinearLayout>(R.id.shortcut_bottom_placeholder).removeAllViews()
                }
                if (bottomView.parent != null) {
                    (bottomView.parent as ViewGroup).removeView(bottomView)
                }
                requireView().findViewById<LinearLayout>(R.id.shortcut_bottom_placeholder).addView(bottomView)
                requireView().findViewById<LinearLayout>(R.id.shortcut_bottom_placeholder).visibility = View.VISIBLE
            }

            shareButton.setOnClickListener { shareNotebook() }

            return true
        }

        override fun onDestroyActionMode(mode: ActionMode) {
            exitEditMode()
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            val edit = menu.findItem(R.id.shortcut_edit)
            applyMenuTitleColor(resources.getColor(R.color.redesign_color_green), resources.getString(R.string.done), edit)
            return true
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            if (item.itemId == R.id.shortcut_edit) {
                // Done exits edit mode; returning false for every item leaves the click otherwise
                // unhandled.
                exitEditMode()
            }
            return false
        }
    }

}
