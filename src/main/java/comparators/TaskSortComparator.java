package comparators;

import com.evernote.task.model.Task;

import java.util.Comparator;

/**
 * Orders tasks by the position the user gave them (sortIndex), highest first when descending.
 * Equal positions put the newer task first.
 */
public class TaskSortComparator implements Comparator<Task> {
    private final boolean descending;

    public TaskSortComparator(boolean descending) {
        this.descending = descending;
    }

    @Override
    public int compare(Task t1, Task t2) {
        int res = descending ? Integer.compare(t2.sortIndex, t1.sortIndex)
                : Integer.compare(t1.sortIndex, t2.sortIndex);
        if (res == 0) {
            res = Long.compare(t2.createTime, t1.createTime);
        }
        return res;
    }
}
