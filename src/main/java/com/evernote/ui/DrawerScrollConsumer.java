/*
 * Listens to drawer-state events and ignores all but OPENED. On OPENED it scrolls the home drawer
 * list so the group with the given item id sits about half the list height below the top.
 */
package com.evernote.ui;

import android.widget.ExpandableListView;

import io.reactivex.functions.Consumer;

class DrawerScrollConsumer implements Consumer<Object> {
    final HomeDrawerFragment fragment;

    final int groupId;

    DrawerScrollConsumer(HomeDrawerFragment homedrawerfragment, int id) {
        fragment = homedrawerfragment;
        groupId = id;
    }

    @Override
    public void accept(Object obj) throws Exception {
        if (!obj.equals(DrawerAbstractActivity.DrawerState.OPENED)) {
            return;
         }
        HomeDrawerFragment.GroupItem groupItem;
        // number of child rows shown by expanded groups up to and including the current one
        int copyId = 0;
        for (int i = 0; i < fragment.groups.size(); i++) {
            groupItem = fragment.groups.get(i);
            copyId += (groupItem.expanded && groupItem.children != null) ? groupItem.children.size() : 0;
            if (groupItem.itemId == groupId) {
                ExpandableListView expandableListView = fragment.listView;
                // The flat list position is the group index plus the child rows counted so far.
                // For example, if group 0 is expanded with 2 children and the collapsed target is
                // group 1, the position is 1 + 2 = 3.
                expandableListView.smoothScrollToPositionFromTop(i + copyId, expandableListView.getHeight() / 2);
                return;
            }
        }
    }
}
