/*
 * Holds the paste request handler and the request's JSON object as the callback passed to
 * ClipboardHandler.pasteClipboardContent.
 */
package com.evernote.note.composer.richtext.ce;

import org.json.JSONObject;

class PasteCallback implements ClipboardHandler.ClipboardCallback {

    final PasteRequestHandler requestHandler;
    final JSONObject object;

    PasteCallback(PasteRequestHandler requestHandler, JSONObject object) {

        this.requestHandler = requestHandler;
        this.object = object;

    }
}
