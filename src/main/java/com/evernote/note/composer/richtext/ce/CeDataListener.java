package com.evernote.note.composer.richtext.ce;

import com.evernote.note.composer.richtext.RichTextComposerCe;

import org.json.JSONObject;

/**
 * Handles HEADING_STATE_CHANGED: the whole event JSON is forwarded, and composer.editor must be a RichTextComposerCe.
 */
public final class CeDataListener implements CeJavascriptBridge.JsEventHandler {

    public final CeJavascriptBridge composer;

    public CeDataListener(CeJavascriptBridge composer) {
        this.composer = composer;
    }

    @Override
    public final void handle(JSONObject json) {
        ((RichTextComposerCe) composer.editor).updateHeading(json);
    }

}
