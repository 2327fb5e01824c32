/*
 * Animates a popup that grows while it fades. Each frame maps the animated value to a scale of 1
 * or more, resizes the layer from its base size, sets the alphas straight from the value and
 * redraws.
 */
package app.ai;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

class ScaleAnimatorUpdate implements ValueAnimator.AnimatorUpdateListener {
	final AnimatedPopup builder;

	ScaleAnimatorUpdate(AnimatedPopup builder) {
		this.builder = builder;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator valueAnimator) {
		float radio = (float) valueAnimator.getAnimatedValue();
		// A value of 1 gives scale 1, 0.6 gives 1.1 and 0 gives 1.25, so the layer is largest when
		// it is fully transparent.
		builder.scale = 1 + (1 - radio) / 4;
		builder.layer.width = builder.baseWidth * builder.scale;
		builder.layer.height = builder.baseHeight * builder.scale;
		builder.layer.fillPaint.setAlpha((int) (255 * radio));
		builder.layer.borderPaint.setAlpha((int) (244 * radio));
		builder.leftShadow.setAlpha((int) (builder.leftShadowAlpha * radio));
		builder.rightShadow.setAlpha((int) (builder.rightShadowAlpha * radio));
		ViewGroup contentView = builder.layer.contentView;
		if (contentView != null)
			contentView.setAlpha(radio);
		builder.layer.invalidate();
	}
}
