package app.collect.notification

import android.content.Context
import androidx.work.ListenableWorker
import com.evernote.android.collect.CollectManager
import com.evernote.android.job.JobRequest
import com.evernote.android.job.ScheduledJobRunner
import com.evernote.android.job.util.support.PersistableBundleCompat
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SaveAllJobTest {

    @After
    fun tearDown() {
        ScheduledJobRunner.stop()
        RxJavaPlugins.setIoSchedulerHandler(null)
    }

    @Test
    fun saveActionSavesTheActiveImageAskedForAndQueuesItsNote() {
        val app = RuntimeEnvironment.getApplication()
        val jobs = ScheduledJobRunner.start(app)
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        ReflectionHelpers.setStaticField(CollectManager::class.java, "instance", null)
        val manager = CollectManager.create(app)
        // one processed image awaiting review, as the media processor keeps it: its item and its two files
        app.getSharedPreferences("media_processor_storage", Context.MODE_PRIVATE).edit().putString("MEDIA_PROCESSOR_ITEMS",
            """[{"id":4,"name":"receipt","hash":"9f2c","isScreenshot":false,"decision":"ACTIVE"}]""").commit()
        manager.storage.ensureStorageDirExists()
        listOf("_old", "_new").forEach { File(manager.storage.storageDir, "receipt9f2c$it.jpg").writeBytes(byteArrayOf(1)) }

        // as NotificationActionActivity schedules the notification's save action (image 9 is no longer active)
        val extras = PersistableBundleCompat().apply { putIntArray("EXTRA_IMAGE_IDS", intArrayOf(4, 9)) }
        val jobId = JobRequest.Builder("CollectNotificationActionJob").setExtras(extras).startNow().build().schedule()

        assertEquals(ListenableWorker.Result.success(), ScheduledJobRunner.run(app, jobId))
        assertTrue(manager.imageCollection.activeImages.isEmpty())
        val note = jobs.getAllJobRequestsForTag("ENOperationJob").single().extras
        assertEquals("com.obnevio.action.CREATE_NEW_NOTE.bg.V2", note.getString("EXTRA_ACTION", null))
        assertEquals("receipt", note.getString("android.intent.extra.TITLE", null))
    }
}
