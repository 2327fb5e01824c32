/*
 * Presents a grouped note cursor as one flat list. Each group gives a header row followed by its
 * child rows, or by at most one row when the group is ascending. Row-to-group mapping relies on
 * each group's rawPosition and on the model's findGroupIndex, and rawPosition is recomputed
 * whenever a non-null model is set. Views, view types, items and per-row state come from a
 * NoteListAdapterSnippet delegate. The row count is cached under a lock and cleared by reset and
 * setModel.
 */
package com.evernote.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evernote.client.Account2;
import com.evernote.ui.helper.AbstractCursorList;
import com.evernote.ui.helper.NoteListAdapterSnippet;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.ui.helper.NoteListCursor.Group2;
import com.evernote.ui.helper.ThumbnailLoader;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

import logging2.Logger2;

public class ExpandableAdapter extends BaseAdapter implements ThumbnailLoader.ResultListener {

    static {
        Logger2.forClass(ExpandableAdapter.class);
    }

    /**
     * Held by getCount, reset and setModel while they read or change model, groups and
     * cachedCount.
     */
    protected final Object lock = new Object();
    protected List<NoteListCursor.Group2> groups;
    protected NoteListCursor model = null;

    private NoteListAdapterSnippet delegate;
    /**
     * -1 means the count must be recomputed on the next getCount.
     */
    private int cachedCount = -1;

    /**
     * Gives each group its flat row index: each earlier group adds one header plus its itemCount,
     * or plus one row if it is ascending and has any items, matching getCount.
     * For example, item counts 3, 0, 2 give rawPosition 0, 4, 5.
     */
    private void rebuildGroupOffsets() {
        if (groups == null)
        {
            return;
        }
        int headers = 0;
        int expectedNodeCount = 0;
        for (Group2 group : groups)
        {
            group.rawPosition = headers + expectedNodeCount;
            expectedNodeCount += group.ascending ? Math.min(group.itemCount, 1) : group.itemCount;
            headers++;
        }
    }

    /**
     * res must be a non-null NoteListCursor, since the cast and getGroups are applied to it
     * directly; offsets are computed here so row lookups work before any setModel call.
     */
    public ExpandableAdapter(AbstractCursorList res, NoteListAdapterSnippet implementation) {
        delegate = implementation;
        model = (NoteListCursor)res;
        groups = model.getGroups();
        rebuildGroupOffsets();
    }

    @Override
    public void onResult(String key, int position, Object result) {
        // Thumbnail results are passed straight to the delegate.
        delegate.onResult(key, position, result);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Not every row is enabled; isEnabled decides for each row.
        return false;
    }

    /**
     * Releases the delegate's resources and drops the model, so getCount returns 0 until setModel
     * is called; groups are left as they are.
     */
    public void reset() {
        synchronized(lock) {
            if(delegate != null) {
                delegate.releaseResources();
            }
            model = null;
            cachedCount = -1;
        }
    }

    public Account2 getAccount() {
        return delegate.getAccount();
    }

    public int getGroupCount() {
        // The value comes from the delegate's getCurrentViewOptions, not from the size of groups.
        return delegate.getCurrentViewOptions();
    }

    /**
     * Maps a flat row to a group and a child index, then asks the delegate for its flat position.
     * The child index is the distance past the group's header minus one, so with rawPosition 4,
     * row 6 is child 1. A header row gives child -1. With no model, the result is 0.
     */
    public int getChildIdAt(int arg1) {
        if(model == null) {
            return 0;
        }
        int groupIndex = model.findGroupIndex(arg1, groups);
        Group2 groupInfo = groups.get(groupIndex);
        int childIndex = (arg1 - groupInfo.rawPosition) - 1;
        return delegate.getFlatPosition(groupIndex, childIndex);
    }

    @Override
    public int getCount() {
        synchronized(lock) {
            // With no groups or no model, the list is empty.
            if((groups == null) || (model == null)) {
                return 0;
            }
            if(cachedCount >= 0) {
                return cachedCount;
            }
            // Starts with one header per group, then adds rows. A descending group adds itemCount,
            // and an ascending group adds 1 only when it has items. With item counts 3, 0 and 2,
            // all descending, the total is 3 + 5 = 8.
            int retval = groups.size();
            for (Group2 group : groups)
            {
                if (group.ascending)
                {
                    if (group.itemCount >= 1)
                    {
                        retval++;
                    }
                }
                else
                {
                    retval += group.itemCount;
                }
            }
            // The cached value stays until reset or setModel sets it back to -1;
            // notifyDataSetChanged alone does not clear it.
            cachedCount = retval;
            return retval;
        }
    }

    @Override
    public Object getItem(int arg1) {
        Pair retval;
        // A header row yields (row, group object). A child row yields (startOffset + child index,
        // item), where startOffset is the group's first index in the cursor. With rawPosition 4
        // and startOffset 3, row 6 is child 1 and cursor index 4.
        int groupIndex = getGroupIndex(arg1);
        Group2 groupInfo = getGroupInfo(groupIndex);
        if(groupInfo.rawPosition == arg1) {
            retval = Pair.create(arg1, delegate.getGroupAt(groupIndex));
        }
        else {
            int groupOffset = groups.get(groupIndex).startOffset;
            Group2 g = getGroupInfo(getGroupIndex(arg1));
            int childOffset = ((arg1 - g.rawPosition) - 1) + groupOffset;
            retval = Pair.create(childOffset, delegate.getItemAt(childOffset));
        }
        return retval;
    }

    @Override
    public long getItemId(int arg1) {
        // The row position doubles as the id, and hasStableIds is false, so ids are not expected
        // to last across data changes.
        return (long)arg1;
    }

    @Override
    public int getItemViewType(int position) {
        int itemViewType;
        int groupIndex = getGroupIndex(position);
        Group2 groupInfo = getGroupInfo(groupIndex);
        int groupPosition = groupInfo.rawPosition;
        // A header row takes the delegate's group type; a child row passes the child index counted
        // after the header.
        if(groupPosition == position) {
            itemViewType = delegate.getGroupType(groupIndex);
        }
        else {
            itemViewType = delegate.getChildType(groupIndex, (position - groupPosition) - 1);
        }
        return itemViewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View retval;
        int groupIndex = getGroupIndex(position);
        Group2 groupInfo = this.getGroupInfo(groupIndex);
        int groupPosition = groupInfo.rawPosition;
        if(groupPosition == position) {
            retval = delegate.getGroupView(groupIndex, false, convertView, parent);
        }
        else {
            // The third argument is true for the group's last child, where the child index equals
            // itemCount - 1.
            retval = delegate.getChildView(groupIndex, (position - groupPosition) - 1, (position - groupPosition) - 1 == groupInfo.itemCount - 1, convertView, parent);
        }
        return retval;
    }

    @Override
    public int getViewTypeCount() {
        // Four view types are declared, so every value from getGroupType and getChildType must lie
        // in 0..3 for ListView recycling.
        Objects.requireNonNull(delegate);
        return 4;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    public Group2 getGroupInfo(int index) {
        return groups.get(index);
    }

    public int getGroupIndex(int position) {
        return model == null ? 0 : model.findGroupIndex(position, groups);
    }

    @Override
    public boolean isEmpty() {
        boolean retval;
        // Empty means no groups, or one or two groups that all have zero items. Three or more
        // groups are never reported empty here, whatever their counts.
        if((groups == null) || (groups.size() == 0) || ((groups.size() == 1) && (groups.get(0).itemCount == 0)) || ((groups.size() == 2) && (groups.get(0).itemCount == 0) && (groups.get(1).itemCount == 0))) {
            retval = true;
        }
        else {
            retval = false;
        }
        return retval;
    }

    @Override
    public boolean isEnabled(int i) {
        // Rows of view type 0 or 1 are disabled; types 2 and 3 are enabled.
        return getItemViewType(i) > 1;
    }

    /**
     * Works in cursor offsets, not flat rows. It returns the first group whose startOffset +
     * itemCount exceeds position, or -1 when there are no groups or the position is past the last
     * group. With startOffsets 0 and 3 and counts 3 and 2, position 4 gives group 1.
     */
    public int findGroupIndex(int position) {
        if(groups == null || groups.size() == 0) {
            return -1;
        }
        int groupIndex = 0;
        for (Group2 group : groups)
        {
            if(group.startOffset + group.itemCount > position) {
                return groupIndex;
            }
            groupIndex++;
        }
        return -1;
    }

    /**
     * Converts a cursor offset to a flat row: the offset within the group, plus the header row,
     * plus one. In the example above, with rawPosition 4 for group 1, offset 4 maps to 4 - 3 + 4 +
     * 1 = 6, the row that getItem maps back to 4. An offset past every group gives -1.
     */
    public int getChildPosition(int position) {
        int groupIndex = findGroupIndex(position);
        if(groupIndex < 0) {
            return -1;
        }
        Group2 g = groups.get(groupIndex);
        return ((position - g.startOffset + g.rawPosition) + 1);
    }

    public boolean dispatchAction(String action, Intent data) {
        return delegate.shouldRefresh(action, data);
    }

    public void replaceFilter(String oldName, String newName) {
        // Equal names skip both the delegate call and the refresh; TextUtils.equals treats two
        // nulls as equal.
        if(!TextUtils.equals(oldName, newName)) {
            delegate.replaceTagName(oldName, newName);
            notifyDataSetChanged();
        }
    }

    public boolean isGroupEnabled(int groupIndex) {
        return delegate.isGroupFlagged(groupIndex);
    }

    public boolean isGroupVisible(int groupIndex) {
        return delegate.isHeaderGroup(groupIndex);
    }

    /**
     * A null model clears groups so getCount returns 0, and the delegate still receives the null.
     */
    public void setModel(AbstractCursorList model) {
        synchronized(lock) {
            this.model = (NoteListCursor) model;
            if(this.model != null) {
                groups = this.model.getGroups();
                rebuildGroupOffsets();
            }
            else {
                groups = null;
            }
            delegate.setDataSource(model);
            cachedCount = -1;
        }
        // The list is notified outside the lock after the cache is cleared, so it reads a freshly
        // computed count.
        notifyDataSetChanged();
    }

    /**
     * Only cancels the delegate's pending loads; the list is not notified.
     */
    public void refresh() {
        if(delegate != null) {
            delegate.cancelPendingLoads();
        }
    }

    public void setLoading(boolean interaction) {
        delegate.setInteractionDisabled(interaction);
    }

    public void setInteractive(boolean checkMode) {
        if(delegate != null) {
            delegate.setCheckMode(checkMode);
        }
    }

    /**
     * Only checks that a delegate is set; nothing else happens.
     */
    public void onGroupChanged(int arg1) {
        Objects.requireNonNull(delegate);
    }

    /**
     * The keys reach the delegate only if it exists, but the list is refreshed either way.
     */
    public void setCheckedItems(Collection<String> keys) {
        if(delegate != null) {
            delegate.setCheckedGuids(keys);
        }
        notifyDataSetChanged();
    }

    /**
     * Unlike setCheckedItems and setSelection, this refreshes only when a delegate is set.
     */
    public void setExtraState(Object state) {
        if(delegate != null) {
            delegate.setSelectedGuid(state);
            notifyDataSetChanged();
        }
    }

    public void setSelection(Collection<String> keys) {
        if(delegate != null) {
            delegate.setSelectedGuids(keys);
        }
        notifyDataSetChanged();
    }

    /**
     * These two lifecycle hooks only forward to the delegate and do nothing when it is null.
     */
    public void onResume() {
        if (delegate != null) {
            delegate.stopLoading();
        }
    }

    public void onPause() {
        if (delegate != null) {
            delegate.clearSnippetLoader();
        }
    }
}
