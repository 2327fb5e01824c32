package com.evernote.ui.cooperation.member

import android.os.Bundle
import app.velvitra.SharingPresenter
import app.velvitra.VelviTraSharingView
import com.evernote.client.tracker.Tracker
import com.evernote.sharing.profile.ProfileSharingActivity
import com.evernote.sharing.profile.ProfileStartSharingFragment
import com.evernote.util.ToastUtils
import com.obnevio.R

/**
 * The add-members page of a co-space (ProfileSharingActivity): the picked and typed people are invited into the
 * space (EXTRA_SPACE_ID; for a note of a space, the note's space, looked up into [sharingResult]) with the role
 * picked for each, within the member count that the space's plan allows.
 */
class CooperationSpaceStartSharingFragment : ProfileStartSharingFragment(), VelviTraSharingView {

    /** The space of the shared note, once SharingPresenter.loadNoteInfo has found it (StartSharingCallback). */
    @JvmField
    var sharingResult: String? = null

    private val spacePresenter = SharingPresenter(this)
    private var spaceId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        spaceId = arguments?.getString("EXTRA_SPACE_ID")
        val noteGuid = arguments?.getString("ExtraAttachmentGuid")
        if (spaceId == null && noteGuid != null) {
            spacePresenter.loadNoteInfo(noteGuid, StartSharingCallback(this))
        }
    }

    override fun trackPageShown() {
        Tracker.trackEvent("SPACE", "Add_Members_page", "ShowPage", null)
    }

    override fun submitShare() {
        val space = spaceId ?: sharingResult
        if (space.isNullOrEmpty()) {
            ToastUtils.show(R.string.profile_share_failed)
            return
        }
        val recipients = recipients
        val members = arguments?.getInt(ProfileSharingActivity.EXTRA_SHARED_COUNT, 0) ?: 0
        if (SharingPresenter.exceedsLimit(members + recipients.size, "memberCountLimit")) {
            ToastUtils.show(R.string.profile_share_failed_exceed)
            return
        }
        spacePresenter.inviteUsers(space, recipients)
        showProgressDialog(326)
    }

    /**
     * The answer to the invitation (SharingPresenter.inviteUsers): on success the page is left for the member list.
     */
    fun onInviteResult(success: Boolean, code: Int) {
        betterRemoveAllDialogs()
        if (success) {
            Tracker.trackEvent("SPACE", "Add_Members_page", "Send_Success", null)
            ToastUtils.show(R.string.profile_share_success)
            hostActivity?.onBackPressed()
        } else {
            ToastUtils.show(R.string.profile_share_failed)
        }
    }
}
