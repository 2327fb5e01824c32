package com.evernote.ui.cooperation;

import android.view.View;

import java.util.List;

import io.reactivex.functions.Consumer;
import space.SpaceRole;

class MemberListConsumer implements Consumer {

  private final CooperationSpaceDetailFragment detailFragment;

  MemberListConsumer(CooperationSpaceDetailFragment detailFragment) {
    this.detailFragment = detailFragment;
  }

  @Override
  public void accept(Object o) throws Exception {
    // A null list is ignored, which leaves the previous members and manage-entry visibility in
    // place.
    List velviTraMembers = (List) o;
    if (velviTraMembers != null) {
      // Members are assigned before updateMemberViews, which renders from this field.
      detailFragment.members = velviTraMembers;
      detailFragment.updateMemberViews();
      // Only content managers get the manage entry
      if (detailFragment.role == SpaceRole.MANAGER_CONTENT.getRole()) {
        CooperationSpaceDetailFragment.showManageEntry(detailFragment);
      } else if (detailFragment.manageEntryView != null) {
        detailFragment.manageEntryView.setVisibility(View.GONE);
      }
    }
  }
}
