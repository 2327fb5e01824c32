// Stand-in for thoughtbot expandable-recycler-view (built on the old support library): com.thoughtbot.expandablerecyclerview.MultiTypeExpandableRecyclerViewAdapter,
// a RecyclerView adapter over an ExpandableList: group and child rows of several view types; tapping a group row
// expands or collapses it.
package com.thoughtbot.expandablerecyclerview;

import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import com.thoughtbot.expandablerecyclerview.listeners.GroupExpandCollapseListener;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.models.ExpandableList;
import com.thoughtbot.expandablerecyclerview.models.ExpandableListPosition;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;
import java.util.List;

public abstract class MultiTypeExpandableRecyclerViewAdapter<GVH extends GroupViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements GroupViewHolder.OnGroupClickListener {

    protected ExpandableList expandableList;
    protected GroupExpandCollapseListener expandCollapseListener;

    public MultiTypeExpandableRecyclerViewAdapter(List<? extends ExpandableGroup> groups) {
        this.expandableList = new ExpandableList(groups);
    }

    public List<? extends ExpandableGroup> getGroups() {
        return expandableList.groups;
    }

    /** Replaces the groups, all collapsed; the caller tells the RecyclerView what changed. */
    public void setGroups(List<? extends ExpandableGroup> groups) {
        this.expandableList = new ExpandableList(groups);
    }

    public void setOnGroupExpandCollapseListener(GroupExpandCollapseListener listener) {
        this.expandCollapseListener = listener;
    }

    /** Whether the group whose row is at flatPos is expanded. */
    public boolean isGroupExpanded(int flatPos) {
        return expandableList.expandedGroupIndexes[expandableList.getUnflattenedPosition(flatPos).groupPos];
    }

    /** Expands or collapses the group whose row is at flatPos; true when it is now expanded. */
    public boolean toggleGroup(int flatPos) {
        ExpandableListPosition position = expandableList.getUnflattenedPosition(flatPos);
        int groupPos = position.groupPos;
        int groupRow = expandableList.getFlattenedGroupIndex(groupPos);
        int children = expandableList.groups.get(groupPos).getItemCount();
        boolean expanded = !expandableList.expandedGroupIndexes[groupPos];
        expandableList.expandedGroupIndexes[groupPos] = expanded;
        notifyItemChanged(groupRow);
        if (expanded) {
            onGroupExpanded(groupRow + 1, children);
        } else {
            onGroupCollapsed(groupRow + 1, children);
        }
        return expanded;
    }

    @Override
    public boolean onGroupClick(int flatPos) {
        if (flatPos < 0) {
            return false;
        }
        toggleGroup(flatPos);
        return true;
    }

    /** The children of a group, at positionStart, are now shown. */
    public void onGroupExpanded(int positionStart, int itemCount) {
        if (itemCount > 0) {
            notifyItemRangeInserted(positionStart, itemCount);
            if (expandCollapseListener != null) {
                ExpandableGroup group = expandableList.groups.get(expandableList.getUnflattenedPosition(positionStart).groupPos);
                expandCollapseListener.onGroupExpanded(group);
            }
        }
    }

    /** The children of a group, at positionStart, are no longer shown. */
    public void onGroupCollapsed(int positionStart, int itemCount) {
        if (itemCount > 0) {
            notifyItemRangeRemoved(positionStart, itemCount);
            if (expandCollapseListener != null) {
                ExpandableGroup group = expandableList.groups.get(expandableList.getUnflattenedPosition(positionStart - 1).groupPos);
                expandCollapseListener.onGroupCollapsed(group);
            }
        }
    }

    @Override
    public int getItemCount() {
        return expandableList.getVisibleItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        ExpandableListPosition listPos = expandableList.getUnflattenedPosition(position);
        ExpandableGroup group = expandableList.groups.get(listPos.groupPos);
        if (listPos.type == ExpandableListPosition.GROUP) {
            return getGroupViewType(position, group);
        }
        return getChildViewType(position, group, listPos.childPos);
    }

    public int getGroupViewType(int position, ExpandableGroup group) {
        return ExpandableListPosition.GROUP;
    }

    public int getChildViewType(int position, ExpandableGroup group, int childIndex) {
        return ExpandableListPosition.CHILD;
    }

    public boolean isGroup(int viewType) {
        return viewType == ExpandableListPosition.GROUP;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (isGroup(viewType)) {
            GVH holder = onCreateGroupViewHolder(parent, viewType);
            holder.setOnGroupClickListener(this);
            return holder;
        }
        return onCreateChildViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ExpandableListPosition listPos = expandableList.getUnflattenedPosition(position);
        ExpandableGroup group = expandableList.groups.get(listPos.groupPos);
        if (listPos.type == ExpandableListPosition.GROUP) {
            GVH groupHolder = (GVH) holder;
            onBindGroupViewHolder(groupHolder, position, group);
            if (expandableList.expandedGroupIndexes[listPos.groupPos]) {
                groupHolder.expand();
            } else {
                groupHolder.collapse();
            }
        } else {
            onBindChildViewHolder((CVH) holder, position, group, listPos.childPos);
        }
    }

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindChildViewHolder(CVH holder, int flatPosition, ExpandableGroup group, int childIndex);

    public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, ExpandableGroup group);
}
