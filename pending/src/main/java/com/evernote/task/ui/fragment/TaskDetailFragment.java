/*
 * Shows one task's details and lets the user edit them, with every edit kept only in the in-memory
 * Task until it is saved. The task guid comes from the fragment arguments and the task is loaded
 * from TaskRepository; once it is held in the task field, the update*View methods redraw each row.
 * Due time, task list, reminder, linked note and state are edited through pickers, popup menus and
 * child activities. Child activities report back to onActivityResult under request codes 1005
 * (list), 1006 (reminder) and 1007 (note search). Reminders and related notes pass a paywall check
 * unless the task already had one. The back key saves the title and description and closes the
 * screen, and a sync-complete event re-reads the task's list.
 */
package com.evernote.task.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.helper.ValueBuilders;

import com.evernote.Evernote;
import com.evernote.client.analytics.AnalyticsTracker;
import com.evernote.task.event.SyncCompleteEvent;
import com.evernote.task.paywall.PaywallManager;
import com.evernote.task.ui.activity.TaskListActivity;
import com.evernote.task.ui.activity.TaskNoteSearchActivity;
import com.evernote.task.ui.analytics.TaskAnalytics;
import com.evernote.task.ui.widget.DueTimePicker;
import com.evernote.task.ui.widget.TaskTitleBar;
import com.evernote.task.model.Task;
import com.evernote.task.model.TaskList;
import com.evernote.taskdata.model.TaskNote;
import com.evernote.taskdata.repository.TaskListRepository;
import com.evernote.taskdata.repository.TaskRepository;
import com.evernote.taskdata.util.TaskCallback;
import com.evernote.taskdata.util.TaskDateFormatter;
import com.evernote.taskdata.util.TaskNoteOpener;
import com.evernote.ui.datetimepicker.DateTimePickerActivity;
import com.evernote.util.AlertDialogs;
import com.evernote.util.StringUtils2;
import com.evernote.util.StringUtils;
import com.obnevio.R;
import com.obnevio.rxbus.RxBusSubscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import io.reactivex.Single;

/**
 * Implements both listener types so the row layouts, the note operation icon and both popup menus
 * all route into onClick and onMenuItemClick.
 */
public class TaskDetailFragment extends BaseRefreshFragment implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    private RelativeLayout detailContainer;
    private TaskTitleBar titleBar;
    private LinearLayout dueTimeLayout;

    private LinearLayout taskListLayout;
    private LinearLayout reminderTimeLayout;
    private LinearLayout taskNoteLayout;
    private FrameLayout taskStateLayout;
    private ImageView taskStateIcon;
    private ImageView dueTimeIcon;
    private ImageView taskListIcon;
    private ImageView reminderTimeIcon;
    private ImageView taskNoteIcon;
    private ImageView noteOperationIcon;
    EditText titleEditText;
    private TextView dueTimeText;
    private TextView taskListText;
    private TextView reminderTimeText;
    private TextView taskNoteText;
    private RelativeLayout charCountLayout;
    private TextView charCountText;
    EditText descriptionEditText;

    private String taskGuid;
    /**
     * Null until the load started in onCreateView delivers it; later edits change this object, and
     * only saveAndExit writes it back.
     */
    Task task;
    /**
     * Built once in onCreateView, anchored to the title bar's menu anchor, and dismissed from
     * onMenuItemClick.
     */
    PopupMenu deleteMenu;
    private PopupMenu noteOperationMenu;
    /**
     * Kept so that onPause removes the same listener instance that onResume registered.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    TaskAnalytics analytics = new TaskAnalytics();
    int taskState = 1;
    /**
     * Stays -1 unless set elsewhere; when it is positive, the reminder row opens the picker
     * directly without the paywall check.
     */
    long initialReminderTime = -1;
    /**
     * When non-empty, the note row opens the note directly instead of going through the
     * related-note paywall check.
     */
    List<TaskNote> initialTaskNotes = null;

    TaskRepository taskRepository = new TaskRepository();
    private TaskListRepository taskListRepository = new TaskListRepository();

    /**
     * Reads the guid of the task to show; a missing or empty guid closes the host screen.
     */
    private void loadArguments() {
        if (getArguments() != null) {
            taskGuid = getArguments().getString("extra_task_guid");
        }
        if (TextUtils.isEmpty(taskGuid)) {
            finishActivity();
        }
    }

    /**
     * Passes the guids of the notes already linked, or an empty list, to the search screen; the
     * chosen note comes back under request code 1007.
     */
    private void openNoteSearch() {
        ArrayList<String> relatedTasks = new ArrayList<>();
        if (task.taskNotes != null) {
            for (TaskNote taskNote : task.taskNotes) {
                relatedTasks.add(taskNote.guid);
            }
        }
        startActivityForResult(TaskNoteSearchActivity.createIntent(getContext(), relatedTasks), 1007);
    }

    private void openReminderPicker() {
        if (getContext() == null) {
            return;
        }
        AnalyticsTracker.trackEvent("task", "time_reminder", "picker_show", null);
        Intent intent = new Intent(getContext(), DateTimePickerActivity.class);
        // Preselects the existing reminder; a task without one starts the picker at the current
        // time.
        if (task.isReminderTimeSet()) {
            intent.putExtra("EXTRA_DATE", task.reminderTime);
        } else {
            intent.putExtra("EXTRA_DATE", System.currentTimeMillis());
        }
        intent.putExtra("EXTRA_SHOW_NEUTRAL_BUTTON", true);
        // The result returns to onActivityResult under request code 1006.
        startActivityForResult(intent, 1006);
    }

    /**
     * Puts the trimmed title and description into the task, saves it, and closes the screen only
     * after the save completes; until a task has loaded it neither saves nor closes.
     */
    final void saveAndExit() {
        if (task == null) {
            return;
        }
        task.title = ValueBuilders.getTrimmedText(titleEditText);
        task.description = ValueBuilders.getTrimmedText(descriptionEditText);

        taskRepository.saveTask(task).subscribe(new TaskCallback<Boolean>() {
            @Override
            public void onComplete() {
                finishActivity();
            }
        });
    }

    @Override
    public void refreshData() {
        loadArguments();
        // Runs the same load as onCreateView, so TaskReturnTransformer handles the refreshed task.
        taskRepository.loadTask(taskGuid).subscribe(new TaskReturnTransformer(this));
    }

    @Override
    public int getMenuResId() {
        return -1;
    }

    @Override
    public boolean onBackKey(int keyCode, KeyEvent event) {
        // Consumes only the back key, and saves first so that title and description edits are
        // kept; other keys return false.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            saveAndExit();
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1007:
                // A cancelled search or a missing result leaves the linked notes unchanged.
                if (resultCode != Activity.RESULT_OK || data == null) {
                    return;
                }

                String noteTitle = data.getStringExtra("extra_result_note_title");
                String noteGuid = data.getStringExtra("extra_result_note_guid");

                // The task holds at most one linked note: picking the already linked guid is
                // ignored, and any other pick replaces the existing list content.
                if (task.taskNotes != null) {
                    boolean alreadyLinked = false;
                    for (TaskNote note : task.taskNotes) {
                        // A null result guid never counts as a duplicate, so it still replaces the
                        // linked note.
                        if (note == null || noteGuid == null)
                            continue;

                        if (TextUtils.equals(note.guid, noteGuid)) {
                            alreadyLinked = true;
                            break;
                        }
                    }
                    if (alreadyLinked) {
                        // Duplicate note, ignore
                        break;
                    }
                    task.taskNotes.clear();
                } else {
                    task.taskNotes = new ArrayList<>();
                }

                TaskNote.TaskNoteBuilder builder = TaskNote.builder();
                builder.setTaskGuid(task.guid);
                builder.setNoteGuid(noteGuid);
                builder.setTitle(noteTitle);
                TaskNote taskNote = builder.build();
                task.taskNotes.add(taskNote);
                // Kept equal to the list size; after a replacement it is 1.
                task.taskNoteCount = task.taskNotes.size();
                updateNoteView();
                break;
            case 1006:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    long originDate = data.getLongExtra("EXTRA_RESULT_ORIGINAL_DATE", -1);
                    long reminderTime = data.getLongExtra("EXTRA_RESULT_DATE", -1);
                    // A result of 0 is tracked as clearing the reminder; any other value,
                    // including a missing one read as -1, is tracked as finishing the picker.
                    if (reminderTime == 0) {
                        AnalyticsTracker.trackEvent("task", "time_reminder", "picker_clean", null);
                    } else {
                        AnalyticsTracker.trackEvent("task", "time_reminder", "picker_finish", null);
                    }

                    // Positive times are cut to whole minutes: 10:30:45.123 becomes 10:30:00.000,
                    // so the stored reminder always falls on a minute boundary.
                    if (reminderTime > 0) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(reminderTime);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        task.reminderTime = calendar.getTimeInMillis();
                    } else {
                        // Zero, negative or missing results all unset the reminder with -1.
                        task.reminderTime = -1L;
                    }

                    updateReminderView();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    AnalyticsTracker.trackEvent("task", "time_reminder", "picker_cancel", null);
                }
                break;
            case 1005:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String listId = data.getStringExtra("selected_task_list_guid_extra");
                    String listTitle = data.getStringExtra("selected_task_list_title_extra");

                    // An empty list id is ignored; otherwise PaywallManager handles the move and
                    // is handed a FormDialogRequest carrying the chosen id and title.
                    if (!StringUtils2.isEmpty(listId)) {
                        PaywallManager.getInstance().moveToList(getContext(), Collections.singletonList(task), listId, new FormDialogRequest(this, listId, listTitle));
                    }
                }
                break;
            default:
                // Request codes other than 1005, 1006 and 1007 go to the base fragment.
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_task_due_time:
                AnalyticsTracker.trackEvent("task", "task_detail", "due_time_sets", null);
                // The picker starts from the current due time; a change updates only the in-memory
                // task and the row, and dismiss needs no action.
                DueTimePicker.show(getContext(), new DueTimePicker.DueTimeListener() {
                    @Override
                    public void dismiss() {

                    }

                    @Override
                    public void onDueTimeChanged(long newDueTime) {
                        task.dueTime = newDueTime;
                        updateDueTimeView();
                    }
                }, task.dueTime);

                break;
            case R.id.ll_task_list: {
                Context context = getContext();
                // Passes the current list so the list screen can show it; the choice returns under
                // request code 1005.
                startActivityForResult(TaskListActivity.createIntent(context, task.taskListId, task.taskListTitle), 1005);
                break;
            }
            case R.id.ll_reminder_time:
                AnalyticsTracker.trackEvent("task", "task_detail", "alert_time_sets", null);
                // A task that already had a reminder when loaded skips the paywall; otherwise the
                // picker opens only when no paywall was shown.
                if (initialReminderTime > 0) {
                    openReminderPicker();
                } else {
                    PaywallManager.getInstance().checkForReminder(getContext(), new PaywallManager.PaywallListener() {
                        @Override
                        public void onResult(boolean didPresentPaywall) {
                            if (!didPresentPaywall) {
                                openReminderPicker();
                            }
                        }
                    });
                }
                break;
            case R.id.iv_task_note_operation: {
                AnalyticsTracker.trackEvent("task", "task_detail", "more_action", null);
                Context context = getContext();
                // Falls back to the application context when the fragment is detached so the popup
                // can still be built.
                if (getContext() == null) {
                    context = Evernote.getAppContext();
                }
                // The menu is created on first use and then reused for later taps.
                if (noteOperationMenu == null) {
                    noteOperationMenu = new PopupMenu(context, noteOperationIcon);
                    noteOperationMenu.inflate(R.menu.task_note_operation_menu);
                    noteOperationMenu.setOnMenuItemClickListener(this);
                }
                noteOperationMenu.show();
                break;
            }
            default:
                // Among the views this method is registered on, only the note row reaches here; a
                // task that loaded with notes skips the paywall check.
                if (initialTaskNotes != null && initialTaskNotes.size() > 0) {
                    openRelatedNote();
                } else {
                    PaywallManager.getInstance().checkForRelatedNote(getContext(), new PaywallManager.PaywallListener() {
                        @Override
                        public void onResult(boolean didPresentPaywall) {
                            if (!didPresentPaywall) {
                                openRelatedNote();
                            }
                        }
                    });
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without a parent, so the returned view gets its layout parameters from the
        // container the fragment system adds it to.
        View view = View.inflate(getContext(), R.layout.task_detail_layout, null);
        detailContainer = view.findViewById(R.id.rl_task_detail_container);
        titleBar = view.findViewById(R.id.task_title_bar);
        dueTimeLayout = view.findViewById(R.id.ll_task_due_time);
        taskListLayout = view.findViewById(R.id.ll_task_list);
        reminderTimeLayout = view.findViewById(R.id.ll_reminder_time);
        taskNoteLayout = view.findViewById(R.id.ll_task_note);
        taskStateLayout = view.findViewById(R.id.fl_task_state);
        taskStateIcon = view.findViewById(R.id.iv_task_state);
        titleEditText = view.findViewById(R.id.et_task_title);
        dueTimeIcon = view.findViewById(R.id.iv_task_due_time);
        dueTimeText = view.findViewById(R.id.tv_task_due_time_desc);
        taskListIcon = view.findViewById(R.id.iv_task_list);
        taskListText = view.findViewById(R.id.tv_task_list_desc);
        reminderTimeIcon = view.findViewById(R.id.iv_reminder_time);
        reminderTimeText = view.findViewById(R.id.tv_reminder_time_desc);
        taskNoteIcon = view.findViewById(R.id.iv_task_note);
        taskNoteText = view.findViewById(R.id.tv_task_note_desc);
        noteOperationIcon = view.findViewById(R.id.iv_task_note_operation);

        descriptionEditText = view.findViewById(R.id.et_task_description);
        charCountLayout = view.findViewById(R.id.rl_task_input_char_count);
        charCountText = view.findViewById(R.id.tv_task_input_char_count);

        // Accounts with the task feature hidden see neither the reminder row nor the note row.
        boolean hideExtras = getAccount().getAccountInfo().isTaskFeatureHidden();
        reminderTimeLayout.setVisibility(hideExtras ? View.GONE : View.VISIBLE);
        taskNoteLayout.setVisibility(hideExtras ? View.GONE : View.VISIBLE);
        dueTimeLayout.setOnClickListener(this);
        taskListLayout.setOnClickListener(this);
        reminderTimeLayout.setOnClickListener(this);
        taskNoteLayout.setOnClickListener(this);

        this.noteOperationIcon.setOnClickListener(this);
        loadArguments();
        // Starts the load right away; taskGuid comes from loadArguments just before it.
        taskRepository.loadTask(taskGuid).subscribe(new TaskReturnTransformer(this));

        // The back icon, the more icon, both edit texts and the delete menu each get their own
        // listener object that holds this fragment.
        titleBar.setLeftIconState(R.drawable.ic_back_green, new RangeRequester(this));
        titleBar.setTitleState(getString(R.string.task_detail), false, null);
        titleBar.setRightMenuState(0, R.drawable.ic_more_green, new ImageDownscaler(this), null);

        descriptionEditText.addTextChangedListener(new PdfConverter(this));
        descriptionEditText.setOnFocusChangeListener(new ItemBuilder(this));

        titleEditText.addTextChangedListener(new TitleWatcher(this));
        titleEditText.setOnFocusChangeListener(new BaseDataBase(this));

        // Uses the application context when the fragment has none, since PopupMenu needs a
        // context.
        Context context = getContext();
        if (context == null) {
            context = Evernote.getAppContext();
        }
        deleteMenu = new PopupMenu(context, titleBar.getMenuAnchor());
        deleteMenu.inflate(R.menu.task_delete_menu);
        deleteMenu.setOnMenuItemClickListener(this);
        return view;
    }

    static void bindStateClick(TaskDetailFragment taskDetailFragment) {
        // Attaches PageProcessFunction to the state area; until this runs, taps on the state area
        // do nothing here.
        taskDetailFragment.taskStateLayout.setOnClickListener(new PageProcessFunction(taskDetailFragment));
    }

    /**
     * Copies title and description into the edit texts and redraws every row; nothing happens
     * while the task is null.
     */
    static void bindTask(TaskDetailFragment taskDetailFragment) {
        if (taskDetailFragment.task != null) {
            taskDetailFragment.titleEditText.setText(taskDetailFragment.task.title);
            taskDetailFragment.descriptionEditText.setText(taskDetailFragment.task.description);
            if (taskDetailFragment.task != null) {
                taskDetailFragment.updateStateIcon();
                taskDetailFragment.updateDueTimeView();
                taskDetailFragment.updateTaskListView();
                taskDetailFragment.updateReminderView();
                taskDetailFragment.updateNoteView();
            }
        }
    }

    /**
     * Shows the count as "length/200"; the counter turns red exactly at 200 characters and gray
     * below it.
     */
    final void updateCharCount(String text) {
        // Uses the default locale for the digits.
        charCountText.setText(String.format("%d/%d", text.length(), 200));
        if (getContext() != null) {
            if (text.length() == 200) {
                charCountText.setTextColor(ContextCompat.getColor(getContext(), R.color.task_red));
            } else {
                charCountText.setTextColor(ContextCompat.getColor(getContext(), R.color.task_detail_count_gray));
            }
        }
    }

    // Cuts the input down to 200 characters and refreshes the counter
    static void enforceTextLimit(TaskDetailFragment taskDetailFragment, Editable s, EditText et) {
        String text = s.toString();
        // Pasting 205 characters keeps the first 200 and puts the cursor at the end; shorter input
        // is left as typed.
        if (s.length() > 200) {
            text = text.substring(0, 200);
            et.setText(text);
            et.setSelection(text.length());
        }

        // Called with the possibly shortened text so the counter never shows more than 200.
        taskDetailFragment.updateCharCount(text);
    }

    /**
     * Shown while an edit text is in use, as set up through the focus listeners in onCreateView.
     */
    static void showCharCountLayout(TaskDetailFragment taskDetailFragment) {
        taskDetailFragment.charCountLayout.setVisibility(View.VISIBLE);
    }

    static void hideCharCountLayout(TaskDetailFragment taskDetailFragment) {
        taskDetailFragment.charCountLayout.setVisibility(View.GONE);
        // Moving focus to the container takes it away from the edit texts.
        taskDetailFragment.detailContainer.requestFocus();
    }

    /**
     * State 1 clears the finished time to -1; any other value stamps the current time.
     */
    static void updateTaskState(TaskDetailFragment taskDetailFragment, int integer) {
        taskDetailFragment.task.taskState = integer;
        if (integer == 1) {
            taskDetailFragment.task.finishedTime = -1;
        } else {
            taskDetailFragment.task.finishedTime = System.currentTimeMillis();
        }

        // The due and reminder rows are redrawn too, because their red and green colors are used
        // only for state 1.
        taskDetailFragment.updateStateIcon();
        taskDetailFragment.updateDueTimeView();
        taskDetailFragment.updateReminderView();
    }

    private void updateDueTimeView() {
        Context context = getContext();
        if (context == null) {
            context = Evernote.getAppContext();
        }
        // A due time of -1 means none is set.
        if (task.dueTime != -1) {
            dueTimeIcon.setImageResource(R.drawable.ic_task_due_time_setted);
            int textColor = R.color.task_black;
            // Color rules apply only to state 1: a due time already past is red, one later today
            // is green, anything else is black. Past is checked first, so a time earlier today
            // shows red. Tasks in other states always show black.
            if (task.taskState == 1) {
                if (task.dueTime < TaskDateFormatter.getNow()) {
                    textColor = R.color.task_red;
                } else if (DateUtils.isToday(task.dueTime)) {
                    textColor = R.color.task_green;
                }
            }
            dueTimeText.setTextColor(ContextCompat.getColor(context, textColor));
            // The three strings are the formats TaskDateFormatter picks from for today, a date
            // with a year and a date without one.
            dueTimeText.setText(TaskDateFormatter.formatDate(task.dueTime,
                    context.getString(R.string.task_today),
                    context.getString(R.string.task_time_format_with_year),
                    context.getString(R.string.task_time_format_without_year)));
        } else {
            dueTimeIcon.setImageResource(R.drawable.ic_task_due_time_unset);
            dueTimeText.setTextColor(ContextCompat.getColor(context, R.color.task_gray));
            dueTimeText.setText(R.string.task_detail_due_time);
        }
    }

    private void updateStateIcon() {
        if (task.isTaskFinished()) {
            taskStateIcon.setImageResource(R.drawable.task_finished_img);
        } else {
            taskStateIcon.setImageResource(R.drawable.ic_task_state_uncomplete);
        }
    }

    final void updateTaskListView() {
        Context context = getContext();
        if (context == null) {
            context = Evernote.getAppContext();
        }
        // An empty id or the id "default" is shown as the inbox in gray instead of the task's list
        // title.
        if (!StringUtils2.isEmpty(task.taskListId)
                && !StringUtils2.isEqual(task.taskListId, "default")) {
            taskListIcon.setImageResource(R.drawable.ic_task_list_setted);
            taskListText.setTextColor(ContextCompat.getColor(context, R.color.task_black));
            taskListText.setText(task.taskListTitle);
        } else {
            taskListIcon.setImageResource(R.drawable.ic_task_list_unset);
            taskListText.setTextColor(ContextCompat.getColor(context, R.color.task_gray));
            taskListText.setText(R.string.task_inbox);
        }
    }

    private void updateReminderView() {
        Context context = getContext();
        if (context == null) {
            context = Evernote.getAppContext();
        }
        if (task.isReminderTimeSet()) {
            reminderTimeIcon.setImageResource(R.drawable.ic_task_reminder_time_setted);
            // Red only while the reminder time is at or before now and the task is in state 1;
            // otherwise black.
            reminderTimeText.setTextColor(ContextCompat.getColor(context, task.reminderTime <= System.currentTimeMillis() && task.taskState == 1 ? R.color.task_red : R.color.task_black));
            // Uses the hour-bearing formats, unlike the date-only due time row.
            reminderTimeText.setText(TaskDateFormatter.formatDateTime(task.reminderTime,
                    context.getString(R.string.task_time_format_today_with_hour),
                    context.getString(R.string.task_time_format_with_year_with_hour),
                    context.getString(R.string.task_time_format_without_year_with_hour)));
        } else {
            reminderTimeIcon.setImageResource(R.drawable.ic_task_reminder_time_unset);
            reminderTimeText.setTextColor(ContextCompat.getColor(context, R.color.task_gray));
            reminderTimeText.setText(R.string.task_detail_reminder_time);
        }
    }

    final void updateNoteView() {
        Context context = getContext();
        if (context == null) {
            context = Evernote.getAppContext();
        }
        // Only the first linked note's title is shown, and the operation icon is visible only
        // while a note is linked.
        if (task.isLinkingNoteSet()) {
            taskNoteIcon.setImageResource(R.drawable.ic_task_note_setted);
            taskNoteText.setTextColor(ContextCompat.getColor(context, R.color.task_black));
            taskNoteText.setText(task.taskNotes.get(0).title);
            noteOperationIcon.setVisibility(View.VISIBLE);
        } else {
            taskNoteIcon.setImageResource(R.drawable.ic_task_note_unsed);
            taskNoteText.setTextColor(ContextCompat.getColor(context, R.color.task_gray));
            taskNoteText.setText(R.string.task_detail_notes);
            noteOperationIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            // The dialog's OK button is handled by ServiceCall and Cancel by CharSource; the
            // analytics event is recorded even when there is no host activity to show the dialog.
            case R.id.delete_task:
                if (getHostActivity() != null) {
                    AlertDialog.Builder builder = AlertDialogs.createBuilder(getHostActivity());
                    builder.setTitle(R.string.task_delete_dialog_title);
                    builder.setMessage(R.string.task_delete_dialog_message);
                    builder.setPositiveButton(R.string.ok, new ServiceCall(this));
                    builder.setNegativeButton(R.string.cancel, new CharSource(this));
                    builder.create().show();
                }
                AnalyticsTracker.trackEvent("task", "task_detail", "task_deletes", null);
                deleteMenu.dismiss();
                break;
            case R.id.task_note_view:
                AnalyticsTracker.trackEvent("task", "task_detail", "view_note", null);
                // Opens only the first linked note, and only when the task and its note list are
                // present.
                if (task != null && !StringUtils.isEmpty(task.taskNotes)) {
                    TaskNote taskNote = task.taskNotes.get(0);
                    if (taskNote != null) {
                        TaskNoteOpener.openNote(getContext(), taskNote.guid);
                    }
                }
                noteOperationMenu.dismiss();
                break;
            case R.id.task_note_reset:
                AnalyticsTracker.trackEvent("task", "task_detail", "update", null);
                // Opens the search again so the pick replaces the current link through request
                // code 1007.
                openNoteSearch();
                noteOperationMenu.dismiss();
                break;
            case R.id.task_note_cancel:
                AnalyticsTracker.trackEvent("task", "task_detail", "cancel", null);
                // Unlinks in memory only; saveAndExit persists it.
                task.taskNotes = null;
                task.taskNoteCount = 0;
                updateNoteView();
                noteOperationMenu.dismiss();
                break;
            default:
                deleteMenu.dismiss();
                noteOperationMenu.dismiss();
                // Returning false reports that the item was not handled here.
                return false;
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (getHostActivity() != null) {
            View content = getHostActivity().getWindow().getDecorView().findViewById(android.R.id.content);
            // Removes the listener registered in onResume so the content view does not keep
            // calling into a paused fragment.
            content.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // With a linked note, a Single is built from ElementViewAdder for the first note and its
        // result is passed to MediaProcessor on the Android main thread.
        if (task != null && !StringUtils.isEmpty(task.taskNotes)) {
            TaskNote taskNote = task.taskNotes.get(0);
            if (taskNote != null) {
                Single.create(new ElementViewAdder(this, taskNote)).y("").E(r.a.q0.a.c()).v(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).C(new MediaProcessor(this, taskNote), io.reactivex.internal.functions.Functions.ON_ERROR_MISSING);
            }
        }

        if (getHostActivity() != null) {
            final View content = getHostActivity().getWindow().getDecorView().findViewById(android.R.id.content);
            // A new EventDispatcher is made on each resume and stored so the matching onPause can
            // remove it.
            layoutListener = new EventDispatcher(this, content);
            content.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    private void openRelatedNote() {
        // A null task also takes this branch, records the review event and opens nothing.
        if (task == null || task.isLinkingNoteSet()) {
            // A note is linked: open it
            AnalyticsTracker.trackEvent("task", "task_detail", "related_note_review", null);
            if (task != null && !StringUtils.isEmpty(task.taskNotes)) {
                TaskNote taskNote = task.taskNotes.get(0);
                if (taskNote != null) {
                    TaskNoteOpener.openNote(getContext(), taskNote.guid);
                }
            }
        } else {
            // No note linked yet: pick one
            AnalyticsTracker.trackEvent("task", "task_detail", "related_note_sets", null);
            openNoteSearch();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AnalyticsTracker.trackEvent("task", "task_detail", "page_view", null);
    }

    /**
     * Runs when the bus delivers a SyncCompleteEvent; without a loaded task there is nothing to
     * refresh.
     */
    @RxBusSubscribe
    @Keep
    public void syncCompleteRefresh(SyncCompleteEvent event) {
        if (task == null) {
            return;
        }
        // Reloads the task's list after a sync: onNext copies the list's guid and title into the
        // task, and onComplete redraws the list row.
        taskListRepository.getTaskList(task.taskListId).subscribe(new TaskCallback() {
            @Override
            public void onComplete() {
                updateTaskListView();
            }

            @Override
            public void onNext(Object o) {
                TaskList taskList = (TaskList) o;
                // A list that is gone or has an empty guid closes the screen instead of showing
                // stale data.
                if (taskList == null || StringUtils2.isEmpty(taskList.guid)) {
                    finishActivity();
                } else {
                    task.taskListId = taskList.guid;
                    task.taskListTitle = taskList.title;
                }
            }
        });
    }
}
