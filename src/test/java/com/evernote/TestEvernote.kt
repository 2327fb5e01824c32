package com.evernote

import app.component.ComponentResolver
import com.obnevio.utils.AccountPrefs
import com.obnevio.utils.GlobalPrefs
import com.obnevio.utils.WithoutAccountPrefs
import org.koin.core.context.stopKoin
import org.robolectric.TestLifecycleApplication
import java.lang.reflect.Method
import java.net.URL

/**
 * The program's application for the tests. Robolectric starts the application again for every test in one process,
 * while Koin and the URL stream handler factory accept one start per process, three preference helpers keep the
 * first application's files and the component registry keeps every start's account resolver: all are cleared after each test.
 * Each start also wraps the uncaught-exception handler again, and the handler ends the process on a second background
 * crash while it keeps the first crash's time: the handler from before this start and that cached time are restored.
 */
class TestEvernote : Evernote(), TestLifecycleApplication {

    private val handlerBeforeStart = Thread.getDefaultUncaughtExceptionHandler()

    override fun beforeTest(method: Method) {}

    override fun prepareTest(test: Any) {}

    override fun afterTest(method: Method) {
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
    }
}
