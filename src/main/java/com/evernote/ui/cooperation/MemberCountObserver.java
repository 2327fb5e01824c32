/*
 * Fills the notes screen's member line from emitted member lists. Each list sets the fragment's
 * member count, makes the line visible and writes the space name with a member summary.
 * Subscription, errors and completion are ignored, so a failed lookup leaves the line as it was.
 */
package com.evernote.ui.cooperation;

import android.view.View;

import com.obnevio.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

class MemberCountObserver implements Observer {

  private final CooperationSpaceNotesFragment notesFragment;

  MemberCountObserver(CooperationSpaceNotesFragment notesFragment) {
    this.notesFragment = notesFragment;
  }

  @Override
  public void onSubscribe(Disposable d) {

  }

  @Override
  public void onNext(Object o) {
    List velviTraMembers = (List) o;
    notesFragment.setMemberCount(velviTraMembers.size());
    notesFragment.getMemberCountView().setVisibility(View.VISIBLE);
    // A list of exactly one member gets the only-me text; any other size, e.g. 3, fills the count
    // template with 3.
    notesFragment.getMemberCountView().setText(notesFragment.getString(R.string.co_space_with_member_desc,
        notesFragment.getSpaceName(),
        velviTraMembers.size() == 1 ? notesFragment.getString(R.string.spaces_only_me)
                                   : notesFragment.getString(R.string.shared_with_count_tip,
                                       velviTraMembers.size())
    ));
  }

  @Override
  public void onError(Throwable e) {

  }

  @Override
  public void onComplete() {

  }
}
