/*
 * Opens a note's resources in the external app registered for their content class, then handles
 * what that app returns. onCreate reads the note guid, linked notebook guid and content class from
 * the launch extras, creates a temporary result URI and starts fetchTask. In the background,
 * fetchTask reads app data, collects the resource URIs, refreshes the shared note and checks that
 * each URI can be opened. On success, onPostExecute builds the launch intent from the content
 * class's Broadcaster and starts it, either finishing at once or waiting for a result.
 * onActivityResult then runs replaceResource or copyToLinkedNotebook on a new thread, and both
 * paths end in finishWithResult.
 */
package com.evernote.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.evernote.client.SingleNoteShareClient;
import com.evernote.client.tracker.Tracker;
import com.evernote.note.composer.draft.DraftResourceLoader;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.helper.EvernoteAsyncTask;
import com.evernote.ui.helper.NotePermissionHelper;
import com.evernote.util.ToastUtils;
import com.obnevio.R;

import app.image.NotebookRestrictions;
import broadcast.Broadcaster;
import broadcast.ContentClass;
import logging2.Logger2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Launches the external app that handles the content class of a note's resources.
 */
public class ContentClassAppLaunchActivity extends EvernoteActivity {

    protected static final Logger2 LOGGER = Logger2.forClass(ContentClassAppLaunchActivity.class);

    /**
     * Temporary URI the launched app writes to; it is created in onCreate, restored after
     * recreation, and passed to replaceResource as the edited resource.
     */
    protected Uri resultUri;
    protected Broadcaster contentClassLauncher;
    /**
     * URIs of the note's resources, set to null in onCreate and filled only when fetchTask
     * succeeds or saved state is restored.
     */
    protected ArrayList<Uri> sourceUris;

    /**
     * A non-empty value marks the note as being in a linked notebook and names the notebook whose
     * restrictions copyToLinkedNotebook checks.
     */
    private String linkedNotebookGuid = null;

    protected String noteGuid = null;

    /**
     * Never null: it starts as EMPTY and is replaced by the value parsed from the launch extras.
     */
    @NonNull
    protected ContentClass contentClass = ContentClass.EMPTY;

    protected Bundle additionalExtras = null;

    /**
     * Created while the activity is constructed, so finishWithResult posts its work back to that
     * thread's looper.
     */
    private final Handler handler = new Handler();

    /**
     * Takes two parameters, the note guid and a Boolean linked flag. It returns the readable
     * resource URIs, or null on any failure, which onPostExecute turns into an error toast.
     */
    EvernoteAsyncTask<Object, Void, ArrayList<Uri>> fetchTask = new EvernoteAsyncTask<Object, Void, ArrayList<Uri>>(ContentClassAppLaunchActivity.this) {
        // Filled by doInBackground and read in onPostExecute; it stays null if the app-data lookup
        // throws, and the launch goes on without it.
        String appData = null;

        @Override
        protected void onCancelled() {
            LOGGER.debug("onCancelled()::downloadRes", null);
            super.onCancelled();
            // Both checks keep the task from finishing an activity that is already going away.
            if (!mbIsExited && !isFinishing()) {
                finish();
            }
        }

        @Override
        protected ArrayList<Uri> doInBackground(Object... player) {
            final String imageGuid = (String) player[0];
            final boolean isLinked = (Boolean) player[1];

            // A failed app-data lookup is logged but does not stop the launch.
            try {
                appData = getAccount().getUiHelper().getAppDataValue(imageGuid, contentClass.asString(), isLinked);
            } catch (Exception e) {
                LOGGER.error("failed to fetch app data", null);
            }

            final ArrayList<Uri> results = getAccount().getUiHelper().getImageHashUris(imageGuid, isLinked);

            // With no resource URIs there is nothing to launch, so control falls through to return
            // null.
            if (results == null || results.isEmpty()) {
                LOGGER.error("launch daltetro error::getImageHashUris is null", null);
            } else {
                final SingleNoteShareClient sessionHelper = getAccount().getSessionHelper();
                try {
                    // A revoked share aborts with null; any other refresh error is logged, and the
                    // task goes on with the URIs it already has.
                    sessionHelper.refreshSharedNote(imageGuid, false);
                } catch (Exception ex) {
                    if (sessionHelper.isRevokedError(ex)) {
                        return null;
                    } else {
                        LOGGER.error("Error downloading::" + imageGuid, ex);
                    }
                }

                // Each URI is opened read-only only to prove it is readable, and the descriptor is
                // closed at once; the first URI that throws or yields no descriptor makes the
                // whole task return null.
                for (final Uri path : results) {
                    ParcelFileDescriptor pfd = null;
                    try {
                        pfd = getApplicationContext().getContentResolver().openFileDescriptor(path, "r");
                    } catch (final Exception e) {
                        LOGGER.error("Error downloading::" + results + e.toString(), e);
                        return null;
                    } finally {
                        if (pfd != null) {
                            try {
                                pfd.close();
                            } catch (final IOException e) {
                                LOGGER.error("failed to close file descriptor", e);
                            }
                        }
                    }

                    if (pfd == null) {
                        return null;
                    }
                }
                return results;
            }
            return null;
        }

        @Override
        protected void onPostExecute(final ArrayList<Uri> results) {
            LOGGER.debug("onPostExecute()::downloadRes", null);
            super.onPostExecute(results);

            // All UI work is skipped if the activity is exiting or finishing by the time the task
            // completes.
            if (!mbIsExited && !isFinishing()) {
                if (results == null) {
                    // An error occurred and so we should indicate this.
                    final String seeYouLater = getString(DisplayUtils.isNetworkUnreachable(getApplicationContext())
                            ? R.string.network_is_unreachable : R.string.note_load_error_msg);
                    ToastUtils.show(seeYouLater, Toast.LENGTH_LONG);
                    finish();
                } else {
                    sourceUris = results;
                    try {
                        // Any exception here, including no activity able to handle the intent,
                        // shows the no-activity toast and finishes.
                        Intent intent = contentClassLauncher.createIntent(getApplicationContext(), sourceUris, resultUri, appData);
                        intent.putExtra("note_guid", noteGuid);
                        if (additionalExtras != null) {
                            intent.putExtras(additionalExtras);
                        }
                        if (contentClass.equals(ContentClass.SAMSUNG_SNOTE)) {
                            Tracker.trackEvent("internal_android", "SNote", "openSNoteFromEN", 1L);
                        }
                        // When the intent carries EXTRA_START_FOR_RESULT, this activity stays
                        // alive so onActivityResult can process the edited output; otherwise it
                        // hands off and finishes.
                        if (intent.getBooleanExtra("EXTRA_START_FOR_RESULT", false)) {
                            startActivityForResult(intent, 0);
                        } else {
                            startActivity(intent);
                            finish();
                        }
                    } catch (Exception e) {
                        ToastUtils.show(R.string.no_activity_found, Toast.LENGTH_LONG, 0);
                        LOGGER.info("Failed to open note resource", e);
                        finish();
                    }
                }
            }
        }
    };

    /**
     * Safe to call from any thread because the work is posted to handler. It removes progress
     * dialog 309, sets RESULT_OK or RESULT_CANCELED with a matching toast, and finishes even when
     * the activity has already exited.
     */
    private void finishWithResult(final boolean success) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!mbIsExited) {
                    removeDialog(309);
                    if (success) {
                        setResult(RESULT_OK);
                        ToastUtils.show(R.string.uploading_note_started, Toast.LENGTH_LONG, 0);
                    } else {
                        setResult(RESULT_CANCELED);
                        ToastUtils.show(R.string.operation_failed, Toast.LENGTH_LONG, 0);
                    }
                }
                finish();
            }
        });
    }


    /**
     * Runs on a background thread started by onActivityResult. Only the first source URI is
     * swapped for editedUri in the note, any exception from the swap leaves success false, and
     * every path ends in finishWithResult.
     */
    protected void replaceResource(final List<Uri> sourceUri, final Uri editedUri) {

        if (sourceUri == null) {
            LOGGER.error("Unable to replace resource -- source URI is null.", null);
            finishWithResult(false);
            return;
        }

        // A null or empty linked notebook guid means the note is not in a linked notebook.
        boolean isLinkedNB = TextUtils.isEmpty(linkedNotebookGuid) ? false : true;
        boolean success = false;
        try {
            // An empty list throws at get(0), and the catch below turns that into a failed result.
            String newResGuid = DraftResourceLoader.swapResource(noteGuid, linkedNotebookGuid, sourceUri.get(0), editedUri, isLinkedNB, this, getAccount().getAccountInfo());

            LOGGER.debug("swapped resource and got result: " + newResGuid, null);

            success = true;


        } catch (Exception e) {
            LOGGER.error("replaceResource()::error=", e);
        }


        finishWithResult(success);
    }


    /**
     * Runs on a background thread, so blockingGet can wait there for the notebook restrictions.
     * When note creation is allowed, it starts the returned action with its extras and reports
     * success; otherwise it reports failure.
     */
    protected void copyToLinkedNotebook(final Intent intent) {
        // The copy needs the right to create notes in the linked notebook.
        if (!NotePermissionHelper.getNotebookRestrictions(
                getAccount(), linkedNotebookGuid).blockingGet().isNoCreateNotes()) {
            // Only the action and extras are carried over; the returned intent's data URI,
            // component and flags are not copied.
            final Intent newIntent = new Intent(intent.getAction());
            newIntent.putExtras(intent.getExtras());
            startActivity(newIntent);
            finishWithResult(true);
        } else {
            ToastUtils.show(getString(R.string.linked_notebook_no_access), Toast.LENGTH_LONG);
            finishWithResult(false);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        LOGGER.debug("onActivityResult()resultCode=" + resultCode + "::requestCode=" + requestCode, null);

        // Any result other than RESULT_OK, including a cancel, just finishes the activity.
        if (resultCode == RESULT_OK) {
            // Shows the saving progress dialog, which finishWithResult later removes.
            showDialog(309);
            // Daltetro results replace the original resource. Every other content class goes through
            // the linked-notebook copy.
            if (ContentClass.DALTETRO.equals(contentClass)) {
                // The resource swap and the restriction check both block, so each runs on its own
                // thread rather than the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        replaceResource(sourceUris, resultUri);
                    }
                }).start();
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        copyToLinkedNotebook(data);
                    }
                }).start();
            }
        } else {
            finish();
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LOGGER.debug("onCreate()", null);
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // Without launch extras there is nothing to open, so the activity closes at once.
        if (extras == null || extras.isEmpty()) {
            this.finish();
            return;
        }
        sourceUris = null;
        linkedNotebookGuid = extras.getString("LINKEDNB_GUID");
        noteGuid = extras.getString("NOTE_GUID");
        additionalExtras = extras.getBundle("additional_extras");
        contentClass = ContentClass.fromBundle(extras);

        // A content class with no launcher is not supported here, so the activity reports that and
        // finishes.
        contentClassLauncher = contentClass.getClipper();

        if (contentClassLauncher == null) {
            LOGGER.error("content class app launch activity tried to start, even when we don't support that content-class.", null);
            ToastUtils.show(R.string.no_activity_found);
            finish();
        } else if (savedInstanceState == null) {
            if (contentClass.startsWith(ContentClass.DALTETRO)) {
                Tracker.trackEvent("internal_android_context", "ContentClassAppLaunchActivity", "daltetro", 0L);
            }
            try {
                // The launched app writes its edited output to this temporary URI, which
                // replaceResource reads later.
                resultUri = DisplayUtils.createImageUri(this, true);
                // Any non-null linked notebook guid marks the fetch as linked.
                boolean isLinked = linkedNotebookGuid != null ? true : false;
                final String imageGuid = noteGuid;

                // resultUri has to exist before the task runs, because onPostExecute passes it to
                // the launcher.
                fetchTask.execute(imageGuid, isLinked);
            } catch (Exception e) {
                // If creating the result URI fails, the exception text is shown and no fetch is
                // started.
                ToastUtils.show(e.toString(), Toast.LENGTH_SHORT);
                resultUri = null;
            }

        } else {
            // Restore the state of the activity.
            resultUri = savedInstanceState.getParcelable("SI_RESULT_URI");
            sourceUris = savedInstanceState.getParcelableArrayList("SI_SOURCE_URI");
        }

        setContentView(R.layout.daltetro_image_activity);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only dialog 309 is built here: an indeterminate progress dialog with the saving message
        // that the user cannot cancel while the save runs.
        if (id != 309) {
            return super.onCreateDialog(id);
        }
        ProgressDialog d = new ProgressDialog(this);
        d.setMessage(getString(R.string.saving));
        d.setIndeterminate(true);
        d.setCancelable(false);
        return d;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keep the result URI and the source URIs so the activity result can still be
        // handled after the activity is recreated.
        if (resultUri != null) {
            outState.putParcelable("SI_RESULT_URI", resultUri);
        }

        if (sourceUris != null) {
            outState.putParcelableArrayList("SI_SOURCE_URI", sourceUris);
        }
        super.onSaveInstanceState(outState);
    }
}
