/*
 * Once, just before the next draw, checks whether the LinearLayout is wider than its FrameLayout
 * parent and, if so, slides it left to reveal the overflow and then back. Only when that animation
 * runs is the start of the current day saved under the header view's animTimeKey. The listener
 * removes itself on its first call, so it must be added again to run once more.
 */
package com.obnevio.home.view

import android.animation.ObjectAnimator
import android.text.format.DateUtils
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.evernote.AppPreferences

class PreDrawSlideListener(private var mView: LinearLayout, private val headerView: HomeHeaderView) : ViewTreeObserver.OnPreDrawListener {

	override fun onPreDraw(): Boolean {
		val viewWidth = mView.width
		// Throws ClassCastException unless the parent is a FrameLayout.
		val parentWidth = (mView.parent as FrameLayout).width
		val xTranslation = viewWidth - parentWidth
		// E.g. a 500 px view in a 360 px parent gives 140: it slides to -140 from 2 s to 2.7 s and
		// back to 0 from 3 s to 3.7 s, both delays counted from here; a view that fits skips this.
		if (xTranslation > 0) {
			val xTraslationAnim1 = ObjectAnimator.ofFloat(mView, View.TRANSLATION_X, 0f, -xTranslation.toFloat())
			val xTraslationAnim2 = ObjectAnimator.ofFloat(mView, View.TRANSLATION_X, -xTranslation.toFloat(), 0f)
			xTraslationAnim1.duration = 700
			xTraslationAnim1.startDelay = 2000
			xTraslationAnim2.duration = 700
			xTraslationAnim2.startDelay = 3000
			xTraslationAnim1.start()
			xTraslationAnim2.start()

			// Subtracting now modulo one day floors the time to midnight UTC of the current day,
			// e.g. 13:30 UTC stores that day's 00:00 UTC.
			AppPreferences.getDefaultPreferences().edit().putLong(headerView.animTimeKey,
					System.currentTimeMillis() - System.currentTimeMillis() % DateUtils.DAY_IN_MILLIS).apply()
		}
		// Removed before returning true, so the draw goes ahead and the check runs for this one
		// frame only.
		mView.viewTreeObserver.removeOnPreDrawListener(this)
		return true
	}
}
