/*
 * Event handler that passes the whole event JSON to applyContentHeight; the CeEditor it holds must
 * be a RichTextComposerCe, or the cast throws ClassCastException.
 */
package com.evernote.note.composer.richtext.ce;

import com.evernote.note.composer.richtext.RichTextComposerCe;

import org.json.JSONObject;

public final class CeObjectListener implements CeJavascriptBridge.JsEventHandler {

    public final CeEditor composer;

    public CeObjectListener(CeEditor composer) {
        this.composer = composer;
    }

    @Override
    public final void handle(JSONObject json) {
        ((RichTextComposerCe) composer).applyContentHeight(json);
    }
}
