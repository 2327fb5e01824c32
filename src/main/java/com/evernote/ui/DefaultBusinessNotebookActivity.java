/*
 * Lets the user pick a default business notebook and confirm it. Tapping the notebook field opens
 * NotebookPickerActivity for result, and the picked guid, name and permissions are stored in
 * fields. onResume then shows the name and enables Next. Next saves the choice to the account
 * info, either through the note store provider or locally, switches to the confirmation layout and
 * requests a sync. Done, or Back after choosing, returns the guid and permissions to the caller.
 */
package com.evernote.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evernote.client.tracker.Tracker;
import com.obnevio.R;

public class DefaultBusinessNotebookActivity extends EvernoteActivity {
    protected View confirmationLayout;
    private Button nextButton;
    protected String notebookGuid;
    /**
     * Set once Next succeeds. It selects the confirmation layout when the activity is recreated
     * and makes Back return a result instead of cancelling.
     */
    protected boolean notebookChosen;
    private TextView notebookView;
    /**
     * Defaults to 16776703 whenever the picker result or saved state lacks a value.
     */
    private int notebookPermissions;
    protected String notebookName;
    protected View setupLayout;
    protected TextView successTitle;

    /**
     * -1 is Activity.RESULT_OK; the caller receives the guid and permissions under the same extra
     * keys the picker uses.
     */
    protected void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_NB_GUID", this.notebookGuid);
        intent.putExtra("EXTRA_NB_PERMISSIONS", this.notebookPermissions);
        setResult(-1, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The request code is not checked, so any OK result with data overwrites all three fields.
        if (resultCode == -1 && intent != null) {
            this.notebookGuid = intent.getStringExtra("EXTRA_NB_GUID");
            this.notebookName = intent.getStringExtra("EXTRA_NB_TITLE");
            this.notebookPermissions = intent.getIntExtra("EXTRA_NB_PERMISSIONS", 16776703);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // Once a notebook is set, Back delivers the same result as Done.
        if (this.notebookChosen) {
            Tracker.trackEvent("internal_android_click", "DefaultBusinessNotebookActivity", "backPressedButSetup", 0L);
            finishWithResult();
            return;
        }
        Tracker.trackEvent("internal_android_click", "DefaultBusinessNotebookActivity", "backPressed", 0L);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.default_business_nb);
        // Restores the choice after recreation; onSaveInstanceState writes these keys only when a
        // guid exists.
        if (bundle != null) {
            this.notebookGuid = bundle.getString("SI_NOTEBOOK_GUID");
            this.notebookName = bundle.getString("SI_NOTEBOOK_NAME");
            this.notebookChosen = bundle.getBoolean("SI_NOTEBOOK_CHOSEN", false);
            this.notebookPermissions = bundle.getInt("SI_NOTEBOOK_PERMISSIONS", 16776703);
        }
        this.setupLayout = findViewById(R.id.setup_layout);
        this.nextButton = (Button) findViewById(R.id.next_button);
        this.notebookView = (TextView) findViewById(R.id.notebook);
        this.confirmationLayout = findViewById(R.id.confirmation_layout);
        Button button = (Button) findViewById(R.id.done_button);
        this.successTitle = (TextView) findViewById(R.id.success_title);
        // A restored confirmed state skips the setup layout entirely.
        if (this.notebookChosen) {
            this.setupLayout.setVisibility(8);
            this.confirmationLayout.setVisibility(0);
            this.successTitle.setText(String.format(getString(R.string.preferred_business_nb_choose_done), this.notebookName));
        }
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing when the account is unusable; the button stays on the setup layout.
                if (DefaultBusinessNotebookActivity.this.getAccount().isUsable()) {
                    DefaultBusinessNotebookActivity.this.getAccount().getAccountInfo().setLocalDefaultBusinessNotebook(DefaultBusinessNotebookActivity.this.notebookGuid);
                    // When the default notebook is synced remotely, the change goes through the
                    // note store provider (the call is subscribed without handlers). Otherwise it
                    // is recorded only in local account info.
                    if (DefaultBusinessNotebookActivity.this.getAccount().getAccountInfo().isDefaultNotebookSyncedRemotely()) {
                        DefaultBusinessNotebookActivity.this.getAccount().getNoteStoreProvider().updateDefaultBusinessNotebook(DefaultBusinessNotebookActivity.this.notebookGuid).subscribe();
                    } else {
                        DefaultBusinessNotebookActivity.this.getAccount().getAccountInfo().setDefaultBusinessNotebook(DefaultBusinessNotebookActivity.this.notebookGuid);
                    }
                    DefaultBusinessNotebookActivity.this.getAccount().getAccountInfo().setPreferredBusinessNotebookSetTime(System.currentTimeMillis());
                    DefaultBusinessNotebookActivity.this.setupLayout.setVisibility(8);
                    DefaultBusinessNotebookActivity.this.confirmationLayout.setVisibility(0);
                    DefaultBusinessNotebookActivity.this.notebookChosen = true;
                    DefaultBusinessNotebookActivity.this.successTitle.setText(String.format(DefaultBusinessNotebookActivity.this.getString(R.string.preferred_business_nb_choose_done), DefaultBusinessNotebookActivity.this.notebookName));
                    Tracker.trackEvent("internal_android_click", "DefaultBusinessNotebookActivity", "nextClicked", 0L);
                    // A sync is requested after the save, whichever branch above was taken.
                    com.evernote.client.SyncService.requestSync(DefaultBusinessNotebookActivity.this.getApplicationContext(), null, "Default biz notebook," + getClass().getName());
                }
            }
        });
        this.notebookView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isEmpty = TextUtils.isEmpty(DefaultBusinessNotebookActivity.this.notebookGuid);
                // The event label distinguishes a first pick from changing an existing pick.
                Tracker.trackEvent("internal_android_click", "DefaultBusinessNotebookActivity", !isEmpty ? "differentNotebookClicked" : "notebookClicked", 0L);
                Intent intent = new Intent();
                intent.setClass(DefaultBusinessNotebookActivity.this, NotebookPickerActivity.class);
                intent.putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", false);
                intent.putExtra("EXTRA_EXCLUDE_JOINED_NB", true);
                intent.putExtra("EXTRA_PICK_DEFAULT_BIZ_NB", true);
                String selectedGuid = DefaultBusinessNotebookActivity.this.notebookGuid;
                if (selectedGuid != null) {
                    intent.putExtra("EXTRA_SELECTED_NB_GUID", selectedGuid);
                }
                // Request code 1; onActivityResult ignores the code when reading the result.
                DefaultBusinessNotebookActivity.this.startActivityForResult(intent, 1);
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DefaultBusinessNotebookActivity.this.finishWithResult();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onActivityResult, so a freshly picked notebook is shown and Next
        // becomes enabled at this point.
        if (!TextUtils.isEmpty(this.notebookGuid)) {
            this.notebookView.setText(this.notebookName);
            this.nextButton.setEnabled(true);
            Tracker.trackPageView("/businessSetupDone");
            return;
        }
        Tracker.trackPageView("/buisnessSelectNotebook");
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        // Nothing is saved when no guid is set, so recreation then starts from the empty setup
        // state.
        if (!TextUtils.isEmpty(this.notebookGuid)) {
            bundle.putString("SI_NOTEBOOK_GUID", this.notebookGuid);
            bundle.putString("SI_NOTEBOOK_NAME", this.notebookName);
            bundle.putInt("SI_NOTEBOOK_PERMISSIONS", this.notebookPermissions);
            bundle.putBoolean("SI_NOTEBOOK_CHOSEN", this.notebookChosen);
        }
        super.onSaveInstanceState(bundle);
    }
}
