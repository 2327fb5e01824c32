/*
 * Builds the AlertDialog used to name a new notebook or rename an existing one. Callers set
 * options through the chained setters and then call createDialog, which uses them to choose the
 * layout, title, account label and optional offline section. While the name is edited, a debounced
 * lookup disables OK and shows an error when another notebook already has that name. OK is handled
 * by PositiveClickListener, which runs NotebookSubmitTask on a new thread. Results reach the
 * caller through NotebookDialogListener, with SubmitSuccessRunnable and SubmitFailureRunnable
 * bringing outcomes back to the UI thread.
 */
package com.evernote.ui;

import com.evernote.util.KeyboardUtils;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.evernote.client.Account2;
import com.evernote.client.AccountInfo2;
import com.evernote.client.gtm.tests.OfflineNotebooksTest;
import com.evernote.provider.NotebookUtil;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.ThreadHelper;
import com.evernote.ui.notebook.NotebookQueries;
import com.evernote.ui.widget.SwitchCompatFix;
import com.evernote.util.DialogFactory;
import com.obnevio.R;
import logging2.Logger2;

/**
 * Assembles a dialog that requests a name for a notebook
 */
public final class NotebookNameDialogFactory {

    static final Logger2 LOGGER = Logger2.forTag(NotebookUtil.class.getSimpleName());

    public interface NotebookDialogListener {

        /**
         *
         * @param personal Whether the alert involves a personal notebook
         * @param business Whether the alert involves a business notebook
         * @return true if the submit stops here; false if it goes on
         */
        boolean confirmNameConflict(boolean personal, boolean business);

        /**
         *
         * @param isBusy true when the dialog is waiting on a transaction
         */
        void setBusy(boolean isBusy);

        /**
         *
         * @param newNotebook The existing notebook to be updated; null when none was set
         * @param workspaceName The workspace set on the dialog; null if none
         * @param origNotebookName The new notebook name, trimmed
         * @param created true when creating a new notebook; false when renaming an existing notebook
         * @param nameExists Whether a notebook with this name already exists
         * @param isBusiness Whether the notebook is owned by the current business
         * @param doUpdateLinked Whether the notebook being renamed is a linked notebook
         * @param isOfflineEnabled Whether the notebook should be made available offline
         */
        void onNotebookSubmitted(NotebookQueries.NotebookState newNotebook, String workspaceName,
                String origNotebookName, boolean created, boolean nameExists, boolean isBusiness,
                boolean doUpdateLinked, boolean isOfflineEnabled);

        /** Called on the main thread when the dialog ends without a submit */
        void onSubmitFinished(boolean isNewNotebook);
    }

    /**
     * Shared by every dialog this class builds. The debounced name check is posted to this handler
     * on the ThreadHelper looper, and its result is moved to the main thread with runOnUiThread.
     */
    protected static Handler uiHandler = new Handler(ThreadHelper.getLooper());

    final Activity activity;

    /**
     * Optional. When it is set and detached from its activity, the name check, the submit task and
     * the failure callback all return without touching the dialog or the listener.
     */
    EvernoteFragment fragment;

    final Account2 account;

    /**
     * Starts true, so the dialog is for a new notebook unless setNewNotebook(false) is called
     * before createDialog. It picks the layout and title, and decides whether the offline section
     * and the conflict prompt apply.
     */
    boolean creatingNew;

    /** Used for update/rename action */
    NotebookQueries.NotebookState existingNotebook;

    /**
     * Starts from account.isExpired() and can be replaced by setBusinessMode. It is passed to the
     * name lookups, and when no workspace is set it decides whether the business name label is
     * shown.
     */
    boolean businessMode;

    String workspaceName;

    /**
     * These views are only looked up for a new notebook in mode 1; in every other case they stay
     * null. OfflineSwitchListener, which uses them, is only attached in that same case.
     */
    protected SwitchCompatFix offlineSwitch;

    protected int mode;

    protected View offlineView, upgradeView;

    /**
     * Read by NotebookSubmitTask at submit time. Only OfflineSwitchListener sets it, and only when
     * the account may use offline notebooks.
     */
    protected boolean offlineEnabled = false;


    private final AccountInfo2 accountInfo;

    public NotebookNameDialogFactory(@NonNull Activity activity, @NonNull Account2 account, @NonNull int mode) {
        this.activity = activity;
        this.account = account;
        this.accountInfo = account.getAccountInfo();
        this.businessMode = account.isExpired();
        this.creatingNew = true;
        this.mode = mode;
    }

    /**
     * Builds the dialog but does not show it. Call the setters first, because the layout, title,
     * labels and offline section are fixed here from the current field values. The name check and
     * the submit read existingNotebook and businessMode again when they run.
     */
    public Dialog createDialog(@NonNull final NotebookDialogListener listener) {
        ENAlertDialogBuilder builder = DialogFactory.createPaddedEnAlertDialogBuilder(activity);

        LayoutInflater inflater = activity.getLayoutInflater();
        View view;
        if (creatingNew) {
            view = inflater.inflate(R.layout.notebook_new_dialog, null);
        } else {
            view = inflater.inflate(R.layout.notebook_edit_dialog, null);
        }

        // A workspace label takes precedence over the business label. With neither set, neither
        // label is made visible here.
        if (workspaceName != null) {
            final TextView accountName = (TextView) view.findViewById(R.id.workspace_name_view);
            accountName.setVisibility(View.VISIBLE);
            // workspaceName holds the workspace's guid; its row gives the name.
            account.getDatabaseDao().getItemOnce(workspaceName)
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .map(workspace -> workspace.getName() == null ? "" : workspace.getName())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(name -> accountName.setText(name), io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION);
        } else if (businessMode) {
            final TextView accountName = (TextView) view.findViewById(R.id.business_name_view);
            accountName.setVisibility(View.VISIBLE);
            accountName.setText(accountInfo.getBusinessName());
        }

        // The offline section starts hidden. It is revealed, with its listeners, only when
        // OfflineNotebooksTest allows it on the create dialog. The upgrade prompt stays hidden
        // until OfflineSwitchListener shows it.
        if (creatingNew && mode == 1) {
            offlineView = view.findViewById(R.id.make_notebook_offline_view);
            upgradeView = view.findViewById(R.id.upgrade_required_view);
            offlineSwitch = (SwitchCompatFix) view.findViewById(R.id.make_notebook_offline_switch);

            offlineView.setVisibility(View.GONE);
            upgradeView.setVisibility(View.GONE);

            final boolean isShowOnCreateDialog = OfflineNotebooksTest.isShowOnCreateDialog();
            if (isShowOnCreateDialog) {
                offlineView.setVisibility(View.VISIBLE);
                offlineSwitch.setOnCheckedChangeListener(new OfflineSwitchListener(this));
                upgradeView.setOnClickListener(new NotebookUpgradeClickListener(this));
            }
        }
        builder.setView(view);

        builder.setTitle(creatingNew
                ? R.string.new_notebook
                : R.string.rename_notebook);

        final EditText nameEditText = (EditText) view.findViewById(R.id.name);
        final TextView nameErrorView = (TextView) view.findViewById(R.id.name_error);

        // Names are capped at 100 characters as typed. The check and the submit then trim
        // surrounding spaces.
        nameEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});

        // The Cancel button reaches this path through dialog.cancel(). It hides the keyboard and
        // reports onSubmitFinished with creatingNew. Keyboard errors are swallowed so that the
        // report still happens.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                try {
                    KeyboardUtils.hideKeyboard(nameEditText);
                } catch (Exception e) {
                    // ignore
                }
                listener.onSubmitFinished(creatingNew);
            }
        });

        builder.setPositiveButton(R.string.ok, new PositiveClickListener(this, nameEditText, listener));

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        try {
            KeyboardUtils.showKeyboardDelayed(nameEditText, 200);
        } catch (Exception e) {
            // ignore
        }
        final AlertDialog dialog = builder.create();

        // Debounced duplicate-name check. It reads the trimmed text, asks the note store whether
        // that name exists in the current mode, and then updates the error label and the OK button
        // on the main thread. A NullPointerException from the lookup is logged and counts as no
        // match.
        final Runnable checkNameRunnable = new Runnable() {
            @Override
            public void run() {
                if (fragment != null && !fragment.isAttachedToActivity()) {
                    return;
                }
                final String name = nameEditText.getText().toString().trim();
                boolean exists = false;
                try {
                    exists = account.getNoteStoreProvider().notebookNameExists(
                            nameEditText.getText().toString().trim(), true, businessMode);
                } catch (NullPointerException e) {
                    LOGGER.error("null pointer exception in createRenameNotebookDialog ignoring", e);
                }
                final boolean existsFinal = exists;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (fragment != null && !fragment.isAttachedToActivity()) {
                            return;
                        }
                        // The error shows only when the checked name still matches the field and
                        // is not the notebook's own current name. For example, when renaming
                        // "Work" with the text unchanged, the lookup finds "Work", but it equals
                        // existingNotebook.name, so OK stays enabled. A result for text that has
                        // since changed clears the error instead; the check already rescheduled by
                        // that change decides again.
                        if (existsFinal && name.equals(nameEditText.getText().toString().trim()) &&
                                (existingNotebook == null || existingNotebook.name == null || !existingNotebook.name.equals(name))) {
                            nameErrorView.setVisibility(View.VISIBLE);
                            DialogFactory.setButtonEnabled(dialog, AlertDialog.BUTTON_POSITIVE, false);
                        } else {
                            nameErrorView.setVisibility(View.INVISIBLE);
                            DialogFactory.setButtonEnabled(dialog, AlertDialog.BUTTON_POSITIVE, true);
                        }
                    }
                });
            }
        };

        // Each edit cancels the pending check and reschedules it 600 ms later, so the lookup runs
        // only once typing pauses. Both callbacks reschedule, which has the same effect.
        if (watchTextEnabled) {
            nameEditText.addTextChangedListener(new TextWatcher() {
                         @Override
                         public void beforeTextChanged(CharSequence s, int start, int count, int after) { /* no-op */ }

                         @Override
                         public void onTextChanged(CharSequence s, int start, int before, int count) {
                             uiHandler.removeCallbacks(checkNameRunnable);
                             uiHandler.postDelayed(checkNameRunnable, 600L);
                         }

                         @Override
                         public void afterTextChanged(Editable s) {
                             uiHandler.removeCallbacks(checkNameRunnable);
                             uiHandler.postDelayed(checkNameRunnable, 600L);
                         }
                     }
            );
        }
        // The existing name is filled in after the watcher is added, so this also schedules a
        // first check.
        if (existingNotebook != null && !creatingNew) {
            nameEditText.setText(existingNotebook.name);
        }
        // Removes a still-pending check so it never runs against a closed dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                uiHandler.removeCallbacks(checkNameRunnable);
            }
        });
        return dialog;
    }

    /**
     * When false, createDialog adds no watcher, so no name check runs and the check never disables
     * OK.
     */
    private boolean watchTextEnabled = true;

    public NotebookNameDialogFactory setWatchTextEnabled(boolean enable) {
        watchTextEnabled = enable;
        return this;
    }

    /**
     * Each setter stores one value and returns this, so calls can be chained before createDialog.
     */
    public NotebookNameDialogFactory setFragment(EvernoteFragment fragment) {
        this.fragment = fragment;
        return this;
    }

    public NotebookNameDialogFactory setNewNotebook(boolean isNew) {
        creatingNew = isNew;
        return this;
    }

    public NotebookNameDialogFactory setExistingNotebook(NotebookQueries.NotebookState existingNotebook) {
        this.existingNotebook = existingNotebook;
        return this;
    }

    public NotebookNameDialogFactory setBusinessMode(boolean businessMode) {
        this.businessMode = businessMode;
        return this;
    }

    public NotebookNameDialogFactory setWorkspaceName(String workspaceName) {
        this.workspaceName = workspaceName;
        return this;
    }
}
