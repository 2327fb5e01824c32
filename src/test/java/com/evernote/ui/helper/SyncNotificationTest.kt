package com.evernote.ui.helper

import android.content.Intent
import com.evernote.AppPrefs
import com.evernote.signIn
import com.evernote.ui.SDCardChangedActivity
import com.evernote.util.AccountUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SyncNotificationTest {

    @Test
    fun aDatabaseThatCannotBeOpenedOpensTheStorageErrorScreenWithTheFailure() {
        val app = RuntimeEnvironment.getApplication()
        val account = signIn()
        // the test settings' switch: AccountDbHelper.openDatabase fails after opening and broadcasts DB_OPEN_CREATION_FAILED
        AppPrefs.TestPrefs.forceDbOpenError.setValue(true)
        account.databaseHelper.writableDatabase
        AppPrefs.TestPrefs.forceDbOpenError.setValue(false)

        // the manifest's SyncNotification receives it on the main looper and opens the screen from its own thread
        ShadowLooper.idleMainLooper()
        shadowOf(ShadowLooper.getAllLoopers().first { it.thread.name == "SyncNotification" }).idle()

        val screen = generateSequence { shadowOf(app).nextStartedActivity }
            .first { it.component?.className == SDCardChangedActivity::class.java.name }
        assertEquals("com.obnevio.action.DB_OPEN_CREATION_FAILED", screen.action)
        assertTrue(screen.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("RuntimeException: FORCING DB OPEN ERROR"))
        assertEquals(account.userId, AccountUtils.accountManager().getAccountFromIntent(screen)!!.userId)
    }
}
