package comparators;

import com.evernote.task.model.Task;

import java.util.Comparator;

/**
 * Orders finished tasks by the time they were finished, latest first when descending. Equal
 * times put the newer task first.
 */
public class TaskTimeComparator implements Comparator<Task> {
    private final boolean descending;

    public TaskTimeComparator(boolean descending) {
        this.descending = descending;
    }

    @Override
    public int compare(Task t1, Task t2) {
        int res = descending ? Long.compare(t2.finishedTime, t1.finishedTime)
                : Long.compare(t1.finishedTime, t2.finishedTime);
        if (res == 0) {
            res = Long.compare(t2.createTime, t1.createTime);
        }
        return res;
    }
}
