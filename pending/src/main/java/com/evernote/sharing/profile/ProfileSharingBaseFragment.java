package com.evernote.sharing.profile;

import kt.BaseFragment;

/**
 * Adds no members of its own. All behaviour comes from BaseFragment.
 */
public class ProfileSharingBaseFragment extends BaseFragment {
}
