/*
 * A profile sharing fragment base that adds nothing to BaseFragment.
 */
package com.evernote.sharing.profile;

import com.obnevio.base.BaseFragment;

public class ProfileSharingBaseFragment extends BaseFragment {
}
