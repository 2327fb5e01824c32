package com.evernote.sharing.profile

import android.widget.ImageView
import android.widget.ListView
import com.evernote.messaging.MessageComposerIntent
import com.evernote.signIn
import com.evernote.ui.widget.EditPrivilegePopupWindow
import com.obnevio.R
import messaging.AttachmentType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ProfileSharingActivityTest {

    @Test
    fun readOnlyPickedInThePopupBecomesThePagesEditPrivilege() {
        signIn()
        // NoteListFragment.shareNotes opens the page so for one note that is not shared yet
        val app = RuntimeEnvironment.getApplication()
        val intent = MessageComposerIntent.MessageComposerIntentBuilder(app).setSkipThread(true).setAttachmentType(AttachmentType.NOTE.value)
            .setForceNoTabs(true).setFullscreen(true).setProfileSharing(true).setFragmentId(2100)
            .setAttachmentGuid("note-1").setAttachmentTitle("Plans").setNotebookGuid("nb-1").build()
        val activity = Robolectric.buildActivity(ProfileSharingActivity::class.java, intent).setup().get()
        val icon = activity.findViewById<ImageView>(R.id.ivShowEditPrivilege)
        icon.performClick()
        val popup = shadowOf(app).latestPopupWindow as EditPrivilegePopupWindow
        val list = popup.contentView.findViewById<ListView>(R.id.popupListView)
        list.performItemClick(list.adapter.getView(2, null, list), 2, 2L) // the third row: read only
        ShadowLooper.idleMainLooper()

        assertFalse(popup.isShowing)
        assertEquals(R.drawable.ic_profile_edit_read_only, shadowOf(icon.drawable).createdFromResId)
    }
}
