/*
 * Reads shortcut rows from the notes provider into a cursor and exposes them by position.
 * createList must run first; the accessors then read fixed column indexes of a row, groupItems
 * turns the rows into the visible item list, and createShortcutIntent builds the Intent that opens
 * a row. The account supplies the business id and the guid lookups. groupingMode, set only by the
 * second constructor, picks personal or business rows when business sync is off. countItems works
 * with or without a cursor.
 */
package com.evernote.ui.helper;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.types.NotebookPrivilegeLevel;

import com.evernote.android.room.types.ItemType;
import com.evernote.client.Account2;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.phone.DrawerNoteListActivity;
import com.evernote.util.AccountUtils;
import com.evernote.util.TabletUtils;
import com.obnevio.notebook.activity.NotebookActivity;

import flags.FeatureFlags;
import logging2.Logger2;

import java.util.ArrayList;
import java.util.List;

public class ShortcutCursorHelper
        extends AbstractCursorList {
    protected static final Logger2 log = Logger2.forTag(com.evernote.ui.helper.ShortcutCursorHelper.class.getSimpleName());
    /**
     * Used by groupItems when business sync is off: 0 keeps only personal rows, and any other
     * value keeps only business rows.
     */
    private int groupingMode = 0;
    /**
     * createList queries this with no projection, selection or sort order, so the row holds every
     * column the provider returns by default.
     */
    protected Uri uri = ProviderContract.Shortcut.CONTENT_URI;

    public ShortcutCursorHelper(@NonNull Account2 paramAccount2) {
        super(paramAccount2);
    }

    /**
     * True only when the account has a nonzero business id equal to column 7 of the row, so a
     * business id of 0 makes every row personal.
     */
    private boolean isBusinessItem(int paramInt) {
        if ((this.account.getAccountInfo().getBusinessId() != 0) && (this.account.getAccountInfo().getBusinessId() == getInt3(paramInt, 7))) {
            return true;
        }
        return false;
    }

    /**
     * Column 8 is 1 for linked rows; any other value, 0 included, means not linked.
     */
    public boolean isLinked(int paramInt) {
        if (getInt3(paramInt, 8) == 1) {
            return true;
        }
        return false;
    }

    /**
     * Replaces cursor with a fresh query and returns true whenever the provider gives a cursor,
     * even an empty one. It returns false on null or on an exception; in that case a cursor
     * already assigned is closed and cleared, so the accessors never see it.
     */
    public boolean createList() {
        try {
            this.cursor = this.account.getNotesProvider().query(this.uri, null, null, null, null);
            if (this.cursor != null) {
                // moveToFirst also leaves the cursor on row 0, and the count is logged only when
                // there is at least one row.
                if ((this.cursor.moveToFirst()) && (this.cursor.getCount() > 0)) {
                    log.info("mCursor()::count=" + this.cursor.getCount() + " coulncount=" + this.cursor.getColumnCount(), null);
                }
                return true;
            }
        } catch (Exception localException) {
            if (this.cursor != null) {
                this.cursor.close();
                this.cursor = null;
            }
            log.error("createList()::error=" + localException.toString(), null);
        }
        return false;
    }

    /**
     * Column 7 is also the column isBusinessItem compares with the account's business id.
     */
    public int getItemType(int paramInt) {
        return getInt3(paramInt, 7);
    }

    public int getNoteRestrictions(int paramInt) {
        return getInt3(paramInt, 13);
    }

    /**
     * Notebook shortcuts return the column 3 guid unchanged. Every other type, including a row
     * whose type is null, resolves the column 2 guid through the UI helper, passing whether the
     * row is linked.
     */
    public String getLinkedGuid(int paramInt) {
        if (getShortcutType(paramInt) == ItemType.NOTEBOOK) {
            return getString(paramInt, 3);
        }
        boolean bool = isLinked(paramInt);
        String str = getString(paramInt, 2);
        return this.account.getUiHelper().resolveGuid(str, bool);
    }

    public String getNotebookGuid(int paramInt) {
        return getString(paramInt, 3);
    }

    public int getLinkedRestrictions(int paramInt) {
        return getInt3(paramInt, 6);
    }

    public String getSavedSearchGuid(int paramInt) {
        return getString(paramInt, 11);
    }

    @NonNull
    public android.content.Intent createShortcutIntent(int paramInt) {
        ItemType localItemType = getShortcutType(paramInt);
        if (localItemType == null) {
            log.error("Cursor position didn't have a shortcut type.", null);
            return FeatureFlags.getLaunchIntent(this.context);
        }
        Object localObject1;
        Object localObject2;
        Object localObject3;
        boolean bool;
        switch (localItemType) {
            case NOTE:
                // localObject1 becomes the note-view intent, and localObject2 the note-list intent
                // it carries as NOTE_LIST_INFO.
                localObject1 = new Intent();
                localObject2 = new Intent();
                localObject3 = getString(paramInt, 2);
                String str1 = getString(paramInt, 4);
                bool = isLinked(paramInt);
                String str2;
                // Linked notes resolve the column 2 guid with resolveLinkedGuid, others with
                // resolveGuid(guid, false). The result is the list KEY and, for linked notes, the
                // LINKED_NB value, while the raw guid stays in GUID and
                // SHORTCUT_CHILD_SELECTED_KEY.
                if (bool) {
                    str2 = this.account.getUiHelper().resolveLinkedGuid((String) localObject3);
                } else {
                    str2 = this.account.getUiHelper().resolveGuid((String) localObject3, false);
                }
                ((Intent) localObject1).putExtra("IS_SHORTCUT", true);
                ((Intent) localObject1).putExtra("GUID", (String) localObject3);
                ((Intent) localObject1).putExtra("NAME", str1);
                ((Intent) localObject1).putExtra("NOTE_RESTRICTIONS", getInt3(paramInt, 13));
                ((Intent) localObject1).putExtra("ACTION_CAUSE", 6);
                ((Intent) localObject1).putExtra("FRAGMENT_ID", (!AccountUtils.features().isEnabled()) || (TabletUtils.isTablet()) ? 300 : 3375);
                // FRAGMENT_ID above is 300 when the feature is off or on a tablet, else 3375. If
                // the content-class lookup fails it is only logged, and the intent is returned
                // without CONTENT_CLASS.
                try {
                    ((Intent) localObject1).putExtra("CONTENT_CLASS", this.account.getUiHelper().getContentClass((String) localObject3, bool));
                } catch (Exception localException) {
                    log.error("getShowNoteIntent()", localException);
                }
                ((Intent) localObject2).putExtra("KEY", str2);
                ((Intent) localObject2).putExtra("FILTER_BY", 2);
                // Only linked notes add LINKED_NB to both intents. IS_BUSINESS_NB is set only when
                // the row also matches the account's business id.
                if (bool) {
                    ((Intent) localObject1).putExtra("LINKED_NB", str2);
                    ((Intent) localObject1).putExtra("LINKED_NB_RESTRICTIONS", getInt3(paramInt, 6));
                    ((Intent) localObject2).putExtra("LINKED_NB", str2);
                    if (isBusinessItem(paramInt)) {
                        ((Intent) localObject1).putExtra("IS_BUSINESS_NB", true);
                    }
                }
                ((Intent) localObject1).putExtra("NOTE_LIST_INFO", (android.os.Parcelable) localObject2);
                ((Intent) localObject1).setClass(this.context, FeatureFlags.NoteActivityProvider.getActivityClass());
                ((Intent) localObject1).putExtra("SHORTCUT_CHILD_SELECTED_KEY", (String) localObject3);
                ((Intent) localObject1).putExtra("SOURCE", getString(paramInt, 14));
                return (android.content.Intent) localObject1;
            // isBusinessNotebook implies linked, so the first branch below handles unlinked
            // notebooks and the else branch handles every linked one.
            case NOTEBOOK:
                bool = isLinked(paramInt);
                boolean isBusinessNotebook = bool && isBusinessItem(paramInt);
                localObject2 = getString(paramInt, 3);
                localObject1 = new Intent();
                ((Intent) localObject1).putExtra("IS_SHORTCUT", true);
                if ((!isBusinessNotebook) && (!bool)) {
                    ((Intent) localObject1).putExtra("NAME", getString(paramInt, 4));
                    ((Intent) localObject1).putExtra("KEY", (String) localObject2);
                    ((Intent) localObject1).putExtra("FILTER_BY", 2);
                } else {
                    // A linked notebook whose column 5 privilege maps to REVOKED returns a bare
                    // Intent with no class and no extras, not even IS_SHORTCUT.
                    if (getSharedStatus(paramInt) == NotebookPrivilegeLevel.REVOKED) {
                        return new Intent();
                    }
                    ((Intent) localObject1).putExtra("NAME", getString(paramInt, 4));
                    ((Intent) localObject1).putExtra("KEY", (String) localObject2);
                    ((Intent) localObject1).putExtra("FILTER_BY", 2);
                    if (bool) {
                        ((Intent) localObject1).putExtra("LINKED_NB", (String) localObject2);
                    }
                    ((Intent) localObject1).putExtra("LINKED_NB_RESTRICTIONS", getInt3(paramInt, 6));
                    ((Intent) localObject1).putExtra("IS_BUSINESS_NB", isBusinessNotebook);
                }
                ((Intent) localObject1).putExtra("FRAGMENT_ID", 2100);
                ((Intent) localObject1).setClass(this.context, DrawerNoteListActivity.class);
                return (android.content.Intent) localObject1;
            // Tags use FILTER_BY 10 when linked and 1 otherwise, and only linked tags carry
            // IS_BUSINESS_TAG.
            case TAG:
                localObject1 = getString(paramInt, 4);
                localObject2 = getString(paramInt, 2);
                bool = isLinked(paramInt);
                localObject3 = new Intent();
                ((Intent) localObject3).putExtra("IS_SHORTCUT", true);
                ((Intent) localObject3).putExtra("NAME", (String) localObject1);
                ((Intent) localObject3).putExtra("KEY", (String) localObject2);
                ((Intent) localObject3).putExtra("FILTER_BY", bool ? 10 : 1);
                ((Intent) localObject3).putExtra("FRAGMENT_ID", 2100);
                ((Intent) localObject3).setClass(this.context, DrawerNoteListActivity.class);
                if (bool) {
                    ((Intent) localObject3).putExtra("IS_BUSINESS_TAG", isBusinessItem(paramInt));
                }
                return (android.content.Intent) localObject3;
            // Stacks open NotebookActivity with the column 2 stack key in both ex1 and
            // SHORTCUT_CHILD_SELECTED_KEY.
            case STACK:
                Object localObject4 = new Intent();
                ((Intent) localObject4).putExtra("IS_SHORTCUT", true);
                ((Intent) localObject4).putExtra("ex1", getString(paramInt, 2));
                ((Intent) localObject4).putExtra("SHORTCUT_CHILD_SELECTED_KEY", getString(paramInt, 2));
                ((Intent) localObject4).putExtra("IS_BUSINESS_STACK", isBusinessItem(paramInt));
                ((Intent) localObject4).putExtra("FRAGMENT_ID", 75);
                ((Intent) localObject4).setClass(this.context, NotebookActivity.class);
                return (android.content.Intent) localObject4;
            // Both trash kinds delegate to the note store provider, passing true only for
            // BUSINESS_TRASH.
            case TRASH:
                return this.account.getNoteStoreProvider().createNotebookListIntent(false);
            case BUSINESS_TRASH:
                return this.account.getNoteStoreProvider().createNotebookListIntent(true);
            // The search key comes from column 11. An expired account changes FILTER_BY from 3 to
            // 9, and the account is attached to the intent.
            case SAVED_SEARCH:
                String str3 = getString(paramInt, 4);
                localObject2 = getString(paramInt, 11);
                localObject3 = new Intent();
                ((Intent) localObject3).putExtra("IS_SHORTCUT", true);
                ((Intent) localObject3).putExtra("NAME", str3);
                ((Intent) localObject3).putExtra("KEY", (String) localObject2);
                if (this.account.isExpired()) {
                    ((Intent) localObject3).putExtra("FILTER_BY", 9);
                } else {
                    ((Intent) localObject3).putExtra("FILTER_BY", 3);
                }
                ((Intent) localObject3).putExtra("FRAGMENT_ID", 2100);
                ((Intent) localObject3).setClass(this.context, DrawerNoteListActivity.class);
                AccountUtils.accountManager().attachAccount((Intent) localObject3, this.account);
                return (android.content.Intent) localObject3;
            default:
                log.error("Unknown shortcut type", null);
                return FeatureFlags.getLaunchIntent(this.context);
        }
    }

    @Nullable
    public NotebookPrivilegeLevel getSharedStatus(int paramInt) {
        return NotebookPrivilegeLevel.Companion.fromValue(getInt3(paramInt, 5));
    }

    /**
     * Uses the open cursor's row count first. If there is no open cursor, or getCount throws, it
     * queries the count URI and reads column 0 of the first row. It returns 0 when that query
     * yields no row or fails, and any count cursor it got is closed in finally.
     */
    public int countItems() {
        Cursor c = null;

        if (this.cursor != null && !this.cursor.isClosed()) {
            try {
                return this.cursor.getCount();
            } catch (Exception e) {
                log.error("getCount() failed mCursor: ", e);
            }
        }
        try {
            c = this.account.getNotesProvider().query(ProviderContract.Shortcut.COUNT_URI, null, null, null, null);
            if (c != null && c.moveToFirst()) {
                return c.getInt(0);
            }
            return 0;
        } catch (Exception e) {
            log.error("getCountBySql() : failed ", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return 0;
    }

    @Nullable
    public ItemType getShortcutType(int paramInt) {
        return ItemType.Companion.fromValue(getString(paramInt, 1));
    }

    /**
     * Returns the rows to show in cursor order, each keyed by its position. Trash rows are
     * dropped; with business sync off, rows not matching groupingMode are dropped too. Consecutive
     * stack rows with the same guid collapse into the first, whose groupStart counts them, while
     * other rows keep groupStart 0. Example: stack A, stack A, note, stack A give positions 0 (2),
     * 2 (0) and 3 (1). Dropped rows don't end a run, so stack A, trash, stack A still collapses
     * into one item.
     */
    public List<ShortcutItem> groupItems() {
		// A null or empty cursor gives an empty list, never null.
		if (this.cursor == null || !this.cursor.moveToFirst()) {
			log.info("groupBy()::cursor is empty", null);
			return new ArrayList<>();
		}

		int count = cursor.getCount();
        List<ShortcutItem> shortcutItems = new ArrayList<>();
        String lastGroupBy = null;
        ShortcutItem lastGroupItem = null;
		for (int i = 0; i < count; i++) {
			ShortcutItem curGroupItem;
			String groupBy;

			ItemType type = getShortcutType(i);
			if (ItemType.STACK == type) {
				groupBy = getGuid(i);
			} else if (ItemType.TRASH == type || ItemType.BUSINESS_TRASH == type) {
				continue;
			} else {
				groupBy = null;
			}
			curGroupItem = new ShortcutItem();
			getInt3(i, 0);
			curGroupItem.position = i;
			curGroupItem.groupStart = 0;
			// With business sync off, only items matching the grouping mode (personal or business) are listed
			if (account.getAccountInfo().isBusinessSyncEnabled() || (groupingMode == 0) != isBusinessItem(i)) {
				if (groupBy != null) {
					// equals is called on the non-null groupBy, so a null lastGroupBy just starts
					// a new run here.
					if (groupBy.equals(lastGroupBy)) {
						lastGroupItem.groupStart++;
						continue;
					}
					curGroupItem.groupStart = 1;
					lastGroupBy = groupBy;
					lastGroupItem = curGroupItem;
				} else {
					// An included non-stack row ends the current run, so a later stack with the
					// same guid starts a new group.
					lastGroupBy = null;
					lastGroupItem = null;
				}
				shortcutItems.add(curGroupItem);
			}
        }
        return shortcutItems;
    }

    public String getGuid(int paramInt) {
        return getString(paramInt, 2);
    }

    @Override
    public String getSubtitle(int paramInt) {
        return getString(paramInt, 4);
    }

    public ShortcutCursorHelper(@NonNull Account2 paramAccount2, int groupingMode) {
        super(paramAccount2);
        this.groupingMode = groupingMode;
    }

    /**
     * position points back into the cursor for the row accessors. groupStart is the run length on
     * the first row of a stack run and 0 elsewhere. compareTo reports every pair as equal.
     */
    public class ShortcutItem
            extends AbstractCursorList.SortableItem {
        public int position;
        public int groupStart;

        public ShortcutItem() {
            super();
        }

        @Override
        public int compareTo(AbstractCursorList.SortableItem paramObject) {
            paramObject = (AbstractCursorList.SortableItem) paramObject;
            return 0;
        }
    }
}
