package com.obnevio.rxbus

/**
 * The thread on which [RxBus] calls a [RxBusSubscribe] method.
 */
enum class RxBusThreadMode {
    /** On the thread that posted the event. */
    POSTING,

    /** On the Android main thread. */
    MAIN
}
