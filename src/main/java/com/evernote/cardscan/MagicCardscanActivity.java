/*
 * Runs a business-card scan screen: it takes the captured card image from the starting intent,
 * runs a background ScanTask that reads contact fields from the image or searches by an email,
 * merges each result into a ContactNoteData and shows it in image, edit and saving-mode fragments.
 * The fields imageUri, contactNoteData, profilePictureUri and notebookMetaData are shared by the
 * lifecycle methods, the task callbacks and the fragments' getter calls, and are written to the
 * saved instance state so a recreated activity resumes without a new scan. saveCard either creates
 * a note through NoteCreator and shows NoteSavedDialog, or discards the scan and finishes
 * cancelled. The loadingData flag drives the sliding progress bar.
 */
package com.evernote.cardscan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.android.edam.EdamEncoder;
import com.evernote.android.multishotcamera.magic.MagicBusinessCardIntent;
import com.evernote.android.multishotcamera.magic.MagicBusinessCardResultIntent;
import com.evernote.android.multishotcamera.magic.data.NotebookMetaData;
import com.evernote.android.multishotcamera.magic.fragment.GallerySavingAsFragment;
import com.evernote.android.multishotcamera.magic.fragment.ImageModePickerFragment;
import com.evernote.android.multishotcamera.magic.image.ImageMode;
import com.evernote.android.multishotcamera.magic.image.MagicImageResult;
import com.evernote.android.multishotcamera.util.ActivityVisibilityHelper;
import com.evernote.android.multishotcamera.util.ViewUtil;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionHelper;
import com.evernote.messages.PermissionExplanationActivity;
import com.evernote.note.composer.draft.DraftSaver;
import com.evernote.note.composer.draft.NoteCreator;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.BusinessCardsPreferenceFragment;
import com.evernote.ui.EnDialogFragment;
import com.evernote.ui.actionbar.SmoothProgressBar;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.DescriptionWatcher;
import com.evernote.util.FileUtils2;
import com.evernote.util.ImageUtils;
import com.evernote.util.ToastUtils;
import com.google.android.material.snackbar.Snackbar;
import com.obnevio.R;
import com.obnevio.velvitra.dbhelper.VelviTraNoteDao;
import app.model.notes.VelviTraNote;
import download.Downloader;
import app.ext.ContextExtKt;
import logging2.Logger2;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Scans a business card and lets you save it as a note
 */
public class MagicCardscanActivity extends BetterFragmentActivity implements ImageModePickerFragment.Callback{

    /**
     * Static so that the static nested ProfilePictureDownloadListener can log through the same
     * tag.
     */
    protected static final Logger2 logger = Logger2.forTag("MagicCardscanActivity");

    /**
     * Used only in onRequestPermissionsResult, to turn the raw contacts permission arrays into a
     * single PermissionResult.
     */
    private final PermissionHelper permissionManager;

    /**
     * Indicates the user is waiting for data to be loaded from the server
     */
    private boolean loadingData;

    /**
     * Intent that started this activity
     */
    private MagicBusinessCardIntent businessCardIntent;

    /**
     * Notebook data
     */
    private NotebookMetaData notebookMetaData;

    /**
     * If not empty, subspace note is created
     */
    private String cooperationSpaceGuid;

    /**
     * If we received a note guid in the original intent
     */
    private String noteGuid;

    /**
     * Uri of the scanned card image
     */
    private Uri imageUri;

    /**
     * Image of the person
     */
    private Uri profilePictureUri;

    /**
     * Data about the person
     */
    @Nullable private ContactNoteData contactNoteData;

    /**
     * Hidden by sliding it up by its own height through translationY rather than by changing its
     * visibility.
     */
    protected SmoothProgressBar progressBar;

    /**
     * Anchor view for every Snackbar this activity shows.
     */
    private View rootView;

    /**
     * Created on the first scan result and added only once; after recreation it is looked up again
     * by the same tag.
     */
    private SavingAsFragmentMargin savingAsFragment;
    private MagicCardscanImageFragment imageFragment;
    /**
     * Null until the first scan result arrives, which is why most callers check it before asking
     * it to save its changes.
     */
    private MagicCardscanEditFragment editFragment;
    /**
     * Kept in the saved state so the login prompt in onImageScanned is added at most once, even
     * across recreation.
     */
    private boolean hasShownLinkedInFragment;

    /**
     * All fragment additions and the saved-note dialog go through this helper instead of direct
     * transactions.
     */
    private ActivityVisibilityHelper visibilityHelper;

    public MagicCardscanActivity() {
        // The helper is a shared instance, fetched once per activity.
        permissionManager = PermissionHelper.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magic_cardscan);

        rootView = findViewById(R.id.layout_root);
        progressBar = findViewById(R.id.smooth_progress_bar);
        progressBar.setSmoothProgressDrawableColor(ContextExtKt.getThemeColor(this, R.attr.iconsTertiary));
        visibilityHelper = ActivityVisibilityHelper.get(this);

        // A fresh start counts as loading because startScan follows; since setLoading(true) then
        // finds the same value and returns early, the bar is shown by the updateProgressVisibility
        // call at the end of onCreate.
        loadingData = savedInstanceState == null || savedInstanceState.getBoolean(SI_LOADING_DATA, loadingData);

        businessCardIntent = MagicBusinessCardIntent.wrap(getIntent());
        if (savedInstanceState == null) {
            MagicImageResult imageResult = businessCardIntent.getImageResult();

            boolean imageUriFound = false;
            // The image is accepted only when the path is non-empty and the file exists; a missing
            // file ends the screen before any fragment is created.
            if (imageResult != null && !TextUtils.isEmpty(imageResult.getImagePath())) {
                File image = new File(imageResult.getImagePath());
                if (image.exists()) {
                    imageUri = Uri.fromFile(image);
                    imageUriFound = true;
                }
            }

            if (!imageUriFound) {
                finishWithResult(false, null, false);
                // Returning here keeps the rest of onCreate from running with a null imageUri on a
                // finishing activity.
                return;
            }

            noteGuid = businessCardIntent.getNoteGuid();
            cooperationSpaceGuid = businessCardIntent.getCooperationSpaceGuid();
            initNotebookMetaData();

            //extract data from the image
            startScan();
        } else {
            // No scan is started on restore; contactNoteData stays null if no result had arrived
            // before the state was saved.
            imageUri = savedInstanceState.getParcelable(SI_IMAGE_URI);
            profilePictureUri = savedInstanceState.getParcelable(SI_PROFILE_PICTURE_URI);
            contactNoteData = savedInstanceState.getParcelable(SI_CONTACT_NOTE_DATA);
            notebookMetaData = savedInstanceState.getParcelable(SI_NOTEBOOK_META_DATA);
            noteGuid = savedInstanceState.getString(SI_NOTE_GUID);
            cooperationSpaceGuid = savedInstanceState.getString(SI_COOPERATION_SPACE_GUID);
            hasShownLinkedInFragment = savedInstanceState.getBoolean(SI_HAS_SHOWN_LINKED_IN_FRAGMENT, false);

            // Recomputes the notebook from the intent and settings, the same way as on a fresh
            // start.
            if (notebookMetaData == null){
                logger.warn("notebook data is null after restoring the instance state", null);
                initNotebookMetaData();
            }

        }

        FragmentManager fm = getSupportFragmentManager();

        // Only a fresh start adds the image fragment; after recreation the fragment manager
        // restores it, so it is found by container id, and the other two by the tags used in
        // onImageScanned.
        if (savedInstanceState == null) {
            imageFragment = new MagicCardscanImageFragment();
            visibilityHelper.addFragment(R.id.image_container, imageFragment);
        } else {
            savingAsFragment = (SavingAsFragmentMargin) fm.findFragmentByTag("SavingAsFragmentMargin");
            imageFragment = (MagicCardscanImageFragment) fm.findFragmentById(R.id.image_container);
            editFragment = (MagicCardscanEditFragment) fm.findFragmentByTag("MagicCardscanEditFragment");
        }

        // Brings the bar in line with the initial or restored loading state.
        updateProgressVisibility();
    }

    /**
     * Three outcomes: no notebook in the intent gives the settings default; an intent notebook
     * that allows changes is replaced by the settings default, with the intent's guid passed as
     * the second argument; any other intent notebook is kept as is.
     */
    private void initNotebookMetaData(){
        notebookMetaData = businessCardIntent.getNotebookMetaData();
        logger.debug("notebook data from biz card intent " + notebookMetaData, null);
        if (notebookMetaData == null){
            //default notebook from settings

            notebookMetaData = new NotebookMetaData(BusinessCardsPreferenceFragment.getDefaultNotebookGuid(getAccount()), null, false, false, true);
        } else if (notebookMetaData.isAllowNotebookChange()){
            //if the notebook may be changed, use the notebook from settings
            String defaultNotebook = BusinessCardsPreferenceFragment.getDefaultNotebookGuid(getAccount());
            // With no default notebook in settings, the intent's notebook data is kept even though
            // it allows changes.
            if (defaultNotebook != null) {
                boolean linked = getAccount().getNoteStoreProvider().isLinkedNotebook(defaultNotebook);
                boolean isContact = false;
                if (linked){
                    // Only a linked notebook is asked whether it is a business notebook; otherwise
                    // isContact stays false.
                    isContact = getAccount().getNoteStoreProvider().isBusinessNotebook(defaultNotebook);
                }

                notebookMetaData = new NotebookMetaData(defaultNotebook, this.notebookMetaData.getNotebookGuid(), linked, isContact, false);
            }
        }

        logger.debug("final notebook data " + notebookMetaData, null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The edit fragment saves its changes before contactNoteData is written, the same step
        // saveCard takes before reading the data.
        if (editFragment != null) {
            editFragment.saveChanges();
        }

        outState.putBoolean(SI_LOADING_DATA, loadingData);
        // Absent keys simply read back as null in onCreate, so null values are skipped.
        if (imageUri != null) {
            outState.putParcelable(SI_IMAGE_URI, imageUri);
        }
        if (profilePictureUri != null) {
            outState.putParcelable(SI_PROFILE_PICTURE_URI, profilePictureUri);
        }
        if (contactNoteData != null) {
            outState.putParcelable(SI_CONTACT_NOTE_DATA, contactNoteData);
        }
        outState.putParcelable(SI_NOTEBOOK_META_DATA, notebookMetaData);
        outState.putString(SI_NOTE_GUID, noteGuid);
        outState.putString(SI_COOPERATION_SPACE_GUID, cooperationSpaceGuid);
        outState.putBoolean(SI_HAS_SHOWN_LINKED_IN_FRAGMENT, hasShownLinkedInFragment);
    }

    @Override
    public void onBackPressed() {
        // Back is treated as a discard: saveCard(false, null) removes any replaced image and
        // finishes with RESULT_CANCELED.
        saveCard(false, null);
    }

    @Override
    public void onImageModeChanged(ImageMode imgMode) {
        // Picking another image mode also discards this card, but the new mode travels back in the
        // result intent.
        saveCard(false, imgMode);
    }

    /**
     * The result intent always carries imgMode and keepCameraOpen, even for a cancelled result;
     * for example the dialog's "another" button passes (true, null, true), giving RESULT_OK with
     * the camera kept open.
     */
    public void finishWithResult(boolean success, @Nullable ImageMode imgMode, boolean keepCameraOpen) {
        Intent intent = new MagicBusinessCardResultIntent.Builder()
                .setChangeImageMode(imgMode)
                .setKeepCameraOpen(keepCameraOpen)
                .build()
                .createIntent();

        setResult(success ? RESULT_OK : RESULT_CANCELED, intent);
        finish();
    }

    public void saveCard(boolean saveToAccount, @Nullable ImageMode imgMode){
        if (saveToAccount) {
            // This branch dereferences editFragment, imageUri and contactNoteData, so it relies on
            // a scan result having been shown.
            editFragment.saveChanges();

            File file = new File(imageUri.getPath());
            String name = null;
            // The loop does not stop at the first match, so the last NAME field sets the title;
            // with no NAME field the generic business card title is used.
            for (ContactNoteDataField field : contactNoteData.getFields()){
                if (field.getType() == ContactNoteDataField.ContactNoteDataFieldType.NAME){
                    name = getString(R.string.business_card, field.getValue());
                }
            }

            if (name == null){
                name = getString(R.string.amsc_mode_business_card);
            }

            CardscanNoteParams noteParams = new CardscanNoteParams(getAccount(), contactNoteData, file, profilePictureUri, name, businessCardIntent.getTags());
            // A failure while building or starting the note is only logged; the saved dialog below
            // is shown either way.
            try {
                DraftSaver draftLogic;
                // With no cooperation space guid, a plain note is created in the chosen notebook.
                // Otherwise a new guid is first recorded through VelviTraNoteDao, and then
                // NoteCreator is given that same guid.
                if (TextUtils.isEmpty(cooperationSpaceGuid)) {
                    draftLogic = new NoteCreator(this, notebookMetaData.getNotebookGuid(), notebookMetaData.isLinked(), true, noteParams, getAccount());
                } else {
                    // A fresh random guid, held in a local that shadows the noteGuid field, is
                    // used both for the VelviTraNote record and for the note itself.
                    String noteGuid = Evernote.randomUuid();
                    // The insert runs on the io scheduler and is subscribed with no handlers, so
                    // its result is not waited for.
                    new VelviTraNoteDao().insertModel(new VelviTraNote(noteGuid, notebookMetaData.getNotebookGuid(), cooperationSpaceGuid, false, 0, true))
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe();

                    draftLogic = new NoteCreator(this, noteGuid, notebookMetaData.getNotebookGuid(), notebookMetaData.isLinked(), true, noteParams, getAccount(), cooperationSpaceGuid);
                }
                draftLogic.start();
            } catch (Exception e) {
                logger.error("couldn't save cardscaninfo", e);
            }

            visibilityHelper.showDialog(new NoteSavedDialog(), null);
        } else {
            // Only an image file that differs from the intent's original path is deleted, such as
            // a copy the scan switched to; for example with an original /a.jpg and a current
            // /b.jpg, /b.jpg is removed and /a.jpg is left to the caller.
            boolean dropOldImage = imageUri != null &&
                    businessCardIntent.getImageResult() != null &&
                    businessCardIntent.getImageResult().getImagePath() != null &&
                    !businessCardIntent.getImageResult().getImagePath().equals(imageUri.getPath());

            if (dropOldImage) {
                FileUtils2.deleteFile(imageUri.getPath());
            }

            finishWithResult(false, imgMode, false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        //force a re-layout of the image fragment
        FragmentManager fm = getSupportFragmentManager();

        // Detaching and running the transaction at once destroys the image fragment's view before
        // super handles the new configuration; reattaching afterwards builds the view again for
        // it.
        fm.beginTransaction().detach(imageFragment).commitAllowingStateLoss();
        fm.executePendingTransactions();

        super.onConfigurationChanged(newConfig);

        // commitAllowingStateLoss avoids the exception a commit would throw if the state had
        // already been saved.
        fm.beginTransaction().attach(imageFragment).commitAllowingStateLoss();
    }

    //getters
    public Uri getImageUri() {
        return imageUri;
    }

    @Nullable
    public ContactNoteData getContactNoteData() {
        return contactNoteData;
    }

    public Uri getProfilePictureUri() {
        return profilePictureUri;
    }

    public boolean isLoadingData() {
        return loadingData;
    }

    public void highlightField(@Nullable ContactNoteDataCardScanField field){
        // A field highlights its area only when its precision is above 10; a null field or a
        // precision of exactly 10 clears the highlight.
        if (field != null && field.getPrecision() > 10) {
            imageFragment.highlightArea(field.getX(), field.getY(), field.getWidth(), field.getHeight(), true);
        } else {
            imageFragment.clearHighlight(true);
        }
    }

    public void searchByEmail(String email){
        // An email that already appears among the card's emails starts no search.
        searchContact(email, true);
    }

    public void searchByFirstField(){
        if (editFragment != null){
            editFragment.saveChanges();
        }

        String emailOnCard = null;

        // With no email fields this returns without a search; if every email value is empty,
        // emailOnCard stays null and searchContact logs and stops.
        List<ContactNoteDataField> fields = (ArrayList<ContactNoteDataField>) contactNoteData.getEmails();
        if (fields.isEmpty()){
            return;
        }

        for (ContactNoteDataField field : fields){
            String value = field.getValue();
            if (!TextUtils.isEmpty(value)){
                emailOnCard = value;
                break;
            }
        }

        searchContact(emailOnCard, false);
    }

    private void searchContact(String email, boolean onlyIfDifferent){
        if (TextUtils.isEmpty(email)){
            logger.error("email is empty", null);
            return;
        }

        // Any equal email blocks the search; the loop keeps going but cannot set the flag back to
        // true.
        boolean searchAllowed = true;

        if (onlyIfDifferent) {
            List<ContactNoteDataField> fields = (ArrayList<ContactNoteDataField>) contactNoteData.getEmails();
            for (ContactNoteDataField field : fields) {
                if (email.equals(field.getValue())) {
                    searchAllowed = false;
                }
            }
        }

        if (searchAllowed){
            CardscanManager manager = CardscanManagerHelper.createManager(this, getAccount());
            // The result comes back through onImageScanned, the TaskResult method that takes an
            // ImageScanResult, with socialSearch set on the task.
            net.vrallev.android.task.TaskExecutor.getInstance().execute(new ScanTask(manager, email, imageUri), this);
            setLoading(true);
        }
    }

    /**
     * Sets the current loading state
     * @param loadingData Indicates that a request has started or ended
     */
    private synchronized void setLoading(boolean loadingData) {
        // Because of this early exit, a call with an unchanged value neither touches the image
        // fragment nor the bar.
        if (this.loadingData == loadingData) {
            return; // Quick exit, no changes
        }
        this.loadingData = loadingData;
        if (imageFragment != null) {
            imageFragment.setLoading(loadingData);
        }
        updateProgressVisibility();
    }

    /**
     * Update the visibility of the progress bar based on the loadingData field.
     */
    protected void updateProgressVisibility() {
        // Before layout the height is 0, so the hidden offset cannot be computed; the listener
        // waits for a layout with a positive height, removes itself and tries again.
        if (progressBar.getHeight() == 0) {
            progressBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (progressBar.getHeight() > 0) {
                        progressBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        updateProgressVisibility();
                    }
                }
            });
            return;
        }

        // Cancelling first lets a reversal in mid-slide start from the current position; the
        // hidden offset is minus the height, for example -8 for a bar 8 pixels high.
        progressBar.animate().cancel();
        if (loadingData) {
            if (progressBar.getTranslationY() != 0) {
                progressBar.animate().setDuration(150).translationY(0);
            }
        } else if (progressBar.getTranslationY() != -progressBar.getHeight()) {
            progressBar.animate().setDuration(150).translationY(-progressBar.getHeight());
        }
    }

    /**
     * Card scans start here from onCreate, the retry snackbar and the permission callbacks; the
     * result arrives in onImageScanned.
     */
    protected void startScan(){
        //start loading data from the image
        CardscanManager manager = CardscanManagerHelper.createManager(this, getAccount());
        net.vrallev.android.task.TaskExecutor.getInstance().execute(new ScanTask(manager, imageUri), this);
        setLoading(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 8290 only restarts the scan when the explanation type is the contacts
        // card-scan one; every other code goes to super.
        if (requestCode == 8290) {
            PermissionExplanationActivity.ExplanationType type = (PermissionExplanationActivity.ExplanationType) data.getSerializableExtra("EXTRA_EXPLANATION");
            if (type == PermissionExplanationActivity.ExplanationType.CONTACTS_CARD_SCAN) {
                startScan();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Both a granted and a denied contacts permission restart the scan, so scanning goes ahead
        // either way; other results do nothing.
        PermissionHelper.PermissionResult result = permissionManager.handlePermissionResult(Permission.CONTACTS, permissions, grantResults);
        switch (result) {
            case GRANTED:
            case DENIED:
                startScan();
                break;

            default:
                break;
        }
    }

    //callbacks

    /**
     * Callback for being notified about the async data scanning result
     * @param result The result of data scanning
     */
    @net.vrallev.android.task.TaskResult
    public void onImageScanned(ImageScanResult result){
        // Edits made while the task ran are saved first, so that the merge below starts from them.
        if (editFragment != null) {
            editFragment.saveChanges();
        }

        // A null contactNoteData marks the first result; later results come from email searches
        // and merge into the existing data.
        final boolean noData = contactNoteData == null;

        //if the user searches by email, but there's no result, then the ImageScanResult will have no fields
        final boolean noDataFound = result.contactNoteData != null && result.contactNoteData.getFields() != null && result.contactNoteData.getFields().isEmpty();

        //merge the result into an empty field list or into the existing data
        if (noData) {
            // The first result is merged into a new ContactNoteData built on the list from
            // createFieldList.
            contactNoteData = ContactNoteMerger.merge(result.contactNoteData, new ContactNoteData(ContactNoteMerger.createFieldList(), null, null, null));
        } else {
            contactNoteData = ContactNoteMerger.merge(result.contactNoteData, contactNoteData);
        }

        // A scan that rotated the image returns a different uri, and the image fragment is
        // switched to it.
        if (result.imageUri != null && !result.imageUri.equals(imageUri)) {
            //switch to the image the result refers to
            imageUri = result.imageUri;
            imageFragment.setImageUri(imageUri);
        }

        if (result.profilePictureUri != null){
            // A result without a picture keeps any picture found earlier.
            profilePictureUri = result.profilePictureUri;
        }

        //report a failed card parse first
        boolean error = hasCardscanError(result.parseError);

        // Set only by LinkedIn error code 8, and it forces the LinkedIn fragment to be shown
        // below.
        boolean developerTokenRevoked = false;

        //LinkedIn errors are only reported when a search on existing data found nothing
        if (!error && !noData && noDataFound && result.linkedInError != null && result.linkedInError.getErrorCode() != 0){
            // -1 means no message was chosen: codes 6, 7 and 8 pick a message, code 9 shows the
            // network retry snackbar, and any other non-zero code shows nothing and leaves error
            // false.
            int errorMessage = -1;

            switch (result.linkedInError.getErrorCode()){
                case 6:
                    errorMessage = R.string.cardscan_bizcard_linked_in_limit_reached;
                    break;
                case 7:
                    errorMessage = R.string.cardscan_bizcard_linked_in_user_not_found;
                    break;
                case 8:
                    errorMessage = R.string.cardscan_bizcard_linked_in_auth_token_revoked;
                    developerTokenRevoked = true;
                    break;
                default:
                    break;
            }

            if (errorMessage != -1) {
                Snackbar.make(rootView, errorMessage, Snackbar.LENGTH_LONG).show();
                error = true;
            } else if (result.linkedInError.getErrorCode() == 9){
                Snackbar.make(rootView, R.string.landing_no_network_connection, Snackbar.LENGTH_INDEFINITE)
                        .setActionTextColor(ContextExtKt.getThemeColor(this, R.attr.accentGreen))
                        .setAction(R.string.retry, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Retry repeats the search with the first non-empty email now in
                                // the data.
                                searchByFirstField();
                            }
                        })
                        .show();
                error = true;
            }
        }

        if (!error){
            // The unscannable message is shown when the result has no non-empty value, including a
            // null result; for example three fields that are all empty strings still show it.
            boolean finalNoDataFound = true;

            if (result.contactNoteData != null) {
                List<ContactNoteDataField> fields = result.contactNoteData.getFields();
                for (ContactNoteDataField field : fields) {
                    if (!TextUtils.isEmpty(field.getValue())) {
                        finalNoDataFound = false;
                        break;
                    }
                }
            }

            if (finalNoDataFound) {
                Snackbar.make(rootView, R.string.cardscan_bizcard_unscannable_header_small, Snackbar.LENGTH_LONG).show();
            }
        }

        // Loading ends after the messages but before the fragments are added.
        setLoading(false);

        //show the linked in fragment if the token was revoked, or once for a LinkedIn login request
        boolean showLinkedIn = developerTokenRevoked;
        // A code 3 error shows the login fragment only once, only if none with that tag is
        // attached, only while the stored preference is below 2 and only if the manager is not yet
        // connected.
        if (!showLinkedIn && result.linkedInError != null && result.linkedInError.getErrorCode() == 3 &&
                !hasShownLinkedInFragment &&
                getSupportFragmentManager().findFragmentByTag("MagicCardscanLinkedInFragment") == null){
            showLinkedIn = AppPreferences.getInt2("LinkedInBusinessCardLogin", 0) < 2
                    && !CardscanManagerHelper.createManager(this, getAccount()).isLinkedInConnected();
        }

        if (showLinkedIn){
            // Set before adding, so a later result in this activity cannot add a second copy.
            hasShownLinkedInFragment = true;
            visibilityHelper.addFragment(R.id.edit_container, new MagicCardscanLinkedInFragment(), FragmentTransaction.TRANSIT_FRAGMENT_FADE, "MagicCardscanLinkedInFragment");
        }

        // The first result creates the edit fragment; later results only ask it to refresh from
        // the merged data.
        if (editFragment == null) {
            editFragment = new MagicCardscanEditFragment();
            visibilityHelper.addFragment(R.id.edit_container, editFragment, FragmentTransaction.TRANSIT_FRAGMENT_OPEN, "MagicCardscanEditFragment");
        } else {
            editFragment.refresh();
        }

        //add the saving mode fragment only once
        if (savingAsFragment == null) {
            // Business card is the only saving mode offered, and this fragment shares
            // edit_container with the edit and LinkedIn fragments.
            ImageMode savingMode = ImageMode.BUSINESS_CARD;
            savingAsFragment = new SavingAsFragmentMargin();
            savingAsFragment.setArguments(GallerySavingAsFragment.createArgs(savingMode));
            visibilityHelper.addFragment(R.id.edit_container, savingAsFragment, FragmentTransaction.TRANSIT_FRAGMENT_FADE, "SavingAsFragmentMargin");
        }
    }

    private boolean hasCardscanError(CardscanError error){
        // A null error, or one without an exception, counts as no error and is not logged.
        if (error == null || error.getException() == null){
            return false;
        }

        logger.error("error parsing business card data", error.getException());
        boolean errorHandled = false;
        // Only codes 1 and 2 count as handled; other codes are logged but return false, so
        // onImageScanned goes on to its LinkedIn and empty-data checks.
        if (error.getErrorCode() == 2 || error.getErrorCode() == 1) {
            errorHandled = true;
            Snackbar.make(rootView, R.string.landing_no_network_connection, Snackbar.LENGTH_INDEFINITE)
                    .setActionTextColor(ContextExtKt.getThemeColor(this, R.attr.accentGreen))
                    .setAction(R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry starts a new card scan of the current imageUri.
                            startScan();
                        }
                    })
                    .show();
        }

        return errorHandled;
    }

    /**
     * Invoked when the linked in contact invite request finishes
     * @param result Type of invite message to show
     */
    @net.vrallev.android.task.TaskResult
    public void onLinkedInInvitation(InviteResult result){
        // Loading always ends first, whatever the outcome.
        setLoading(false);
        switch (result){
            case INVITE_SENT:
                Snackbar.make(rootView, R.string.linkedin_connect_sent, Snackbar.LENGTH_SHORT).show();
                break;
            case INVITE_FAILED:
                Snackbar.make(rootView, R.string.landing_no_network_connection, Snackbar.LENGTH_LONG).show();
                break;
            case CANNOT_CONNECT:
                Snackbar.make(rootView, R.string.linkedin_connect_not_allowed, Snackbar.LENGTH_LONG).show();
                break;
            default:
                // Reached only if a new InviteResult value is added without a case here.
                throw new IllegalStateException("not implemented");
        }
    }

    /**
     * The outcomes a LinkedIn invite reports to onLinkedInInvitation, each mapped there to a
     * Snackbar.
     */
    enum InviteResult {
        INVITE_SENT,
        INVITE_FAILED,
        CANNOT_CONNECT
    }

    @Override
    public String getGAName() {
        // A fixed name, unchanged by the image mode or by the result.
        return "MagicCardscanActivity";
    }

    @Override
    public boolean isPinLockable() {
        // The card screen counts as pin-lockable.
        return true;
    }


    /**
     * Hears a profile picture download of a ScanTask: a completed one that wrote some bytes makes
     * dest the task's profile picture; any outcome releases the task's wait.
     */
    static final class ProfilePictureDownloadListener implements Downloader.Listener {
        private final ScanTask task;
        private final Uri dest;
        /**
         * Released exactly once per download, so the waiting ScanTask thread can move on to the
         * next URL.
         */
        private final CountDownLatch latch;

        ProfilePictureDownloadListener(ScanTask task, Uri dest, CountDownLatch latch) {
            this.task = task;
            this.dest = dest;
            this.latch = latch;
        }

        @Override
        public void onStatusChanged(Uri uri, int status, long downloadId, long sizeBytes, String errorMessage) {
            try {
                // A completed download of zero bytes does not count; the picture is taken only
                // when sizeBytes is positive.
                if (status == Downloader.STATUS_COMPLETE && sizeBytes > 0) {
                    task.profileUri = dest;
                } else if (status == Downloader.STATUS_FAILED) {
                    logger.warn("profile picture download failed: " + errorMessage, null);
                }
            } finally {
                // Counting down in finally wakes the task even if logging throws.
                latch.countDown();
            }
        }
    }

    //Data scanning task
    final class ScanTask extends net.vrallev.android.task.Task<ImageScanResult> {

        /**
         * Given by the caller; a card scan uses scanImage and a search uses searchByFields.
         */
        @NonNull
        private final CardscanManager manager;
        private final String email;
        private final Uri imageUri;
        /**
         * True only for the email search constructor, and it picks which manager call execute
         * makes.
         */
        private final boolean socialSearch;
        /**
         * Volatile because the download listener writes it on another thread while execute reads
         * it on the task thread.
         */
        volatile Uri profileUri;

        /**
         * Card scan of the given image; email stays null.
         */
        ScanTask(@NonNull CardscanManager manager, Uri imageUri) {
            this.manager = manager;
            this.imageUri = imageUri;
            this.socialSearch = false;
            this.email = null;
        }

        /**
         * Email search that still carries the image uri, so the result keeps pointing at the
         * current card image.
         */
        ScanTask(@NonNull CardscanManager manager, String email, Uri imageUri) {
            this.manager = manager;
            this.email = email;
            this.imageUri = imageUri;
            this.socialSearch = true;
        }

        @Override
        protected ImageScanResult execute() {
            // An empty email in a search returns a result with the image uri and no data, which
            // makes onImageScanned show the unscannable message.
            if (socialSearch && TextUtils.isEmpty(email)){
                logger.error("Trying to do a social search, but the email is empty", null);
                return new ImageScanResult(null, imageUri, null, null, null);
            }

            // A card scan without an image returns an empty result.
            if (!socialSearch && imageUri == null){
                logger.error("Trying to scan a card, but the image uri is null", null);
                return new ImageScanResult(null, null, null, null, null);
            }

            CardscanManager.ScanResult searchResult;

            if (socialSearch) {
                // The search is sent as contact data with a single EMAIL field holding the email.
                ContactNoteDataField searchField = new ContactNoteDataField(
                        ContactNoteDataField.ContactNoteDataFieldType.EMAIL, null, null, email);
                ContactNoteData searchData = new ContactNoteData(Collections.singletonList(searchField), null, null, null);

                searchResult = manager.searchByFields(searchData);
            } else{
                searchResult = manager.scanImage(imageUri);
            }

            ContactNoteData contactNoteData = searchResult.getContactNoteData();
            CardscanError parseError = searchResult.getParseError();
            CardscanError linkedInError = searchResult.getLinkedInError();

            // Null data is replaced with an empty ContactNoteData so the steps below can add image
            // data and read picture URLs.
            if (contactNoteData == null){
                logger.error("Result data is null", null);
                contactNoteData = new ContactNoteData(null, null, null, null);
            }

            List<ContactNoteDataField> fields = contactNoteData.getFields();

            // The rotation comes from the first scan field with a non-zero rotation, as
            // zero-rotation fields reset the pick to null; for rotations 0, 90 and 180 it is 90.
            ContactNoteDataCardScanField valueInImage = null;
            for (ContactNoteDataField field : fields){
                if (field instanceof ContactNoteDataCardScanField){
                    valueInImage = (ContactNoteDataCardScanField) field;
                    if (valueInImage.getRotation() != 0){
                        break;
                    } else {
                        valueInImage = null;
                    }
                }
            }

            Uri resultImageUri = imageUri;
            // The uri is null only for a search built with a null image uri; then no image data is
            // added.
            if (resultImageUri != null) {
                if (valueInImage != null) {
                    //rotate the image as reported by the scan result
                    resultImageUri = ImageUtils.rotate(getApplicationContext(), imageUri, valueInImage.getRotation());
                }

                // blockingGet is used because execute already runs off the main thread.
                byte[] imageData = FileUtils2.readFileBytes(new File(resultImageUri.getPath())).blockingGet();
                if (imageData != null) {
                    // The bytes added are those of the rotated copy when a rotation was applied.
                    contactNoteData.addImageData(EdamEncoder.encode(imageData));
                }
            }

            //check if we can download the profile image
            List<String> uris = contactNoteData.getProfilePictureUrls();
            if (uris != null && !uris.isEmpty()){
                // One timestamped destination file serves all candidate URLs; each try writes over
                // it.
                Uri dest = DisplayUtils.createFileUri(MagicCardscanActivity.this,
                        "profilePic" + System.currentTimeMillis() + ".jpg",
                        "image/jpeg",
                        false);

                if (dest != null) {
                    for (String profilePath : uris) {
                        final Uri src = Uri.parse(profilePath);
                        try {
                            if (src.getScheme().startsWith("content")) {
                                // A content URI is copied only while no picture has been found
                                // yet, and only a copy of more than zero bytes is accepted.
                                if (profileUri == null) {
                                    //verify that the copied file has some data
                                    InputStream in = getApplicationContext().getContentResolver().openInputStream(src);
                                    File destFile = new File(dest.getPath());
                                    if (FileUtils2.copyStream(in, destFile) > 0) {
                                        profileUri = dest;
                                    }
                                }
                            } else {
                                //download from the network
                                Downloader downloader = new Downloader(null, 1, MagicCardscanActivity.class.getName());
                                final CountDownLatch latch = new CountDownLatch(1);

                                downloader.download(src, dest.getPath(), new ProfilePictureDownloadListener(this, dest, latch), null, null);

                                // Waits at most 30 seconds; after a timeout the loop moves on and
                                // the listener may still set profileUri later.
                                latch.await(30, TimeUnit.SECONDS);
                            }
                        } catch (Exception e){
                            logger.error("Could not download profile image", e);
                        }
                        //stop at the first picture that was saved
                        if (profileUri != null){
                            break;
                        }
                    }

                    // Deleting the file when nothing was saved leaves no empty or partial picture
                    // behind.
                    if (profileUri == null) {
                        FileUtils2.deleteFile(dest.getPath());
                    }
                }
            }

            // profileUri is read once more here, so a download that finished after its wait can
            // still be returned.
            return new ImageScanResult(contactNoteData, resultImageUri, parseError, linkedInError, profileUri);
        }
    }

    private static final class ImageScanResult{

        /**
         * Null only in the guarded early results of ScanTask.execute; onImageScanned passes it to
         * ContactNoteMerger as is.
         */
        protected final ContactNoteData contactNoteData;
        protected final Uri imageUri;
        protected final CardscanError parseError;
        protected final CardscanError linkedInError;
        protected final Uri profilePictureUri;

        protected ImageScanResult(ContactNoteData contactNoteData, Uri imageUri, CardscanError parseError, CardscanError linkedInError, Uri profilePictureUri) {
            this.contactNoteData = contactNoteData;
            this.imageUri = imageUri;
            this.parseError = parseError;
            this.linkedInError = linkedInError;
            this.profilePictureUri = profilePictureUri;
        }
    }

    //dialog after note is saved
    public final static class NoteSavedDialog extends EnDialogFragment<BetterFragmentActivity> {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Not cancelable, both as a fragment and, through isCancelable, as a dialog, so the
            // user must pick one of its buttons.
            setCancelable(false);

            final View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog's context is cast to this activity, which assumes it is only
                    // shown from MagicCardscanActivity.
                    MagicCardscanActivity activity = (MagicCardscanActivity) getContext();
                    switch (v.getId()) {
                        case R.id.cardscan_dialog_another:
                            // Another card: a successful result that keeps the camera open.
                            activity.finishWithResult(true, null, true);
                            break;

                        case R.id.cardscan_dialog_done:
                            // Done: a successful result that closes the camera.
                            activity.finishWithResult(true, null, false);
                            break;

                        case R.id.cardscan_dialog_add_to_contacts:
                            ContactNoteData contactData = activity.getContactNoteData();
                            try {
                                // A failure to start the contacts intent shows a toast, and the
                                // dialog stays open.
                                activity.startActivity(new DescriptionWatcher(activity).buildIntent(contactData));
                            } catch (Throwable t) {
                                ContactNoteMerger.LOGGER.error("Error launching contacts app", t);
                                ToastUtils.show(R.string.add_to_contacts_error, Toast.LENGTH_SHORT, 0);
                            }
                            break;

                        default:
                            break;
                    }
                }
            };
            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_cardscan_saved, null);
            contentView.findViewById(R.id.cardscan_dialog_another).setOnClickListener(clickListener);
            contentView.findViewById(R.id.cardscan_dialog_done).setOnClickListener(clickListener);
            contentView.findViewById(R.id.cardscan_dialog_add_to_contacts).setOnClickListener(clickListener);

            return new AlertDialog.Builder(getContext())
                    .setCancelable(isCancelable())
                    .setView(contentView)
                    .create();
        }
    }

    //add more margin
    public static class SavingAsFragmentMargin extends GallerySavingAsFragment{
        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View v = super.onCreateView(inflater, container, savedInstanceState);

            // The params are changed in place before the view is returned, which assumes the
            // parent gave MarginLayoutParams: 48 dp below and 16 dp above, converted to pixels.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            params.bottomMargin = ViewUtil.dpToPixels(getContext(), 48.0f);
            params.topMargin = ViewUtil.dpToPixels(getContext(), 16.0f);

            return v;
        }
    }

    //instance state constants
    private static final String SI_LOADING_DATA = "SI_LOADING_DATA";
    /**
     * Bundle keys written in onSaveInstanceState and read back one by one in onCreate.
     */
    private static final String SI_IMAGE_URI  = "SI_IMAGE_URI";
    private static final String SI_PROFILE_PICTURE_URI  = "SI_PROFILE_PICTURE_URI";
    private static final String SI_CONTACT_NOTE_DATA  = "SI_CONTACT_NOTE_DATA";
    private static final String SI_NOTEBOOK_META_DATA = "SI_NOTEBOOK_META_DATA";
    private static final String SI_NOTE_GUID = "SI_NOTE_GUID";
    private static final String SI_COOPERATION_SPACE_GUID = "SI_COOPERATION_SPACE_GUID";
    private static final String SI_HAS_SHOWN_LINKED_IN_FRAGMENT = "SI_HAS_SHOWN_LINKED_IN_FRAGMENT";
}
