/*
 * Runs tasks on the thread of the given Looper after a delay. A tagged task is sent as a Message
 * with the tag as its what and the task as its obj, and an untagged task is posted as a plain
 * callback.
 */
package com.evernote.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class HandlerScheduler implements TaggedTasks {
    private final Handler handler;

    public HandlerScheduler(Looper looper) {
        handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                ((Runnable) msg.obj).run();
            }
        };
    }

    public void schedule(TaggedTasks.TaggedTask task, long delayMillis, boolean replace) {
        if (replace) {
            if (task.hasTag()) {
                // Cancels every pending message that has this tag, whatever task it carries;
                // untagged tasks are matched by instance.
                handler.removeMessages(task.getTag());
            } else {
                handler.removeCallbacks(task);
            }
        }
        if (task.hasTag()) {
            handler.sendMessageDelayed(handler.obtainMessage(task.getTag(), task), delayMillis);
        } else {
            handler.postDelayed(task, delayMillis);
        }
    }
}
