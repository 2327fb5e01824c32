// Stand-in for android-task's executor (net.vrallev.android.task), in the form this program calls: the served
// 1.0.7 is built on the support library, which this androidx program does not have. README names this folder.
package net.vrallev.android.task;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks on a thread pool and hands each result, on the main thread, to the target's method annotated
 * {@link TaskResult} whose id matches and whose parameter takes the result. A result whose target is gone, or
 * that no method takes, is dropped.
 */
public final class TaskExecutor {

    private static final TaskExecutor INSTANCE = new TaskExecutor();

    private final ExecutorService mExecutorService = Executors.newCachedThreadPool();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    private TaskExecutor() {
    }

    public int execute(Task<?> task, Activity activity) {
        return execute(task, activity, "");
    }

    public int execute(Task<?> task, Activity activity, String annotationId) {
        task.setActivity(activity);
        return run(task, activity, annotationId);
    }

    public int execute(Task<?> task, Fragment fragment, String annotationId) {
        task.setActivity(fragment.getActivity());
        return run(task, fragment, annotationId);
    }

    private int run(Task<?> task, Object target, String annotationId) {
        task.setTarget(target);
        mExecutorService.execute(() -> {
            Object result = task.execute();
            task.setFinished();
            // the target is read when the result arrives: Task.replaceCallback may have changed it
            mMainHandler.post(() -> deliver(task, task.getTarget(), annotationId, result));
        });
        return System.identityHashCode(task);
    }

    private static void deliver(Task<?> task, Object target, String annotationId, Object result) {
        if (target == null || task.isCancelled()) {
            return;
        }
        if (target instanceof Fragment && !((Fragment) target).isAdded()) {
            return;
        }
        Method method = findMethod(target.getClass(), annotationId == null ? "" : annotationId, result);
        if (method == null) {
            return;
        }
        try {
            method.setAccessible(true);
            method.invoke(target, result);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        }
    }

    private static Method findMethod(Class<?> type, String annotationId, Object result) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                TaskResult annotation = method.getAnnotation(TaskResult.class);
                if (annotation == null || !annotation.id().equals(annotationId) || method.getParameterTypes().length != 1) {
                    continue;
                }
                Class<?> parameter = method.getParameterTypes()[0];
                if (result == null || parameter.isInstance(result)) {
                    return method;
                }
            }
        }
        return null;
    }
}
