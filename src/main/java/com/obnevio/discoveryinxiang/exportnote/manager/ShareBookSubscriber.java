/*
 * Shares a book's notes through NoteShareHelper and turns its callback into a Single that emits a
 * notebook name. The title is the book name in corner brackets followed by the author, for example
 * 「Name」Author. The content is the chapter text from shareBook, which may be null.
 */
package com.obnevio.discoveryinxiang.exportnote.manager;

import com.evernote.share.NoteShareHelper;
import com.obnevio.discoveryinxiang.exportnote.bean.ZYBookEntity;
import com.obnevio.discoveryinxiang.note.callback.ExportCallback;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

class ShareBookSubscriber implements SingleOnSubscribe<String> {

    final ZYBookEntity bookEntity;
    final String bookContent;
    final String notebookGuid;
    final String authToken;

    ShareBookSubscriber(ZYBookExportManager exportManager,
            ZYBookEntity bookEntity, String notebookGuid, String bookContent, String authToken) {
        this.bookEntity = bookEntity;
        this.notebookGuid = notebookGuid;
        this.bookContent = bookContent;
        this.authToken = authToken;
    }

    @Override
    public void subscribe(final SingleEmitter<String> emitter) throws Exception {
        NoteShareHelper shareUtils = new NoteShareHelper();
        shareUtils.setNoteInfo(new StringBuilder("「").append(bookEntity.getBookName())
                        .append("」").append(bookEntity.getAuthor()).toString(),
                notebookGuid, bookContent, null);

        // onMessage and onFinish leave the emitter untouched, so only onError or onSuccess ends
        // the Single.
        shareUtils.exportBook(bookEntity.getBookId(), new ExportCallback() {
            @Override
            public void onMessage(String errMsg) {

            }

            @Override
            public void onError(String errMsg) {
                // The error message becomes the text of the exception that reaches the error
                // consumer.
                emitter.onError(new Exception(errMsg));
            }

            @Override
            public void onFinish() {

            }

            // This callback passes the notebook name on to the emitter.
            @Override
            public void onSuccess(String notebookName) {
                emitter.onSuccess(notebookName);
            }
        }, authToken);
    }
}
