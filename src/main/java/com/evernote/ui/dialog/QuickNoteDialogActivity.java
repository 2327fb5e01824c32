/*
 * Dialog-styled activity for writing a short note with a title and a body, built on an auto-saving
 * note base. The overridden hooks getNoteFields, getCurrentNoteState, isNoteEmpty and
 * applyNoteState describe the draft as title and content values. Text watching keeps the save
 * button enabled only while either field has text. onCreate wires the views to small listener
 * classes that call back into this activity for save, cancel, the title's Done action and nested
 * scrolling. It also sets up an account spinner that is shown only for the notification widget's
 * quick note action when the current account is a business account.
 */
package com.evernote.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.android.font.EvernoteFont;
import com.evernote.client.Account2;
import com.evernote.client.tracker.Tracker;
import com.evernote.preferences.QuickNotePreferences.QuickNoteKey;
import com.evernote.preferences.QuickNotePreferences.QuickNoteValues;
import com.evernote.ui.AutoSavingNoteActivity;
import com.evernote.util.ActivityUtils;
import com.evernote.util.AccountUtils;
import com.evernote.util.EditTextUtil;
import com.evernote.widget.AccountListAdapter;
import com.obnevio.R;
import logging2.Logger2;

public class QuickNoteDialogActivity extends AutoSavingNoteActivity implements TextWatcher {
    protected static final Logger2 log3 = Logger2.forTag("QuickNoteDialogActivity");

    private LinearLayout container;
    protected EditText messageField;
    private EditText titleField;
    AccountListAdapter accountAdapter;
    Spinner accountSpinner;
    ScrollView scrollView;
    private Button positiveButton;
    private Button negativeButton;

    static {
        Evernote.markInitialized();
    }

    @Override
    protected QuickNoteKey[] getNoteFields() {
        // Only TITLE and CONTENT belong to the draft. A new field must be added here and in
        // getCurrentNoteState and applyNoteState.
        return new QuickNoteKey[] {
                QuickNoteKey.TITLE, QuickNoteKey.CONTENT
        };
    }

    @Override
    protected QuickNoteValues getCurrentNoteState() {
        QuickNoteValues values = new QuickNoteValues();
        // The null checks cover calls made before onCreate has found the views, or after onCreate
        // ended early for an unusable account.
        if (titleField != null) {
            values.putValue(QuickNoteKey.TITLE, titleField.getText().toString());
        }
        if (messageField != null) {
            values.putValue(QuickNoteKey.CONTENT, messageField.getText().toString());
        }
        return values;
    }

    @Override
    protected boolean isNoteEmpty() {
        // Empty means each field is missing or has zero length. A body holding a single space
        // counts as not empty.
        return (titleField == null || titleField.getText().length() == 0)
                && (messageField == null || messageField.getText().length() == 0);
    }

    @Override
    public String getGAName() {
        return "QuickNoteDialogActivity";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.quick_note_dialog_layout;
    }

    @Override
    protected void refreshViews() {
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        //ignore
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        //ignore
    }

    @Override
    public void afterTextChanged(final Editable s) {
        // Runs for edits in either field, since both register this activity as their watcher. For
        // example, deleting the last character of the only filled field disables save.
        positiveButton.setEnabled(!isNoteEmpty());
    }

    @Override
    protected void applyNoteState(QuickNoteValues values) {
        // Missing keys read as empty strings.
        String titleValue = values.getString(QuickNoteKey.TITLE, "");
        String contentValue = values.getString(QuickNoteKey.CONTENT, "");
        // Focus moves only outside multi-window mode. An empty title with an existing body puts
        // the cursor in the title; every other case puts it in the body.
        if (!ActivityUtils.isInMultiWindow(this)) {
            if (TextUtils.isEmpty(titleValue) && !TextUtils.isEmpty(contentValue)) {
                titleField.requestFocus();
            } else {
                messageField.requestFocus();
            }
        }
        EditTextUtil.setText(titleField, titleValue);
        EditTextUtil.setText(messageField, contentValue);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request code 1003 with RESULT_OK selects the business account in the spinner. Any other
        // result goes to the base class.
        if (requestCode == 1003 && resultCode == Activity.RESULT_OK) {
            final int index = accountAdapter.indexOfBusinessAccount();
            // The bounds check skips indexes outside the adapter, such as a negative one.
            if (index >= 0 && index < accountAdapter.getCount()) {
                accountSpinner.setSelection(index);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // This runs only when the activity handles the change itself, so margins and heights are
        // reread from resources for the new configuration.
        super.onConfigurationChanged(newConfig);

        if (container != null) {
            int sides = (int) getResources().getDimension(R.dimen.quick_note_widget_sides_margin);
            int height = (int) getResources().getDimension(R.dimen.quick_note_widget_min_dlg_height);
            // The cast requires the container's parent to be a FrameLayout.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
            params.leftMargin = sides;
            params.rightMargin = sides;
            container.setLayoutParams(params);
            container.setMinimumHeight(height);
        }

        if (messageField != null) {
            int height = (int) getResources().getDimension(R.dimen.quick_note_widget_max_text_height);
            messageField.setMaxHeight(height);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent inIntent = getIntent();

        // An unusable account ends the activity before any view is bound, which is why the state
        // methods check for null fields.
        if (!getAccount().isUsable()){
            log3.error("Current account not signed in" ,null);
            finish();
            return;
        }

        // Counted only on a fresh start, so recreating the activity from saved state does not
        // record a second open.
        if(savedInstanceState == null && isQuickNoteIntent(inIntent)) {
            Tracker.trackEvent("notification", "quick_note_widget", "opened",
                0L);
        }

        container = (LinearLayout) findViewById(R.id.date_picker_dialog);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        scrollView.setVisibility(View.VISIBLE);

        //Title and message + divider
        titleField = (EditText) findViewById(R.id.title);
        messageField = (EditText) findViewById(R.id.message);

        positiveButton = (Button)findViewById(R.id.positiveButton);
        negativeButton = (Button)findViewById(R.id.negativeButton);

        accountSpinner = (Spinner) findViewById(R.id.account_spinner);

        // The adapter lists the account manager's accounts, with separate layouts for personal and
        // business rows in the closed spinner and in its dropdown.
        accountAdapter = new AccountListAdapter(this, com.google.common.collect.Lists.newArrayList(AccountUtils.accountManager().getAccounts(false)),
                        R.layout.account_spinner_item_personal_quick_note,
                        R.layout.account_spinner_item_personal_dropdown,
                        R.layout.account_spinner_item_business_quick_note,
                        R.layout.account_spinner_item_business_dropdown);
        accountSpinner.setAdapter(accountAdapter);

        // Lets the title wrap onto as many lines as needed instead of scrolling sideways.
        titleField.setHorizontallyScrolling(false);
        titleField.setMaxLines(Integer.MAX_VALUE);
        Typeface mediumTf = EvernoteFont.ROBOTO_MEDIUM.getTypeface(this);
        positiveButton.setTypeface(mediumTf);
        negativeButton.setTypeface(mediumTf);

        // Preselects the account stored in the quick notification context preference.
        Account2 theAccount = AccountUtils.accountManager().getAccountById(AppPrefs.quickNotificationNoteContext.getValue());
        accountSpinner.setSelection(accountAdapter.indexOfAccount(theAccount));

        String titleHint,textHint;
        // Hints from the intent replace the layout's hints only when the extras are present.
        if((titleHint = inIntent.getStringExtra("EXTRA_TITLE_HINT")) != null){
            titleField.setHint(titleHint);
        }
        if((textHint = inIntent.getStringExtra("EXTRA_TEXT_HINT")) != null){
            messageField.setHint(textHint);
        }
        accountSpinner.setVisibility((isQuickNoteIntent(inIntent) && getAccount().isUsable() &&
                getAccount().getAccountInfo().isBusinessAccount()) ? View.VISIBLE: View.GONE);
        titleField.addTextChangedListener(this);
        messageField.addTextChangedListener(this);
        // Lets the body field scroll itself inside the outer scroll view.
        messageField.setOnTouchListener(new ScrollTouchListener(this));

        titleField.setOnEditorActionListener(new TitleEditorActionListener(this));
        positiveButton.setOnClickListener(new SaveClickListener(this));
        negativeButton.setOnClickListener(new CancelClickListener(this));
        accountSpinner.setOnItemSelectedListener(new PremiumPurchaseClickListener(this));
    }

    protected final boolean isQuickNoteIntent(final Intent intent) {
        // Calling equals on the constant keeps a null action from throwing; a null intent also
        // returns false.
        return (intent != null && "ACTION_START_QUICKNOTE_FROM_NOTIFICATION_WIDGET"
                .equals(intent.getAction()));
    }

}
