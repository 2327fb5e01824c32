// Stand-in for thoughtbot expandable-recycler-view (built on the old support library): com.thoughtbot.expandablerecyclerview.models.ExpandableListPosition,
// where a flat list row falls: a group row, or a child row of a group.
package com.thoughtbot.expandablerecyclerview.models;

public class ExpandableListPosition {
    public static final int CHILD = 1;
    public static final int GROUP = 2;

    public final int groupPos;
    /** The child's index in its group; -1 for a group row. */
    public final int childPos;
    public final int flatListPos;
    /** GROUP or CHILD. */
    public final int type;

    public ExpandableListPosition(int type, int groupPos, int childPos, int flatListPos) {
        this.type = type;
        this.groupPos = groupPos;
        this.childPos = childPos;
        this.flatListPos = flatListPos;
    }
}
