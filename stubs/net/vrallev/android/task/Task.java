// Stand-in for android-task's task (net.vrallev.android.task), in the form this program calls: the served 1.0.7
// is built on the support library, which this androidx program does not have, and lacks Task.start. README names
// this folder.
package net.vrallev.android.task;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

/**
 * Work that runs off the main thread. Its result is handed to the starting activity's or fragment's method that is
 * annotated {@link TaskResult} with the same id.
 */
public abstract class Task<RESULT> {

    private volatile boolean mCancelled;
    private volatile boolean mFinished;
    private WeakReference<Activity> mActivity = new WeakReference<>(null);
    private volatile WeakReference<Object> mTarget = new WeakReference<>(null);

    protected abstract RESULT execute();

    public final void start(Activity activity) {
        start(activity, "");
    }

    public final void start(Activity activity, String annotationId) {
        TaskExecutor.getInstance().execute(this, activity, annotationId);
    }

    public final void start(Fragment fragment) {
        start(fragment, "");
    }

    public final void start(Fragment fragment, String annotationId) {
        TaskExecutor.getInstance().execute(this, fragment, annotationId);
    }

    final void setActivity(Activity activity) {
        mActivity = new WeakReference<>(activity);
    }

    final void setTarget(Object target) {
        mTarget = new WeakReference<>(target);
    }

    final Object getTarget() {
        return mTarget.get();
    }

    /**
     * Hands the result to the given fragment instead of the one that started the task (after the first one was
     * recreated); the result method is looked up with the id the task was started with.
     */
    public final void replaceCallback(Fragment fragment) {
        setActivity(fragment.getActivity());
        setTarget(fragment);
    }

    final void setFinished() {
        mFinished = true;
    }

    public final void cancel() {
        mCancelled = true;
    }

    public final boolean isCancelled() {
        return mCancelled;
    }

    public final boolean isFinished() {
        return mFinished;
    }

    /** The activity that started the task, or whose fragment did; null once it is gone. */
    protected final Activity getActivity() {
        return mActivity.get();
    }
}
