/*
 * Fills the meta info when an existing note is updated from an intent, setting only what the
 * intent supplies. Source app, source URL, title, position and app data each depend on their
 * extras being present, while notebook, reminder and content class are always set. Unlike the
 * new-note callback, it does no device location lookup and leaves the title alone when EXTRA_TITLE
 * is absent.
 */
package com.evernote.ui;

import android.content.Intent;
import android.text.TextUtils;

import broadcast.ContentClass;
import com.evernote.location.Address;
import com.evernote.location.Position;
import com.evernote.note.composer.draft.MetaInfo;

class UpdateNoteCallback extends QuickSaveFragment.SaveCallback {

    final QuickSaveFragment outerFragment;
    final Intent sourceIntent;

    UpdateNoteCallback(QuickSaveFragment outerClass, Intent intent, Intent intent1) {
        outerClass.super(intent);
        outerFragment = outerClass;
        sourceIntent = intent1;
    }

    @Override
    public void fillMetaInfo(final MetaInfo metaInfo) {
        metaInfo.setNotebook(outerFragment.notebookGuid, outerFragment.isLinkedNote());

        if (sourceIntent.hasExtra("SOURCE_APP")) {
            metaInfo.setSourceApplication(sourceIntent.getStringExtra("SOURCE_APP"));
        }

        if (sourceIntent.hasExtra("SOURCE_URL")) {
            metaInfo.setSourceUrl(outerFragment.mSourceUrl);
        }
        if (sourceIntent.hasExtra(Intent.EXTRA_TITLE)) {
            metaInfo.setTitle(sourceIntent.getStringExtra(Intent.EXTRA_TITLE));
        }

        metaInfo.setReminder(outerFragment.reminder);

        metaInfo.setContentClass(ContentClass.fromIntent(sourceIntent));

        // The presence of LATITUDE alone sets a position, and LONGITUDE is read with 0 as its
        // default.
        if (sourceIntent.hasExtra("LATITUDE")) {
            metaInfo.setPosition(new Position(sourceIntent.getDoubleExtra("LATITUDE", 0),
                    sourceIntent.getDoubleExtra("LONGITUDE", 0)))
                    .setAddress(Address.EMPTY);
        }

        // App data needs both extras present and non-empty; a non-blank content class replaces
        // NOTEAPPDATA_KEY as the key.
        if (sourceIntent.hasExtra("NOTEAPPDATA_KEY") &&
                sourceIntent.hasExtra("NOTEAPPDATA_VALUE")) {

            String appDataValue = sourceIntent.getStringExtra("NOTEAPPDATA_VALUE");
            String appDataKey = sourceIntent.getStringExtra("NOTEAPPDATA_KEY");

            if (!TextUtils.isEmpty(appDataValue) && !TextUtils.isEmpty(appDataKey)) {
                metaInfo.putAppData(!metaInfo.getContentClass().isBlank()
                        ? metaInfo.getContentClass().getContentClass() : appDataKey, appDataValue);
                QuickSaveFragment.LOG10.debug("note app data is set=", null);
            }
        }
    }

}
