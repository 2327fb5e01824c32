/*
 * Base for background tasks that show a progress dialog while running and hand their result back
 * to the fragment that started them. The dialog is a ProgressDialogFragment tagged with the task's
 * hash code. A static cache maps that tag to the task, so a dialog recreated by the fragment
 * manager can find its task again. onPreExecute shows the dialog. When the task ends or is
 * cancelled, the result and cancelled flag are stored and the dialog is dismissed. The hosting
 * fragment, found by tag or id, is then notified if it is a TaskResultListener, and
 * showFinalDialog and onPostResult follow.
 */
package com.evernote.asynctask;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.collection.LruCache;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.obnevio.R;

import java.lang.ref.WeakReference;

import logging2.Logger2;

public abstract class ProgressAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    protected static final Logger2 LOG = Logger2.forClass(ProgressAsyncTask.class);

    public static class ProgressDialogFragment extends DialogFragment
    {
        /**
         * Holds at most 50 tasks, and past that the least recently used entry is evicted. A dialog
         * whose task was evicted finds nothing, so its cancel button and self-dismiss check do
         * nothing.
         */
        private static final LruCache<String, ProgressAsyncTask<?, ?, ?>> tasks = new LruCache<>(50);

        private Handler handler = new Handler();

        private long delayToShowMs = 2000;

        /**
         * Show the dialog while the task is running
         *
         * @param manager   FragmentManager
         * @param task      Task to be executed in the background
         * @param delayToShowMs Delay to show the dialog after a task started
         */
        public static void showTaskDialog(@NonNull FragmentManager manager, @NonNull ProgressAsyncTask<?, ?, ?> task, long delayToShowMs)
        {
            // The tag comes from the task's hash code, so showing a dialog again for the same task
            // replaces the earlier dialog and cache entry.
            String tag = "ProgressDialogFragment_" + task.hashCode();
            ProgressDialogFragment fragment = (ProgressDialogFragment) manager.findFragmentByTag(tag);
            if (fragment != null)
            {
                fragment.dismissAllowingStateLoss();
                tasks.remove(tag);
            }
            tasks.put(tag, task);

            Bundle args = new Bundle();
            args.putBoolean(ProgressAsyncTask.EXTRA_SHOW_CANCEL, task.showCancelButton());
            args.putLong(ProgressAsyncTask.EXTRA_DELAY_TO_SHOW_MS, delayToShowMs);
            args.putInt(ProgressAsyncTask.EXTRA_MESSAGE_ID, task.messageId);

            fragment = new ProgressDialogFragment();
            fragment.setArguments(args);
            fragment.show(manager, tag);
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            delayToShowMs = getArguments().getLong(ProgressAsyncTask.EXTRA_DELAY_TO_SHOW_MS, delayToShowMs);
        }

        public static void dismissTaskDialog(@NonNull FragmentManager manager, @NonNull ProgressAsyncTask<?, ?, ?> task)
        {
            // Must build the same tag as showTaskDialog. The hosting fragment is looked up afresh
            // by tag, or by id when it has no tag, so a fragment recreated since the task began
            // still gets result and cancelled. An IllegalStateException anywhere in the block
            // skips the remaining steps, including the listener call and showFinalDialog.
            String tag = "ProgressDialogFragment_" + task.hashCode();
            Fragment fragment = manager.findFragmentByTag(tag);
            if (fragment instanceof ProgressDialogFragment)
            {
                try
                {
                    ((ProgressDialogFragment) fragment).dismiss();
                    tasks.remove(tag);
                    String fragmentTag = task.tag;
                    Fragment f = null;
                    if (fragmentTag != null) {
                        f = manager.findFragmentByTag(fragmentTag);
                    } else {
                        f = manager.findFragmentById(task.fragmentId);
                    }

                    if (f instanceof TaskResultListener) {
                        ((TaskResultListener) f).onTaskFinished(task.result, task.cancelled);
                    }
                    task.showFinalDialog(manager);
                }
                catch (java.lang.IllegalStateException ignore){}
            }
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            ProgressDialog dialog = new ProgressDialog(getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            int msgId = getArguments().getInt(ProgressAsyncTask.EXTRA_MESSAGE_ID);
            // Resource ids are positive, so 0 means no message was given.
            if (msgId > 0) {
                dialog.setMessage(getString(msgId));
            }
            if (getArguments().getBoolean(ProgressAsyncTask.EXTRA_SHOW_CANCEL, false))
            {
                // The null listener is replaced in onStart, once the button exists.
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
            }
            // Back presses and outside taps cannot close the dialog. It closes only when the task
            // finishes or is cancelled.
            dialog.setCancelable(false);
            return dialog;
        }

        @Override
        public void onAttach(Context context)
        {
            super.onAttach(context);
            // After recreation the task's weak reference still points at the old manager. Pointing
            // it at this fragment's manager lets the task find and dismiss the new dialog.
            ProgressAsyncTask<?, ?, ?> task = getTask();
            if (task != null)
            {
                task.updateFragmentManager(getFragmentManager());
            }
        }

        @Override
        public void onStart()
        {
            super.onStart();

            final Dialog dialog = getDialog();

            // super.onStart has already shown the dialog, so it is hidden at once and shown again
            // after the delay, and only if the fragment is still attached. Tasks that finish
            // sooner never show a dialog, and errors from the late show are ignored.
            if (delayToShowMs > 0)
            {
                dialog.hide();

                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            if (!isDetached())
                            {
                                dialog.show();
                            }
                        }
                        catch (Exception ignore)
                        {
                        }
                    }
                }, delayToShowMs);
            }

            // Replacing the button's own click handler stops a tap from closing the dialog
            // directly. The tap disables the button against repeat taps and cancels the task with
            // interruption, and the dialog then closes through onCancelled.
            if (getArguments().getBoolean(ProgressAsyncTask.EXTRA_SHOW_CANCEL, false))
            {
                if (dialog instanceof ProgressDialog)
                {
                    ((ProgressDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            v.setEnabled(false);
                            AsyncTask task = getTask();
                            if (task != null)
                            {
                                LOG.debug(task.getClass() + " canceled", null);
                                task.cancel(true);
                            }
                        }
                    });
                }
            }

            // Called from onStart, onActivityCreated and onResume, this catches a task that
            // finished while its dialog could not be dismissed, for example because the manager
            // reference was gone.
            dismissIfFinished();
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState)
        {
            super.onActivityCreated(savedInstanceState);
            dismissIfFinished();
        }

        @Override
        public void onResume()
        {
            super.onResume();
            dismissIfFinished();
        }

        protected ProgressAsyncTask<?, ?, ?> getTask()
        {
            return tasks.get(getTag());
        }

        private void dismissIfFinished()
        {
            ProgressAsyncTask<?, ?, ?> task = getTask();
            if (task != null && task.isDismissed()) {
                dismissTaskDialog(getFragmentManager(), task);
            }
        }
    }

    public interface TaskResultListener {
        void onTaskFinished (Object result, boolean cancelled);
    }

    private static final String EXTRA_SHOW_CANCEL = "EXTRA_SHOW_CANCEL";
    private static final String EXTRA_DELAY_TO_SHOW_MS = "EXTRA_DELAY_TO_SHOW_MS";
    private static final String EXTRA_MESSAGE_ID = "EXTRA_MESSAGE_ID";

    protected boolean cancelled;
    protected Result result;

    // Fragment hosting the progress dialog
    protected Fragment fragment;
    @IdRes protected final int fragmentId;
    protected final String tag;

    @StringRes private int messageId;

    /**
     * The weak reference can become null, and then the dialog is neither shown nor dismissed.
     */
    private WeakReference<FragmentManager> fragmentManagerRef;

    protected long delayMs = 0;
    private boolean dismissed;

    /**
     * @param hasFragment  The fragment whose fragment manager shows the progress dialog.
     */
    public ProgressAsyncTask(Fragment hasFragment) {
        this(hasFragment, 0);
    }

    public ProgressAsyncTask(Fragment hasFragment, long delayToShow) {
        this(hasFragment, delayToShow, R.string.processing);
    }

    /**
     * The fragment's manager, tag and id are read here, so hasFragment must be non-null. A null
     * tag is logged, and dismissTaskDialog then finds the fragment by id.
     */
    public ProgressAsyncTask(Fragment hasFragment, long delayToShow, int messageId) {
        delayMs = delayToShow;
        this.fragment = hasFragment;
        updateFragmentManager(fragment.getFragmentManager());
        tag = fragment.getTag();
        fragmentId = fragment.getId();
        this.messageId = messageId;

        if (tag == null) {
            LOG.error(hasFragment.getClass() + " should provide a tag", null);
        }
    }

    protected void updateFragmentManager(FragmentManager fm) {
      fragmentManagerRef = new WeakReference<>(fm);
    }

    @Nullable
    protected FragmentManager getFragmentManager()
    {
        return fragmentManagerRef.get();
    }

    protected boolean showCancelButton()
    {
        return false;
    }

    /**
     * Hook called on the main thread after the dialog is dismissed and after any
     * TaskResultListener was notified.
     */
    protected void onPostResult(final Result result, final boolean cancelled) {}

    protected void showFinalDialog(@NonNull FragmentManager fm) {}

    /**
     * AsyncTask calls this instead of onPostExecute once the task is cancelled. result is whatever
     * doInBackground returned, possibly null.
     */
    @Override
    protected final void onCancelled(Result result)
    {
        onPostResultInner(result, true);
    }

    @Override
    protected final void onPostExecute(Result result)
    {
        onPostResultInner(result, false);
    }

    @Override
    protected final void onCancelled()
    {
        // cancellation is handled in onCancelled(Result)
    }

    @Override
    protected void onPreExecute() {
        FragmentManager fm = fragmentManagerRef.get();
        // The task still runs without a dialog here. dismissTaskDialog then finds no dialog, so
        // the hosting fragment gets no onTaskFinished and only onPostResult reports the outcome.
        if (fm == null || fm.isDestroyed() || !fragment.isVisible()) {
            LOG.warn("FragmentManager is null while creating dialog", null);
        } else {
            ProgressDialogFragment.showTaskDialog(fm, this, delayMs);
        }
    }

    private void onPostResultInner(Result result, boolean cancelled)
    {
        // result and cancelled must be set before dismissDialog, because dismissTaskDialog reads
        // them when notifying the hosting fragment.
        this.result = result;
        this.cancelled = cancelled;

        dismissDialog();

        onPostResult(result, cancelled);
    }

    private void dismissDialog()
    {
        // dismissed is set before the manager check, so a dialog that reattaches later can still
        // dismiss itself through dismissIfFinished.
        dismissed = true;
        FragmentManager fm = fragmentManagerRef.get();
        if (fm != null)
        {
            ProgressDialogFragment.dismissTaskDialog(fm, this);
        }
        else
        {
            LOG.warn("FragmentManager is null while dismissing dialog", null);
        }
    }

    protected boolean isDismissed()
    {
        return dismissed;
    }
}
