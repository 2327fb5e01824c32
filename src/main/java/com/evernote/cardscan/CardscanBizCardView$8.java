/*
 * Background task that passes its second constructor argument, the output file's path and its
 * fourth argument to FileIoHelper.writeStringToFile on a worker thread. An IOException is logged
 * with the card view's logger and is not thrown.
 */
package com.evernote.cardscan;

import android.os.AsyncTask;

import com.evernote.util.FileIoHelper;

import java.io.File;
import java.io.IOException;

class CardscanBizCardView$8 extends AsyncTask<Void, Void, Void> {

    final String content;
    final File outputFile;
    final String title;

    /**
     * The view argument is not kept: content receives the second argument and title the fourth.
     */
    CardscanBizCardView$8(CardscanBizCardView view, String noteGuid, File outputFile, String content) {
        this.content = noteGuid;
        this.outputFile = outputFile;
        this.title = content;
    }

    @Override
    protected Void doInBackground(Void... objArr) {
        try {
            FileIoHelper.writeStringToFile(this.content, this.outputFile.getPath(), this.title);
        } catch (IOException e) {
            // A failure is only logged, and the caller cannot tell, since the result is null
            // either way.
            CardscanBizCardView.log.error(e.getLocalizedMessage(), e);
        }

        return null;
    }
}
