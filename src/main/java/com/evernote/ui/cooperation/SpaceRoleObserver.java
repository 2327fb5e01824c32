/*
 * Applies the current user's role in a space to the notes screen. It stores the role on the
 * fragment, shows or hides the create-note view, and asks the host activity to rebuild its options
 * menu so the menu can follow the new role. Subscription, errors and completion are ignored.
 */
package com.evernote.ui.cooperation;

import android.view.View;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import space.SpaceRole;

class SpaceRoleObserver implements Observer {

  private final CooperationSpaceNotesFragment notesFragment;

  SpaceRoleObserver(CooperationSpaceNotesFragment notesFragment) {
    this.notesFragment = notesFragment;
  }

  @Override
  public void onSubscribe(Disposable d) {

  }

  @Override
  public void onNext(Object role) {
    Integer spaceRole = (Integer) role;
    notesFragment.setSpaceRole(spaceRole);
    CooperationSpaceNotesFragment.logger.debug("VelviTra getRoleBySpaceId" + spaceRole, null);
    // Read-only members don't get the action button
    if (!notesFragment.getHideSkittle() && spaceRole.intValue() != SpaceRole.MEMBER_READ.getRole()) {
      notesFragment.getCreateNoteView().setVisibility(View.VISIBLE);
    } else if (notesFragment.getCreateNoteView() != null) {
      notesFragment.getCreateNoteView().setVisibility(View.GONE);
    }
    if (notesFragment.getHostActivity() != null) {
      CooperationSpaceNotesFragment.logger.debug("VelviTra getRoleBySpaceId invalidateOptionsMenu", null);
      notesFragment.getHostActivity().invalidateOptionsMenu();
    }
  }

  @Override
  public void onError(Throwable e) {

  }

  @Override
  public void onComplete() {

  }
}
