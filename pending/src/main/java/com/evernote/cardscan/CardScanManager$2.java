/*
 * Runs a synchronous card scan on a background thread and hands the final contact data and scan
 * details to a ScanCallback's onProgress on the UI thread. Nothing is published while the scan
 * runs, so the single report arrives from onPostExecute, and a null callback drops it.
 */
package com.evernote.cardscan;

import android.net.Uri;
import android.os.AsyncTask;

class CardScanManager$2 extends AsyncTask<Void, Void, CardScanManager.ScanResult>
{
    final CardScanManager owner;
    final Uri uri;
    final CardScanManager.ScanCallback callback;

    CardScanManager$2(CardScanManager owner,
            Uri uri,
            CardScanManager.ScanCallback callback) {
        super();
        this.owner = owner;
        this.uri = uri;
        this.callback = callback;
    }

    @Override
    protected CardScanManager.ScanResult doInBackground(final Void... params)
    {
        return CardScanManager.scanCardSync(owner, uri);
    }

    @Override
    protected void onPostExecute(final CardScanManager.ScanResult scanResult)
    {
        if (callback != null)
        {
            callback.onProgress(scanResult.getContactData(), scanResult.getDetails());
        }
    }
}
