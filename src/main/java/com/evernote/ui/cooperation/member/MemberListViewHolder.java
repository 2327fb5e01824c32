/*
 * Adds no behavior of its own; builds the inner MemberViewHolder with the adapter's fragment as
 * its enclosing instance.
 */
package com.evernote.ui.cooperation.member;

import android.view.View;

class MemberListViewHolder extends CooperationSpaceNoteMemberListFragment.MemberViewHolder {
    MemberListViewHolder(CooperationSpaceNoteMemberListFragment.CooperationSpaceNoteMemberListAdapter adapter, View itemView, int viewType) {
        adapter.fragment.super(itemView, viewType);
    }
}
