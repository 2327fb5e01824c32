/*
 * A predicate over a Task, built from optional filters that each have their own on flag; it
 * returns a Boolean. Once a check fails, later checks keep the result false. An unfinished task
 * with an effective rule id is rejected first, then the list, due-window and priority filters
 * apply in that order.
 */
package app.task;

import kotlin.jvm.functions.Function1;

import com.evernote.task.model.Task;
import com.obnevio.task.calendar.helper.TaskExtKt;

public final class TaskFilterPredicate implements Function1 {
    public final boolean filterByList;
    public final String listId;
    public final boolean filterByDue;
    public final long dueEnd;
    public final boolean includeFinishedDue;
    public final long dueStart;
    public final boolean checkFinishedTime;
    public final boolean filterByPriority;
    public final Integer priority;

    public TaskFilterPredicate(boolean filterByList, String listId, boolean filterByDue, long dueEnd, boolean includeFinishedDue, long dueStart, boolean checkFinishedTime, boolean filterByPriority, Integer priority) {
        this.filterByList = filterByList;
        this.listId = listId;
        this.filterByDue = filterByDue;
        this.dueEnd = dueEnd;
        this.includeFinishedDue = includeFinishedDue;
        this.dueStart = dueStart;
        this.checkFinishedTime = checkFinishedTime;
        this.filterByPriority = filterByPriority;
        this.priority = priority;
    }

    @Override
    public final Object invoke(Object value) {
        boolean filterByList = this.filterByList;
        String listId = this.listId;
        boolean filterByDue = this.filterByDue;
        long dueEnd = this.dueEnd;
        boolean includeFinishedDue = this.includeFinishedDue;
        long dueStart = this.dueStart;
        boolean checkFinishedTime = this.checkFinishedTime;
        boolean filterByPriority = this.filterByPriority;
        Integer priority = this.priority;
        Task task = (Task) value;
        boolean matches = true;
        boolean result = false;
        // An unfinished task that carries an effective rule id never matches, whatever filters are
        // on. A finished task always passes this step.
        if (!task.isFinished() && TaskExtKt.getHasEffectiveRuleId(task)) {
            matches = false;
        }
        if (matches && filterByList) {
            matches = listId.equals(task.taskListId);
        }
        if (matches && filterByDue) {
            long dueTime = task.dueTime;
            // A due time of 0 or less fails the due filter. For a finished task, or when
            // includeFinishedDue is set, the due time must also be at least dueStart; otherwise
            // only dueEnd bounds it. Example: with dueStart 100 and dueEnd 200 and the flag off,
            // an unfinished task due at 50 matches.
            matches = dueTime <= dueEnd && dueTime > 0;
            if (matches && (task.isFinished() || includeFinishedDue)) {
                matches = task.dueTime >= dueStart;
            }
            // When checkFinishedTime is set, a finished task that failed the due checks can still
            // match if its finishedTime lies between dueStart and dueEnd inclusive.
            if (checkFinishedTime && !matches && task.isFinished()) {
                long finishedTime = task.finishedTime;
                matches = finishedTime >= dueStart && finishedTime <= dueEnd;
            }
        }
        if (matches && filterByPriority) {
            // priority is unboxed here, so filterByPriority needs a non-null priority. Likewise,
            // filterByList needs a non-null listId.
            matches = task.priorityLevel == priority.intValue();
        }
        if (matches) {
            result = true;
        }
        return Boolean.valueOf(result);
    }
}
