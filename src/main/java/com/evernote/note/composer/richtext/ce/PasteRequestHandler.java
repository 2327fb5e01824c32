/*
 * Handles a paste request from the page by asking the bridge's ClipboardHandler to paste, wrapping
 * the request in a PasteCallback.
 */
package com.evernote.note.composer.richtext.ce;

import com.evernote.note.composer.richtext.RichTextComposerCe;

import org.json.JSONObject;

class PasteRequestHandler implements CeJavascriptBridge.JsEventHandler {

    final CeJavascriptBridge bridge;

    PasteRequestHandler(CeJavascriptBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void handle(final JSONObject object) throws Exception {

        // Plain paste only when plain is true and the editor is a Uno note; a missing plain counts
        // as false.
        bridge.clipboardHandler.pasteClipboardContent(
                object.optBoolean("plain") && ((RichTextComposerCe) bridge.editor).isUnoNote(), new PasteCallback(this, object));

    }
}
