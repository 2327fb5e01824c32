package com.obnevio.discoveryinxiang.exportnote.service;

import com.obnevio.discoveryinxiang.sync.scheduler.SyncScheduler;

/**
 * Runs on TaskExecutor and only asks the sync scheduler for a sync.
 */
class SyncTask implements Runnable {

    final ZYNoteService service;

    SyncTask(ZYNoteService service) {
        this.service = service;
    }

    @Override
    public void run() {
        SyncScheduler.getInstance().requestSync(1);
    }

}
