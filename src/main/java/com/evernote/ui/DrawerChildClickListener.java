/*
 * Handles taps on child rows of the home drawer's expandable list. It maps the parent group's
 * itemId through EnumSwitchMaps.itemTypes and acts only on type 1. There it closes the drawer,
 * updates the selection and opens the child's shortcut intent, or shows an "access revoked" toast
 * when the intent is missing.
 */
package com.evernote.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.evernote.util.ToastUtils;
import com.obnevio.R;

class DrawerChildClickListener implements ExpandableListView.OnChildClickListener
{
    final HomeDrawerFragment fragment;

    DrawerChildClickListener(HomeDrawerFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id)
    {
        Intent intent;

        HomeDrawerFragment.GroupItem item = fragment.groups.get(groupPosition);
        // The table is indexed from itemId minus one, so itemId 1 reads index 0; every other
        // mapped type falls to default and returns false.
        switch (HomeDrawerFragment.EnumSwitchMaps.itemTypes[(item.itemId - 1)])
        {
            case 1:
                intent = ((HomeDrawerFragment.ChildItem) item.children.get(childPosition)).shortcutIntent;
                fragment.drawerLayout.closeDrawer(8388611);

                // The selection is updated and the list refreshed before the null check, so this
                // happens even when the intent is null.
                fragment.selectFromIntent(intent, true);
                fragment.notifyListChanged();
                if (intent != null)
                {
                    fragment.handleFragmentAction(fragment, intent, -1, null);
                    // true tells the ExpandableListView that the click was handled.
                    return true;
                }
                ToastUtils.show(R.string.access_revoked_message, 1, 0);
                // A null intent leaves the click unhandled after the toast is shown.
                return false;
            default:
                return false;
        }
    }
}
