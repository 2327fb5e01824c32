package com.evernote.ui.cooperation

import android.content.Context
import android.content.Intent
import com.evernote.sharing.profile.ProfileSharingActivity
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity

/**
 * The screen of one co-space (its notebooks and notes): hosts CooperationSpaceDetailFragment, which reads the extras
 * co_space_id, co_space_name and co_space_hide_skittle (a space in the trash) as its arguments.
 */
class CooperationSpaceDetailActivity : EvernoteFragmentActivity() {

    /**
     * The space's name as last loaded by the fragment.
     */
    var spaceName: String? = null

    override fun createFragment(): EvernoteFragment {
        return CooperationSpaceDetailFragment()
    }

    override fun isPinLockable(): Boolean {
        return true
    }

    /**
     * Opens the space's members and settings page.
     */
    fun openSettings() {
        val intent = Intent(this, ProfileSharingActivity::class.java)
        intent.putExtra("EXTRA_PAGE_TYPE", ProfileSharingActivity.PageType.COOPERATION_SPACE_TYPE)
        intent.putExtra("EXTRA_IS_SHARED", true)
        intent.putExtra("EXTRA_SPACE_ID", getIntent().getStringExtra("co_space_id"))
        intent.putExtra("EXTRA_SPACE_NAME", spaceName ?: getIntent().getStringExtra("co_space_name"))
        startActivity(intent)
    }

    companion object {
        @JvmStatic
        fun start(context: Context?, spaceId: String?, spaceName: String?, isDeleted: Boolean) {
            if (context == null) {
                return
            }
            val intent = Intent(context, CooperationSpaceDetailActivity::class.java)
            intent.putExtra("co_space_id", spaceId)
            intent.putExtra("co_space_name", spaceName)
            intent.putExtra("co_space_hide_skittle", isDeleted)
            context.startActivity(intent)
        }
    }
}
