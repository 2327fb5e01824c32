package com.evernote.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.evernote.Evernote;

/**
 * Shows toasts from any thread: the toast is made and shown on the main thread, with the
 * application context. The last toast shown is kept, so that cancel() can take it away.
 */
public final class ToastUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Only touched on the main thread. */
    private static Toast current;

    private ToastUtils() {
    }

    private static Context context() {
        return Evernote.getAppContext();
    }

    public static void show(int resId) {
        show(resId, Toast.LENGTH_SHORT, 0);
    }

    public static void show(int resId, int duration) {
        show(resId, duration, 0);
    }

    /** gravity 0 keeps the system's placement. */
    public static void show(int resId, int duration, int gravity) {
        new Builder(resId, duration).setGravity(gravity).show();
    }

    public static void show(CharSequence text) {
        show(text, Toast.LENGTH_SHORT, 0);
    }

    public static void show(CharSequence text, int duration) {
        show(text, duration, 0);
    }

    public static void show(CharSequence text, int duration, int gravity) {
        new Builder(text, duration).setGravity(gravity).show();
    }

    /**
     * A snackbar at the foot of the given view (Snackbar finds its coordinator or content parent):
     * the text, with an action button when actionText and action are both given. duration is
     * Snackbar's: 0 long, -1 short, -2 until dismissed. Shown on the main thread.
     */
    public static void show(final android.view.View view, final CharSequence text, final CharSequence actionText,
                            final android.view.View.OnClickListener action, final int duration) {
        if (view == null) {
            show(text, duration == -1 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                com.google.android.material.snackbar.Snackbar bar =
                        com.google.android.material.snackbar.Snackbar.make(view, text, duration);
                if (!TextUtils.isEmpty(actionText) && action != null) {
                    bar.setAction(actionText, action);
                }
                bar.show();
            }
        });
    }

    /** A toast for the caller to show; call it on the main thread. */
    public static Toast makeText(int resId, int duration) {
        return Toast.makeText(context(), resId, duration);
    }

    public static Toast makeText(CharSequence text, int duration) {
        return Toast.makeText(context(), text, duration);
    }

    /** Takes away the toast on screen, if any. */
    public static void cancel() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (current != null) {
                    current.cancel();
                    current = null;
                }
            }
        });
    }

    private static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }

    /**
     * A toast with a placement: set it up, build() to fix its text, then show(). Showing may
     * happen on any thread.
     */
    public static class Builder {
        private int resId;
        private CharSequence text;
        private final int duration;
        private int gravity;
        private int xOffset;
        private int yOffset;
        private boolean replaceCurrent;

        public Builder(int resId, int duration) {
            this.resId = resId;
            this.duration = duration;
        }

        public Builder(CharSequence text, int duration) {
            this.text = text;
            this.duration = duration;
        }

        /** replaceCurrent takes the toast on screen away before this one shows. */
        public Builder(int duration, int gravity, boolean replaceCurrent, CharSequence text, int xOffset, int yOffset) {
            this.duration = duration;
            this.gravity = gravity;
            this.replaceCurrent = replaceCurrent;
            this.text = text;
            this.xOffset = xOffset;
            this.yOffset = yOffset;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setOffset(int xOffset, int yOffset) {
            this.xOffset = xOffset;
            this.yOffset = yOffset;
            return this;
        }

        /** Fixes the text: a resource id is read now. */
        public Builder build() {
            if (text == null && resId != 0) {
                text = context().getText(resId);
            }
            return this;
        }

        public void show() {
            build();
            final CharSequence shown = text;
            if (TextUtils.isEmpty(shown)) {
                return;
            }
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (replaceCurrent && current != null) {
                        current.cancel();
                    }
                    Toast toast = Toast.makeText(context(), shown, duration);
                    if (gravity != 0) {
                        toast.setGravity(gravity, xOffset, yOffset);
                    }
                    current = toast;
                    toast.show();
                }
            });
        }
    }
}
