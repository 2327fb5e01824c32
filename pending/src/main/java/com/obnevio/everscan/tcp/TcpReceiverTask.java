/*
 * Holds a single ResourceDownloadTimer, fixed at construction, and ticks it once each time call()
 * runs, on whichever thread invokes it, returning Kotlin's Unit as the result.
 */
package com.obnevio.everscan.tcp;

import java.util.concurrent.Callable;

public final class TcpReceiverTask implements Callable {
    public final ResourceDownloadTimer timer;

    public TcpReceiverTask(ResourceDownloadTimer resourceDownloadTimer) {
        this.timer = resourceDownloadTimer;
    }

    @Override
    public final Object call() {
        ResourceDownloadTimer.tick(this.timer);
        return kotlin.Unit.INSTANCE;
    }
}
