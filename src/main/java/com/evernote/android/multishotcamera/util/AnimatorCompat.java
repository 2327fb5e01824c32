package com.evernote.android.multishotcamera.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.os.Build;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.evernote.android.multishotcamera.R;

/**
 * <p>
 * AnimatorCompat wraps a ViewPropertyAnimator. It also provides some convenience methods to work
 * with animations.
 * </p>
 */
public final class AnimatorCompat {

    /**
     * Callback for the end of an animation; canceled is true when the animation ended by being
     * canceled.
     */
    public interface EndAction {
        void run(boolean canceled);
    }

    /**
     * Shared by every wrapper and applied in the constructor, so each chain starts with this
     * interpolator.
     */
    private static final TimeInterpolator DEFAULT_INTERPOLATOR = new AccelerateDecelerateInterpolator();

    /**
     * Fade length in milliseconds used by visibility().
     */
    private static final long VISIBILITY_DURATION = 250L;

    /**
     * Fades the view in or out and sets the target visibility. The visibility is set directly, without animation,
     * if the view has no size yet or already has the target alpha. Above API level 33 the values are applied
     * without animation. Nothing happens if an animation towards the same target visibility is already running.
     *
     * @param targetView
     *            View to apply the visibility to
     * @param targetVisibility
     *            Desired visibility flag for the {@code targetView}. The target visibility will be set to the
     *            view when the animation ends.
     *
     */
    public static void visibility(final View targetView, final int targetVisibility) {
        final float alphaEndValue;
        if (targetVisibility == View.VISIBLE) {
            alphaEndValue = 1F;
        } else {
            alphaEndValue = 0F;
        }

        final int currentVisiblity = targetView.getVisibility();
        final float startAlpha = targetView.getAlpha();

        // While a fade runs, the amsc_visibility_target tag holds its target visibility. A second
        // call toward the same target returns here; a call toward another target goes on and
        // starts a new fade.
        if (isVisibilityAnimationRunning(targetView, targetVisibility)) {
            return;
        }

        if (targetView.getWidth() == 0 || targetView.getHeight() == 0) {
            // don't animate if the measured dimensions are not greater than zero
            targetView.setVisibility(targetVisibility);
            return;
        }

        if (alphaEndValue == startAlpha) {
            // just set visibility if both values are equal
            targetView.setVisibility(targetVisibility);
            return;
        }

        // When fading in from hidden, alpha is set to 0 before the view is shown, so the fade
        // starts transparent instead of at its old alpha.
        if (targetVisibility == View.VISIBLE) {
            if (currentVisiblity != View.VISIBLE) {
                targetView.setAlpha(0F);
                targetView.setVisibility(View.VISIBLE);
            }

            // Marked before the animation starts so that overlapping calls can detect it; the end
            // action removes the mark.
            targetView.setTag(R.id.amsc_visibility_target, targetVisibility);

            // Only on SDK 33 and below is alpha animated; on newer levels the final values are
            // applied at once.
            if (Build.VERSION.SDK_INT <= 33) {
                AnimatorCompat.from(targetView).withLayer().setDuration(VISIBILITY_DURATION).alpha(alphaEndValue)
                        .withEndAction(new EndAction() {
                            @Override
                            public void run(boolean canceled) {
                                // Also runs on cancel, so a canceled fade does not leave the tag
                                // set and block later calls.
                                targetView.setTag(R.id.amsc_visibility_target, null);
                            }
                        });
            }

            else {
                targetView.setAlpha(alphaEndValue);
                targetView.setTag(R.id.amsc_visibility_target, null);
            }
        } else {
            if (currentVisiblity != View.VISIBLE) {
                // set to target visibility if current visibilty is not visible, no need to fade it out
                targetView.setAlpha(alphaEndValue);
                targetView.setVisibility(targetVisibility);
                return;
            }

            targetView.setTag(R.id.amsc_visibility_target, targetVisibility);

            if (Build.VERSION.SDK_INT <= 33) {
                AnimatorCompat.from(targetView).withLayer().setDuration(VISIBILITY_DURATION).alpha(alphaEndValue)
                        .withEndAction(new EndAction() {
                            @Override
                            public void run(boolean canceled) {
                                // The view keeps its current visibility while it fades and only
                                // takes the target here, also when the fade is canceled.
                                targetView.setTag(R.id.amsc_visibility_target, null);
                                targetView.setVisibility(targetVisibility);
                            }
                        });
            }

            else {
                targetView.setAlpha(alphaEndValue);
                targetView.setTag(R.id.amsc_visibility_target, null);
                targetView.setVisibility(targetVisibility);
            }
        }

    }

    /**
     * Checks whether a visibility animation is running on the view.
     *
     * @param view
     *            View to check against
     *
     * @return True if a visibility animation is running, false otherwise
     */
    public static boolean isVisibilityAnimationRunning(View view) {
        // Any Integer tag means a fade is in progress; the tag is null when none is running.
        Object tag = view.getTag(R.id.amsc_visibility_target);
        return (tag instanceof Integer);
    }

    /**
     * Checks whether a visibility animation with {@code targetVisibility} as target visibility is running.
     *
     * @param view
     *            {@link android.view.View View} to check against
     * @param targetVisibility
     *            Target visibility, can be {@link android.view.View#VISIBLE View.VISIBLE}, {@link android.view.View#GONE
     *            View.GONE} or {@link android.view.View#INVISIBLE View.INVISIBLE}
     *
     * @return {@code True} if a visibility animation with the target visibility is running, {@code false} otherwise
     */
    public static boolean isVisibilityAnimationRunning(View view, int targetVisibility) {
        Object tag = view.getTag(R.id.amsc_visibility_target);
        return (tag instanceof Integer && targetVisibility == (Integer) tag);
    }

    /**
     * Adds a listener to an {@link android.animation.ObjectAnimator ObjectAnimator} which invokes the end action
     * once, when the animation ends or is canceled.
     *
     * @param animator
     *            Object animator
     * @param endAction
     *            Action to run at the end of the animation
     *
     * @return Given ObjectAnimator for call chaining
     */
    public static ObjectAnimator withEndAction(ObjectAnimator animator, final EndAction endAction) {
        // A fresh listener per call. A canceled Animator reports both cancel and end, and the
        // listener's guard runs the action once, with canceled = true.
        MyAnimationListener listener = new MyAnimationListener();
        listener.mEndAction = endAction;

        animator.addListener(listener);

        return animator;
    }

    /**
     * Adds a listener to an {@link android.animation.ObjectAnimator ObjectAnimator} which invokes the start action
     * once, when the animation starts.
     *
     * @param animator
     *            Object animator
     * @param runnable
     *            Action to run at the start of the animation
     *
     * @return Given ObjectAnimator for call chaining
     */
    public static ObjectAnimator withStartAction(ObjectAnimator animator, Runnable runnable) {
        MyAnimationListener listener = new MyAnimationListener();
        listener.mStartAction = runnable;

        animator.addListener(listener);

        return animator;
    }

    /**
     * Method to create a {@link com.evernote.android.multishotcamera.util.AnimatorCompat AnimatorCompat} object for
     * the {@link android.view.ViewPropertyAnimator ViewPropertyAnimator} of the view, for example:
     *
     * <pre>
     * AnimatorCompat.from(myView).scaleX(0.2F).scaleY(0.2F).setDuration(500).translationX(200);
     * </pre>
     *
     * @param view
     *            Animated view
     */
    public static AnimatorCompat from(View view) {
        return new AnimatorCompat(view);
    }

    private final ViewPropertyAnimator mAnimator;

    /**
     * Created lazily by withEndAction and shared by all later calls on this wrapper.
     */
    private MyAnimationListener mListener;

    private AnimatorCompat(View view) {
        super();
        mAnimator = view.animate();
        mAnimator.setInterpolator(DEFAULT_INTERPOLATOR);
        // view.animate() returns the same animator on every call for a view, so a listener left by
        // an earlier wrapper is cleared here. Otherwise it would also receive this chain's events.
        mAnimator.setListener(null);
    }

    public AnimatorCompat alpha(float value) {
        mAnimator.alpha(value);
        return this;
    }

    public AnimatorCompat rotation(float value) {
        mAnimator.rotation(value);
        return this;
    }

    public AnimatorCompat rotationBy(float value) {
        mAnimator.rotationBy(value);
        return this;
    }

    public AnimatorCompat rotationX(float value) {
        mAnimator.rotationX(value);
        return this;
    }

    public AnimatorCompat rotationXBy(float value) {
        mAnimator.rotationXBy(value);
        return this;
    }

    public AnimatorCompat rotationY(float value) {
        mAnimator.rotationY(value);
        return this;
    }

    public AnimatorCompat rotationYBy(float value) {
        mAnimator.rotationYBy(value);
        return this;
    }

    public AnimatorCompat scaleX(float value) {
        mAnimator.scaleX(value);
        return this;
    }

    public AnimatorCompat scaleY(float value) {
        mAnimator.scaleY(value);
        return this;
    }

    public AnimatorCompat setDuration(long duration) {
        mAnimator.setDuration(duration);
        return this;
    }

    public AnimatorCompat setInterpolator(TimeInterpolator value) {
        mAnimator.setInterpolator(value);
        return this;
    }

    public AnimatorCompat setStartDelay(long startDelay) {
        mAnimator.setStartDelay(startDelay);
        return this;
    }

    public AnimatorCompat translationX(float value) {
        mAnimator.translationX(value);
        return this;
    }

    public AnimatorCompat translationY(float value) {
        mAnimator.translationY(value);
        return this;
    }

    /**
     * Replaces any end action set earlier on this wrapper; only the last one runs.
     */
    public AnimatorCompat withEndAction(EndAction endAction) {
        prepareListener();
        mListener.mEndAction = endAction;
        return this;
    }

    public AnimatorCompat withLayer() {
        mAnimator.withLayer();
        return this;
    }

    public AnimatorCompat withStartAction(Runnable runnable) {
        // Start actions go straight to the ViewPropertyAnimator, unlike end actions, which go
        // through the listener.
        mAnimator.withStartAction(runnable);
        return this;
    }

    /**
     * The listener is registered only once per wrapper, so repeated withEndAction calls do not
     * stack listeners.
     */
    private void prepareListener() {
        if (mListener == null) {
            mListener = new MyAnimationListener();
            mAnimator.setListener(mListener);
        }
    }

    /**
     * Turns Animator callbacks into a start action and an end action that each run at most once.
     */
    private static class MyAnimationListener extends AnimatorListenerAdapter {

        private Runnable mStartAction;
        private EndAction mEndAction;

        /**
         * Once set, these flags stay true, so repeated start or end events from the animator run
         * nothing more.
         */
        private boolean mStartCalled;
        private boolean mEndCalled;

        /**
         * Whichever of cancel or end arrives first decides the canceled flag passed to the action.
         */
        private void end(boolean canceled) {
            if (!mEndCalled) {
                mEndCalled = true;
                if (mEndAction != null) {
                    mEndAction.run(canceled);
                }
            }
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            end(true);
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            end(false);
        }

        @Override
        public void onAnimationStart(Animator animator) {
            if (!mStartCalled) {
                mStartCalled = true;
                if (mStartAction != null) {
                    mStartAction.run();
                }
            }
        }

    }
}
