/*
 * Shows toasts on the main thread by posting messages to a Handler bound to the main looper.
 * Message what 1 builds and shows a toast and keeps a weak reference to it. Message what 2 cancels
 * each recorded toast that is still reachable and then empties the record. The static queue is
 * touched only inside handleMessage, so it is only used on the main thread; show() posts only what
 * 1.
 */
package app.ui2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

import logging2.Logger2;

public class ToastHelper {

    protected static final Logger2 logger = Logger2.forClass(ToastHelper.class);

    /**
     * Weak references let finished toasts be collected; entries whose toast is gone are skipped
     * when cancelling.
     */
    protected static final LinkedList<WeakReference<Toast>> toastQueue = new LinkedList<>();

    protected static final Handler toastHandler = new ToastHandler();

    public static class ToastMessage {
        Context context;
        CharSequence text;
        int duration;

        public ToastMessage(Context _context, CharSequence _text, int _duration) {
            context = _context;
            text = _text;
            duration = _duration;
        }
    }

    private static class ToastHandler extends Handler {

        public ToastHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                //noinspection SwitchStatementWithTooFewBranches
                switch (msg.what) {
                    case 1:
                        // obj must be a ToastMessage; any other type throws, and the outer catch
                        // logs it.
                        ToastMessage toastMessage = (ToastMessage) msg.obj;

                        //noinspection ConstantConditions
                        Toast toast = Toast.makeText(toastMessage.context, toastMessage.text, toastMessage.duration);
                        toast.show();

                        // prevent queuing up indefinitely
                        if (toastQueue.size() == 10)
                            toastQueue.removeFirst();

                        // add the current toast, so we can cancel it later
                        toastQueue.add(new WeakReference<Toast>(toast));
                        // The size check runs before the add, so at most 10 references are held:
                        // at 10 the oldest is dropped, and the new one brings it back to 10.
                        break;

                    case 2:
                        if (toastQueue.isEmpty())
                            break;

                        try {
                            for (WeakReference<Toast> ref : toastQueue) {
                                Toast t = ref.get();

                                // cancel any pending toasts
                                if (t != null)
                                    t.cancel();
                            }
                        } catch (Exception e) {
                            logger.error("handleMessage - exception thrown: ", e);
                        }

                        // Runs even if a cancel threw, so the next round starts with an empty
                        // record.
                        toastQueue.clear();
                        break;
                }
            } catch (Exception e) {
                logger.error("handleMessage - exception thrown: ", e);
            }
        }
    }

    public static void show(Context context, CharSequence text) {
        // Duration is always LENGTH_LONG here.
        ToastMessage toastMessage = new ToastMessage(context, text, Toast.LENGTH_LONG);
        // Null text sends nothing.
        if (text != null) {
            // Text containing "com." or the lowercase "exception" is dropped without notice; the
            // match is case-sensitive, so "Exception" alone still shows.
            if (!text.toString().contains("com.") && !toastMessage.text.toString().contains("exception")) {
                // obtain takes a pooled Message with what 1 and the ToastMessage as obj; the
                // handler runs it on the main thread.
                Message msg = Message.obtain(toastHandler, 1, toastMessage);
                msg.sendToTarget();
            }
        }
    }

}
