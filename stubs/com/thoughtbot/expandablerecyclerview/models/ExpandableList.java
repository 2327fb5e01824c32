// Stand-in for thoughtbot expandable-recycler-view (built on the old support library): com.thoughtbot.expandablerecyclerview.models.ExpandableList,
// groups and which of them are expanded, seen as one flat list: each group row, followed by its children while it is
// expanded.
package com.thoughtbot.expandablerecyclerview.models;

import java.util.List;

public class ExpandableList {
    public final List<? extends ExpandableGroup> groups;
    public final boolean[] expandedGroupIndexes;

    public ExpandableList(List<? extends ExpandableGroup> groups) {
        this.groups = groups;
        this.expandedGroupIndexes = new boolean[groups.size()];
    }

    private int rowsOf(int groupIndex) {
        return expandedGroupIndexes[groupIndex] ? groups.get(groupIndex).getItemCount() + 1 : 1;
    }

    /** The number of rows shown. */
    public int getVisibleItemCount() {
        int count = 0;
        for (int i = 0; i < groups.size(); i++) {
            count += rowsOf(i);
        }
        return count;
    }

    /** The group or child at a flat row. */
    public ExpandableListPosition getUnflattenedPosition(int flatListPos) {
        int adapted = flatListPos;
        for (int i = 0; i < groups.size(); i++) {
            int rows = rowsOf(i);
            if (adapted == 0) {
                return new ExpandableListPosition(ExpandableListPosition.GROUP, i, -1, flatListPos);
            } else if (adapted < rows) {
                return new ExpandableListPosition(ExpandableListPosition.CHILD, i, adapted - 1, flatListPos);
            }
            adapted -= rows;
        }
        throw new IndexOutOfBoundsException("Unknown state: flat position " + flatListPos);
    }

    /** The flat row of a group's own row. */
    public int getFlattenedGroupIndex(int groupIndex) {
        int row = 0;
        for (int i = 0; i < groupIndex; i++) {
            row += rowsOf(i);
        }
        return row;
    }
}
