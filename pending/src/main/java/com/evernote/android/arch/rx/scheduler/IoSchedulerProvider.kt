package com.evernote.android.arch.rx.scheduler

class IoSchedulerProvider : nr.b_2<fs.z_2> {
    override fun get(): fs.z_2 {
        return qs.a_2.c()
    }

    companion object {
        private val INSTANCE = IoSchedulerProvider()
        val instance: IoSchedulerProvider
            get() = INSTANCE
    }
}
