/*
 * Turns the signed-in account's shortcut rows into ShortcutItem entries and hands them to a
 * ShortcutListView. Work starts when ShortcutListCallback is invoked with a list of keys to
 * exclude: it stores them, builds a ShortcutCursorHelper for the current account, groups its rows,
 * and shows either the built list or the empty state. buildShortcuts then reads every field of
 * each row by its position through that same helper, so mHelper must be assigned by the callback
 * before it runs. While filtering is on, rows whose linked GUID is an excluded key are dropped,
 * and notebook rows also trigger a refresh through the account's notebook helper.
 */
package com.obnevio.shortcut

import android.content.Context
import android.text.TextUtils
import com.evernote.android.room.types.ItemType
import com.evernote.ui.helper.ShortcutCursorHelper
import com.evernote.util.AccountUtils
import com.obnevio.R

class ShortcutBuilder(private val context: Context, private val callback: ShortcutListView) {

    /**
     * Last grouped rows from the helper; stays null until the callback has created a list.
     */
    private var items: List<ShortcutCursorHelper.ShortcutItem>? = null

    /**
     * Assigned only inside ShortcutListCallback; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mHelper: ShortcutCursorHelper

    /**
     * Null counts as "nothing excluded", because the null-safe contains check then yields null,
     * not true.
     */
    private var excludedKeys: List<String>? = null

    /**
     * While true, buildShortcuts skips rows whose linked GUID appears in excludedKeys.
     */
    private var filterExcluded = true


    /**
     * Receives the excluded keys and drives the whole load, writing the builder's fields in order:
     * keys, helper, then items.
     */
    internal inner class ShortcutListCallback(private val builder: ShortcutBuilder) : ((List<String>) -> Unit) {
        override fun invoke(p1: List<String>) {
            builder.excludedKeys = p1
            val account = AccountUtils.accountManager().account
            // A userId of zero or less means there is no real signed-in user, so the view goes
            // straight to the empty state.
            if (account.accountInfo.userId > 0) {
                // The helper's second argument is 1 for an expired account and 0 otherwise.
                builder.mHelper = ShortcutCursorHelper(account, if (account.isExpired) 1 else 0)
                // When createList returns false, neither showEmpty nor showShortcuts is called, so
                // the view keeps whatever it showed before.
                if (builder.mHelper.createList()) {
                    val groups = builder.mHelper.groupItems()
                    builder.items = groups
                    if (groups.isEmpty()) {
                        builder.callback.showEmpty()
                    } else {
                        builder.callback.showShortcuts(builder.buildShortcuts(groups))
                    }
                }
            } else {
                builder.callback.showEmpty()
            }
        }
    }

    /**
     * Builds one ShortcutItem per grouped row, reading all values through mHelper by the row's
     * position; excluded rows are left out, so the result can be shorter than the input.
     */
    private fun buildShortcuts(items: List<ShortcutCursorHelper.ShortcutItem>): ArrayList<ShortcutItem> {
        var itemType: Int
        var icon: Int

        val allShortcuts = ArrayList<ShortcutItem>()
        for (item in items) {

            val shortcut = ShortcutItem()
            shortcut.intent = mHelper.createShortcutIntent(item.position)
            shortcut.guid = mHelper.getGuid(item.position)
            shortcut.type = mHelper.getShortcutType(item.position)

            mHelper.getLinkedRestrictions(item.position)
            mHelper.getNoteRestrictions(item.position)

            itemType = mHelper.getItemType(item.position)
            shortcut.count = itemType
            shortcut.subtitle = mHelper.getSavedSearchGuid(item.position)

            // Types without a listed icon get 0, meaning no icon resource.
            icon = when (shortcut.type) {
                ItemType.NOTE -> R.drawable.redesign_vd_shortcut_note
                ItemType.STACK -> R.mipmap.ic_notebook_group
                ItemType.NOTEBOOK -> R.drawable.redesign_vd_shortcut_notebook
                ItemType.TAG -> R.drawable.redesign_vd_shortcut_tag
                ItemType.SAVED_SEARCH -> R.drawable.redesign_vd_shortcut_search
                ItemType.TRASH, ItemType.BUSINESS_TRASH -> R.drawable.redesign_vd_shortcut_trash
                else -> 0
            }
            shortcut.iconId = icon
            mHelper.getInt3(item.position, 12)
            shortcut.stackGuid = mHelper.getString(item.position, 10)
            mHelper.getSharedStatus(item.position)
            shortcut.label = mHelper.getNotebookGuid(item.position)
            val id = mHelper.getLinkedGuid(item.position)
            // For example, with excludedKeys ["a"], a row whose linked GUID is "a" is skipped
            // before its title is set or its notebook is refreshed.
            if (filterExcluded && excludedKeys?.contains(id) == true) {
                continue
            }
            // Trash rows get fixed localized titles; other rows use getSubtitle when groupStart is
            // 0 and getGuid otherwise.
            if (shortcut.type == ItemType.TRASH) {
                shortcut.title = context.getString(R.string.trash)
            } else if (shortcut.type == ItemType.BUSINESS_TRASH) {
                shortcut.title = context.getString(R.string.business_trash)
            } else if (item.groupStart == 0) {
                shortcut.title = mHelper.getSubtitle(item.position)
            } else {
                shortcut.title = mHelper.getGuid(item.position)
            }

            val linkedName = mHelper.getString(item.position, 9)

            // use a shortcut type string with the linked notebook name as title
            if (TextUtils.isEmpty(shortcut.linkedNotebookUsername)) {
                var shortcutToType: String? = null
                if (shortcut.type == ItemType.NOTE) {
                    shortcutToType = context.getString(R.string.shortcut_to_note_from_linked_nb)
                } else if (shortcut.type == ItemType.TAG) {
                    shortcutToType = context.getString(R.string.shortcut_to_tag_from_linked_nb)
                }
                // The type string is used as a format pattern with linkedName as its one argument,
                // and only note and tag shortcuts get such a title.
                if (shortcutToType != null && linkedName != null) {
                    shortcut.title = String.format(shortcutToType, linkedName)
                }
            }

            shortcut.linked = mHelper.isLinked(item.position)
            // Notebook rows refresh the notebook in the account's helper; for a linked notebook
            // this happens only when count, which holds getItemType's value, is above 0.
            if (shortcut.type == ItemType.NOTEBOOK) {
                if (shortcut.linked) {
                    // linked notebooks are only updated when they hold notes
                    if (shortcut.count > 0) {
                        AccountUtils.accountManager().account.notebookHelper().updateLinkedNotebook(shortcut.guid)
                        AccountUtils.accountManager().account.notebookHelper().updateLinkedNotebookRestrictions(shortcut.guid)
                    }
                } else {
                    AccountUtils.accountManager().account.notebookHelper().updateNotebook(shortcut.guid)
                }
            }
            allShortcuts.add(shortcut)
        }
        return allShortcuts
    }
}
