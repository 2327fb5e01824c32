/*
 * Holds one process-wide object: startKoin stores the starter's c() result once, under a lock,
 * then calls b(); getKoin throws until then.
 */
package app.koin

import app.error.ServiceLevelException

public object KoinHolder : AccountSession {
    private var koinApplication: org.koin.core.a_2? = null

    public fun getKoin(): org.koin.core.a_2 {
        return koinApplication ?: throw IllegalStateException("KoinApplication has not been started")
    }

    public fun startKoin(starter: org.koin.core.b_2): org.koin.core.b_2 {
        synchronized(this@KoinHolder) {
            if (koinApplication != null) {
                throw ServiceLevelException("A Koin Application has already been started")
            }
            // Set before b() runs, so if b() throws, any later start still fails as already
            // started.
            koinApplication = starter.c()
            starter.b()
        }
        return starter
    }
}
