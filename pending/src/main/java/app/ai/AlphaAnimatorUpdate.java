/*
 * Drives a popup's grow-and-fade animation. Each frame copies the animated value into the shared
 * scale on AnimatedPopup, sizes the layer from its base dimensions, scales the paint, shadow and
 * content alphas by that value, then redraws.
 */
package app.ai;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

class AlphaAnimatorUpdate implements ValueAnimator.AnimatorUpdateListener {
	final AnimatedPopup builder;

	AlphaAnimatorUpdate(AnimatedPopup builder) {
		this.builder = builder;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		builder.scale = (float) animation.getAnimatedValue();
		builder.layer.width = builder.baseWidth * builder.scale;
		builder.layer.height = builder.baseHeight * builder.scale;
		// Fill peaks at 255 and the border at 244. A value of 0.5 gives alphas of 127 and 122,
		// because the int casts truncate.
		builder.layer.fillPaint.setAlpha((int) (255 * builder.scale));
		builder.layer.borderPaint.setAlpha((int) (244 * builder.scale));
		builder.leftShadow.setAlpha((int) (builder.leftShadowAlpha * builder.scale));
		builder.rightShadow.setAlpha((int) (builder.rightShadowAlpha * builder.scale));
		ViewGroup contentView = builder.layer.contentView;
		if (contentView != null)
			contentView.setAlpha(builder.scale);
		builder.layer.invalidate();
	}
}
