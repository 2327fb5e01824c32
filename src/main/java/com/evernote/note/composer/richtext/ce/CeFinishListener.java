/*
 * Event handler that ignores the event JSON and asks the bridge's editor to refresh its fragment;
 * composer.editor must be a RichTextComposerCe, or the cast throws.
 */
package com.evernote.note.composer.richtext.ce;

import com.evernote.note.composer.richtext.RichTextComposerCe;

import org.json.JSONObject;

public final class CeFinishListener implements CeJavascriptBridge.JsEventHandler {

    public final CeJavascriptBridge composer;

    public CeFinishListener(CeJavascriptBridge composer) {
        this.composer = composer;
    }

    @Override
    public final void handle(JSONObject json) {
        ((RichTextComposerCe) composer.editor).notifyFragmentRefresh();
    }

}
