/*
 * Quick-entry screen for a reminder: a title, an optional due date chosen in
 * DateTimePickerActivity, and a notebook. For auto-saving, the base class reads the title, due
 * date and task order through getCurrentNoteState and restores them through applyNoteState. The OK
 * button stays disabled until the title has text and submits through handleCloseRequest, as does
 * the keyboard action on a non-blank title; cancel goes through handleBackPress. A reminderDate of
 * 0 means no reminder and shows the date view in black; any other value shows it in green.
 */
package com.evernote.note.composer;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.Evernote;
import com.evernote.messages.MessageManager;
import com.evernote.messages.MessageTrigger;
import com.evernote.preferences.QuickNotePreferences.QuickNoteKey;
import com.evernote.preferences.QuickNotePreferences.QuickNoteValues;
import com.evernote.ui.AutoSavingNoteActivity;
import com.evernote.ui.datetimepicker.DateTimePickerActivity;
import com.evernote.util.AccountUtils;
import com.evernote.util.ActivityUtils;
import com.evernote.util.DrawableUtil;
import com.evernote.util.StringUtils2;
import com.evernote.util.ToastUtils;
import com.obnevio.R;
import logging2.Logger2;

public class QuickReminderActivity extends AutoSavingNoteActivity {
    protected static final Logger2 LOG = Logger2.forClass(QuickReminderActivity.class);
    /**
     * Both colors are read once from the app context in the static block at class load.
     */
    protected static int blackColor;
    private static int greenColor;
    /**
     * Due date passed to and from the date picker; 0 means none is set.
     */
    protected long reminderDate;
    protected EditText titleField;
    protected Button okButton;
    private View notebookContainer;
    private ImageView notebookIcon;
    protected TextView notebookName;
    protected TextView reminderDateView;

    @Override
    protected QuickNoteKey[] getNoteFields() {
        return new QuickNoteKey[]{QuickNoteKey.TITLE, QuickNoteKey.REMINDER_DUE_DATE, QuickNoteKey.REMINDER_TASK_ORDER};
    }

    @Override
    protected QuickNoteValues getCurrentNoteState() {
        QuickNoteValues quickNoteValues = new QuickNoteValues();
        EditText editText = this.titleField;
        if (editText != null) {
            quickNoteValues.putValue(QuickNoteKey.TITLE, editText.getText().toString());
        }
        quickNoteValues.putValue(QuickNoteKey.REMINDER_DUE_DATE, this.reminderDate);
        quickNoteValues.putValue(QuickNoteKey.REMINDER_TASK_ORDER, System.currentTimeMillis());
        return quickNoteValues;
    }

    @Override
    protected boolean isNoteEmpty() {
        EditText editText = this.titleField;
        return (editText == null || editText.getText().length() == 0) && this.reminderDate == 0;
    }

    @Override
    protected void refreshViews() {
        // The icon depends on writableNotebook, and a null notebook title shows as an empty label.
        this.notebookIcon.setImageResource(this.writableNotebook ? R.drawable.vd_and_nav_spaces : R.drawable.vd_ic_notebook);
        this.notebookName.setText(this.notebookTitle == null ? "" : this.notebookTitle);
    }

    @Override
    protected void applyNoteState(QuickNoteValues quickNoteValues) {
        // Missing values fall back to an empty title and date 0, which also resets the date color.
        this.titleField.setText(quickNoteValues.getString(QuickNoteKey.TITLE, ""));
        setReminderDate(quickNoteValues.getLong(QuickNoteKey.REMINDER_DUE_DATE, 0L));
    }

    @Override // android.app.Activity
    public void finish() {
        // The exit animation is set after finishing so it takes the place of the default one.
        super.finish();
        overridePendingTransition(0, R.anim.shrink_fade_out_center);
    }

    /**
     * Stores the date and recolors the date view, so reminderDateView must already be bound.
     */
    protected void setReminderDate(long j) {
        int i;
        this.reminderDate = j;
        TextView textView = this.reminderDateView;
        if (j == 0) {
            i = blackColor;
        } else {
            i = greenColor;
        }
        textView.setTextColor(i);
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        // Only a successful result for request code 1, the date picker launched below, updates the
        // date; a result without the extra sets it to 0.
        if (i == 1 && i2 == -1) {
            setReminderDate(intent.getLongExtra("EXTRA_RESULT_DATE", 0L));
            LOG.debug("QuickReminderActivity:quick reminder date = " + this.reminderDate, null);
        }
        super.onActivityResult(i, i2, intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        LOG.debug("QuickReminderActivity:onCreate()", null);
        super.onCreate(bundle);
        final Intent intent = getIntent();
        DrawableUtil.prepareIntent(intent, this);
        // Without an intent the screen shows a failure toast and closes before binding any view.
        if (intent == null) {
            LOG.error("QuickReminderActivity:intent is null", null);
            ToastUtils.show(R.string.operation_failed, 1, 0);
            finish();
            return;
        }
        this.reminderDateView = (TextView) findViewById(R.id.reminder_date_picker);
        getWindow().addFlags(524288);
        // The message dialog is shown only on first creation, not when recreated from saved state.
        if (bundle == null) {
            MessageManager.getInstance().showDialog(this, getAccount(), null, MessageTrigger.TriggerPoint.FROM_WIDGET);
        }
        // In multi-window mode the root is made focusable in touch mode.
        if (ActivityUtils.isInMultiWindow(this)) {
            View findViewById = findViewById(R.id.root);
            if (findViewById != null) {
                findViewById.setFocusableInTouchMode(true);
            }
        }
        ((Button) findViewById(R.id.reminder_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QuickReminderActivity.this.handleBackPress();
            }
        });
        this.okButton = (Button) findViewById(R.id.reminder_ok);
        // Stays disabled until the watcher sees a non-empty title; the watcher enables it even for
        // whitespace-only text.
        this.okButton.setEnabled(false);
        this.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QuickReminderActivity.this.handleCloseRequest();
                AccountUtils.tracker().trackEvent("note-remindered", "note-remindered_entry_source", "skittle");
            }
        });
        this.titleField = (EditText) findViewById(R.id.reminder_title);
        this.titleField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable.toString())) {
                    QuickReminderActivity.this.okButton.setEnabled(false);
                } else {
                    QuickReminderActivity.this.okButton.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }
        });
        this.titleField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override // android.widget.TextView.OnEditorActionListener
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                try {
                    Logger2 logger2 = QuickReminderActivity.LOG;
                    logger2.debug("====== AutoSave ----- onEditorAction   actionId=" + i, null);
                    if (!TextUtils.isEmpty(textView.getText().toString().trim())) {
                        QuickReminderActivity.this.handleCloseRequest();
                    }
                } catch (Exception e) {
                    QuickReminderActivity.LOG.error("QuickReminderActivity:", e);
                }
                return true;
            }
        });
        if (!TextUtils.isEmpty(null)) {
            this.titleField.setText(null);
        }
        this.reminderDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current date is passed to the picker only when one is set, and the chosen
                // date returns through onActivityResult with request code 1.
                Intent intent = new Intent(QuickReminderActivity.this, DateTimePickerActivity.class);
                long j = QuickReminderActivity.this.reminderDate;
                if (j != 0) {
                    intent.putExtra("EXTRA_DATE", j);
                }
                QuickReminderActivity.this.startActivityForResult(intent, 1);
            }
        });
        this.notebookName = (TextView) findViewById(R.id.nb_selector);
        this.notebookIcon = (ImageView) findViewById(R.id.nb_icon);
        this.notebookContainer = findViewById(R.id.nb_selector_container);
        // The notebook selector is hidden when velviTraGuid is set.
        if (!StringUtils2.isEmpty(this.velviTraGuid)) {
            this.notebookContainer.setVisibility(8);
        }
        this.notebookContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QuickReminderActivity.this.launchNotebookPicker();
            }
        });
        // If either the notebook guid or the title is missing, both are loaded in the background;
        // otherwise the known title is shown at once.
        if (this.notebookGuid == null || this.notebookTitle == null) {
            refreshNotebookInBackground();
        } else {
            this.notebookName.setText(this.notebookTitle);
        }
        LOG.debug("QuickReminderActivity:init done", null);
    }

    @Override
    protected boolean shouldLoadNotebookTitle() {
        return true;
    }

    @Override
    public String getGAName() {
        return "QuickReminderActivity";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.quick_reminder_layout;
    }

    static {
        // Runs at class load, so Evernote.getAppContext must already be available when the class
        // is first used.
        Resources resources = Evernote.getAppContext().getResources();
        greenColor = resources.getColor(R.color.quick_reminder_green);
        blackColor = resources.getColor(R.color.quick_reminder_black);
    }
}
