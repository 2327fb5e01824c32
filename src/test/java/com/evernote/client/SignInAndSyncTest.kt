package com.evernote.client

import android.net.Uri
import app.auth.rpc.LoginStatus
import com.evernote.note.composer.draft.DraftCallback
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.draft.MetaInfo
import com.evernote.note.composer.draft.NoteCreator
import com.evernote.ui.helper.BootstrapManager
import com.evernote.util.AccountUtils
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import servicestandin.NotesServiceStandIn

@RunWith(RobolectricTestRunner::class)
class SignInAndSyncTest {

    @Test
    fun signInSyncsTheDefaultNotebookAndANoteMadeOnTheDeviceReachesTheService() {
        val app = RuntimeEnvironment.getApplication()
        val service = NotesServiceStandIn.start(0)
        try {
            val jobs = connectTo(service)
            // the landing screen asks how the name signs in (BobLandingFragment.signIn), at the profile's service
            assertEquals(LoginStatus.PASSWORD, BootstrapManager.getInstance().bootstrapWrapper.checkEmailExists("ann").blockingGet().loginStatus)

            jobs.onHandleWork(logIn("ann", ""))
            val refused = shadowOf(app).broadcastIntents.last { it.action == "com.obnevio.action.LOGIN_RESULT" }
            assertEquals(0, refused.getIntExtra("status", -1))
            assertEquals(app.getString(R.string.invalid_password), refused.getStringExtra("error"))

            jobs.onHandleWork(logIn("ann", "secret"))
            val account = AccountUtils.accountManager().account
            assertTrue(account.isUsable)
            assertEquals(service.url, account.accountInfo.serviceUrl)
            SyncService.runSync()
            assertTrue(account.accountInfo.lastSyncTime > 0)
            val notebook = account.accountInfo.defaultNotebookGuid()
            account.database.readableDatabase.query("notebooks", arrayOf("name"), "guid=? AND usn>0", arrayOf(notebook), null, null, null).use {
                assertTrue(it.moveToFirst())
                assertEquals("ann's notebook", it.getString(0))
            }

            NoteCreator(app, notebook, false, true, Draft("Groceries"), account).saveDone()
            SyncService.runSync()
            assertEquals(listOf("Groceries"), service.getUser("ann").notes.map { it.title })
        } finally {
            service.stop()
        }
    }

    /** A note as a quick note saves it: a title and a line of text. */
    private class Draft(private val title: String) : DraftCallback() {
        override fun getMetaInfo(metaInfo: MetaInfo) {
            metaInfo.setTitle(title)
        }

        override fun getSourceENMLUri(): Uri? = null

        override fun getSimpleRichTextContent() =
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note><div>milk</div></en-note>"

        override fun getResources(): List<DraftResource>? = null

        override fun getTags(): List<String>? = null

        override fun onSaveFinish(error: String?, noteGuid: String?, conflictingSave: Boolean) {}
    }
}
