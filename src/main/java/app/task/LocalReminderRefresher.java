/*
 * An RxJava Action that asks the shared local reminder handler to refresh its reminders. The
 * private constructor makes INSTANCE the only instance.
 */
package app.task;

import com.obnevio.localreminder.handler.TaskLocalReminderHandler;

import io.reactivex.functions.Action;

public final class LocalReminderRefresher implements Action {

    public static final LocalReminderRefresher INSTANCE = new LocalReminderRefresher();

    private LocalReminderRefresher() {
    }

    @Override
    public void run() {
        TaskLocalReminderHandler.getSharedInstance().refreshReminders();
    }
}
