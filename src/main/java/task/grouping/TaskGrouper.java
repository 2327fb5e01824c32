/*
 * Sorts a task list and turns it into titled sections or a priority category tree inside a
 * TaskListAdapterData, choosing the layout from filterType and the inherited position. The chained
 * setters must run before groupTasks, since they supply every section key, date pattern and
 * priority label it uses; setFilterType also fixes the overdue cutoff for the day filters.
 * groupTasks clears the target data and refills it. It records in hasSection whether a title
 * section was added, then asks the owner presenter, if there is one, to refresh its empty state.
 */
package task.grouping;

import app.util2.DateUtils2;
import app.viewholder.BaseViewHolder;
import app.viewholder.TaskPresenterCallback;

import com.evernote.task.model.Task;
import com.evernote.task.model.TaskCategoryInfo;
import com.evernote.task.ui.presenter.TaskListPresenter;
import com.evernote.util.StringUtils2;

import com.obnevio.task.task.comparator.DueTimeComparator;
import com.obnevio.task.task.comparator.PriorityComparator;
import com.obnevio.task.task.comparator.TitleComparator;

import comparators.TaskSortComparator;
import comparators.TaskTimeComparator;

import adapter.TaskListAdapterData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TaskGrouper extends BaseViewHolder<Task> {
    protected String sectionId = "";
    protected String title = "";
    protected String dateFormat = "";
    protected String dateLocale = "";
    /** The section date pattern for a date of a past year (dateLocale holds the current year one). */
    protected String postYearFormat = "";
    protected String filterType = "";
    /**
     * The four priority ids serve both as subgroup names and as prefixes of subgroup ids in
     * priority mode; priorityLevel 1, 2 and 3 map to high, medium and low, and any other level
     * maps to noPriorityId.
     */
    protected String lowPriorityId = "";
    protected String mediumPriorityId = "";
    protected String highPriorityId = "";
    protected String noPriorityId = "";
    /**
     * Set only by setFilterType when a day filter is chosen; in those filters a task whose dueTime
     * is earlier goes to the overdue section. groupTasks never refreshes it, so it keeps the time
     * of the last such call and stays 0 if none happened.
     */
    private long cutoffTime;
    private String overdueId = "";

    /**
     * True only after groupTasks has added the title section of state-0 tasks; reset at the start
     * of every call.
     */
    private boolean hasSection = false;


    public TaskGrouper(TaskPresenterCallback taskPresenterCallback) {
        super(taskPresenterCallback);
    }


    /**
     * The seven-day and today filters are the only modes that split off overdue tasks and that
     * capture cutoffTime.
     */
    private boolean isDayFilter() {
        return StringUtils2.isEqual(filterType, "recent_seven_day_task") || StringUtils2.isEqual(filterType, "today_task");
    }

    public String getTitle() {
        return title;
    }

    //分组逻辑
    public void groupTasks(List<Task> taskList, TaskListAdapterData data) {
        // Reset before the null check, so a call with null data reports no section and changes
        // nothing else.
        hasSection = false;
        if (data == null) {
            return;
        }
        String date;
        // Each call rebuilds every section from scratch rather than merging into earlier results.
        data.clear();
        if (StringUtils2.isEqual(filterType, "completed_task")) {
            // Sorts the caller's list in place; the LinkedHashMap below then keeps sections in the
            // order their first task appears after this sort.
            Collections.sort(taskList, new TaskTimeComparator(true));
            Map<String, List<Task>> sectionTasksMap = new LinkedHashMap<>();
            for (Task taskinfo : taskList) {
                // Tasks in state 1 are left out of this view entirely.
                if (taskinfo == null || taskinfo.taskState == 1) {
                    continue;
                }
                long finishedTime = taskinfo.finishedTime;
                // A negative finish time counts as finishing now, so that task lands in the
                // section of the current date.
                if (finishedTime < 0) {
                    finishedTime = System.currentTimeMillis();

                }
                // Tasks whose times format to the same string share a section, e.g. two tasks
                // finished at 9:00 and 17:00 on one day give one key under a day-level pattern and
                // so one section of two tasks.
                date = DateUtils2.formatDate(finishedTime, dateFormat, postYearFormat, dateLocale);
                if (sectionTasksMap.containsKey(date)) {
                    sectionTasksMap.get(date).add(taskinfo);
                } else {
                    List<Task> tasks = new ArrayList<>();
                    tasks.add(taskinfo);
                    sectionTasksMap.put(date, tasks);
                }
            }
            for (Map.Entry<String, List<Task>> mapEntry : sectionTasksMap.entrySet()) {
                date = mapEntry.getKey();
                List<Task> ts = sectionTasksMap.get(date);
                data.addSection(date, ts);
            }
        } else if (StringUtils2.isEqual(filterType, "expired_task_id")) {
            // The whole list, with no filtering, becomes one section keyed by sectionId, ordered
            // by due time.
            Collections.sort(taskList, new DueTimeComparator(true));
            data.addSection(sectionId, taskList);
        } else {
            ArrayList<Task> listUnCompleted = new ArrayList<>();
            ArrayList<Task> listDateMode = new ArrayList<>();
            for (Task taskinfo : taskList) {
                if (taskinfo == null) {
                    continue;
                }

                // State-0 tasks are set aside to form the title section added last; every other
                // state goes through the sort and grouping chosen by position.
                if (taskinfo.taskState == 0) {
                    listUnCompleted.add(taskinfo);
                } else {
                    listDateMode.add(taskinfo);
                }
            }
            //对不同排序的数据源，进行排序
            if (!listDateMode.isEmpty()) {
                Comparator comparator = null;
                // position is inherited; the value 3 also switches the grouping below from date
                // sections to the priority tree.
                switch (position) {
                    case 1://按到期时间排序
                        comparator = new DueTimeComparator(false);
                        break;
                    case 2://按任务名排序
                        comparator = new TitleComparator();
                        break;
                    case 3://按任务优先级排序
                        comparator = new PriorityComparator();
                        break;
                    default://按照位置排序
                        comparator = new TaskSortComparator(true);
                        break;
                }
                Collections.sort(listDateMode, comparator);

                if (position == 3) {
                    //按照优先级分组
                    ArrayList<Task> overdueTasks = new ArrayList<>();
                    ArrayList<Task> datedTaskList = new ArrayList<>();

                    // Only the day filters split off overdue tasks; in any other filter every task
                    // goes into the priority tree.
                    if (isDayFilter()) {
                        for (Task taskinfo : listDateMode) {
                            if (taskinfo.dueTime < cutoffTime) {//今天之前的，加入到逾期模块
                                overdueTasks.add(taskinfo);
                            } else {
                                datedTaskList.add(taskinfo);
                            }
                        }
                    } else {
                        datedTaskList.addAll(listDateMode);
                    }
                    if (!overdueTasks.isEmpty()) {
                        data.addSection(overdueId, overdueTasks);
                    }

                    if (!datedTaskList.isEmpty()) {
                        // 优先级模式下，根据指定的优先级Id，对数据进行划分
                        ArrayList<TaskCategoryInfo> taskCategoryInfoList = new ArrayList<>();
                        TaskCategoryInfo categoryInfo = new TaskCategoryInfo();
                        // A single root category, keyed and named by sectionId, holds one subgroup
                        // per priority; its child count is the total number of non-overdue tasks,
                        // not the number of subgroups.
                        categoryInfo.categoryId = categoryInfo.categoryName = sectionId;
                        categoryInfo.hasChildCategory = true;
                        categoryInfo.setChildCount(datedTaskList.size());

                        for (Task taskinfo : datedTaskList) {
                            String priority;
                            switch (taskinfo.priorityLevel) {
                                case 1:
                                    priority = highPriorityId;
                                    break;
                                case 2:
                                    priority = mediumPriorityId;
                                    break;
                                case 3:
                                    priority = lowPriorityId;
                                    break;
                                default:
                                    priority = noPriorityId;
                                    break;
                            }
                            // For example, priorityLevel 2 with mediumPriorityId "medium" and
                            // sectionId "s" gives the childId "medium_s".
                            String childId = priority + "_" + sectionId;
                            List subTaskCategoryList = categoryInfo.childItems;
                            //如果是已经存在的节点，则直接将任务，加入到该节点即可，无需重复创建节点
                            TaskCategoryInfo sub = null;
                            // Linear search of the existing subgroups. Because the list was sorted
                            // with PriorityComparator, subgroups are created in the order their
                            // priorities first occur, and each one keeps its tasks in sorted
                            // order.
                            for (Object item : subTaskCategoryList) {
                                TaskCategoryInfo c = (TaskCategoryInfo) item;
                                if (c != null && c.categoryId.equals(childId)) {
                                    sub = c;
                                    break;
                                }
                            }

                            // The first task of a priority creates a level-2 leaf subgroup with a
                            // new task list; later tasks of that priority are appended to it.
                            if (sub == null) {
                                sub = new TaskCategoryInfo();
                                sub.categoryName = priority;
                                sub.categoryId = childId;
                                sub.categoryLevel = 2;
                                sub.hasChildCategory = false;
                                List<Task> taskList1 = new ArrayList<>();
                                taskList1.add(taskinfo);
                                sub.childItems = taskList1;
                                subTaskCategoryList.add(sub);
                            } else {
                                ((List) sub.childItems).add(taskinfo);
                            }
                        }
                        if (categoryInfo.hasChildCategory) {
                            taskCategoryInfoList.add(categoryInfo);
                        }
                        data.setCategories(taskCategoryInfoList);
                    }
                } else if (isDayFilter()) {
                    ArrayList<Task> overdueTasks = new ArrayList<>();
                    Map<String, List<Task>> sectionTasksMap = new LinkedHashMap<>();
                    for (Task taskinfo : listDateMode) {
                        long dueDate = taskinfo.dueTime;
                        if (dueDate < cutoffTime) {
                            //逾期
                            overdueTasks.add(taskinfo);
                        } else {
                            date = DateUtils2.formatDate(dueDate, dateFormat, postYearFormat, dateLocale);
                            if (sectionTasksMap.containsKey(date)) {
                                sectionTasksMap.get(date).add(taskinfo);
                            } else {
                                List<Task> tasks = new ArrayList<>();
                                tasks.add(taskinfo);
                                sectionTasksMap.put(date, tasks);
                            }
                        }
                    }

                    if (!overdueTasks.isEmpty()) {
                        data.addSection(overdueId, overdueTasks);
                    }
                    for (Map.Entry<String, List<Task>> mapEntry : sectionTasksMap.entrySet()) {
                        date = mapEntry.getKey();
                        List<Task> ts = sectionTasksMap.get(date);
                        data.addSection(date, ts);
                    }
                } else {
                    // Any other filter shows all the sorted tasks as a single section keyed by
                    // sectionId.
                    data.addSection(sectionId, listDateMode);
                }
            }

            // 添加标题数据列表
            if (!listUnCompleted.isEmpty()) {
                // State-0 tasks use the same time ordering as the completed view and come after
                // every other section, keyed by title.
                Collections.sort(listUnCompleted, new TaskTimeComparator(true));
                TaskCategoryInfo titleModeInfo = data.addSection(title, listUnCompleted);

                // The divider above the title section is requested only when sections built from
                // the other tasks come before it.
                if (!listDateMode.isEmpty()) {
                    titleModeInfo.showTopDivider = true;
                }
                hasSection = true;
            }
        }
        // owner is inherited and is cast to TaskListPresenter, so whenever it is set it must be
        // one.
        if (owner != null) {
            ((TaskListPresenter) owner).updateEmptyState();
        }

    }

    public boolean hasSection() {
        return hasSection;
    }

    /**
     * Each setter stores its value and returns this, so the configuration can be chained before
     * groupTasks.
     */
    public TaskGrouper setTitle(String title) {
        this.title = title;
        return this;
    }

    public TaskGrouper setOverdueId(String overdueId) {
        this.overdueId = overdueId;
        return this;
    }

    public TaskGrouper setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
        return this;
    }

    public TaskGrouper setDateLocale(String dateLocale) {
        this.dateLocale = dateLocale;
        return this;
    }


    public TaskGrouper setPostYearFormat(String postYearFormat) {
        this.postYearFormat = postYearFormat;
        return this;
    }

    public TaskGrouper setSectionId(String sectionId) {
        this.sectionId = sectionId;
        return this;
    }

    public TaskGrouper setLowPriorityId(String lowPriorityId) {
        this.lowPriorityId = lowPriorityId;
        return this;
    }

    public TaskGrouper setHighPriorityId(String highPriorityId) {
        this.highPriorityId = highPriorityId;
        return this;
    }

    public TaskGrouper setMediumPriorityId(String mediumPriorityId) {
        this.mediumPriorityId = mediumPriorityId;
        return this;
    }


    public TaskGrouper setNoPriorityId(String noPriorityId) {
        this.noPriorityId = noPriorityId;
        return this;
    }

    public TaskGrouper setFilterType(String filterType) {
        this.filterType = filterType;
        // The cutoff is captured only here, so setting a day filter again is what moves the
        // overdue boundary to the present moment; other filter types keep the earlier cutoff.
        if (isDayFilter()) {
            cutoffTime = DateUtils2.INSTANCE.now();
        }
        return this;
    }
}
