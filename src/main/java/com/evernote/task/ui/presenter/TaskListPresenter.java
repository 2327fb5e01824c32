/*
 * Drives one task list screen. It tracks which list is shown: a fixed key such as "today_task",
 * "default", "recent_seven_day_task", "completed_task" or "expired_task_id", or else a custom list
 * guid. It loads that list's tasks through TaskRepository, and TaskGrouper turns them into the
 * rows held in TaskListAdapterData. Callers pick the list (setCurrentList, loadLastTaskList,
 * onTaskListSelected), may add a priority filter with setFilterParams, and call refreshData, which
 * runs loadTasks on the main thread. Multi-select keeps up to 20 tasks for batch due time, move
 * and delete. pendingAction tells onTaskListSelected what a list picker result means.
 */
package com.evernote.task.ui.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import adapter.TaskListAdapterData;
import com.obnevio.rxbus.RxBus;
import callbacks.TaskListActions;
import app.tasks.callbacks.TaskListView;
import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.ViewUtils;
import com.evernote.client.tracker.Tracker;
import com.evernote.messaging.notesoverview.ActionRunnable;
import com.evernote.task.model.FixedTaskList;
import com.evernote.task.model.Task;
import com.evernote.task.model.TaskCategoryInfo;
import com.evernote.task.model.TaskList;
import com.evernote.task.paywall.PayWallChecker;
import com.evernote.task.ui.activity.TaskInputActivity;
import com.evernote.task.ui.activity.TaskListActivity;
import com.evernote.task.ui.activity.TaskListActivity;
import com.evernote.task.ui.fragment.TaskFragment;
import com.evernote.task.util.TaskAsyncCallback;
import com.evernote.util.HandlerUtil;
import com.evernote.util.StringUtils2;
import com.evernote.util.ToastUtils;
import com.obnevio.R;
import com.obnevio.task.calendar.helper.TaskExtKt;
import com.obnevio.task.main.helper.TaskSettingHelper;
import com.obnevio.task.matrix.model.MatrixItem;
import com.obnevio.task.task.model.RxBusTaskSortOption;
import com.obnevio.task.task.model.TaskSortType;
import app.util2.DateUtils2;
import task.grouping.TaskGrouper;
import kotlin.Unit;
import logging2.Logger2;
import app.task.TaskListRepository;
import app.task.TaskRepository;
import tracking.AppLogger;
import app.viewholder.TaskPresenterCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TaskListPresenter implements
        TaskListActions, TaskPresenterCallback {

    static {
        Logger2.forClass(TaskListPresenter.class);
    }

    /**
     * Declared as TaskListView but cast to TaskFragment at every screen update, so anything other
     * than a TaskFragment fails with ClassCastException on first use.
     */
    TaskListView view;

    /**
     * 当前任务列表
     */
    private String currentListGuid = "today_task";

    /**
     * Title shown in the title bar for currentListGuid. loadTasks also saves it as
     * "last_task_list_title", and loadLastTaskList reads it back for custom lists.
     */
    private String listTitle;

    /**
     * 用于任务分组
     */
    private TaskGrouper headerBuilder;

    /**
     * 用于事件埋点
     */
    private AppLogger taskTracker = new AppLogger();

    /**
     * Only used when priorityFilter is set, where it is passed straight to getTasksInRange. It is
     * set by setFilterParams.
     */
    private int groupType;

    /**
     * 处理任务 DTO
     */
    private TaskRepository taskRepository = new TaskRepository();

    /**
     * Rows the adapter shows: Task items mixed with TaskCategoryInfo headers, refilled by
     * headerBuilder.groupTasks. Every position argument in this class indexes into getItems().
     */
    private TaskListAdapterData taskListData = new TaskListAdapterData();
    private TaskListRepository taskListRepository = new TaskListRepository();
    /**
     * Set when the shown list switches. updateEmptyState passes it once to showList and then
     * clears it.
     */
    private boolean listChanged;
    /**
     * Result of hasActiveTasksInList for a single-task move. It is reset before each query and
     * read in onComplete.
     */
    private boolean paywallPassed = false;

    /**
     * Tasks picked in multi-select mode, capped at 20 by onTaskClick. Each one has isSelected set
     * to true while it is held here.
     */
    private List<Task> selectedTasks = new ArrayList<>();
    private boolean multiSelectMode;
    private Context context;

    /**
     * Tasks from the last load, before grouping. loadTasks clears it, and only the first onNext
     * afterwards fills it. setSortType regroups from this list without querying again.
     */
    private final List<Task> allTasks = new ArrayList<>();
    /**
     * Target of single-task actions: remove, due time and list pick. updateDueTime and
     * moveTaskToList read it later, when the picker result arrives, so it must still hold the task
     * that was picked.
     */
    private Task currentTask;
    /**
     * 0 means a list picker result switches the shown list, 1 moves all selectedTasks, and 2 moves
     * only currentTask; see onTaskListSelected.
     */
    private int pendingAction = 0;

    /**
     * Hands the grouper its localized labels: the completed and uncompleted section names, the
     * today label, the two date formats, the four priority section names and the overdue title.
     * The grouper receives this presenter in its constructor.
     */
    public TaskListPresenter(Context context, TaskListView view) {
        this.context = context;
        this.view = view;

        headerBuilder = new TaskGrouper(this);
        headerBuilder.setTitle(context.getString(R.string.task_completed));
        headerBuilder.setSectionId(context.getString(R.string.task_uncompleted));
        headerBuilder.setDateFormat(context.getString(R.string.task_today));
        headerBuilder.setPostYearFormat(context.getString(R.string.task_time_format_with_year_with_week));
        headerBuilder.setDateLocale(context.getString(R.string.task_time_format_without_year_with_week));
        headerBuilder.setHighPriorityId(context.getString(R.string.task_high_priority));
        headerBuilder.setMediumPriorityId(context.getString(R.string.task_medium_priority));
        headerBuilder.setLowPriorityId(context.getString(R.string.task_low_priority));
        headerBuilder.setNoPriorityId(context.getString(R.string.task_no_priority));
        headerBuilder.setOverdueId(context.getString(R.string.task_expired_group_title));
        context.getString(R.string.task_expired_seven_days);
    }

    /**
     * Returns null both for out-of-range positions and for header rows, so callers need only a
     * null check before using the task.
     */
    private Task getTaskAt(int position) {
        if (position < 0 || position >= taskListData.getItems().size()) {
            return null;
        }

        Object item = taskListData.getItems().get(position);
        if (item instanceof Task) {
            return (Task) item;
        }

        return null;
    }

    /**
     * Same bounds rule as getTaskAt, but answers with a boolean. It also returns false when
     * taskListData is null.
     */
    private boolean isTaskAt(int position) {
        if (taskListData == null || position < 0 || position >= taskListData.getItems().size()) {
            return false;
        }

        return taskListData.getItems().get(position) instanceof Task;
    }

    /**
     * Starts an asynchronous query for the current list and then updates the screen chrome at
     * once. The code after the branch runs before any task has arrived; the rows are regrouped
     * later inside onNext.
     */
    @MainThread
    private void loadTasks() {
        allTasks.clear();

        taskListData.setListGuid(currentListGuid);
        headerBuilder.setFilterType(currentListGuid);

        // A priority filter overrides the list key. Tasks come from getTasksInRange with groupType
        // and the filter, and the method returns early, so filtered views skip the reminder count,
        // the saved last list, the title, the tracking, and the drag and button state below.
        if (priorityFilter >= 0) {
            taskRepository.getTasksInRange(currentListGuid, groupType, priorityFilter, false)
                    .subscribe(
                            new TaskAsyncCallback<List<Task>>() {
                                @Override
                                public void onNext(List<Task> tasks) {
                                    // The isEmpty check keeps only the first emission after
                                    // loadTasks cleared the list; later emissions of the same
                                    // stream are dropped.
                                    if (allTasks.isEmpty()) {
                                        allTasks.addAll(tasks);
                                        // The sort type is pushed before grouping, so the grouper
                                        // orders rows by the current setting.
                                        headerBuilder.position = sortType;
                                        headerBuilder.groupTasks(allTasks, taskListData);
                                    }
                                }
                            }
                    );
            return;
        } else {
            switch (currentListGuid) {
                case "today_task":
                    // The today and seven-day lists query with a null guid and a range code (8
                    // here, 7 below). Both do the work on an io thread and deliver results on the
                    // main thread.
                    ViewUtils.withEmptyList(
                            taskRepository
                                    .getTasksInRange((String) null, 8, null, false)
                                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    ).subscribe(
                            new TaskAsyncCallback<List<Task>>() {
                                @Override
                                public void onNext(List<Task> tasks) {
                                    if (allTasks.isEmpty()) {
                                        allTasks.addAll(tasks);
                                        headerBuilder.position = sortType;
                                        headerBuilder.groupTasks(allTasks, taskListData);
                                    }
                                }
                            }
                    );
                    break;
                case "default":
                    // The inbox queries by its own key with range code 0. Like the custom-list
                    // branch, it subscribes without choosing threads.
                    taskRepository.getTasksInRange("default", 0, null, false).subscribe(
                            new TaskAsyncCallback<List<Task>>() {
                                @Override
                                public void onNext(List<Task> tasks) {
                                    if (allTasks.isEmpty()) {
                                        allTasks.addAll(tasks);
                                        headerBuilder.position = sortType;
                                        headerBuilder.groupTasks(allTasks, taskListData);
                                    }
                                }
                            }
                    );
                    break;
                case "completed_task":
                    // The completed list groups without setting headerBuilder.position, so the
                    // grouper keeps whatever sort position was set last.
                    taskRepository.getCompleteTasks().subscribe(
                            new TaskAsyncCallback<List<Task>>() {
                                @Override
                                public void onNext(List<Task> tasks) {
                                    if (allTasks.isEmpty()) {
                                        allTasks.addAll(tasks);
                                        headerBuilder.groupTasks(allTasks, taskListData);
                                    }
                                }
                            }
                    );
                    break;
                case "recent_seven_day_task":
                    ViewUtils.withEmptyList(
                            taskRepository.getTasksInRange((String) null, 7, null, false).subscribeOn(
                                    io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    ).subscribe(
                            new TaskAsyncCallback<List<Task>>() {
                                @Override
                                public void onNext(List<Task> tasks) {
                                    if (allTasks.isEmpty()) {
                                        allTasks.addAll(tasks);
                                        headerBuilder.position = sortType;
                                        headerBuilder.groupTasks(allTasks, taskListData);
                                    }
                                }
                            }
                    );
                    break;
                case "expired_task_id":
                    // Expired tasks come from getTasksByType instead of a range query. Like the
                    // completed list, they do not set the sort position before grouping.
                    ViewUtils.withEmptyList(
                                    taskRepository
                                            .getTasksByType(9)
                                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            )
                            .subscribe(
                                    new TaskAsyncCallback<List<Task>>() {
                                        @Override
                                        public void onNext(List<Task> tasks) {
                                            if (allTasks.isEmpty()) {
                                                allTasks.addAll(tasks);
                                                headerBuilder.groupTasks(allTasks, taskListData);
                                            }
                                        }
                                    }
                            );
                    break;
                default:
                    // Any other key is treated as a custom list guid and loaded with range code 0,
                    // like the inbox.
                    taskRepository.getTasksInRange(currentListGuid, 0, null, false).subscribe(
                            new TaskAsyncCallback<List<Task>>() {
                                @Override
                                public void onNext(List<Task> tasks) {
                                    if (allTasks.isEmpty()) {
                                        allTasks.addAll(tasks);
                                        headerBuilder.position = sortType;
                                        headerBuilder.groupTasks(allTasks, taskListData);
                                    }
                                }
                            }
                    );
                    break;
            }
        }

        // The expired view skips the reminder count, the saved last list and the page tracking,
        // and only sets the title bar state. Because it is never saved, loadLastTaskList can never
        // restore it.
        if (!currentListGuid.equals("expired_task_id")) {
            taskRepository.countReminderTasks().subscribe(new TaskCountObserver(this));

            // 缓存最新选中的列表
            AppPreferences.getAppPreferences(Evernote.getAppContext()).edit().putString(
                    "last_task_list_guid", currentListGuid).putString(
                    "last_task_list_title", listTitle).apply();

            ((TaskFragment) view).refreshRightMenu();

            // While tasks are selected the title is left unchanged, so the selection's title bar
            // stays in place.
            if (selectedTasks.isEmpty()) {
                ((TaskFragment) view).updateTitleBar(listTitle);
            }

            // Each fixed list sends its own page_view label. Any other key, including a custom
            // guid, is tracked as "custom_list".
            if (StringUtils2.isEqual(currentListGuid, "today_task")) {
                Tracker.trackEvent("task", "today_task", "page_view", null);
            } else if (StringUtils2.isEqual(currentListGuid, "recent_seven_day_task")) {
                Tracker.trackEvent("task", "next_7day_task", "page_view", null);
            } else if (StringUtils2.isEqual(currentListGuid, "default")) {
                Tracker.trackEvent("task", "unfiltered_task", "page_view", null);
            } else if (StringUtils2.isEqual(currentListGuid, "completed_task")) {
                Tracker.trackEvent("task", "finished_task", "page_view", null);
            } else {
                Tracker.trackEvent("task", "custom_list", "page_view", null);
            }
        } else {
            ((TaskFragment) view).setTitleBarState(listTitle);
        }

        ((TaskFragment) view).setDragEnabled(
                StringUtils2.isEqual(currentListGuid, "today_task")
                        || StringUtils2.isEqual(currentListGuid, "recent_seven_day_task")
                        || StringUtils2.isEqual(currentListGuid, "completed_task")
        );

        ((TaskFragment) view).setInputButtonVisible(shouldShowFab());
    }

    /**
     * -1 means no priority filter. Any value of 0 or more switches loading, sorting and the
     * defaults for new tasks to priority mode.
     */
    private int priorityFilter = -1;

    /**
     * Records a create event for the current list and builds the intent for the input screen. The
     * due time defaults to now for the TODAY, INBOX and RECENT_SEVEN_DAY fixed lists or under any
     * priority filter, and to -1 otherwise. For example, a custom list with no filter gives
     * dueTime -1 and source "from_tasklist".
     */
    public Intent createTaskIntent() {
        if (StringUtils2.isEqual(currentListGuid, "today_task")) {
            Tracker.trackEvent("task", "today_task", "task_creates", null);
        } else if (StringUtils2.isEqual(currentListGuid, "default")) {
            Tracker.trackEvent("task", "unfiltered_task", "task_creates", null);
        } else {
            Tracker.trackEvent("task", "custom_list", "task_creates", null);
        }
        long dueTime = currentListGuid.equals(FixedTaskList.TODAY.guid)
                || currentListGuid.equals(FixedTaskList.INBOX.guid)
                || currentListGuid.equals(FixedTaskList.RECENT_SEVEN_DAY.guid)
                || priorityFilter >= 0 ? DateUtils2.INSTANCE.now() : -1L;
        String source = currentListGuid.equals("today_task") ? "from_today" : currentListGuid.equals(
                "recent_seven_day_task") ? "from_7days" : currentListGuid.equals("default")
                ? "from_unorganized" : "from_tasklist";
        return TaskInputActivity.createIntent(context, dueTime, currentListGuid, listTitle, source, priorityFilter);
    }

    /**
     * Only the completed list is read-only; custom lists and the expired view count as editable.
     */
    public boolean isTaskListEditable() {
        return !StringUtils2.isEqual(currentListGuid, "completed_task");
    }

    /**
     * Sort mode handed to the grouper through headerBuilder.position. updateSortAndTitle loads it
     * from settings, and setSortType changes it.
     */
    @TaskSortType
    private int sortType = 0;

    /**
     * Reloads the global sort type from settings. Under a priority filter it uses instead the sort
     * type of the first quadrant whose priority level matches, or 0 if none matches. For example,
     * filter 2 with a level-2 quadrant set to sort type 3 gives sortType 3. No tasks are loaded
     * here.
     */
    public void updateSortAndTitle(String listTitle) {
        sortType = TaskSettingHelper.loadSetting().getTaskSortType();
        if (priorityFilter >= 0) {
            // 优先级筛选时使用对应象限的排序方式
            MatrixItem matrixItem = null;
            for (MatrixItem item : TaskSettingHelper.loadSetting().getQuadrants()) {
                if (item.getPriorityLevel() == priorityFilter) {
                    matrixItem = item;
                    break;
                }
            }
            if (matrixItem == null) {
                sortType = 0;
            } else {
                sortType = matrixItem.getTaskSortType();
            }
        }

        headerBuilder.setFilterType(currentListGuid);
        headerBuilder.position = sortType;
        ((TaskFragment) view).updateTitleBar(listTitle);
    }

    /**
     * Only stores the values; they take effect at the next updateSortAndTitle and loadTasks.
     */
    public void setFilterParams(int priority, int groupType) {
        this.priorityFilter = priority;
        this.groupType = groupType;
    }

    /**
     * Restores the saved list key. A listGuid starting with "today_task" overrides it and forces
     * the today list. Fixed lists get their localized titles; a custom list gets the saved title,
     * falling back to the today title. It then updates the sort and title bar but does not load
     * tasks.
     */
    public void loadLastTaskList(String listGuid) {
        currentListGuid = AppPreferences.getAppPreferences(Evernote.getAppContext()).getString("last_task_list_guid", currentListGuid);
        // The null-or-empty check comes first, so a missing listGuid keeps the saved key.
        if (!StringUtils2.isEmpty(listGuid) && listGuid.startsWith("today_task")) {
            currentListGuid = "today_task";
        }
        listTitle = context.getString(R.string.task_today);
        if (!StringUtils2.isEmpty(currentListGuid)) {
            switch (currentListGuid) {
                case "today_task":
                    listTitle = context.getString(R.string.task_today);
                    break;
                case "default":
                    listTitle = context.getString(R.string.task_inbox);
                    break;
                case "recent_seven_day_task":
                    listTitle = context.getString(R.string.task_recent_seven_today);
                    break;
                case "completed_task":
                    listTitle = context.getString(R.string.task_completed);
                    break;
                default:
                    listTitle = AppPreferences.getAppPreferences(Evernote.getAppContext())
                            .getString("last_task_list_title", listTitle);
                    break;
            }
        }

        updateSortAndTitle(listTitle);
    }

    /**
     * Sets the list without loading it; call refreshData afterwards to show its tasks.
     */
    public void setCurrentList(String guid, String title) {
        this.currentListGuid = guid;
        this.listTitle = title;

        updateSortAndTitle(title);
    }

    /**
     * Header rows and everything in multi-select mode are not selectable here; in that mode clicks
     * go through onTaskClick.
     */
    public boolean isSelectableAt(int position) {
        return isTaskAt(position) && !multiSelectMode;
    }

    /**
     * True only for task rows whose taskState is not 0, and only outside multi-select.
     */
    public boolean canEditAt(int position) {
        return isTaskAt(position) && !(isTaskAt(position) && ((Task) taskListData.getItems().get(position)).taskState == 0)
                && !multiSelectMode;
    }

    /**
     * A dueTime of -1 marks a task with no due time.
     */
    public boolean hasDueTimeAt(int position) {
        Task task = getTaskAt(position);
        return task != null && task.dueTime != -1L;
    }

    /**
     * Tasks in the "default" list, and header rows, report false.
     */
    public boolean isMovableAt(int position) {
        Task task = getTaskAt(position);
        return task != null && !TextUtils.equals("default", task.taskListId);
    }

    /**
     * Outside multi-select, a click passes the task to addToCalendar. Inside it, a click toggles
     * selection. Deselecting the last task leaves multi-select, and trying to select a 21st task
     * only shows a toast.
     */
    public void onTaskClick(int position, Task task) {
        if (multiSelectMode) {
            if (task.isSelected) {
                task.isSelected = false;
                selectedTasks.remove(task);
                ((TaskFragment) view).notifyItemChanged(position);
                // exitMultiSelect empties selectedTasks, so the count update below is skipped.
                if (selectedTasks.size() == 0) {
                    exitMultiSelect();
                }
            } else {
                if (selectedTasks.size() >= 20) {
                    ToastUtils.show(
                            ((TaskFragment) view).getString(R.string.task_cannot_select_more_task_multiselect,
                                    20),
                            Toast.LENGTH_LONG
                    );
                } else {
                    task.isSelected = true;
                    selectedTasks.add(task);
                    ((TaskFragment) view).notifyItemChanged(position);
                }
            }

            // Skipped once the selection is empty, because multi-select has already ended by then.
            if (selectedTasks.size() > 0) {
                ((TaskFragment) view).setActionModeCount(selectedTasks.size());
            }
        } else {
            ((TaskFragment) view).addToCalendar(task);
        }
    }

    /**
     * Hidden for the completed and expired views and during multi-select.
     */
    public boolean shouldShowFab() {
        return !StringUtils2.isEqual(currentListGuid, "completed_task")
                && !StringUtils2.isEqual(currentListGuid, "expired_task_id")
                && !multiSelectMode;
    }

    /**
     * Picks the empty-state text by list key; only the completed list also uses a different image.
     * A non-empty list is shown and passes the one-shot listChanged flag along.
     */
    public void updateEmptyState() {
        if (taskListData.getItems() == null || taskListData.getItems().isEmpty()) {
            int resImage = R.drawable.empty_list_for_task_list;
            int resStr;
            if (StringUtils2.isEqual(currentListGuid, "today_task")) {
                resStr = R.string.task_empty_today;
            } else if (StringUtils2.isEqual(currentListGuid, "recent_seven_day_task")) {
                resStr = R.string.task_empty_recent_seven_day;
            } else if (StringUtils2.isEqual(currentListGuid, "completed_task")) {
                resImage = R.drawable.ic_empty;
                resStr = R.string.task_empty_completed;
            } else if (StringUtils2.isEqual(currentListGuid, "default")) {
                resStr = R.string.task_empty_inbox;
            } else {
                resStr = R.string.task_empty_custom;
            }

            ((TaskFragment) view).showEmptyState(resImage, resStr);
        } else {
            ((TaskFragment) view).showList(listChanged);
            listChanged = false;
        }
    }

    /**
     * Does nothing if already active, so an existing selection survives a repeated call. Otherwise
     * it pauses refresh, resets the count, redraws the rows and hides the input button.
     */
    public void enterMultiSelect() {
        if (!multiSelectMode) {
            multiSelectMode = true;
            selectedTasks.clear();
            ((TaskFragment) view).pauseRefresh();
            ((TaskFragment) view).setActionModeCount(0);
            ((TaskFragment) view).refreshList();
            ((TaskFragment) view).setInputButtonVisible(shouldShowFab());
        }
    }

    /**
     * Swaps two rows while dragging. A move onto a header is refused unless it is the header whose
     * name equals headerBuilder.getTitle(). A move onto a task always swaps.
     */
    public boolean onItemMove(int from, int to) {
        // 仅在同一个分组内移动
        Object obj = taskListData.getItems().get(to);
        if (obj instanceof TaskCategoryInfo && !((TaskCategoryInfo) obj).categoryName
                .equals(headerBuilder.getTitle())) {
            return false;
        } else {
            Collections.swap(taskListData.getItems(), from, to);
            return true;
        }
    }

    /**
     * Drag needs multi-select off, a section from the grouper and a movable row in taskListData.
     */
    public boolean canDragAt(int position) {
        return !multiSelectMode && headerBuilder.hasSection() && taskListData.canMoveAt(position);
    }

    /**
     * True when one position holds a task and the other a header. Any lookup error, such as an
     * index out of range, is printed and reported as false.
     */
    public boolean isTaskCategoryPair(int from, int to) {
        try {
            Object fromObj = taskListData.getItems().get(from);
            Object toObj = taskListData.getItems().get(to);

            return fromObj instanceof Task && toObj instanceof TaskCategoryInfo
                    || fromObj instanceof TaskCategoryInfo && toObj instanceof Task;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Finds the index of the header named headerBuilder.getTitle(), or the list size if there is
     * none. A finished task dropped below it, or an unfinished task dropped above it, triggers a
     * plain reload. Otherwise the task goes to completeTask. For example, with the header at 5, an
     * unfinished task dropped at 7 is completed.
     */
    public void onTaskMoved(@NonNull Task task, int from, int to) {
        try {
            List<Object> items = taskListData.getItems();
            int index = 0;
            for (Object item : items) {
                if (item instanceof TaskCategoryInfo) {
                    if (((TaskCategoryInfo) item).categoryName
                            .equals(headerBuilder.getTitle())) {
                        break;
                    }
                }

                index++;
            }

            // The && binds tighter than ||, so the check reads as (finished and below) or
            // (unfinished and above).
            if (task.isTaskFinished() && to > index || !task.isTaskFinished() && to < index) {
                refreshData("move task to complete category failed");
            } else {
                completeTask(items.indexOf(task), task);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The today, seven-day and completed lists offer only sorting; every other list gets the list
     * menu.
     */
    public void showOptionsMenu(View anchor) {
        if (!StringUtils2.isEqual(currentListGuid, "today_task")
                && !StringUtils2.isEqual(currentListGuid, "recent_seven_day_task")
                && !StringUtils2.isEqual(currentListGuid, "completed_task")) {
            ((TaskFragment) view).showListMenu(anchor);
        } else {
            ((TaskFragment) view).showSortMenu(anchor, sortType);
        }
    }

    public void showSortMenuForView(View anchor) {
        ((TaskFragment) view).showSortMenu(anchor, sortType);
    }

    /**
     * With selected true, the batch gets a copy of selectedTasks, so later selection changes do
     * not alter it; otherwise it gets only currentTask. The list reloads only when
     * result.enableRefresh() is true.
     */
    public void updateDueTime(boolean selected, long dueTime, boolean autoDone) {
        List<Task> tasks = selected ? new ArrayList<>(selectedTasks) : new ArrayList<>(Collections.singletonList(currentTask));
        TaskListPresenter2.INSTANCE.batchUpdateDueTime(tasks, dueTime, autoDone, (result) -> {
            if (result.enableRefresh()) {
                refreshData("update due time for multiple tasks");
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * Handles the list picker result according to pendingAction, which the caller set before
     * opening the picker.
     */
    public void onTaskListSelected(String listGuid, String listTitle) {
        switch (pendingAction) {
            case 1:
                // The paywall checker's answer goes to moveTasksToList. When it is true, the
                // selection is cleared and nothing is moved.
                PayWallChecker.getInstance().checkTaskListHitPayWall(context, selectedTasks, listGuid,
                        moveToPayWallList -> moveTasksToList(this, listGuid, listTitle, moveToPayWallList));
                break;
            case 2:
                paywallPassed = false;
                // currentTask is moved only if hasActiveTasksInList emitted true before the stream
                // completed. The flag is reset first, so a stream that emits nothing moves
                // nothing.
                if (currentTask != null) {
                    taskRepository.hasActiveTasksInList(listGuid)
                            .subscribe(
                                    new TaskAsyncCallback<Boolean>() {
                                        @Override
                                        public void onNext(Boolean isAvailable) {
                                            paywallPassed = isAvailable;
                                        }

                                        @Override
                                        public void onComplete() {
                                            if (paywallPassed) {
                                                moveTaskToList(TaskListPresenter.this, listGuid, listTitle);
                                            }
                                        }
                                    }
                            );
                }

                break;
            default:
                // Switching to a different list marks listChanged for the next updateEmptyState.
                // Picking the same list only reloads it.
                if (!StringUtils2.isEqual(currentListGuid, listGuid)) {
                    listChanged = true;
                }

                currentListGuid = listGuid;

                this.listTitle = listTitle;

                ((TaskFragment) view).updateTitleBar(listTitle);

                refreshData("task list view type selected");
                break;
        }
    }

    /**
     * Returns true only if multi-select was active. It clears every isSelected flag before
     * emptying the list, so no row stays marked.
     */
    public boolean exitMultiSelect() {
        if (multiSelectMode) {
            multiSelectMode = false;
            ((TaskFragment) view).resetRefresh();
            for (Task task : selectedTasks) {
                task.isSelected = false;
            }
            selectedTasks.clear();
            ((TaskFragment) view).updateTitleBar(listTitle);
            ((TaskFragment) view).setInputButtonVisible(shouldShowFab());
            return true;
        }
        return false;
    }

    /**
     * Can be called from any thread. On the main thread it loads at once; otherwise it posts an
     * ActionRunnable with code 1 to the main handler.
     */
    public void refreshData(String reason) {
        TaskExtKt.logUi("start refresh data for " + reason);

        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            loadTasks();
        } else {
            HandlerUtil.getMainHandler().post(new ActionRunnable(this, 1));
        }
    }

    /** Reloads the tasks of the current list; main thread only (refreshData posts it there). */
    @MainThread
    public void reload() {
        loadTasks();
    }

    /**
     * Makes the next picker result switch lists instead of moving tasks.
     */
    public void resetPendingAction() {
        pendingAction = 0;
    }

    /**
     * Fixed lists, the expired view and priority filters just reload. A custom list is first
     * looked up by guid. If it no longer exists (null or empty guid), the view falls back to the
     * today list; otherwise its title is refreshed. The reload and finishRefresh run in
     * onComplete, after onNext has adjusted the key.
     */
    public void syncAndRefresh() {
        if (currentListGuid.equals("expired_task_id")
                || FixedTaskList.getFixedListGuid().contains(currentListGuid)
                || priorityFilter >= 0) {
            refreshData("sync complete refresh");
            ((TaskFragment) view).finishRefresh();
        } else {
            taskListRepository.getTaskListByGuid(currentListGuid)
                    .subscribe(
                            new TaskAsyncCallback<TaskList>() {
                                @Override
                                public void onComplete() {
                                    refreshData("sync complete refresh on complete");
                                    ((TaskFragment) view).finishRefresh();
                                }

                                @Override
                                public void onNext(TaskList taskList) {
                                    if (taskList == null || StringUtils2.isEmpty(taskList.guid)) {
                                        listChanged = true;
                                        currentListGuid = "today_task";
                                        listTitle = context.getString(R.string.task_today);
                                    } else {
                                        listTitle = taskList.title;
                                    }

                                    ((TaskFragment) view).updateTitleBar(listTitle);
                                }
                            }
                    );
        }
    }

    /**
     * Position of the task last sent to the list picker. onSetDueTimeForSelected passes it to
     * pickDateTime.
     */
    private int currentPosition;

    /**
     * Completes the task at position with state 0 through TaskCompletePresenter, and
     * IndexedResultAction receives the position. Header rows and out-of-range positions do
     * nothing.
     */
    public void onRemoveTask(int position) {
        currentTask = getTaskAt(position);
        if (currentTask != null) {
            taskTracker.clear();
            new TaskCompletePresenter(
                    currentTask,
                    null,
                    new IndexedResultAction(this, position)
            )
                    .completeTask(context, 0, false);
        }
    }

    /**
     * Opens the date picker in single-task mode, seeded with the task's current due time and its
     * include-time flag.
     */
    public void onDueTimeClick(int position) {
        currentTask = getTaskAt(position);
        if (currentTask != null) {
            ((TaskFragment) view).pickDateTime(false, position, currentTask.dueTime, currentTask.isIncludeTimeInDueTime);
        }
    }

    /**
     * Sets pendingAction to 2 before opening the picker, so its result moves only this task. The
     * request code 1004 is shared with onMoveSelected.
     */
    public void onTaskListPick(int position) {
        pendingAction = 2;
        currentTask = getTaskAt(position);
        currentPosition = position;
        if (currentTask != null) {
            TaskFragment fragment = (TaskFragment) view;
            fragment.startActivityForResult(TaskListActivity.createIntent(fragment.getContext(),
                    currentTask.taskListId, currentTask.taskListTitle), 1004);
        }
    }

    /**
     * Does nothing during multi-select. Otherwise it asks TaskCompletePresenter to move the task
     * to task.toCompleteState().
     */
    public void completeTask(int position, Task task) {
        if (!multiSelectMode) {
            new TaskCompletePresenter(
                    task,
                    null,
                    new CompleteTaskResultAction(this)
            )
                    .completeTask(context, task.toCompleteState(), false);
        }
    }

    public boolean canDrag(int position) {
        return !multiSelectMode && headerBuilder.hasSection() && taskListData.canMoveAt(position);
    }

    /**
     * Bulk mode: pickDateTime gets true, currentPosition, a zero due time and no time-of-day flag.
     */
    public void onSetDueTimeForSelected() {
        if (selectedTasks.isEmpty()) {
            ToastUtils.show(R.string.task_chosen_empty);
        } else {
            Tracker.trackEvent("task", "task_list", "due_time_sets", null);
            ((TaskFragment) view).pickDateTime(true, currentPosition, 0L, false);
        }
    }

    /**
     * Preselects the list that all the selected tasks share. Mixed lists or a null entry fall back
     * to the current list. For example, two tasks in list A preselect A, while tasks in A and B
     * preselect the current list.
     */
    public void onMoveSelected() {
        if (!selectedTasks.isEmpty()) {
            pendingAction = 1;
            String taskListId = null;
            String taskListTitle = null;

            // 所选任务属于同一列表时默认选中该列表，否则选中当前列表
            for (Task task : selectedTasks) {
                if (task == null) {
                    taskListId = currentListGuid;
                    taskListTitle = listTitle;
                    break;
                }

                if (taskListId == null) {
                    taskListId = task.taskListId;
                    taskListTitle = task.taskListTitle;
                } else if (!StringUtils2.isEqual(taskListId, task.taskListId)) {
                    taskListId = currentListGuid;
                    taskListTitle = listTitle;
                    break;
                }
            }

            TaskFragment fragment = (TaskFragment) view;
            fragment.startActivityForResult(TaskListActivity.createIntent(fragment.getContext(), taskListId, taskListTitle), 1004);
        } else {
            ToastUtils.show(R.string.task_chosen_empty);
        }
    }

    /**
     * Only opens the confirmation dialog; deleteSelectedTasks does the deletion once the user
     * confirms.
     */
    public void onDeleteSelected() {
        if (selectedTasks.isEmpty()) {
            ToastUtils.show(R.string.task_chosen_empty);
        } else {
            Tracker.trackEvent("task", "task_list", "task_deletes", null);

            ((TaskFragment) view).showDeleteDialog();
        }
    }

    /**
     * Resets pendingAction to 0, so the picker result switches the shown list. It uses request
     * code 1003 and passes the current guid and title as extras.
     */
    public void openTaskListView() {
        pendingAction = 0;
        TaskFragment fragment = (TaskFragment) view;
        Intent intent = new Intent(fragment.getContext(), TaskListActivity.class);
        intent.putExtra("selected_task_list_guid_extra", currentListGuid);
        intent.putExtra("selected_task_list_title_extra", listTitle);
        fragment.startActivityForResult(intent, 1003);
    }

    public void setCategoryExpanded(TaskCategoryInfo category, boolean expanded) {
        if (expanded) {
            taskListData.expandCategory(category);
        } else {
            taskListData.collapseCategory(category);
        }
    }

    /**
     * Dismisses the dialog, then deletes the selection in one batch. The list reloads only when
     * result.enableRefresh() is true.
     */
    public void deleteSelectedTasks() {
        ((TaskFragment) view).dismissDeleteDialog();
        TaskListPresenter2.INSTANCE.batchDeleteTasks(selectedTasks, (result) -> {
            if (result.enableRefresh()) {
                refreshData("delete multiple tasks");
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * Regroups the already loaded allTasks without querying again, then posts RxBusTaskSortOption
     * along with the current priority filter.
     */
    public void setSortType(@TaskSortType int sortType) {
        this.sortType = sortType;
        headerBuilder.position = sortType;
        headerBuilder.groupTasks(allTasks, taskListData);
        RxBus.getDefault().post(new RxBusTaskSortOption(sortType, priorityFilter));
    }

    public String getListGuid() {
        return currentListGuid;
    }

    public String getListTitle() {
        return listTitle;
    }

    public TaskListAdapterData getTaskData() {
        return taskListData;
    }

    /**
     * Needs a non-null currentTask. A clone carries the new list id and title, while the original
     * goes to moveTask, so TaskMoveOperation receives both the old and the new state.
     */
    static void moveTaskToList(TaskListPresenter presenter, String listGuid, String listTitle) {
        Task copy = presenter.currentTask.clone();
        copy.taskListId = listGuid;
        copy.taskListTitle = listTitle;

        new TaskMoveOperation(copy, null, new ResultActionDispatcher(presenter, 0))
                .moveTask(presenter.context, presenter.currentTask);
    }

    /**
     * When the paywall check returns true, only multi-select is exited. Otherwise all selected
     * tasks move in one batch, and MultipleTaskRefreshAction handles the result.
     */
    public static void moveTasksToList(
            TaskListPresenter presenter, String listGuid, String listTitle, boolean moveToPayWallList) {
        if (moveToPayWallList) {
            presenter.exitMultiSelect();
        } else {
            TaskListPresenter2.INSTANCE.batchUpdateTaskList(presenter.selectedTasks, listGuid, listTitle, new MultipleTaskRefreshAction(presenter));
        }
    }

    /**
     * Marks the row at position as completed in the adapter data, then reloads the list from the
     * repository.
     */
    public static Unit onSwipeComplete(TaskListPresenter presenter, int position, TaskOperateResult result) {
        presenter.taskListData.markCompleted(position);
        presenter.refreshData("swipe to complete task");
        return Unit.INSTANCE;
    }

    /**
     * Runs loadTasks directly without the thread check in refreshData, so it must be called on the
     * main thread.
     */
    public static void reload(TaskListPresenter presenter) {
        presenter.loadTasks();
    }
}
