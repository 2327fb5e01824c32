/*
 * Runs a card scan on a background thread and relays both progress and the final result to a
 * listener on the UI thread. doInBackground hands owner.scanCard an inline ScanCallback. Each
 * progress report stores the latest contact data and details in two fields, then publishProgress
 * makes onProgressUpdate pass them on from the UI thread. onPostExecute sends the final contact
 * data and status.
 */
package com.evernote.cardscan;

import android.net.Uri;
import android.os.AsyncTask;

class CardScanManager$1 extends AsyncTask<Void, Void, CardScanManager.ScanResult>
{
    /**
     * Latest progress values, written on the worker thread and read in onProgressUpdate; a newer
     * report can replace them before the UI thread reads them.
     */
    private ContactNoteData contactData;
    private CardScanDetails extra;
    final CardScanManager owner;
    final Uri uri;
    final CardScanManager.CardScanListener callback;

    CardScanManager$1(CardScanManager owner,
            Uri uri, CardScanManager.CardScanListener callback) {
        super();
        this.owner = owner;
        this.uri = uri;
        this.callback = callback;
    }

    @Override
    protected CardScanManager.ScanResult doInBackground(final Void... params)
    {
        return owner.scanCard(uri, new CardScanManager.ScanCallback()
        {
            @Override
            public void onProgress(final ContactNoteData contactNoteData, final CardScanDetails extra)
            {
                CardScanManager$1.this.contactData = contactNoteData;
                CardScanManager$1.this.extra = extra;
                CardScanManager$1.this.publishProgress(new Void[0]);
            }
        });
    }

    @Override
    protected void onPostExecute(final CardScanManager.ScanResult scanResult)
    {
        // With a null listener the scan still runs but neither progress nor result is delivered.
        if (callback != null)
        {
            callback.onResult(scanResult.getContactData(), scanResult.getStatus());
        }
    }

    @Override
    protected void onProgressUpdate(final Void... array)
    {
        final CardScanManager.ScanCallback scanCallback = callback;
        if (scanCallback != null)
        {
            scanCallback.onProgress(this.contactData, this.extra);
        }
    }
}
