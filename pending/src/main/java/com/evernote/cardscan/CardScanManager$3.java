/*
 * Runs a social search for the given contact data on a background thread and reports the resulting
 * contact data and status to a SearchCallback on the UI thread.
 */
package com.evernote.cardscan;

import android.os.AsyncTask;

import com.evernote.cardscan.socialsearch.SocialSearchManager;

class CardScanManager$3 extends AsyncTask<Void, Void, CardScanManager.ScanResult>
{
    final CardScanManager owner;
    final ContactNoteData contactData;
    final SocialSearchManager.SearchCallback callback;

    CardScanManager$3(CardScanManager owner,
            ContactNoteData contactData,
            SocialSearchManager.SearchCallback callback) {
        super();
        this.owner = owner;
        this.contactData = contactData;
        this.callback = callback;
    }

    @Override
    protected CardScanManager.ScanResult doInBackground(final Void... params)
    {
        return owner.searchSocial(contactData);
    }

    @Override
    protected void onPostExecute(final CardScanManager.ScanResult scanResult)
    {
        // With no callback the search still runs, but its result is dropped.
        if (callback != null)
        {
            callback.onResult(scanResult.getContactData(), scanResult.getStatus());
        }
    }
}
