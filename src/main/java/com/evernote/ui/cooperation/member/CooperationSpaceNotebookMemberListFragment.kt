package com.evernote.ui.cooperation.member

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evernote.client.tracker.Tracker
import com.obnevio.R

/**
 * The members of a co-space notebook (the notebook page's "members" item, ProfileSharingActivity with
 * COOPERATION_SPACE_NOTEBOOK_TYPE): a notebook of a co-space is shared with the members of its space, so this is the
 * space's member list (EXTRA_SPACE_ID) under the notebook's title, with the same role changes and add-members page.
 */
class CooperationSpaceNotebookMemberListFragment : CooperationSpaceMemberListFragment() {

    override fun getToolbarTitle(): String {
        return getString(R.string.cspace_notebook_member_page_title)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Tracker.trackEvent("SPACE", "Notebook_Member_Page", "ShowPage", null)
        return super.onCreateView(inflater, container, savedInstanceState)
    }
}
