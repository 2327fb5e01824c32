/*
 * Chains the connected-guide animations. When the animation it listens to ends, it hides step 2,
 * shows step 1 with a default image and plays a language-specific bubble. After the bubble ends,
 * it shows and starts the circle animation and resumes the waiting coroutine with true. Listeners
 * are removed at each stage so neither end handler runs again for the same view, and the isActive
 * check keeps a cancelled continuation from being resumed.
 */
package com.obnevio.cyrilin.guide.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.obnevio.R
import kotlinx.coroutines.CancellableContinuation

/**
 * Switches to the first guide step, plays its bubble and circle animations and then resumes [continuation] with true.
 */
class GuideAnimationEndListener(private val view: LottieAnimationView, private val fragment: CyriLinConnectedGuideFragment, private val continuation: CancellableContinuation<Boolean>) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        view    .removeAllAnimatorListeners()
        view    .removeAllUpdateListeners()

        // Safe calls on findViewById results make each step a no-op when the content view lacks
        // that id.
        fragment    .contentView    .findViewById     <ConstraintLayout>(R.id.cl_guide_2 ).apply {
            this?.visibility  = View.GONE
        }
        fragment    .contentView    .findViewById     <ConstraintLayout>(R.id.cl_guide_1 ).apply {
            this?.visibility   = View.VISIBLE
        }

        fragment    .contentView    .findViewById           <LottieAnimationView>(R.id.iv_item_image_1)?.apply {
            setImageResource(R.drawable.ic_cyrilin_connected_guid_default)
        }

        fragment.contentView.findViewById<LottieAnimationView>(R.id.iv_item_image_1_bubble)?.apply {

            // The bubble asset depends on the language, for example
            // "cyrilin/connected/cn/data_lottie_cyrilin_connected_guide_bubble_1.json".
            val assetsPrefix = "cyrilin/connected/"
            val fileSuffix = "/data_lottie_cyrilin_connected_guide_bubble_1.json"
            // Any language other than Chinese uses the English asset.
            val language = if (fragment.isChinese) "cn" else "en"
            setAnimation("$assetsPrefix$language$fileSuffix")

            // Rewinds to the start at normal speed before playing.
            setProgress(0.0f)
            setSpeed(1.0f)
            setMaintainOriginalImageBounds(  true)

            addAnimatorListener(object:AnimatorListenerAdapter(){
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    removeAllAnimatorListeners()
                    removeAllUpdateListeners()

                    fragment    .contentView.findViewById<LottieAnimationView>(R.id.iv_item_image_1_circle)?.apply {
                        visibility = View.VISIBLE
                        setAnimation("cyrilin/connected/data_lottie_cyrilin_connected_guide_circle_0.json")
                        setMaintainOriginalImageBounds(true)

                        // The coroutine resumes as soon as the circle starts, without waiting for
                        // it to finish.
                        playAnimation()

                        if (continuation.isActive) {
                            continuation.resumeWith(Result.success(true))
                        }
                    }
                }
            })
            playAnimation()
        }

    }
}
