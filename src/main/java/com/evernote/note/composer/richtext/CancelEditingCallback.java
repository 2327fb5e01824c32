package com.evernote.note.composer.richtext;

import androidx.core.util.Consumer;

/**
 * Takes the editor's answer to CANCEL_EDITING and hands it to the caller's callback
 * (MindMapFragment saves with it); without a callback the answer is dropped.
 */
final class CancelEditingCallback implements Consumer<Integer> {

    private final Consumer<Integer> callback;

    CancelEditingCallback(Consumer<Integer> callback) {
        this.callback = callback;
    }

    @Override
    public void accept(Integer result) {
        if (callback != null) {
            callback.accept(result);
        }
    }
}
