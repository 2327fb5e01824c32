/*
 * Records the outcome of moving one note, the entry's key, from co_space to a personal notebook in
 * the shared map: cancel records success and onError records failure. It calls moveNoteToSpace
 * once the map holds at least as many keys as resultMap.
 */
package com.evernote.ui;

import com.caverock.androidsvg.g;
import com.obnevio.retrofit.error.ApiErrors;

import app.errors.RetryHandler;

import java.util.HashMap;
import java.util.Map;

class VelviTraMoveFromVelviTraCallback implements RetryHandler {
    final HashMap map;
    final Map.Entry myEntry;
    final HashMap resultMap;
    final NoteListFragment fragment;

    VelviTraMoveFromVelviTraCallback(NoteListFragment noteListFragment, HashMap hashMap, Map.Entry entry, HashMap hashMap2) {
        this.fragment = noteListFragment;
        this.map = hashMap;
        this.myEntry = entry;
        this.resultMap = hashMap2;
    }

    @Override
    public void cancel() {
        this.map.put((String) this.myEntry.getKey(), Boolean.TRUE);
        NoteListFragment.LOG.debug("coop_space: start to move note from co_space to personal notebook successful. ", null);
        // Example: with 3 entries in resultMap, the third distinct recorded key makes 3 >= 3 and
        // starts the move; a repeated key does not grow the map.
        if (this.map.size() >= this.resultMap.size()) {
            NoteListFragment.moveNoteToSpace(this.fragment, this.map);
        }
    }

    @Override
    public void onError(ApiErrors.ApiError apiError) {
        this.map.put((String) this.myEntry.getKey(), Boolean.FALSE);
        NoteListFragment.LOG.debug("coop_space: start to move note from co_space to personal notebook failed. ", null);
        if (this.map.size() >= this.resultMap.size()) {
            NoteListFragment.moveNoteToSpace(this.fragment, this.map);
        }
        g.d(apiError.getCode());
    }
}
