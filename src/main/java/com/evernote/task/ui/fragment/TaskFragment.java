/*
 * Shows one task list, or one priority quadrant when the launching intent carries a MatrixItem, in
 * a RecyclerView and passes data and user actions to TaskListPresenter. The presenter answers
 * through the TaskListView methods here (showList, showEmptyState, updateTitleBar, pauseRefresh
 * and others). onAttach creates the presenter before onCreateView reads the intent, picks the
 * list, registers row binders and attaches touch helpers. Multi-select runs through an ActionMode,
 * and the actionModeDone flag keeps the selection alive while a follow-up picker screen is open.
 * Results from other screens arrive through createTaskLauncher or through onActivityResult by
 * request code. They end in a list switch, a refresh or leaving multi-select.
 */
package com.evernote.task.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.Evernote;
import com.evernote.ViewModelLocator;
import com.evernote.client.tracker.Tracker;
import com.evernote.task.event.SyncCompleteEvent;
import com.evernote.task.model.Task;
import com.evernote.task.model.TaskCategoryInfo;
import com.evernote.task.model.TaskList;
import com.evernote.task.model.TaskListEditorShareIntent;
import com.evernote.task.sync.TaskSyncService;
import com.evernote.task.ui.TaskItemHelper;
import com.evernote.task.ui.activity.TaskListEditorActivity;
import com.evernote.task.ui.binder.TaskCategoryBinder;
import com.evernote.task.ui.presenter.ActionDelegate;
import com.evernote.task.ui.presenter.DeleteTaskListAction;
import com.evernote.task.ui.presenter.TaskConvertPresenter;
import com.evernote.task.ui.presenter.TaskGuidePresenter;
import com.evernote.task.ui.presenter.TaskListEditorShareVM;
import com.evernote.task.ui.presenter.TaskListPresenter;
import com.evernote.task.ui.presenter.TaskListPresenter2;
import com.evernote.task.ui.presenter.TaskOperateResult;
import com.evernote.task.ui.widget.TaskTitleBar;
import com.evernote.util.DialogFactory;
import com.evernote.util.StringUtils2;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.obnevio.R;
import com.obnevio.localreminder.model.TaskLocalReminderWrapper;
import com.obnevio.localreminder.service.TaskLocalReminderActionService;
import com.obnevio.rxbus.RxBusSubscribe;
import com.obnevio.task.calendar.helper.TaskCalendarLauncher;
import com.obnevio.task.calendar.helper.TaskExtKt;
import com.obnevio.task.matrix.helper.ItemMoveHelperCallback;
import com.obnevio.task.matrix.helper.TaskTracker;
import com.obnevio.task.matrix.model.MatrixItem;
import com.obnevio.task.task.DateTimePickerActivity;
import com.obnevio.task.task.model.TaskSortType;

import tracking.AppLogger;
import filterpopup.FilterPopup;
import com.obnevio.rxbus.RxBus;
import task.ui.adapter.TaskAdapter;
import app.tasks.callbacks.TaskListView;

import java.util.Arrays;

import me.drakeet.multitype.MultiTypeAdapter;

public class TaskFragment extends BaseRefreshFragment implements TaskListView, ActionMode.Callback, com.scwang.smart.refresh.layout.listener.OnRefreshListener {
    /**
     * Fallback for the task_filter_extra int when the intent lacks it.
     */
    public static final int DEFAULT_INT = 0;
    /**
     * Intent extra that names the list to load. onCreateView removes it after reading it, so it is
     * applied once per intent.
     */
    private static final String CHOICE = "choice";
    private TaskTitleBar titleBar;
    TaskListPresenter presenter;
    /**
     * Binder for Task rows. pauseRefresh sets its selectionMode flag, and updateTitleBar and
     * resetRefresh clear it. onRefresh refuses to sync while the flag is true.
     */
    private TaskAdapter dragCallbackHolder;
    @Nullable
    private ActionDelegate listLifecycleHelper;
    /**
     * Shows the presenter's item list, set in onCreateView. Changes reach the screen only through
     * the notify calls in showList, refreshList, notifyItemChanged and the category callbacks.
     */
    MultiTypeAdapter adapter = new MultiTypeAdapter();

    RecyclerView recyclerView;

    /**
     * Registered in the constructor because registerForActivityResult must be called before the
     * fragment is created. Its callback handles the create-task screen's result.
     */
    private ActivityResultLauncher<Intent> createTaskLauncher;

    /**
     * Built once on first use and reused. Its dismiss listener, not the buttons, is what leaves
     * multi-select.
     */
    private AlertDialog deleteDialog;
    /**
     * Set to true when an action-mode item opens another screen (due time or move). While it is
     * true, onDestroyActionMode, onResume and onSaveInstanceState keep the selection so the
     * returning result can apply to it. updateTitleBar clears it.
     */
    private boolean actionModeDone = false;
    private ImageView inputImage;

    /**
     * pickDateTime stores this position and the next flag, and the 23003 result in
     * onActivityResult reads them back.
     */
    private int pendingItemPosition;
    private boolean pendingIncludeTime;

    /**
     * Set only in onCreateView when a MatrixItem extra exists. It changes the empty-state texts,
     * both menus, the sort options, the title and the tracking events.
     */
    private boolean matrixMode = false;
    /**
     * Stays -1 unless a MatrixItem is present. Levels 1, 2 and 3 select the low, medium and high
     * strings, and any other value selects the no-priority strings.
     */
    int priorityLevel = -1;

    private String matrixTitle = "";
    /**
     * Set only when the intent carries task_list_title_extra. Otherwise it stays null, and the
     * create-task tracking falls through to from_tasklist.
     */
    private String listGuid;
    SmartRefreshLayout refreshLayout;
    private LinearLayout emptyLayout;
    private ImageView emptyImage;
    private TextView emptyTitle;
    private TextView emptyDesc;
    AppLogger sortHolder = new AppLogger();

    // List to return to when leaving the expired task list
    private String previousListGuid;
    private String previousListTitle;
    @Nullable
    private Task convertTask;

    public TaskFragment() {
        // A non-OK result is ignored. An OK result without a guid extra returns without
        // refreshing. Otherwise the fragment switches lists only when the returned guid differs
        // from the current one and is not "default", then always refreshes.
        createTaskLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() != Activity.RESULT_OK) {
                    return;
                }
                // 选中清单
                if (result.getData() != null) {
                    String guid = result.getData().getStringExtra("task_list_guid_extra");
                    if (guid == null) {
                        return;
                    }
                    String title = result.getData().getStringExtra("task_list_title_extra");
                    // Example: a task created into the list already shown, or into "default",
                    // causes no switch and only the refresh below.
                    if (!guid.equals(presenter.getListGuid()) && !guid.equals("default")) {
                        switchTaskList(guid, title);
                    }
                }
                // This refresh also runs after a switch, so the list on screen is reloaded either
                // way.
                presenter.refreshData("create task result");
            }
        });
    }

    /**
     * Receives the conversion check started by header-menu index 2. If every task is already
     * converted, it asks for confirmation, and OK deletes the list. If an operation is pending, it
     * refreshes instead. Any other result does nothing.
     */
    private void onDeleteListConvertResult(TaskOperateResult result) {
        if (result.isConvertAlready()) {
            TaskExtKt.logUi("all task already convert when delete list : "
                    + presenter.getListTitle());
            // getHostActivity can be null once the fragment is detached, and then no dialog is
            // shown.
            if (getHostActivity() != null) {
                AlertDialog.Builder builder = DialogFactory.createPaddedDialogBuilder(getHostActivity());
                builder.setTitle(getString(R.string.task_list_delete_dialog_title));
                builder.setMessage(getString(R.string.task_list_delete_dialog_message));
                builder.setPositiveButton(R.string.ok, (dialog, which) -> deleteCurrentList(dialog));
                builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
                builder.create().show();
            }
        } else if (result.pendingOperate()) {
            presenter.refreshData("convert result " + result + " when delete list : "
                    + presenter.getListTitle());
        }
    }

    /**
     * Passes the deletion to TaskListPresenter2 under its rules. DeleteTaskListAction calls
     * onListDeleted with the same dialog when the deletion succeeds.
     */
    private void deleteCurrentList(DialogInterface dialog) {
        Tracker.trackEvent("task", "listpage", "delete_list", null);
        String guid = TaskList.newTaskList().build().guid = presenter.getListGuid();
        if (presenter != null) {
            TaskListPresenter2.INSTANCE.deleteTaskListWithRules(guid,
                    new DeleteTaskListAction(presenter, () -> onListDeleted(dialog)));
        }
    }

    /**
     * Posting SyncCompleteEvent lets every RxBus subscriber refresh, including syncCompleteRefresh
     * in this class. Finishing the host then leaves the list that no longer exists.
     */
    private void onListDeleted(DialogInterface dialog) {
        Tracker.trackEvent("task", "listpage", "delete_list_success", null);
        RxBus.getDefault().post(new SyncCompleteEvent());
        dialog.dismiss();
        finishActivity();
    }

    /**
     * Called by the TaskListEditorShareVM observer registered in onCreateView. A conversion result
     * refreshes unless it was canceled. An edit refreshes and posts a sync event only when it
     * targets the list shown, so edits to other lists are ignored.
     */
    void onShareIntentChanged(TaskListEditorShareIntent shareIntent) {
        if (shareIntent.isTaskConverted()) {
            TaskOperateResult operateResult = shareIntent.getTaskOperateResult();
            if (!operateResult.isCanceled()) {
                presenter.refreshData("convert result " + operateResult + " when rename list");
            }
        } else if (shareIntent.isEdit()
                && shareIntent.getTaskListGuid().equals(presenter.getListGuid())) {
            Tracker.trackEvent("task", "listpage", "rename_success", null);
            RxBus.getDefault().post(new SyncCompleteEvent());
            if (presenter != null) {
                presenter.refreshData("rename task list on complete");
            }
        }
    }

    /**
     * From the expired list, goes back to the list that the reminder click remembered. In any
     * other list, or if no reminder click happened (previousListGuid is null), it finishes the
     * host activity.
     */
    private void handleBack() {
        if (presenter.getListGuid().equals("expired_task_id") && previousListGuid != null) {
            // The pending action is reset before the switch, as the reminder click also does when
            // switching the other way.
            presenter.resetPendingAction();
            switchTaskList(previousListGuid, previousListTitle);
        } else {
            getHostActivity().finish();
        }
    }

    /**
     * An empty or null guid means the picker returned no list. In that case the fragment only
     * leaves multi-select. Example: an OK 1003 result without selected_task_list_guid_extra ends
     * in exitMultiSelect.
     */
    private void switchTaskList(String listGuid, String listTitle) {
        if (!StringUtils2.isEmpty(listGuid)) {
            presenter.setCurrentList(listGuid, listTitle);
        } else {
            presenter.exitMultiSelect();
        }
    }

    public void setActionModeCount(int count) {
        mActivity.setActionModeTitle(getString(R.string.task_chosen_hint, count));
    }

    /**
     * Clears the right menu (state -1) and the reminder and sets a title that cannot be clicked,
     * so the list picker cannot be opened.
     */
    public void setTitleBarState(String title) {
        if (titleBar != null) {
            titleBar.setRightMenuState(-1, 0, null, null);
            titleBar.setReminderVisibility(false);
            titleBar.setTitleState(title, false, null);
        }
    }

    /**
     * Notifies the whole data set because the presenter may have replaced any part of the shared
     * item list. It scrolls to the first row only when the caller asks.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void showList(boolean scrollTop) {
        recyclerView.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (scrollTop && recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * OK deletes the selected tasks. AlertDialog buttons dismiss the dialog, so both OK and Cancel
     * end in the dismiss listener, which leaves multi-select.
     */
    public void showDeleteDialog() {
        if (getHostActivity() == null) {
            return;
        }
        if (deleteDialog == null) {
            final AlertDialog.Builder builder = DialogFactory.createPaddedDialogBuilder(getHostActivity());
            builder.setTitle(getString(R.string.task_multiply_delete_dialog_title));
            builder.setMessage(getString(R.string.task_multiply_delete_dialog_message));
            builder.setPositiveButton(R.string.ok, (dialog, which) -> presenter.deleteSelectedTasks());
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
            builder.setOnDismissListener(dialog -> presenter.exitMultiSelect());
            deleteDialog = builder.create();
        }
        // A second call while the dialog is visible does not show it again.
        if (!deleteDialog.isShowing()) {
            deleteDialog.show();
        }
    }

    /**
     * In matrix mode the passed textId is overwritten by a title and description for the quadrant.
     * Example: priorityLevel 2 shows the medium-priority empty title and description. Outside
     * matrix mode the description stays hidden.
     */
    public void showEmptyState(@DrawableRes int icon, @StringRes int textId) {
        recyclerView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        emptyImage.setImageResource(icon);
        emptyTitle.setText(textId);
        if (matrixMode) {
            int title;
            int detail;
            switch (priorityLevel) {
                case 1:
                    title = R.string.matrix_low_priority_empty_title;
                    detail = R.string.matrix_low_priority_empty_desc;
                    break;
                case 2:
                    title = R.string.matrix_medium_priority_empty_title;
                    detail = R.string.matrix_medium_priority_empty_desc;
                    break;
                case 3:
                    title = R.string.matrix_high_priority_empty_title;
                    detail = R.string.matrix_high_priority_empty_desc;
                    break;
                default:
                    title = R.string.matrix_no_priority_empty_title;
                    detail = R.string.matrix_no_priority_empty_desc;
            }
            emptyTitle.setText(title);
            emptyDesc.setText(detail);
            emptyDesc.setVisibility(View.VISIBLE);
        } else {
            emptyDesc.setVisibility(View.GONE);
        }
    }

    /**
     * Menu items by case: the "default" list offers sort and edit (2 items), other lists add
     * delete and multi-select (4 items), and matrix mode offers only sort and multi-select (2
     * items). The chosen index goes to onHeaderMenuSelected, so in matrix mode index 1 means
     * multi-select rather than edit.
     */
    public void showListMenu(View view) {
        Context ctx = getContext();
        // Without an attached context the app context is used, so the menu strings still resolve.
        if (ctx == null) {
            ctx = Evernote.getAppContext();
        }
        String[] items;
        if (presenter.getListGuid().equals("default")) {
            items = new String[]{ctx.getString(R.string.task_menu_list_sort), ctx.getString(R.string.task_list_edit)};
        } else {
            items = new String[]{ctx.getString(R.string.task_menu_list_sort), ctx.getString(R.string.task_list_edit), ctx.getString(R.string.task_menu_list_delete), ctx.getString(R.string.task_menu_list_operation)};
        }
        if (matrixMode) {
            items = new String[]{ctx.getString(R.string.task_menu_list_sort), ctx.getString(R.string.task_menu_list_operation)};
        }
        final FilterPopup menu = new FilterPopup(ctx, items, false, selIndex -> {
            onHeaderMenuSelected(this, view, selIndex);
            return null;
        });
        menu.showAt(view, -1);
    }

    /**
     * The chosen date comes back in onActivityResult under request code 23003, where the saved
     * position and flag are used.
     */
    public void pickDateTime(boolean includeTime, int position, long timeInMillis, boolean timeIncluded) {
        pendingIncludeTime = includeTime;
        pendingItemPosition = position;
        DateTimePickerActivity.startForResult(this, timeInMillis, timeIncluded, 23003);
    }

    /**
     * The item order must match the indexes that onSortSelected tracks and passes to setSortType.
     * In matrix mode copyOfRange(0, 3) keeps create time, due time and title, so index 3
     * (priority) cannot be chosen there.
     */
    public void showSortMenu(View view, @TaskSortType int x) {
        Context ctx = getContext();
        if (ctx == null) {
            ctx = Evernote.getAppContext();
        }
        String[] items = new String[]{
                ctx.getString(R.string.task_sort_by_create_time_desc),
                ctx.getString(R.string.task_sort_by_due_time),
                ctx.getString(R.string.task_sort_by_title),
                ctx.getString(R.string.task_sort_by_priority)
        };
        if (matrixMode) {
            items = Arrays.copyOfRange(items, 0, 3);
            TaskTracker.trackEvent("quadrant_page", "sort_show", "", priorityLevel);
        }

        final FilterPopup menu = new FilterPopup(ctx, items, true, selIndex -> {   // 排序触发
            onSortSelected(this, selIndex);
            return null;
        });
        menu.showAt(view, x);
    }

    public void setDragEnabled(boolean enable) {
        dragCallbackHolder.setShowTaskListTitle(enable);
    }

    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Pull-to-refresh starts a sync only when the row binder exists and is not in selection mode.
     * If the sync is not queued, or is not attempted, the spinner stops at once. Otherwise it runs
     * until finishRefresh is called.
     */
    @Override
    public void onRefresh(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
        if (dragCallbackHolder != null && !dragCallbackHolder.selectionMode) {
            boolean success = TaskSyncService.enqueueSync(false, true);
            if (!success) {
                finishRefresh();
            }
        } else {
            finishRefresh();
        }
    }

    /**
     * Back is consumed only when the presenter reports that it left multi-select. Returning false
     * lets the host handle back as usual.
     */
    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return presenter.exitMultiSelect();
        }
        return false;
    }

    public void setInputButtonVisible(boolean visible) {
        inputImage.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void dismissDeleteDialog() {
        if (deleteDialog != null) {
            deleteDialog.dismiss();
        }
    }

    public void finishRefresh() {
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        }
    }

    /**
     * Delete leaves actionModeDone false, because its dialog's dismissal exits multi-select. Due
     * time and move open other screens, so the flag keeps the selection until their results
     * return.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.delete) {
            presenter.onDeleteSelected();
        } else if (itemId == R.id.due_time) {
            actionModeDone = true;
            presenter.onSetDueTimeForSelected();
        } else if (itemId == R.id.task_list) {
            actionModeDone = true;
            presenter.onMoveSelected();
        }
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed.
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The guide is shown only after onCreateView has created the helper.
        if (listLifecycleHelper != null) {
            listLifecycleHelper.showGuide();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 23003 comes from pickDateTime, 1003 and 1004 from a list picker, and 1002
        // from addToCalendar. Any other code goes to super.
        switch (requestCode) {
            case 23003:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Defaults to -1 when the picker sends no time.
                    long dateTime = data.getLongExtra("EXTRA_DATE_TIME_PICK", -1L);
                    boolean includeTime = data.getBooleanExtra("TASK_TIME_INCLUDE", false);
                    presenter.updateDueTime(pendingIncludeTime, dateTime, includeTime);
                    // When the date was set from action mode it applies to the whole selection, so
                    // multi-select ends. Otherwise only the row at the saved position changed.
                    if (actionModeDone) {
                        presenter.exitMultiSelect();
                    } else {
                        adapter.notifyItemChanged(pendingItemPosition);
                    }
                } else if (actionModeDone) {
                    presenter.exitMultiSelect();
                }
                break;
            case 1003:
            case 1004: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // A missing guid makes switchTaskList leave multi-select instead of switching.
                    String guid = data.getStringExtra("selected_task_list_guid_extra");
                    String title = data.getStringExtra("selected_task_list_title_extra");
                    switchTaskList(guid, title);
                } else {
                    presenter.exitMultiSelect();
                }
                break;
            }
            case 1002:
                if (resultCode == Activity.RESULT_OK) {
                    presenter.refreshData("task detail result ok");
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The presenter must exist before onCreateView, which calls it throughout.
        this.presenter = new TaskListPresenter(getContext(), this);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Returning false cancels the action mode when there is no inflater. The inflated menu
        // supplies the delete, due_time and task_list ids handled in onActionItemClicked.
        if (mode == null || mode.getMenuInflater() == null) {
            return false;
        }
        mode.getMenuInflater().inflate(R.menu.task_multiple_state_menu, menu);
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order matters here: views and the guide are set up first, then the intent is read,
        // then the matrix filter is set before any list is loaded, then the list is chosen, and
        // only then are the binders and touch helpers wired.
        View view = View.inflate(getContext(), R.layout.task_list_layout, null);
        refreshLayout = view.findViewById(R.id.srl_task_list_wrapper);
        titleBar = view.findViewById(R.id.task_title_bar);
        recyclerView = view.findViewById(R.id.task_list_rv);
        inputImage = view.findViewById(R.id.iv_input_task);
        emptyLayout = view.findViewById(R.id.ll_empty);
        emptyImage = view.findViewById(R.id.iv_empty);
        emptyTitle = view.findViewById(R.id.tv_empty);
        emptyDesc = view.findViewById(R.id.tv_empty_desc);
        Toolbar toolbarOptional = view.findViewById(R.id.toolbar);
        setupToolbar(toolbarOptional);
        refreshLayout.setOnRefreshListener(this);
        titleBar.setLeftIconVisibility(false);
        // The guide's create action builds the intent from the presenter, tracks the source by
        // listGuid and starts createTaskLauncher. The constructor's callback handles the result.
        listLifecycleHelper = new ActionDelegate(new TaskGuidePresenter(this, inputImage, () -> {
            Intent createIntent = presenter.createTaskIntent();
            if ("today_task".equals(listGuid)) {
                Tracker.trackEvent("create_task", "create_task", "from_today", null);
            } else if ("recent_seven_day_task".equals(listGuid)) {
                Tracker.trackEvent("create_task", "create_task", "from_7days", null);
            } else if ("default".equals(listGuid)) {
                Tracker.trackEvent("create_task", "create_task", "from_unorganized", null);
            } else {
                Tracker.trackEvent("create_task", "create_task", "from_tasklist", null);
            }
            createTaskLauncher.launch(createIntent);
            return null;
        }));
        listLifecycleHelper.init();
        String choice = null;
        final Intent intent = getEffectiveIntent();
        boolean createTask = false;
        String listTitle = null;
        String guidExtra = null;
        if (intent != null) {
            // CHOICE takes precedence. When it is present, task_list_title_extra and its guid are
            // not read.
            if (intent.hasExtra(CHOICE)) {
                choice = intent.getStringExtra(CHOICE);
                intent.removeExtra(CHOICE);
            } else if (intent.hasExtra("task_list_title_extra")) {
                listTitle = intent.getStringExtra("task_list_title_extra");
                guidExtra = intent.getStringExtra("task_list_guid_extra");
                // A title without a guid makes listGuid "default" for tracking, but guidExtra
                // stays null, so loading falls back to loadLastTaskList(choice) with a null
                // choice.
                listGuid = guidExtra == null ? "default" : guidExtra;
            }
            // Only the presence of the create extra matters.
            if (intent.hasExtra("create")) {
                intent.getStringExtra("create");
                createTask = true;
            }
            if (intent.hasExtra("task_convert_extra")) {
                convertTask = (Task) intent.getSerializableExtra("task_convert_extra");
            }
        }
        MatrixItem item = intent != null ? (MatrixItem) intent.getParcelableExtra("task_matrix_extra") : null;
        if (item != null) {
            // The filter is 0 (DEFAULT_INT) when the intent does not carry it.
            int filter = intent.getIntExtra("task_filter_extra", DEFAULT_INT);
            matrixMode = true;

            priorityLevel = item.getPriorityLevel();
            // Set before the list is loaded below, so the first load is already filtered to this
            // quadrant.
            presenter.setFilterParams(priorityLevel, filter);

            switch (item.getPriorityLevel()) {
                case 1:
                    matrixTitle = getString(R.string.matrix_low_priority_title);
                    break;
                case 2:
                    matrixTitle = getString(R.string.matrix_medium_priority_title);
                    break;
                case 3:
                    matrixTitle = getString(R.string.matrix_high_priority_title);
                    break;
                default:
                    matrixTitle = getString(R.string.matrix_no_priority_title);
            }
        }
        // A create request opens the last list with the "today_task" choice. An explicit title and
        // guid open that list. Otherwise the last list loads with choice, which may be null.
        if (createTask) {
            presenter.loadLastTaskList("today_task");
        } else if (listTitle != null && guidExtra != null) {
            presenter.setCurrentList(guidExtra, listTitle);
        } else {
            presenter.loadLastTaskList(choice);
        }
        // The observer is bound to the view lifecycle, so it stops when the view is destroyed and
        // is added again on the next onCreateView.
        ViewModelLocator.getViewModel(TaskListEditorShareVM.class)
                .getShareIntentLiveData()
                .observe(getViewLifecycleOwner(), shareIntent -> onShareIntentChanged(shareIntent));

        this.adapter.register(TaskCategoryInfo.class, new TaskCategoryBinder((info, expanded) -> {
            presenter.setCategoryExpanded(info, expanded);
            adapter.notifyDataSetChanged();
        }));

        // This binder draws Task rows and is the object whose selectionMode flag gates
        // pull-to-refresh.
        dragCallbackHolder = new TaskAdapter(new TaskFragmentHolderCallback(this));

        this.adapter.register(Task.class, this.dragCallbackHolder);

        // The adapter takes the presenter's item list, and later changes to that list are shown
        // through the notify calls.
        this.adapter.setItems(this.presenter.getTaskData().getItems());
        recyclerView.setAdapter(this.adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Two ItemTouchHelpers attach to the same RecyclerView. The move callback also receives
        // the TaskItemHelper instance.
        TaskItemHelper helper = new TaskItemHelper(getContext(), new TaskFragmentItemHelperCallback(this));
        new ItemTouchHelper(helper).attachToRecyclerView(recyclerView);
        ItemMoveHelperCallback move = new ItemMoveHelperCallback(new TaskFragmentMoveCallback(this, helper));
        new ItemTouchHelper(move).attachToRecyclerView(recyclerView);
        return view;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // When an action-mode item opened a follow-up screen, the selection is kept for its
        // result.
        if (!actionModeDone) {
            presenter.exitMultiSelect();
        }
    }

    @Override
    public void onDestroyView() {
        if (listLifecycleHelper != null) {
            // The guide helper is released before the view goes away, and super runs after.
            listLifecycleHelper.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The refresh is skipped while a follow-up from action mode is pending, so the selection
        // is not reloaded from under it.
        if (!actionModeDone) {
            presenter.refreshData("TaskFragment onResume");
        }
        // A task passed for conversion has its local reminder notification cancelled and is then
        // converted. It is cleared afterwards in every case, so a missing context means the
        // conversion is dropped rather than retried.
        if (convertTask != null) {
            Context context = getContext();
            if (context != null) {
                TaskExtKt.logDue(convertTask, "TaskFragment gonna convert task");
                TaskLocalReminderActionService.cancelNotification(new TaskLocalReminderWrapper(convertTask));
                TaskConvertPresenter.INSTANCE.runEnsureConvert(convertTask, context, null, NoOpResultInvoker.INSTANCE);
            }
            convertTask = null;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving state leaves multi-select unless a follow-up screen is expected to return to the
        // selection.
        if (presenter != null && !actionModeDone) {
            presenter.exitMultiSelect();
        }
    }

    @RxBusSubscribe
    public void syncCompleteRefresh(SyncCompleteEvent event) {
        presenter.syncAndRefresh();
    }

    /**
     * The title is clickable only outside matrix mode, and a click opens the list picker. Matrix
     * mode centres the title and replaces it with the quadrant title. It also ends any action mode
     * and selection state, so showing a new list always leaves multi-select.
     */
    public void updateTitleBar(String listTitle) {
        titleBar.setTitleState(listTitle, !matrixMode, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.openTaskListView();
            }
        });
        if (matrixMode) {
            titleBar.centerTitle();
            titleBar.setCustomTitle(matrixTitle);
        }
        refreshRightMenu();
        actionModeDone = false;
        mActivity.dismissActionMode();
        if (dragCallbackHolder != null) {
            dragCallbackHolder.selectionMode = false;
        }
    }

    /**
     * Counterpart of resetRefresh. While selecting, pull-to-refresh is off and onRefresh will not
     * sync.
     */
    public void pauseRefresh() {
        if (dragCallbackHolder != null) {
            dragCallbackHolder.selectionMode = true;
        }
        refreshLayout.setEnableRefresh(false);
    }

    public void addToCalendar(final Task task) {
        // Request code 1002 brings the calendar screen's result back to onActivityResult, which
        // refreshes on OK.
        TaskCalendarLauncher.launchTaskForResult(this, new kotlin.jvm.functions.Function1() {
            @Override
            public Object invoke(Object o) {
                TaskCalendarLauncher.LaunchParams.LaunchParamsBuilder t = (TaskCalendarLauncher.LaunchParams.LaunchParamsBuilder) o;
                t.setContext(TaskFragment.this.getContext());
                t.setTask(task);
                t.setTaskGuid(task.guid);
                t.setTaskRuleGuid(task.getEffectiveRuleId());
                t.setDueTime(task.dueTime);
                t.setRedirectFrom(1);
                t.setNeedResult(true);
                t.setRequestCode(1002);
                return kotlin.Unit.INSTANCE;
            }
        });
    }

    public void notifyItemChanged(int position) {
        adapter.notifyItemChanged(position);
    }

    public void onNavigateUp() {
        handleBack();
    }

    public void onCloseClicked() {
        handleBack();
    }

    public void refreshRightMenu() {
        if (titleBar != null) {
            // The first argument is 0 when the list is editable and -1 otherwise, the same -1 that
            // setTitleBarState passes. A click is tracked by page before the options menu opens,
            // as in onMoreClicked.
            titleBar.setRightMenuState(presenter.isTaskListEditable() ? 0 : -1, R.drawable.ic_more_green, v -> {
                if (matrixMode) {
                    TaskTracker.trackEvent("quadrant_page", "sort_click", "", priorityLevel);
                } else {
                    Tracker.trackEvent("task", "listpage", "click_more", null);
                }
                presenter.showOptionsMenu(v);
            }, null);
        }
    }

    /**
     * Ends selection mode, redraws every row and turns pull-to-refresh back on.
     */
    public void resetRefresh() {
        dragCallbackHolder.selectionMode = false;
        adapter.notifyDataSetChanged();
        refreshLayout.setEnableRefresh(true);
    }

    public void setCustomTitle(String customTitle) {
        if (titleBar != null) {
            titleBar.setCustomTitle(customTitle);
        }
    }

    /**
     * The title bar's reminder click: shows the expired-task list, remembering the current list so
     * handleBack can return to it.
     */
    public static void onReminderClicked(TaskFragment fragment, View v) {
        fragment.previousListGuid = fragment.presenter.getListGuid();
        fragment.previousListTitle = fragment.presenter.getListTitle();
        fragment.presenter.resetPendingAction();
        fragment.switchTaskList("expired_task_id", fragment.getHostActivity().getString(R.string.task_expired));
        Tracker.trackEvent("task", "reminder_list", "reminder_click", null);
    }

    /** The title bar's more click: tracked (by page), then the list's more menu opens. */
    public static void onMoreClicked(TaskFragment fragment, View v) {
        if (fragment.matrixMode) {
            TaskTracker.trackEvent("quadrant_page", "sort_click", "", fragment.priorityLevel);
        } else {
            Tracker.trackEvent("task", "listpage", "click_more", null);
        }
        fragment.presenter.showOptionsMenu(v);
    }

    /** The list header's more menu (built in showListMenu): sort, edit, delete or multi-select by index. */
    public static void onHeaderMenuSelected(TaskFragment fragment, View view, Integer selIndex) {
        // The index depends on the items built in showListMenu. Outside matrix mode, 1 is edit, 2
        // is delete and 3 is multi-select. The "default" list offers only 0 and 1, and matrix mode
        // offers only 0 and 1, where 1 is multi-select.
        if (selIndex == 0) {
            Tracker.trackEvent("task", "listpage", "click_sort", null);
            fragment.presenter.showSortMenuForView(view);
        } else if (selIndex == 1) {
            if (fragment.matrixMode) {
                fragment.presenter.enterMultiSelect();
                fragment.mActivity.startActionMode(fragment);
            } else {
                Tracker.trackEvent("task", "listpage", "click_rename", null);
                TaskListEditorActivity.launch(fragment.getHostActivity(), fragment.presenter.getListGuid(), false);
            }
        } else if (selIndex == 2) {
            // The conversion check runs on the io scheduler and its result is delivered on the
            // main thread. An error is only logged, so the delete stops without any message to the
            // user.
            TaskListPresenter2.INSTANCE.checkConvertObservable(fragment.presenter.getListGuid())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(result -> fragment.onDeleteListConvertResult(result), error -> TaskExtKt.logUi("check convert failed when delete list : " + error), io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer());
        } else if (selIndex == 3) {
            fragment.presenter.enterMultiSelect();
            fragment.mActivity.startActionMode(fragment);
        }
    }

    /** The sort menu's choice (built in showSortMenu): tracked by page, then applied to the list. */
    public static void onSortSelected(TaskFragment fragment, Integer selIndex) {
        // Index 2 is tracked only in matrix mode, and index 3 only outside it, the only mode whose
        // sort menu offers it.
        if (selIndex == 0) {
            if (fragment.matrixMode) {
                TaskTracker.trackEvent("quadrant_page", "sort", "-tcreate_time", fragment.priorityLevel);
            } else {
                Tracker.trackEvent("task", "listpage", "sort_by_create_time", null);
            }
        } else if (selIndex == 1) {
            if (fragment.matrixMode) {
                TaskTracker.trackEvent("quadrant_page", "sort", "-due_time", fragment.priorityLevel);
            } else {
                Tracker.trackEvent("task", "listpage", "sort_by_due_time", null);
            }
        } else if (selIndex == 2) {
            if (fragment.matrixMode) {
                TaskTracker.trackEvent("quadrant_page", "sort", "-name", fragment.priorityLevel);
            }
        } else if (selIndex == 3) {
            Tracker.trackEvent("task", "sort", "sort_by_priority", null);
        }
        // The raw menu index becomes the sort type, so the menu order in showSortMenu must match
        // the presenter's sort numbering.
        fragment.presenter.setSortType(selIndex);
    }

    /** The delete-list confirmation's OK button. */
    public static void onDialogClick(TaskFragment fragment, DialogInterface dialog, int which) {
        fragment.deleteCurrentList(dialog);
    }

    /** The multi-select delete dialog's dismissal: leaves multi-select. */
    public static void onDialogDismissed(TaskFragment fragment, DialogInterface dialog) {
        fragment.presenter.exitMultiSelect();
    }

    /** The list's conversion result before a delete. */
    public static void handleDeleteConvertResult(TaskFragment fragment, TaskOperateResult result) {
        fragment.onDeleteListConvertResult(result);
    }

    /**
     * The reminder click remembers the current list, then switches to the expired list, the same
     * steps as onReminderClicked.
     */
    public void setReminderState(int extra) {
        titleBar.setReminderState(extra, v -> {
            previousListGuid = presenter.getListGuid();
            previousListTitle = presenter.getListTitle();
            presenter.resetPendingAction();
            switchTaskList("expired_task_id", getHostActivity().getString(R.string.task_expired));
            Tracker.trackEvent("task", "reminder_list", "reminder_click", null);
        });
    }

    /** A category row was expanded or collapsed (NewPaymentCallbacks' CategoryExpandListener): as the list's own binder does. */
    public static void onCategoryChanged(TaskFragment fragment, TaskCategoryInfo info, boolean expanded) {
        fragment.presenter.setCategoryExpanded(info, expanded);
        fragment.adapter.notifyDataSetChanged();
    }
}
