package com.evernote

import org.koin.core.context.stopKoin
import org.robolectric.TestLifecycleApplication
import java.lang.reflect.Method
import java.net.URL

/**
 * The program's application for the tests. Robolectric starts the application again for every test in one process,
 * while Koin and the URL stream handler factory accept one start per process: both are cleared after each test.
 */
class TestEvernote : Evernote(), TestLifecycleApplication {

    override fun beforeTest(method: Method) {}

    override fun prepareTest(test: Any) {}

    override fun afterTest(method: Method) {
        stopKoin()
        URL::class.java.getDeclaredField("factory").apply { isAccessible = true }.set(null, null)
    }
}
