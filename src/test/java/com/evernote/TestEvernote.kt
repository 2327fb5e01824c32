package com.evernote

import android.os.AsyncTask
import androidx.core.app.JobIntentService
import app.component.ComponentResolver
import com.evernote.ui.helper.BootstrapManager
import com.obnevio.utils.AccountPrefs
import com.obnevio.utils.GlobalPrefs
import com.obnevio.utils.WithoutAccountPrefs
import org.koin.core.context.stopKoin
import org.robolectric.TestLifecycleApplication
import java.lang.reflect.Method
import java.net.URL
import java.util.concurrent.ThreadPoolExecutor

/**
 * The program's application for the tests. Robolectric starts the application again for every test in one process,
 * while Koin and the URL stream handler factory accept one start per process, three preference helpers keep the first
 * application's files and the component registry keeps every start's account resolver: all are cleared after each test.
 * Each start also wraps the uncaught-exception handler again, and the handler ends the process on a second background
 * crash while it keeps the first crash's time: the handler from before this start and that cached time are restored.
 * JobIntentService keeps one enqueuer per service, with the job scheduler of the application that first enqueued it:
 * that cache is cleared too, and so is the bootstrap manager's last bootstrap answer, which names the service of the
 * test that fetched it (stopped by then): a later sign-in asks its own service for one. An AsyncTask that a test
 * started ends within that test (its result would reach the next test's main looper), and so does the startup thread of
 * a start past the privacy agreement: it sleeps 1, 4 and 20 s between its steps, and its late broadcasts (APP_STARTED
 * among them) would reach a later test's receivers, so it is woken from each sleep until it has run to its end.
 * The host's part of binding: as the system does on a device, a bindService to one of the app's own services creates
 * that service and hands its onBind binder to onServiceConnected (Robolectric's real bound services; without them it
 * connects with a null binder).
 */
class TestEvernote : Evernote(), TestLifecycleApplication {

    init {
        System.setProperty("robolectric.bindRealServices", "true")
    }

    private val handlerBeforeStart = Thread.getDefaultUncaughtExceptionHandler()

    override fun beforeTest(method: Method) {}

    override fun prepareTest(test: Any) {}

    override fun afterTest(method: Method) {
        for (startup in Thread.getAllStackTraces().filterValues { frames -> frames.any { it.className.startsWith(STARTUP_THREAD) } }.keys) {
            val end = System.currentTimeMillis() + 10_000
            while (startup.isAlive && System.currentTimeMillis() < end) {
                startup.interrupt()
                startup.join(100)
            }
        }
        val tasks = AsyncTask.THREAD_POOL_EXECUTOR as ThreadPoolExecutor
        val deadline = System.currentTimeMillis() + 10_000
        while ((tasks.activeCount > 0 || tasks.queue.isNotEmpty()) && System.currentTimeMillis() < deadline) Thread.sleep(10)
        Thread.setDefaultUncaughtExceptionHandler(handlerBeforeStart)
        Evernote::class.java.getDeclaredField("lastCrashTime").apply { isAccessible = true }.setLong(null, -2L)
        stopKoin()
        URL::class.java.getDeclaredField("factory").apply { isAccessible = true }.set(null, null)
        for (prefs in listOf(AccountPrefs::class.java, GlobalPrefs::class.java, WithoutAccountPrefs::class.java)) {
            prefs.getDeclaredField("prefs").apply { isAccessible = true }.set(null, null)
        }
        for (factories in listOf("activityFactories", "fragmentFactories")) {
            (ComponentResolver::class.java.getDeclaredField(factories).apply { isAccessible = true }.get(null) as MutableList<*>).clear()
        }
        (JobIntentService::class.java.getDeclaredField("sClassWorkEnqueuer").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        BootstrapManager::class.java.getDeclaredField("bootstrapWrapper").apply { isAccessible = true }.set(BootstrapManager.getInstance(), null)
    }

    private companion object {
        const val STARTUP_THREAD = "com.evernote.Evernote\$initializeApplication\$cannible2"
    }
}
