/*
 * Animates ViewPager2 pages as a stack of cards rather than a side-by-side strip. Each page
 * shrinks and fades in proportion to its distance from the current page. Its horizontal shift is
 * cancelled so that neighbours sit behind the current page. Each page is then lifted or lowered by
 * a fixed dp offset, which is held in the companion.
 */
package com.obnevio.noteReview

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.evernote.android.permission.sharing.dpToPx
import kotlin.math.abs

class NoteReviewPageTransformer : ViewPager2.PageTransformer {
    companion object{
        // vertical offset between the stacked cards
        private var stackOffset = 0f
    }

    init {
        stackOffset = dpToPx(12).toFloat()
    }

    override fun transformPage(page: View, position: Float) {
        val minScale = 0.92f
        val minAlpha = 0.7f
        // Linear in distance: at position 0.5 the scale is 0.92 + 0.5 × 0.08 = 0.96 and the alpha
        // is 0.7 + 0.5 × 0.3 = 0.85. At |position| 1 they reach the minima, and beyond that they
        // keep dropping, so position 2 gives a scale of 0.84.
        val scaleFactor = minScale + (1 - abs(position)) * (1 - minScale)
        val alphaFactor = minAlpha + (1 - abs(position)) * (1 - minAlpha)
        when {
            // never true: pages outside (-1, 1] are handled by the last branch
            position <= -1.0f && position > 1.0f -> {
                page.scaleX = 0f
                page.scaleY = 0f
                page.translationX = 0f
                page.translationY =
                    (page.height * -(1 - minScale) / 2 - stackOffset)
                page.alpha = 0f
            }
            position > -1.0f && position < 0.0f -> {
                page.apply {
                    scaleX = scaleFactor
                    scaleY = scaleFactor
                    // With position negative, this cancels the pager's own offset of position ×
                    // width, so the page stays over the current one.
                    translationX = page.width * position
                    // Negative for any left neighbour, so it draws beneath the current page, whose
                    // Z is 0.
                    page.translationZ = 10f * position

                    // Scaling about the centre moves the top edge down by (1 − scale) × height /
                    // 2; subtracting that keeps the top edge fixed. The stackOffset term then
                    // pushes a left page down, for example by 6dp at position −0.5 with a 12dp
                    // offset.
                    translationY =
                        -(1 - scaleFactor) * page.height / 2 - stackOffset * position
                    alpha = alphaFactor
                }
            }
            position > 0.0f && position <= 1.0f -> {
                page.apply {
                    scaleX = scaleFactor
                    scaleY = scaleFactor
                    // Mirror of the left branch: this pulls a right neighbour back over the
                    // current page.
                    translationX = -page.width * position
                    page.translationZ = -10f * position
                    // For position > 0 the stackOffset term lifts the page, so right neighbours
                    // peek out above the current card.
                    translationY =
                        -(1 - scaleFactor) * page.height / 2 - stackOffset * position
                    alpha = alphaFactor
                }
            }
            else -> {
                // Reached at exactly position 0, giving scale and alpha 1 and no shift. Also
                // reached for |position| > 1, where the factors fall below the minima and the
                // pages are not stacked.
                page.apply {
                    scaleX = scaleFactor
                    scaleY = scaleFactor
                    translationX = 0f
                    translationZ = 0f
                    translationY =
                        -(1 - scaleFactor) * page.height / 2
                    alpha = alphaFactor
                }
            }
        }
    }
}
