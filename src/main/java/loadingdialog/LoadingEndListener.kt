package loadingdialog

import android.animation.ValueAnimator
import com.evernote.ui.loading.YxLoadingView

/**
 * Animation-update listener of the loading views; type picks what it does (0: YxLoadingView
 * hands over from its second to its third animation once the second has finished).
 */
class LoadingEndListener(private val target: Any, private val type: Int) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (type) {
            0 -> YxLoadingView.onFadeAnimationUpdate(target as YxLoadingView, animation)
        }
    }
}
