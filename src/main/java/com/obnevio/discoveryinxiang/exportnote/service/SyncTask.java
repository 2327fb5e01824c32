package com.obnevio.discoveryinxiang.exportnote.service;

import com.evernote.client.SyncService;

/**
 * Runs on TaskExecutor and only asks for a sync.
 */
class SyncTask implements Runnable {

    final ZYNoteService service;

    SyncTask(ZYNoteService service) {
        this.service = service;
    }

    @Override
    public void run() {
        SyncService.requestSync();
    }

}
