/*
 * Shows an in-app reminder for the Task passed in the arguments, with its title, list and due
 * time. The user can ignore it, snooze it by 15 minutes, 1 hour or 1 day, mark it done, or open
 * its details. onCreateView reads the task, starts an existence check for its guid, wires the
 * views to onClick and fills them in. onClick logs a tracking event for most actions. Ignore and
 * snooze close the activity directly, while done and details report through
 * TaskReminderResultInvoker. onOperateResult closes the activity unless the result was canceled,
 * and a missing task closes it at once.
 */
package com.evernote.task.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.client.tracker.Tracker;
import com.evernote.task.model.Task;
import com.evernote.task.ui.presenter.TaskCompletePresenter;
import com.evernote.task.ui.presenter.TaskOperateResult;
import com.obnevio.R;
import com.obnevio.localreminder.handler.TaskLocalReminderHandler;
import com.obnevio.task.calendar.helper.TaskCalendarLauncher;
import com.obnevio.task.calendar.helper.TaskExtKt;

import app.util2.DateUtils2;
import io.reactivex.ObservableEmitter;
import app.task.TaskRepository;
import tracking.AppLogger;

import java.util.Objects;

public class TaskReminderFragment extends BaseRefreshFragment {

    public static final int DEFAULT_CODE = 0;

    private AppLogger tracker = new AppLogger();

    private TaskRepository taskService = new TaskRepository();
    private Task task;

    private LinearLayout detailLayout;
    private TextView titleView;
    private TextView dueTimeView;
    private TextView listView;
    private LinearLayout ignoreButton;
    private LinearLayout delayButton;
    private LinearLayout doneButton;
    private LinearLayout dueTimeLayout;
    private LinearLayout delayChoices;
    private TextView delayQuarterView;
    private TextView delayOneHourView;
    private TextView delayOneDayView;

    /**
     * Emits one boolean from existsTask for the task's guid, then completes. Any Throwable,
     * checked or not, is rethrown through rethrow without being wrapped.
     */
    public static void emitTaskExists(TaskReminderFragment fragment, Task task, ObservableEmitter emitter) {
        try {
            emitter.onNext(fragment.taskService.existsTask(task.guid));
            emitter.onComplete();
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }

    /**
     * A canceled result keeps the reminder open and any other result closes it. A null fragment
     * throws NullPointerException before anything else happens. It returns Unit so it can serve as
     * the body of a Kotlin function.
     */
    public static kotlin.Unit onOperateResult(TaskReminderFragment fragment, TaskOperateResult result) {
        Objects.requireNonNull(fragment);
        if (!result.isCanceled()) {
            fragment.finishActivity();
        }
        return kotlin.Unit.INSTANCE;
    }

    @SuppressLint("NonConstantResourceId")
	@Override
    public void onClick(View v) {
        super.onClick(v);
        // Any id not listed falls to default, which logs inapp_ignore and closes. This includes
        // the ignore button.
        switch (v.getId()) {
            case R.id.ll_task_reminder_delay:
                Objects.requireNonNull(tracker);
                Tracker.trackEvent("task", "notification_inapp", "inapp_delay", null);
                // The delay button only shows or hides the choice row. The snooze itself happens
                // when one of the three choices is tapped.
                if (delayChoices.getVisibility() == View.VISIBLE) {
                    delayChoices.setVisibility(View.GONE);
                } else {
                    delayChoices.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ll_task_reminder_done:
                Objects.requireNonNull(tracker);
                Tracker.trackEvent("task", "notification_inapp", "inapp_finish", null);
                // Nothing is finished here. Closing is left to the TaskReminderResultInvoker
                // callback once the presenter reports a result.
                TaskCompletePresenter presenter = new TaskCompletePresenter(task, null, new TaskReminderResultInvoker(this));
                presenter.completeTask(getContext(), 0, true);
                break;
            case R.id.ll_task_reminder_detail:
                // With no task there is nothing to open, so the reminder just closes.
                if (task == null) {
                    finishActivity();
                } else {
                    TaskCalendarLauncher.launchFromReminder(getContext(), task, new TaskReminderResultInvoker(this));
                }
                break;
            case R.id.tv_delay_one_day:
                Objects.requireNonNull(tracker);
                Tracker.trackEvent("task", "notification_inapp", "inapp_delay_1d", null);
                // Delays are in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000 for a day,
                // 3,600,000 for an hour and 900,000 for 15 minutes.
                delayReminder(24 * 60 * 60 * 1000L);
                break;
            case R.id.tv_delay_one_hour:
                Objects.requireNonNull(tracker);
                Tracker.trackEvent("task", "notification_inapp", "inapp_delay_1h", null);
                delayReminder(60 * 60 * 1000L);
                break;
            case R.id.tv_delay_quarter:
                Objects.requireNonNull(tracker);
                Tracker.trackEvent("task", "notification_inapp", "inapp_delay_15m", null);
                delayReminder(15 * 60 * 1000L);
                break;
            default:
                Objects.requireNonNull(tracker);
                Tracker.trackEvent("task", "notification_inapp", "inapp_ignore", null);
                finishActivity();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.task_reminder_layout, container, false);
        if (getArguments() != null) {
            try {
                // A stored value of another type fails the cast. The catch leaves task null for
                // the check below.
                task = (Task) getArguments().getSerializable("extra_task");
            } catch (Exception e) {
                // task stays null and is handled below
            }
            // finishActivity does not return from this method. The view is still built below, and
            // the later null check skips filling it in.
            if (task == null) {
                TaskExtKt.logDataError("TaskReminderFragment getArgs task is null", null);
                finishActivity();
            }

            Task currentTask = this.task;
            if (currentTask != null) {
            // The local copy is the task handed to both the source and TaskExistsConsumer.
            DelegatingObservableOnSubscribe source = new DelegatingObservableOnSubscribe(this, currentTask, 0);
            // Assembles an Observable the way Observable.create does and subscribes
            // TaskExistsConsumer for its values. No subscribeOn or observeOn is applied in this
            // chain. Errors go to ON_ERROR_MISSING, which reports them to RxJavaPlugins.onError.
            io.reactivex.plugins.RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.observable.ObservableCreate<>(source))
                    .subscribe(new TaskExistsConsumer(currentTask), io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer());
            }
        }

        if (view == null) {
            finishActivity();
        } else {
            detailLayout = view.findViewById(R.id.ll_task_reminder_detail);
            titleView = view.findViewById(R.id.tv_task_title);
            listView = view.findViewById(R.id.tv_task_list);
            dueTimeView = view.findViewById(R.id.tv_task_due_time);
            ignoreButton = view.findViewById(R.id.ll_task_reminder_ignore);
            delayButton = view.findViewById(R.id.ll_task_reminder_delay);
            doneButton = view.findViewById(R.id.ll_task_reminder_done);
            dueTimeLayout = view.findViewById(R.id.ll_task_due_time);
            delayChoices = view.findViewById(R.id.ll_task_delay_choice);
            delayQuarterView = view.findViewById(R.id.tv_delay_quarter);
            delayOneHourView = view.findViewById(R.id.tv_delay_one_hour);
            delayOneDayView = view.findViewById(R.id.tv_delay_one_day);
            // Every clickable part routes to this fragment's onClick, which tells them apart by
            // view id.
            detailLayout.setOnClickListener(this);
            ignoreButton.setOnClickListener(this);
            delayButton.setOnClickListener(this);
            doneButton.setOnClickListener(this);
            delayQuarterView.setOnClickListener(this);
            delayOneHourView.setOnClickListener(this);
            delayOneDayView.setOnClickListener(this);
        }

        // The labels are filled only when there is both a context and a task. A null task here
        // finishes again and leaves the views empty.
        if (getContext() != null) {
            if (task == null) {
                finishActivity();
            } else {
                // A null or empty title shows the untitled string.
                if (TextUtils.isEmpty(task.title)) {
                    titleView.setText(R.string.task_untitled);
                } else {
                    titleView.setText(task.title);
                }
                // The list id "default" shows the inbox label instead of the stored list title.
                if (TextUtils.equals(task.taskListId, "default")) {
                    listView.setText(R.string.task_inbox);
                } else {
                    listView.setText(task.taskListTitle);
                }
                // A due time of zero or less hides the due row. A positive time is formatted by
                // DateUtils2 with three patterns (today with hour, with year, without year),
                // honouring isIncludeTimeInDueTime.
                if (task.dueTime > 0) {
                    dueTimeLayout.setVisibility(View.VISIBLE);
                    dueTimeView.setText(DateUtils2.formatTime(task.dueTime, task.isIncludeTimeInDueTime, getContext().getString(R.string.task_time_format_today_with_hour), getContext().getString(R.string.task_time_format_with_year), getContext().getString(R.string.task_time_format_without_year)));
                } else {
                    dueTimeLayout.setVisibility(View.GONE);
                }
            }
        }

        return view;
    }

    /**
     * Hands the task and the delay in milliseconds to the shared local reminder handler, then
     * closes the reminder.
     */
    private void delayReminder(long duration) {
        TaskLocalReminderHandler.getSharedInstance().snoozeReminder(task, duration);
        finishActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        Objects.requireNonNull(tracker);
        Tracker.trackEvent("task", "notification_inapp", "inapp_show", null);
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable, even a checked one, is
        // thrown as it is. The RuntimeException return type only lets callers write throw
        // rethrow(error).
        throw (T) thrown;
    }
}
