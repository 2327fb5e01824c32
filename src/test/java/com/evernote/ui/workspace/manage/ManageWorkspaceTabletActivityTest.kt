package com.evernote.ui.workspace.manage

import android.content.Intent
import com.evernote.signIn
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ManageWorkspaceTabletActivityTest {

    @Test
    fun aSpaceThatIsNotStoredClosesTheManageScreen() {
        // user 42 is stored and made active as EvernoteService.finishLogIn does; its database holds no space
        signIn()
        // WorkspaceDetailFragment's "manage space" item opens the tablet screen with the space's guid
        val intent = Intent(RuntimeEnvironment.getApplication(), ManageWorkspaceTabletActivity::class.java)
            .putExtra("EXTRA_WORKSPACE_GUID", "gone-space")
        val activity = Robolectric.buildActivity(ManageWorkspaceTabletActivity::class.java, intent).create().start().get()

        // the space is looked up on an io thread; its error state reaches the screen on the main looper
        repeat(300) { if (!activity.isFinishing) { ShadowLooper.idleMainLooper(); Thread.sleep(10) } }
        assertTrue(activity.isFinishing)
    }
}
