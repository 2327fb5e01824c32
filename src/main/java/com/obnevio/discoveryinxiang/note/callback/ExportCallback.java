package com.obnevio.discoveryinxiang.note.callback;

/**
 * Told how saving a shared book into a notebook goes: messages on the way, an error, the end, and
 * success with the name of the notebook it was saved in.
 */
public interface ExportCallback {

    void onMessage(String errMsg);

    void onError(String errMsg);

    void onFinish();

    void onSuccess(String notebookName);
}
