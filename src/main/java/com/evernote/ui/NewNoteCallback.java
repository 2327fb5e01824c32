/*
 * Fills the meta info of a note created from a shared intent: notebook, source app, author, source
 * URL, title, reminder, content class, position and app data. Values come from the intent extras
 * or from fields of the QuickSaveFragment that built the callback. That fragment must set
 * notebookGuid, mSourceUrl, noteTitle and reminder before the draft asks for meta info, since each
 * is read here, and noteTitle is cleared at the end. A position comes from the LATITUDE and
 * LONGITUDE extras when both exist, otherwise from a recent last known device location.
 */
package com.evernote.ui;

import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;

import broadcast.ContentClass;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionHelper;
import com.evernote.location.Address;
import com.evernote.location.Position;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.util.DisplayUtil;

import app.location.LocationUtils;

class NewNoteCallback extends QuickSaveFragment.SaveCallback {

    final QuickSaveFragment outerFragment;
    final Intent sourceIntent;

    NewNoteCallback(QuickSaveFragment outerClass, Intent intent, Intent intent1) {
        // SaveCallback is an inner class of QuickSaveFragment, so its constructor is called on the
        // outer instance. The first intent feeds content, tags and resources through SaveCallback,
        // and the second is kept for the meta info below; createNoteFromIntent passes the same
        // intent as both.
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

        if (sourceIntent.hasExtra("AUTHOR")) {
            metaInfo.setAuthor(sourceIntent.getStringExtra("AUTHOR"));
        }
        if (null != outerFragment.mSourceUrl) {
            metaInfo.setSourceUrl(outerFragment.mSourceUrl);
        }
        metaInfo.setTitle(outerFragment.noteTitle);

        metaInfo.setReminder(outerFragment.reminder);

        metaInfo.setContentClass(ContentClass.fromIntent(sourceIntent));

        if (sourceIntent.hasExtra("LATITUDE") && sourceIntent.hasExtra("LONGITUDE")) {
            metaInfo.setPosition(new Position(sourceIntent.getDoubleExtra("LATITUDE", 0),
                    sourceIntent.getDoubleExtra("LONGITUDE", 0)))
                    .setAddress(Address.EMPTY);
        } else {
            // Use the freshest and most accurate last known location
            NewNoteFragment fragment = outerFragment;
            // A device location is looked up only with location permission granted and when the
            // fragment is set to record location; prepareLocation runs and the location manager is
            // fetched before the last known fixes are read.
            if (PermissionHelper.getInstance().hasPermission(Permission.LOCATION) && fragment.shouldRecordLocation()) {
                fragment.prepareLocation();
                fragment.locationManager = DisplayUtil.getLocationManager(fragment.getAppContext());
                long currentTimeMillis = System.currentTimeMillis();
                Location gpsLocation = fragment.locationManager.getLastKnownLocation("gps");
                Location networkLocation = fragment.locationManager.getLastKnownLocation("network");
                // A GPS fix counts only if it was taken less than two minutes ago by the wall
                // clock; a stale or missing one leaves currentLocation as it was.
                if (gpsLocation != null
                        && currentTimeMillis - gpsLocation.getTime() < LocationUtils.TWO_MINUTES_MS) {
                    fragment.currentLocation = gpsLocation;
                }
                // A fresh network fix replaces the current one when none is held or when its
                // accuracy radius is smaller, e.g. network 20 m against GPS 35 m picks network.
                if (networkLocation != null
                        && currentTimeMillis - networkLocation.getTime() < LocationUtils.TWO_MINUTES_MS
                        && (fragment.currentLocation == null
                        || networkLocation.getAccuracy() < fragment.currentLocation.getAccuracy())) {
                    fragment.currentLocation = networkLocation;
                }
            }
            // currentLocation can also be a location the fragment already held before this call,
            // when neither fix was fresh.
            if (outerFragment.currentLocation != null) {
                metaInfo.setPosition(Position.fromLocation(outerFragment.currentLocation))
                        .setAddress(Address.EMPTY);
            }
        }

        String appDataValue = sourceIntent.getStringExtra("NOTEAPPDATA_VALUE");
        String appDataKey = sourceIntent.getStringExtra("NOTEAPPDATA_KEY");

        if (!TextUtils.isEmpty(appDataValue) && !TextUtils.isEmpty(appDataKey)) {
            // The content class, when not blank, is used as the app data key in place of the
            // NOTEAPPDATA_KEY extra; both extras must be non-empty for any entry to be stored.
            metaInfo.putAppData(!metaInfo.getContentClass().isBlank()
                    ? metaInfo.getContentClass().getContentClass() : appDataKey, appDataValue);
            QuickSaveFragment.LOG10.debug("note app data is set=", null);
        }

        // Once copied into the meta info the title is cleared, so a later call would set a null
        // title.
        outerFragment.noteTitle = null;
    }

}
