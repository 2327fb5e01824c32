/*
 * Cleans up after a show animation. Both callbacks detach the animator's listeners, reset the
 * shared scale to 1 and clear the popup's animator reference; only a normal end goes on to
 * showFinished.
 */
package app.ai;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.os.Build;

/**
 * Resets the scale and clears the animator when the show animation stops.
 */
class ShowAnimatorAdapter extends AnimatedPopup.AnimatorEndAdapter {
	final AnimatedPopup builder;

	ShowAnimatorAdapter(AnimatedPopup builder) {
		this.builder = builder;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onAnimationCancel(Animator animation) {
		animation.removeAllListeners();
		builder.scale = 1f;
		builder.animator = null;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onAnimationEnd(Animator animation) {
		animation.removeAllListeners();
		builder.animator = null;
		builder.scale = 1f;
		// Runs last, after the animator is cleared and the scale is 1; a cancelled show never
		// reaches it.
		builder.showFinished();
	}
}
