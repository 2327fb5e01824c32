/*
 * Ends a hide animation by calling hideFinished on the popup whether the animator finishes
 * normally or is cancelled, so a cancelled hide still completes.
 */
package app.ai;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.os.Build;

/**
 * Finishes hiding once the animation ends or is cancelled.
 */
class HideAnimatorAdapter extends AnimatedPopup.AnimatorEndAdapter {
	final AnimatedPopup builder;

	HideAnimatorAdapter(AnimatedPopup builder) {
		this.builder = builder;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onAnimationCancel(Animator animation) {
		builder.hideFinished();
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onAnimationEnd(Animator animation) {
		builder.hideFinished();
	}
}
