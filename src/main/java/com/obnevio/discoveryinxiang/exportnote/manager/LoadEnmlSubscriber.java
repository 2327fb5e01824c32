/*
 * Reads a note's full content through the account's linked-notebook provider, then opens it a
 * second time so ZYBookExportManager.parseStoreVar can pull-parse the XML while also slicing the
 * string copy. The Single emits the parsed map, or an error when reading fails or parsing yields
 * null.
 */
package com.obnevio.discoveryinxiang.exportnote.manager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Map;

import com.evernote.client.Account2;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

class LoadEnmlSubscriber implements SingleOnSubscribe<Map<String, Object>> {

    final boolean isShared;
    final Account2 account;
    final String notebookGuid;
    final ZYBookExportManager exporter;

    /**
     * The exporter is passed on to parseStoreVar, which reports parse failures through its
     * callback.
     */
    LoadEnmlSubscriber(ZYBookExportManager exporter, Account2 account, String notebookGuid,
            boolean isShared) {
        this.exporter = exporter;
        this.account = account;
        this.notebookGuid = notebookGuid;
        this.isShared = isShared;
    }

    @Override
    public void subscribe(SingleEmitter<Map<String, Object>> emitter) throws Exception {
        String oldEnmlContent = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(
                    this.account.getLinkedNotebookProvider().openNoteContent(this.notebookGuid, this.isShared)), 1024);

            final StringBuilder sb = new StringBuilder();
            char[] buffer = new char[1024];
            // Each read fills up to 1024 chars, and only the first count chars are appended; -1
            // marks the end of the stream.
            for (int count; (count = reader.read(buffer)) != -1; ) {
                sb.append(buffer, 0, count);
            }
            // If opening or reading fails, the error is printed and passed to the emitter.
            oldEnmlContent = sb.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            emitter.onError(ex);
            return;
        } finally {
            // Closing in finally also covers the early return after onError; an exception from
            // close propagates out of subscribe.
            if (reader != null) {
                reader.close();
            }
        }
        // The first stream has been consumed, so the parser gets a fresh one
        InputStreamReader contentReader = new InputStreamReader(
                this.account.getLinkedNotebookProvider().openNoteContent(this.notebookGuid, this.isShared));

        Map<String, Object> parseMap = ZYBookExportManager.parseStoreVar(this.exporter, contentReader, oldEnmlContent);
        // parseStoreVar returns null for empty content or when no matching var element is found,
        // and that becomes an error without a message.
        if (parseMap != null) {
            emitter.onSuccess(parseMap);
        } else {
            emitter.onError(new Exception());
        }
    }
}
