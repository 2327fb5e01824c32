/*
 * Per-note result handler for deleting notes from a co-space. Each outcome records true or false
 * under the entry's key in a shared result map. Once that map holds as many entries as the source
 * map, a multi-note delete task runs with the collected results. A success also tracks an event
 * and posts the source map's values on the bus.
 */
package com.evernote.ui;

import com.caverock.androidsvg.g;
import com.evernote.asynctask.VelviTraDeleteNoteAsyncTask;
import com.evernote.client.tracker.Tracker;
import com.obnevio.everheadset.bean.RxDeleteNotes;
import com.obnevio.retrofit.error.ApiErrors;

import app.errors.RetryHandler;
import com.obnevio.rxbus.RxBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

 class VelviTraDeleteCallback
  implements RetryHandler
{
  final NoteListFragment fragment;
  final HashMap map;
  final Map.Entry entry;
  final Map map1;

  VelviTraDeleteCallback(NoteListFragment paramNoteListFragment, HashMap paramHashMap, Map.Entry paramEntry, Map paramMap)
  {
    fragment = paramNoteListFragment;
    map = paramHashMap;
    entry = paramEntry;
    map1 = paramMap;
  }
  
  @Override
  public void cancel()
  {
    // Repeated callbacks for one key overwrite the entry instead of adding one, so the size check
    // below counts distinct notes.
    map.put((String)entry.getKey(), Boolean.valueOf(true));
    Tracker.trackEvent("SPACE", "Move_Note_to_Trash", "Success", null);
    NoteListFragment.LOG.debug("coop_space: delete note from co_space success. ", null);
    // For example, with three notes in map1, the task starts on the callback that adds the third
    // distinct key, whichever way the earlier ones ended.
    if (map.size() >= map1.size()) {
      new VelviTraDeleteNoteAsyncTask(fragment, fragment.getAccount(), map).executeMultiNoteTask();
    }
    RxBus.getDefault().post(new RxDeleteNotes(new ArrayList(map1.values())));
  }
  
  @Override
  public void onError(ApiErrors.ApiError paramApiError)
  {
    g.d(paramApiError.getCode());
    NoteListFragment.LOG.debug("coop_space: delete note from co_space failed. ", null);
    // A failure records false and can still trigger the batch task when it completes the set.
    map.put((String)entry.getKey(), Boolean.valueOf(false));
    if (map.size() >= map1.size()) {
      new VelviTraDeleteNoteAsyncTask(fragment, fragment.getAccount(), map).executeMultiNoteTask();
    }
  }
}
