/*
 * Shows a note's info screen: header, author, created and updated dates, source URL, location and,
 * for some notes, a history button. Location and header changes go back to the host activity in a
 * result intent. onCreateView binds the views, merges saved state into the activity intent and
 * starts NoteInfoDbTask. init fills the views from the first row of the noteData cursor and needs
 * both of those done first. Location comes from the intent, the cursor, a reverse-geocode task, or
 * last-known fixes and live updates gathered by UpdateLocationTask and locationListener, which
 * share position, address and currentLocation with the main-thread view updates.
 */
package com.evernote.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.android.multishotcamera.magic.MultiTargetClickListener;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionHelper;
import com.evernote.android.permissions.PermissionExplainLayer;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.client.tracker.Tracker;
import com.evernote.location.Address;
import com.evernote.location.Position;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.ui.helper.NotePermissionHelper;
import com.evernote.ui.helper.Permissions;
import com.evernote.ui.note.history.UpgradePaywallDialog;
import com.evernote.ui.note.noteversion.HistoryListActivity;
import com.evernote.util.AccountUtils;
import com.evernote.util.DisplayUtil;
import com.evernote.util.IntentUris;
import com.evernote.util.ToastUtils;
import com.obnevio.R;

import app.location.LocationUtils;
import broadcast.ContentClass;
import logging2.Logger2;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import com.evernote.ui.helper.NoteHelper;

public class NoteInfoFragment extends EvernoteFragment {

    protected static final Logger2 logger = Logger2.forClass(NoteInfoFragment.class);

    protected Uri noteUri;

    // Note guid
    protected String noteGuid;

    // Note title
    protected String noteTitle;

    ////////////////////////////////////
    /** BEGIN VIEWS **/

    protected LinearLayout infoContainer;

    protected NoteInfoHeaderView headerView;

    protected TextView locationText;

    protected View locationButton;

    protected View authorLayout;

    protected TextView authorText;

    protected View authorDivider;

    protected TextView updatedDateText;

    protected TextView createdDateText;

    protected TextView sourceUrlText;

    protected View sourceUrlButton;

    protected View sourceUrlDivider;

    /** END VIEWS **/

    protected Intent activityIntent;

    /** RESULT **/
    protected Intent resultIntent;

    /** SOURCE URL **/
    protected String sourceUrl;

    /**
     * Cursor for the note; init reads every field from row 0, so it must be loaded before init
     * runs.
     */
    protected NoteListCursor noteData;

    // indicate whether we have position info
    protected boolean hasPosition = true;

    /**
     * position and address are never null; Position.EMPTY and Address.EMPTY mean no data, so
     * updateLocationText and the result intent can use them without null checks.
     */
    @NonNull
    protected Position position = Position.EMPTY;

    @NonNull
    protected Address address = Address.EMPTY;

    /** Location manager member */
    protected LocationManager locationManager = null;
    /**
     * Written by updateCurrentLocation on a background thread and by locationListener on the main
     * thread; volatile makes each write visible to the other thread.
     */
    protected volatile Location currentLocation;

    /**
     * init caches this set in the activity intent under PERMISSIONS, so a later init reuses it
     * instead of looking it up again.
     */
    protected Permissions permissions;

    // Indicate whether user can edit
    protected boolean canEdit;

    // Indicate whether the note is being edited
    protected boolean isEditing = false;

    // Indicate whether location is changed in NoteInfo
    protected boolean locationChanged = false;

    @Override
    public String getScreenName() {
        return "NoteInfo";
    }

    /**
     * Premium or better accounts open the history list and close this screen; other accounts get
     * the upgrade paywall. The click is tracked in both cases with the note guid and user id.
     */
    public static void onHistoryClick(NoteInfoFragment fragment, View view) {
        boolean isPremiumOrBetter = fragment.getAccount().getAccountInfo().isPremiumOrBetter();
        logger.debug("##### initHistoryView isPremiumOrBetter = "+isPremiumOrBetter,null);
        if(isPremiumOrBetter){
            HistoryListActivity.start(fragment.getHostActivity(), fragment.noteGuid);
            fragment.finishActivity();
        }else{
            new UpgradePaywallDialog(fragment.getContext(),fragment.noteGuid,fragment.getAccount()).show();
        }

        Tracker.trackEvent("RTE", "click_noteversion", "from_notedetail",
                "note_id=" + fragment.noteGuid + ",user_id=" + fragment.getAccount().getUserId());

    }

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    protected String getFragmentName() {
        return "NoteInfoFragment";
    }

    /**
     * Runs updateCurrentLocation in the background. On the main thread it then either shows the
     * fix found or, when none was fresh enough, registers locationListener for live GPS and
     * network updates.
     */
    class UpdateLocationTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            updateCurrentLocation(NoteInfoFragment.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (currentLocation == null) {

                if (locationManager != null && PermissionHelper.getInstance().hasPermission(Permission.LOCATION)) {
                    // Live updates are requested only when AppPrefs.gpsAndOrNetworkUseEnabled is on and
                    // location permission is held.
                    if (AppPrefs.gpsAndOrNetworkUseEnabled.getValue()) {
                        try {
                            // A 0 ms interval and 0 m distance ask for every update;
                            // locationListener unregisters itself once a fix is accurate enough.
                            // GPS and network sit in separate try blocks so a failure on one still
                            // lets the other register.
                            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, locationListener);
                        } catch (SecurityException se) {
                            logger.error(new StringBuilder().append("enableLocationReceiver() GPS Provider Security Exception::error").append(se.toString()).toString(), se);
                        } catch (Exception e) {
                            logger.error("enableLocationReceiver() GPS Provider::error" + e, e);
                        }
                        try {
                            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0f, locationListener);
                        } catch (SecurityException se) {
                            logger.error(new StringBuilder().append("enableLocationReceiver() Network Provider Security Exception::error").append(se.toString()).toString(), se);
                        } catch (Exception e) {
                            // Devices without a network provider throw IllegalArgumentException
                            // with exactly this message; that case is skipped silently, while any
                            // other failure is logged.
                            if (e instanceof IllegalArgumentException 
                                    && "provider doesn't exist: network".equals(e.getMessage().trim())) {
                                // network provider may not exist on some devices
                            } else {
                                logger.error("enableLocationReceiver() Network Provider::error" + e, e);
                            }
                        }
                    }
                }
            } else {
                // updateCurrentLocation already derived position and address from the fix, so only
                // the label and the activity result are refreshed here.
                updateLocationText();
                // Notify result to hosting activity
                setLocationResult();
            }
        }
    }

    /**
     * Get the current location and calls updatePositionAddress on update.
     *
     * @param fragment - NoteInfoFragment that called this method to update its
     *            position & address values.
     */
    static void updateCurrentLocation(final NoteInfoFragment fragment) {
        try {
            if (PermissionHelper.getInstance().hasPermission(Permission.LOCATION)) {
                // Kept on the fragment so UpdateLocationTask can register locationListener with it
                // and onDestroy can unregister it.
                fragment.locationManager = DisplayUtil.getLocationManager(fragment.mActivity);
                long time = System.currentTimeMillis();

                Location gpsLocation = fragment.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                Location netLocation = fragment.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                // A last-known fix counts only if it is younger than LocationUtils.TWO_MINUTES_MS.
                // GPS is taken first, and a fresh network fix replaces it only with a smaller
                // accuracy radius: GPS 40 m against network 15 m picks network, GPS 20 m against
                // network 500 m keeps GPS. currentLocation is not cleared first, so an earlier fix
                // stays when both are stale.
                if (gpsLocation != null &&
                        ((time - gpsLocation.getTime()) < LocationUtils.TWO_MINUTES_MS)) {
                    fragment.currentLocation = gpsLocation;
                }

                if (netLocation != null &&
                        ((time - netLocation.getTime()) < LocationUtils.TWO_MINUTES_MS)) {
                    if (fragment.currentLocation == null ||
                            netLocation.getAccuracy() < fragment.currentLocation.getAccuracy()) {
                        fragment.currentLocation = netLocation;
                    }
                }

                // The reverse geocode inside updatePositionAddress runs here, still on the calling
                // background thread.
                if (fragment.currentLocation != null) {
                    fragment.updatePositionAddress();
                }
            }
        } catch (Exception e) {
            // Any exception is only logged; if currentLocation is still null, UpdateLocationTask
            // then requests live updates.
            logger.error("updateCurrentLocation throw exception:::" + e, null);
        }

    }

    /**
     * Receives live fixes once UpdateLocationTask registers it. A fix is used only when
     * LocationUtils.isBetterLocation prefers it over currentLocation.
     */
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (LocationUtils.isBetterLocation(location, currentLocation)) {
                logger.debug("onLocationChanged()::better than previous", null);
                // Must be set before updatePositionAddress, which derives position and address
                // from currentLocation.
                currentLocation = location;

                //update current position
                updatePositionAddress();
                updateLocationText();
                setLocationResult();

                // Updates stop once a fix reports 75 m accuracy or better. A 120 m fix refreshes
                // the label but keeps listening; a 60 m fix refreshes and unregisters. Fixes
                // without accuracy never stop updates here, and onDestroy removes them instead.
                if (currentLocation.hasAccuracy() &&
                        currentLocation.getAccuracy() <= 75.0f &&
                        locationManager != null) {
                    try {
                        locationManager.removeUpdates(locationListener);
                    } catch (Exception e) {
                        logger.error("disableLocationReceiver() Exception::error" + e, e);
                    }
                }
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Location provider disabled
        }

        @Override
        public void onProviderEnabled(String provider) {
            // Location provider enabled
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Status of location provider
        }
    };


    /**
     * Notify location result
     */
    private void setLocationResult() {
        // Marks the location as changed, copies the current position and address into resultIntent
        // and sets it as the activity result with RESULT_OK. locationChanged is also saved in
        // onSaveInstanceState, so after recreation init reloads position and address from the
        // intent rather than the cursor.
        locationChanged = true;
        resultIntent.putExtra("LOCATION_CHANGED", locationChanged);
        resultIntent.putExtra("POSITION", position);
        resultIntent.putExtra("ADDRESS", address);
        if (mActivity != null) {
            mActivity.setResult(Activity.RESULT_OK, resultIntent);
        }
    }

    /**
     * Converts currentLocation into position, then reverse geocodes it into address. With no fix
     * nothing changes. If geocoding throws, position may already be updated while address keeps
     * its old value.
     */
    private void updatePositionAddress() {
        if (currentLocation != null) {

            try {
                position = Position.fromLocation(currentLocation);
                address = Address.reverseGeocode(mActivity, position);
            } catch (Exception e) {
                logger.error("updatePositionAddress() throw exception:::" + e, null);
            }
        }
    }

    /**
     * Chooses the label: city and country when both are non-null ("Paris, France"), else latitude
     * and longitude when position is valid ("48.85, 2.35"), else the no_location string.
     * hasPosition is set only on the first two paths.
     */
    protected void updateLocationText() {

        String locationString = null;
        if (address.mCity != null && address.mCountry != null) {
            locationString = address.mCity + ", " + address.mCountry;
        } else if (position.isValid()) {
            locationString = position.getLatitude() + ", " + position.getLongitude();
        }

        if (locationString != null) {
            hasPosition = true;
            locationText.setText(locationString);
        } else {
            locationText.setText(R.string.no_location);
        }

        if (!Evernote.isOfflineMode()) {
            logger.debug("MAP::updateLocationInfo(): Setting location text to " + locationText.getText(), null);
        }
    }

    @Override
    public Dialog buildDialog(int which) {

        // Only id 305 builds a dialog, an indeterminate progress dialog that can't be cancelled;
        // any other id returns null.
        if (which == 305) {
            ProgressDialog dialog = new ProgressDialog(mActivity);
            dialog.setMessage(mActivity.getString(R.string.processing));
            dialog.setIndeterminate(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            return dialog;
        }

        return null;
    }

    /**
     * Fills the views from row 0 of noteData and from the activity intent. noteData,
     * activityIntent and the views from onCreateView are dereferenced here without prior null
     * checks.
     */
    protected void init() {

        if (noteGuid == null) {
            // Falls back to the cursor for the guid when the intent had none.
            noteGuid = noteData.getSectionName(0);
        }

        // try to get Permissions from intent
        if (activityIntent.hasExtra("PERMISSIONS")) {
            permissions = Permissions.fromBundle(activityIntent.getBundleExtra("PERMISSIONS"));
        }

        // With no cached set, a null guid and a failed lookup both give all-denied permissions, so
        // editing is switched off rather than init failing.
        if (null == permissions) {
            final String noteGuid = this.noteGuid;
            try {
                if (noteGuid == null) {
                    permissions = NotePermissionHelper.buildAllDeniedPermissions();
                } else {
                    permissions = NotePermissionHelper.getNotePermissions(mActivity.getAccount(), noteGuid);
                }
            } catch (Exception ex) {
                permissions = NotePermissionHelper.buildAllDeniedPermissions();
            }
            if (permissions != null) {
                // save this permission set to the intent
                activityIntent.putExtra("PERMISSIONS", Permissions.toBundle(permissions));
            }
        }
        // canEdit comes from the permission set when there is one, else from the cursor;
        // EXTRA_READ_ONLY below can only turn it off.
        if (permissions != null) {
            canEdit = !permissions.noSetNoteAttributes;
        } else {
            canEdit = noteData.canUpdateContent(0);
        }

        if (activityIntent != null) {
            if (activityIntent.getBooleanExtra("EXTRA_READ_ONLY", false)) {
                headerView.setReadOnly(true);
                canEdit = false;
            }
        }

        // Get title directly if note is being edited
        if (isEditing) {
            noteTitle = activityIntent.getStringExtra("NOTE_TITLE");
        } else {
            noteTitle = noteData.getSubtitle(0);
        }

        // Set Author Info
        String author = noteData.getString(0, 8);
        if (TextUtils.isEmpty(author)) {
            authorLayout.setVisibility(View.GONE);
            authorDivider.setVisibility(View.GONE);
        } else {
            authorLayout.setVisibility(View.VISIBLE);
            authorDivider.setVisibility(View.VISIBLE);
            authorText.setText(author);
        }

        // Update date
        long lastEditedDate = noteData.getLong(0, 3);
        // A stored 0 means no date, so the row is hidden rather than showing the epoch start;
        // other values use medium date and time styles in the default locale.
        if (lastEditedDate == 0L) {
            // If updated date is not available, hiding updated date
            updatedDateText.setVisibility(View.GONE);
        } else {
            Date lastEditedDateVal = new Date(lastEditedDate);
            updatedDateText.setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                    DateFormat.MEDIUM, Locale.getDefault()).format(lastEditedDateVal));
            updatedDateText.setVisibility(View.VISIBLE);
        }

        // Save the created date as a Date
        long createdDate = noteData.getCreated(0);
        if (createdDate == 0L) {
            // If created date is not available, hiding created date
            createdDateText.setVisibility(View.GONE);
        } else {
            Date createdDateVal = new Date(createdDate);

            createdDateText.setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                    DateFormat.MEDIUM, Locale.getDefault()).format(createdDateVal));
            createdDateText.setVisibility(View.VISIBLE);
        }

        // Location info
        if (isEditing || locationChanged) {
            // After an edit or a location change, the intent holds the newest position and
            // address, either from the caller or from saved state merged in onCreateView.
            // Otherwise they are rebuilt from the cursor. A missing extra falls back to the EMPTY
            // value.
            position = IntentUris.getParcelableExtra(activityIntent,
                    "POSITION",
                    Position.EMPTY);
            address = IntentUris.getParcelableExtra(activityIntent,
                    "ADDRESS",
                    Address.EMPTY);
        } else {
            Double latitudeDobule = noteData.getNullableDouble(0, 4);
            Double longitudeDobule = noteData.getNullableDouble(0, 5);
            Double altitudeDobule = noteData.getNullableDouble(0, 6);

            // A Position needs both latitude and longitude; altitude may stay null. If either
            // coordinate is missing, the result is Position.EMPTY.
            if (latitudeDobule != null && longitudeDobule != null) {
                position = new Position(latitudeDobule, longitudeDobule, altitudeDobule);
            } else {
                position = Position.EMPTY;
            }
            address = new Address(noteData.getString(0, 9), noteData.getString(0, 13), noteData.getString(0, 10));
        }

        // If no position simply update view with no location
        if (!position.isValid()) {
            hasPosition = false;
        } else {
            hasPosition = true;

            // If have position but no address, make a reverse geocode attempt
            if (!address.isValid()) {
                // A valid position without a valid address starts NoteInfoFragment$2 on the thread
                // pool to reverse geocode it; that task refreshes the label again if it succeeds.
                new NoteInfoFragment$2(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        // Notify location result
        if (locationChanged) {
            // Publishes the result again so a recreated activity still returns the earlier
            // location change.
            setLocationResult();
        }

        updateLocationText();

        // Source url
        sourceUrl = noteData.getSourceUrl(0);

        // Set note source url button
        if (sourceUrl != null && Patterns.WEB_URL.matcher(sourceUrl).matches()) {
            sourceUrlButton.setVisibility(View.VISIBLE);
            sourceUrlDivider.setVisibility(View.VISIBLE);
            sourceUrlText.setText(sourceUrl);
        } else {
            sourceUrlDivider.setVisibility(View.GONE);
            sourceUrlButton.setVisibility(View.GONE);
        }

        infoContainer.setOnClickListener(null);

        if (!canEdit) {
            infoContainer.setClickable(false);
        }

        // Location button click listener
        locationButton.setOnClickListener(new NoteInfoLocationClickListener(this));

        // Bind note data to the header
        headerView.bind(noteData, activityIntent, resultIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results go to the header view. Request 3 always reaches onShareResult whatever the
        // result code. Request 1, logged as the add-tag request, and request 8 act only on
        // RESULT_OK with non-null data. Other codes are ignored.
        switch (requestCode) {
            case 3:
                headerView.onShareResult(resultCode, data, resultIntent);
                break;
            case 1:
                logger.info("onActivityResult()::REQUEST_CODE_ADD_TAG::resultCode=" + resultCode, null);
                if (resultCode == Activity.RESULT_OK && data != null) {
                    headerView.onTagsSelected(data.getStringArrayListExtra("TAGS"), resultIntent);
                }
                break;

            case 8:
                if (resultCode == Activity.RESULT_OK && data != null){
                    headerView.onShortcutPermissionResult();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.note_info_layout, container, false);

        infoContainer = (LinearLayout) view.findViewById(R.id.note_info_container);

        // Header
        headerView = new NoteInfoHeaderView(mActivity, getAccount());
        headerView.setFragment(this);
        FrameLayout headerContainer = (FrameLayout) view.findViewById(R.id.note_info_header);
        headerContainer.addView(headerView);

        // Location text & button
        locationText = (TextView) view.findViewById(R.id.location_text);
        locationButton = view.findViewById(R.id.btn_location);

        // Author info text
        authorLayout = view.findViewById(R.id.author_ly);
        authorText = (TextView) view.findViewById(R.id.author_text);
        authorDivider = view.findViewById(R.id.author_bottom_divider);

        // Update Created date text
        updatedDateText = (TextView) view.findViewById(R.id.updated_date);
        createdDateText = (TextView) view.findViewById(R.id.created_date);

        // Source URL
        sourceUrlButton = view.findViewById(R.id.btn_source_url);
        sourceUrlText = (TextView) view.findViewById(R.id.source_url_text);
        sourceUrlDivider = view.findViewById(R.id.source_url_bottom_divider);

        // Create and attach on click listener for URL source link
        sourceUrlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (sourceUrl != null) {
                        final Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(sourceUrl));
                        startActivity(intent);
                    }
                } catch (Throwable e) {
                    logger.error("failed to launch URL", e);
                    ToastUtils.show(R.string.url_invalid, 0, 0);
                }
            }
        });

        // The host's intent also serves as state storage: saved state is merged into it, and init
        // reads POSITION, ADDRESS, PERMISSIONS and the flags from it.
        activityIntent = mActivity.getIntent();

        noteUri = activityIntent.getData();

        resultIntent = new Intent();

        // Without a note URI the activity is finished, and the view is returned without starting a
        // data load.
        if (noteUri == null) {
            logger.info("init()::uri is null", null);
            mActivity.finish();
            return view;
        }

        // Merged after the URI check and before the reads below, so values saved in
        // onSaveInstanceState, such as LOCATION_CHANGED, replace the original extras with the same
        // keys.
        if (savedInstanceState != null) {
            activityIntent.putExtras(savedInstanceState);
        }

        noteGuid = activityIntent.getStringExtra("NOTE_GUID");
        isEditing = activityIntent.getBooleanExtra("IS_EDITING", false);
        locationChanged = activityIntent.getBooleanExtra("LOCATION_CHANGED", false);

        // The history button needs a guid and shows only for a personal, non-trashed note whose
        // content class equals ContentClass.PESO_RTE. A failed lookup leaves its flag false, which
        // hides the button.
        if (noteGuid != null){

            boolean isPersonal = false;
            try {
                NoteHelper.NoteSpace noteSpace = getAccount().getUiHelper().getNoteSpace(noteGuid);
                isPersonal = NoteHelper.NoteSpace.PERSONAL == noteSpace;

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            boolean isTrash = activityIntent.getBooleanExtra("EXTRA_IS_DELETED_NOTE", false);
            boolean isRte = false;
            try {
                String contentClass = AccountUtils.accountManager().getAccount().getUiHelper().getContentClass(noteGuid, AccountUtils.accountManager().getAccount().getUiHelper().isLinkedNote(noteGuid));
                Logger2.logDebug("###### isRteNote contentClass----" + contentClass);

                isRte = contentClass != null && TextUtils.equals(contentClass, ContentClass.PESO_RTE.getContentClass());
            } catch (Exception e) {

                Logger2.logDebug("###### isRteNote e ----" + e);
            }

            boolean showHistoryButton = isPersonal&&isRte&&!isTrash;

            LinearLayout historyButton = (LinearLayout) view.findViewById(R.id.btn_history);
            View divider = view.findViewById(R.id.btn_history_divider);
            historyButton.setVisibility(showHistoryButton ? View.VISIBLE : View.GONE);
            divider.setVisibility(showHistoryButton ? View.VISIBLE : View.GONE);

            historyButton.setOnClickListener(new MultiTargetClickListener(this, 2));
        }

        // Loads the note data in the background; onResume also starts a load while noteData is
        // still null.
        new GenericAsyncTask<>(new NoteInfoDbTask(this))
                .execute(AsyncTask.THREAD_POOL_EXECUTOR);

        return view;
    }

    @Override
    public void onDestroy() {
        // Resets the cursor, releases the header and unregisters locationListener so no fixes
        // arrive after destruction.
        if (noteData != null) {
            noteData.reset();
        }

        if (headerView != null) {
            headerView.release();
        }

        if (locationManager != null) {
            try {
                locationManager.removeUpdates(locationListener);
            } catch (Exception e) {
                logger.error("disableLocationReceiver() Exception::error" + e, e);
            }
        }
        super.onDestroy();
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionExplainLayer.setEnabled(false);
        // Only a granted location permission starts UpdateLocationTask; EXPLAIN and DENIED are
        // just logged.
        switch (PermissionHelper.getInstance().checkPermissionResult(Permission.LOCATION, permissions, grantResults)) {
            case GRANTED: {
                new UpdateLocationTask().execute();
            }
            break;
            case EXPLAIN: {
                logger.debug("onRequestPermissionsResult EXPLAIN ", null);
            }
            break;
            case DENIED: {
                logger.debug("onRequestPermissionsResult DENIED ", null);
            }
            default: {
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Tracker.trackPageView("/noteInfo");

        // Starts a load when no cursor exists yet, otherwise requeries an open cursor so returning
        // to the screen shows fresh data; a closed cursor is left alone.
        if (noteData == null) {
            new GenericAsyncTask<>(new NoteInfoDbTask(this)).execute(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (!noteData.isClosed()) {
            noteData.requeryAll();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the location fields and, when the header exists, its tag and notebook choices.
        // onCreateView merges them back into the activity intent on recreation.
        outState.putBoolean("LOCATION_CHANGED", locationChanged);
        outState.putParcelable("POSITION", position);
        outState.putParcelable("ADDRESS", address);

        if (headerView != null) {
            outState.putStringArrayList("TAGS", headerView.tagList);
            outState.putString("NOTEBOOK_GUID", headerView.notebookGuid);
            outState.putBoolean("IS_LINKED_NB", headerView.isLinkedNotebook);
            outState.putString("NOTEBOOK_NAME", headerView.notebookName);
            outState.putBoolean("NB_CHANGED", headerView.notebookChanged);
            outState.putBoolean("TAGS_CHANGED", headerView.tagsChanged);
        }
    }
}
