/*
 * Reverse geocodes the fragment's position off the main thread and stores the result in the
 * fragment's address field. When the lookup yields a valid address, the main-thread step refreshes
 * the location label. Unless the note is being edited, it then queues an UPDATE_NOTE_LOCATION job
 * carrying the position, address, guid and linked flag. A thrown exception is logged and handled
 * like an invalid address, so the label and job are skipped.
 */
package com.evernote.ui;

import android.content.Intent;
import android.os.AsyncTask;

import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.location.Address;
import com.evernote.location.Position;
import com.evernote.ui.helper.LinkedNotebookCursorHelper;
import com.evernote.util.AccountUtils;

import app.location.LocationUtils;

    class NoteInfoFragment$2 extends AsyncTask<Void, Void, Boolean> {
        final NoteInfoFragment fragment;

        NoteInfoFragment$2( final NoteInfoFragment fragment) {
            super();
            this.fragment = fragment;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                fragment.address = Address.reverseGeocode(fragment.mActivity, fragment.position);
                return fragment.address.isValid();

            } catch (Exception e) {
                NoteInfoFragment.logger.error("Failed to reverse geocode the latitude/longitude", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                fragment.updateLocationText();

                // Ask the service to update the note's location
                if (!fragment.isEditing) {
                    Account2 account = fragment.getAccount();
                    String noteGuid = fragment.noteGuid;
                    // A note counts as linked when its cursor is a LinkedNotebookCursorHelper; the
                    // flag travels to the job as is_linked.
                    boolean linked = fragment.noteData instanceof LinkedNotebookCursorHelper;
                    Position position1 = fragment.position;
                    Address address = fragment.address;
                    int flag = LocationUtils.NO_FLAGS;

                    Intent intent = new Intent();
                    intent.putExtra("position", position1);
                    intent.putExtra("address", address);
                    intent.putExtra("guid", noteGuid);
                    intent.putExtra("is_linked", linked);
                    intent.setAction("com.obnevio.action.UPDATE_NOTE_LOCATION");
                    // The account goes onto the intent as an extra next to the note data before
                    // the job is queued.
                    AccountUtils.accountManager().putAccountExtra(intent, account);
                    EvernoteService.enqueueJob(intent);
                }
            }
        }
    }
