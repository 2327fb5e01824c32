// Stand-in for thoughtbot expandable-recycler-view (built on the old support library): com.thoughtbot.expandablerecyclerview.listeners.GroupExpandCollapseListener,
// told when a group is expanded or collapsed.
package com.thoughtbot.expandablerecyclerview.listeners;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

public interface GroupExpandCollapseListener {
    void onGroupExpanded(ExpandableGroup group);

    void onGroupCollapsed(ExpandableGroup group);
}
