/*
 * Shared-list contact holder that adds nothing; adapter.super ties the inner base holder to this
 * adapter instance.
 */
package com.evernote.sharing.profile;

import android.view.View;

class SharedContactHolder extends ProfileSharingListFragment.ProfileSharedAdapter.SharedMemberViewHolder {
    SharedContactHolder(ProfileSharingListFragment.ProfileSharedAdapter adapter, View itemView, int position) {
        adapter.super(itemView, position);
    }
}
