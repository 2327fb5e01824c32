/*
 * Drives press feedback on the target image view and a one-time guide prompt. bindClicks sets a
 * click listener that vibrates and pushes into a subject. The throttled stream then plays a
 * shrink-and-restore animation, and its end calls notifyComplete. showGuideIfNeeded is guarded by
 * a stored preference flag, and dispose ends the click stream.
 */
package com.evernote.task.ui.presenter

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.view.HapticFeedbackConstants
import android.view.View
import android.view.animation.Interpolator
import android.widget.ImageView
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import android.view.animation.PathInterpolator as BezierInterpolator
import com.evernote.AppPreferences
import com.evernote.Evernote
import com.evernote.ui.BetterFragment
import com.evernote.ui.EvernoteFragment
import com.obnevio.R
import rx.android.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.internal.operators.observable.ObservableThrottleFirstTimed
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import prompt.GuidePrompt
import java.util.concurrent.TimeUnit

class TaskGuidePresenter(
    private val fragment: EvernoteFragment?,
    private val targetView: ImageView?,
    private val onComplete: () -> Unit) {

    @SuppressLint("CheckResult")
    private val clickSubject = io.reactivex.subjects.PublishSubject.create<View>()

    /**
     * Set only by bindClicks. It stays null when targetView is null, which makes dispose a no-op.
     */
    private var clickDisposable:Disposable?=null

    /**
     * A cubic Bezier with control points (0.25, 0.1) and (0.25, 1.0), the same curve as CSS ease.
     */
    private val interpolator: Interpolator = BezierInterpolator(0.25f, 0.1f, 0.25f, 1.0f)

    @SuppressLint("CheckResult")
    fun bindClicks() {
        targetView?: return
        // clicks are limited to a 500 ms window before the press animation runs
        clickDisposable = RxJavaPlugins.onAssembly(
            ObservableThrottleFirstTimed(clickSubject, 500L, TimeUnit.MILLISECONDS, Schedulers.computation())
        ).observeOn(AndroidSchedulers.mainThread())
            .onErrorReturnItem(targetView)
            .subscribe {
                val objectAnim = ObjectAnimator.ofPropertyValuesHolder(targetView,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 0.8f),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.8f)
                )
                objectAnim.interpolator = interpolator
                // One reverse repeat shrinks the view to 0.8 over 120 ms and grows it back over
                // another 120 ms, so the end listener fires after about 240 ms.
                objectAnim.repeatCount = 1
                objectAnim.repeatMode = ValueAnimator.REVERSE
                objectAnim.duration = 120
                objectAnim.addListener(AnimationEndListener(this))
                objectAnim.start()
            }

        targetView.setOnClickListener { emitClick(it) }
    }

    fun showGuideIfNeeded() {
        if (AppPreferences.getAppPreferences(Evernote.getAppContext())
                .getBoolean("task_guide_showed", false)
        ) {
            return
        }
        targetView ?: return
        val localFragment = fragment ?: return
        localFragment.context?.let {

            GuidePrompt.Builder(localFragment.requireActivity()).apply {
                setTarget(targetView)
                setFocalRadius(R.dimen.create_task_guid_focal_radius)
                setBackgroundColor(R.color.guide_blue)
                setTextColor(R.color.yxcommon_day_ffffff)
                setTextSize(R.dimen.create_task_guid_prompt_size)
                setText(R.string.task_new_user_guide)
                setInterpolator(FastOutSlowInInterpolator())
                setMaxTextWidth(R.dimen.create_task_guid_prompt_width)
                show()
                // The flag is stored only after show, and only when target, fragment and context
                // are all present. An earlier return therefore leaves the guide eligible next
                // time.
                AppPreferences.getAppPreferences(Evernote.getAppContext()).edit()
                    .putBoolean("task_guide_showed", true).apply()
            }
        }

    }

    internal fun notifyComplete() {
        val localFragment: BetterFragment<*>? = fragment
        // A null fragment means onComplete never runs.
        if (localFragment != null && localFragment.isAttachedToActivity()) {
            onComplete.invoke()
        }
    }


    private fun emitClick(view: View) {
        // Haptic feedback fires on every click, including the ones the throttle then drops; the
        // flag ignores the user's haptic setting.
        view.performHapticFeedback(
            HapticFeedbackConstants.CONTEXT_CLICK,
            HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
        )
        clickSubject.onNext(view)
    }

    /**
     * The click listener stays set, so later clicks still vibrate and reach the subject, which
     * then has no observer and drops them.
     */
    fun dispose() {
        clickDisposable?.dispose()
    }


}
