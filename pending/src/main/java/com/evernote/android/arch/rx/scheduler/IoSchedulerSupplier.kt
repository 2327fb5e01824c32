package com.evernote.android.arch.rx.scheduler

class IoSchedulerSupplier : nr.b_2<fs.z_2> {

    override fun get(): fs.z_2 {
        return qs.a_2.c()
    }

    companion object {
        private val instance =  IoSchedulerSupplier()

        fun getInstance(): IoSchedulerSupplier {
            return instance
        }
    }

}
