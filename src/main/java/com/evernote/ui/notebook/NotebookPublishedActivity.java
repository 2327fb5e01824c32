/*
 * Lets the user edit a published notebook's description and permission, or unpublish it. onCreate
 * checks the intent's notebook GUID and the network, wires the views, and starts a background load
 * of notebook details. That load, the unpublish thread and onDestroy all share one lazily created
 * NotebookSharingSession. Save in the options menu compares the edits with the loaded notebook; if
 * something changed and the description passes the length checks, a worker thread publishes it
 * behind a progress dialog. Unpublishing asks for confirmation and runs on a worker thread, then
 * requests a sync and finishes with a result saying the notebook is no longer published.
 */
package com.evernote.ui.notebook;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker;
import com.evernote.sharing.PermissionsSpinner;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.SnackbarUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.R;

import app.image.Notebook;
import app.image.NotebookPermissionType;

import logging2.Logger2;

public class NotebookPublishedActivity extends EvernoteFragmentActivity {

  /**
   * Permission chosen for the notebook; onOptionsItemSelected compares it with the loaded
   * notebook's privilege to decide whether there is anything to save.
   */
  protected NotebookPermissionType privilege;
  protected EvernoteEditText descriptionEditText;
  protected static final Logger2 LOG = Logger2.forClass(NotebookPublishedActivity.class);
  protected String notebookGuid = null;
  protected String notebookName = null;
  /**
   * Filled by loadNotebook on a worker thread and null until that fetch succeeds; Save counts a
   * null value as a change.
   */
  protected Notebook businessNotebook = null;
  /**
   * Created on first use by getPublisher and shared by loading, unpublishing and onDestroy.
   */
  protected NotebookSharingSession publisher = null;
  /**
   * Set just before the publish thread starts, so a second Save tap returns without starting
   * another.
   */
  protected boolean publishing = false;
  /**
   * While set, unpublishNotebook returns without starting a second worker.
   */
  private boolean unpublishing = false;
  /**
   * Starts true and becomes false after a successful unpublish; while false, Save skips the change
   * check and just finishes.
   */
  protected boolean published = true;
  private View unpublishButton;
  PermissionsSpinner permissionsSpinner;
  /**
   * Written to the saved state as LOADED_SI; when true on restore, onCreate reloads without the
   * progress dialog.
   */
  boolean loaded;
  /**
   * Monitor for the double-checked creation of publisher.
   */
  private final Object lock = new Object();

  /**
   * Fetches notebook details off the UI thread. Only when notifyWhenLoaded is set does it post
   * BusinessNotebookLoader to the UI thread, so a reload after restore only refreshes
   * businessNotebook. Any exception, including one from creating the session, posts
   * PublishFailedRunnable instead.
   */
  private void loadNotebook(final boolean notifyWhenLoaded) {
    (new Thread(new Runnable() {
      public void run() {
        try {
          businessNotebook = getPublisher().getNotebookDetails();
          if (notifyWhenLoaded) {
            runOnUiThread(new BusinessNotebookLoader(NotebookPublishedActivity.this));
          }
        } catch (Exception e) {
          NotebookPublishedActivity.LOG.error("Failed to init Notebook", null);
          runOnUiThread(new PublishFailedRunnable(NotebookPublishedActivity.this));
        }

      }
    })).start();
  }

  /**
   * Double-checked lazy creation: the outer check avoids locking once the session exists, and the
   * check under the lock stops two threads from each building one. An exception from the
   * constructor reaches the caller.
   */
  protected NotebookSharingSession getPublisher() throws Exception {
    if (this.publisher == null) {
      synchronized (this.lock) {
        if (this.publisher == null) {
          this.publisher = new NotebookSharingSession(this, this.getAccount(), this.notebookGuid, true);
        }
      }
    }

    return this.publisher;
  }

  /**
   * Shows the update-progress dialog 1280, then sends isPublished to the server on a worker
   * thread; the confirm dialog 1285 passes false.
   */
  protected void unpublishNotebook(final boolean isPublished) {
    if (!this.unpublishing) {
      Tracker.trackEvent("sharing", "share_notebook", "share_unpublish");
      this.unpublishing = true;
      this.betterShowDialog(1280);
      (new Thread(new Runnable() {
        public void run() {
          try {
            // Runs off the UI thread; on success every UI change is posted back with
            // runOnUiThread.
            NotebookPublishedActivity.this.getPublisher().setNotebookPublished(isPublished);
            NotebookPublishedActivity.this.runOnUiThread(new Runnable() {
              public void run() {
                // Sync is requested and the result set before finish, so the caller receives
                // EXTRA_IS_PUBLISHED as false.
                syncNow();
                published = false;
                Intent intent = new Intent();
                intent.putExtra("EXTRA_IS_PUBLISHED", false);
                setResult(RESULT_OK, intent);
                betterRemoveAllDialogs();
                finish();
              }

              private void syncNow() {
                SyncService.requestSync(NotebookPublishedActivity.this,
                    new SyncService.SyncOptions(false, SyncService.SyncOptionSource.MANUAL),
                    new StringBuilder("auto sync after publishing to business")
                        .append(getClass().getName()).toString());
              }
            });
          } catch (Exception e) {
            // Failure is handed to PublishFailedRunnable on the UI thread instead of running the
            // success block.
            NotebookPublishedActivity.this.runOnUiThread(new PublishFailedRunnable(NotebookPublishedActivity.this));
          }

        }
      })).start();
    }
  }

  /**
   * Builds each dialog shown through betterShowDialog by id; unknown ids fall through to the
   * superclass.
   */
  public Dialog buildDialog(int id) {
    Object dia = null;
    final ProgressDialog dialog;
    switch (id) {
    case 1276:
      dia = this.buildErrorDialog(this.getString(R.string.error),
          this.getString(R.string.error_loading_notebook_sharing), this.getString(R.string.ok), true);
      break;
    case 1277:
      LOG.debug("Showing Progress dialog", null);
      dialog = new ProgressDialog(this);
      dia = dialog;
      dialog.setMessage(this.getString(R.string.loading_notebook_settings));
      dialog.setIndeterminate(true);
      // Cancelling this loading dialog finishes the activity, not just the dialog.
      dialog.setCancelable(true);
      dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        public void onCancel(DialogInterface dialogInterface) {
          NotebookPublishedActivity.LOG.debug("Dialog cancelled, so exit", null);
          NotebookPublishedActivity.this.finish();
        }
      });
      break;
    case 1279:
      LOG.debug("Showing Error dialog", null);
      dia = this.buildErrorDialog(null, this.getString(R.string.notebook_sharing_error_network),
          this.getString(R.string.close), true);
      break;
    case 1280:
      LOG.debug("Showing Share update Progress dialog", null);
      dialog = new ProgressDialog(this);
      dia = dialog;
      dialog.setMessage(this.getString(R.string.updating_share_settings));
      dialog.setIndeterminate(true);
      // Cancelling the update dialog also finishes the activity.
      dialog.setCancelable(true);
      dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        public void onCancel(DialogInterface dialogInterface) {
          NotebookPublishedActivity.LOG.debug("Dialog cancelled, so exit", null);
          NotebookPublishedActivity.this.finish();
        }
      });
      break;
    case 1281:
      dia = this.buildErrorDialog(this.getString(R.string.error),
          this.getString(R.string.updating_share_settings_error), this.getString(R.string.ok), true);
      break;
    // Confirmation before unpublishing: the positive button starts unpublishNotebook(false) and
    // removes this dialog, the negative button only removes it.
    case 1285:
      dia = (new ENAlertDialogBuilder(this)).setTitle(R.string.unpublish_notebook)
          .setMessage(R.string.unpublish_notebook_confirm_desc)
          .setPositiveButton(R.string.unpublish, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              unpublishNotebook(false);
              betterRemoveDialog(id);
            }
          }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              betterRemoveDialog(id);
            }
          }).create();
      break;
    default:
      dia = super.buildDialog(id);
    }

    return (Dialog) dia;
  }

  public String getTitleText() {
    return this.getString(R.string.publish_notebook);
  }

  public void onActionBarHomeIconClicked() {
    this.finish();
  }

  /**
   * Each failure branch shows only a dialog and leaves the view fields null. With a GUID and a
   * network, a missing name starts NotebookRefreshRunnable alongside the details load.
   */
  protected void onCreate(Bundle icicle) {
    super.onCreate(icicle);
    Intent cur = this.getIntent();
    if (cur != null) {
      this.notebookGuid = cur.getStringExtra("EXTRA_NOTEBOOK_GUID");
      this.notebookName = cur.getStringExtra("EXTRA_NOTEBOOK_NAME");
    }

    this.setContentView(R.layout.notebook_publish_activity);
    if (TextUtils.isEmpty(this.notebookGuid)) {
      this.betterShowDialog(1276);
    } else if (DisplayUtils.isNetworkUnreachable(this)) {
      this.betterShowDialog(1279);
    } else {
      if (this.notebookName == null) {
        (new Thread(new NotebookRefreshRunnable(this))).start();
      }

      this.unpublishButton = this.findViewById(R.id.unpublish);
      this.unpublishButton.setVisibility(View.VISIBLE);
      // Tapping unpublish goes through PublishDialogClickListener rather than unpublishing
      // directly.
      this.unpublishButton.setOnClickListener(new PublishDialogClickListener(this));
      this.permissionsSpinner = (PermissionsSpinner) this.findViewById(R.id.permissions_spinner);
      this.permissionsSpinner.setOnPermissionSelectedListener(new PublishPermissionListener(this));
      this.descriptionEditText = (EvernoteEditText) this.findViewById(R.id.description);
      this.getWindow().setSoftInputMode(3);
      // On restore the typed description and spinner position come back first. Details are fetched
      // again in both cases, but the progress dialog and loader callback are used only when the
      // earlier load had not finished.
      if (icicle != null) {
        this.descriptionEditText.setText(icicle.getString("NOTEBOOK_DESCRIPTION_SI"));
        this.permissionsSpinner.setSelection(icicle.getInt("NOTEBOOK_PERMISSION_SI"));
        if (icicle.getBoolean("LOADED_SI")) {
          this.loadNotebook(false);
        } else {
          this.betterShowDialog(1277);
          this.loadNotebook(true);
        }
      } else {
        this.betterShowDialog(1277);
        this.loadNotebook(true);
      }

    }
  }

  /**
   * cancelSync is called on a new thread, off the UI thread; nothing happens when no session was
   * created.
   */
  public void onDestroy() {
    super.onDestroy();
    if (this.publisher != null) {
      (new Thread(new Runnable() {
        public void run() {
          NotebookPublishedActivity.this.publisher.cancelSync();
        }
      })).start();
    }

  }

  /**
   * Items other than save go to the superclass.
   */
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean dirty = false;
    if (item.getItemId() != R.id.save) {
      return super.onOptionsItemSelected(item);
    } else {
      if (this.published) {
        // Example: with an empty field, isEmpty makes the inner test false, so dirty becomes true
        // and the empty-description check below shows a snackbar. A null businessNotebook, before
        // loading ends, also counts as a change.
        String description = this.descriptionEditText.getText().toString();
        // nothing to save while description and privilege still match the loaded notebook
        dirty = !(!TextUtils.isEmpty(description) && this.businessNotebook != null
            && description.equals(this.businessNotebook.getBusinessNotebook().getNotebookDescription())
            && this.privilege == this.businessNotebook.getBusinessNotebook().getPrivilege());
      }

      // The toast follows the finish call; with nothing dirty, no server call is made.
      if (!dirty) {
        this.finish();
        ToastUtils.show(R.string.no_changes_made, 0, 0);
        return true;
      }

      if (this.publishing) {
        return true;
      } else {
        String plain = this.descriptionEditText.getText().toString();
        // The account's formatter rewrites the text first, so the checks below apply to the
        // formatted description and not to the raw input.
        String description = this.getAccount().getDescriptionFormatter().format(plain);
        try {
          int status = NotebookSharingSession.NO_FLAGS;
          // Maps an empty or null description to 3, one longer than 200 characters to 2, anything
          // else to 1. Example: 201 characters gives 2 and the too-long snackbar; 200 gives 1 and
          // falls through to publishing.
          switch (!TextUtils.isEmpty(description) && description != null ? (description.length() > 200 ? 2 : 1) : 3) {
          case 2:
            SnackbarUtil.showStringSnackbar(R.string.notebook_description_too_long);
            return true;
          case 3:
            SnackbarUtil.showStringSnackbar(R.string.notebook_description_empty);
            return true;
          default:
            break;
          }
        } catch (Exception e) {
          LOG.error("publishNotebook(): error encountered", e);
          this.betterShowDialog(1281);
          return true;
        }
        // The flag and progress dialog are set before the thread starts, so the guard above holds
        // from here on.
        this.publishing = true;
        this.betterShowDialog(1280);
        (new Thread(new PublishNotebookRunnable(this, description))).start();
        return true;
      }
    }
  }

  public void onResume() {
    super.onResume();
    Tracker.trackPageView("/publish_settings");
  }

  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // LOADED_SI is written in every case, even when onCreate stopped at an error dialog.
    outState.putBoolean("LOADED_SI", this.loaded);
    // the views only exist when onCreate got past its error dialogs
    if (this.descriptionEditText != null) {
      outState.putString("NOTEBOOK_DESCRIPTION_SI", this.descriptionEditText.getText().toString());
    }
    if (this.permissionsSpinner != null) {
      outState.putInt("NOTEBOOK_PERMISSION_SI", this.permissionsSpinner.getSelectedItemPosition());
    }
  }

  public String getGAName() {
    return "NotebookPublishedActivity";
  }

  public boolean isPinLockable() {
    return true;
  }

  /**
   * Menu holding the save item handled in onOptionsItemSelected.
   */
  public int getOptionMenuResId() {
    return R.menu.notebook_publish_activity;
  }
}
