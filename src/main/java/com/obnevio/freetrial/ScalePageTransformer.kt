/*
 * Lays out ViewPager pages as a carousel. The current page sits full size in front, while up to
 * three pages on each side shrink, fade, rise and slide in toward the center behind it. All
 * distances scale from a 375-wide design to the given screen width. transformPage maps each page
 * position to translation, depth, alpha and scale. It uses exact branches at whole positions and
 * linear interpolation between them, so the values meet at every boundary. The four offsets live
 * in the companion object, so every instance shares them and the most recently constructed one
 * sets them.
 */
package com.obnevio.freetrial

import android.view.View

import androidx.viewpager.widget.ViewPager

import kotlin.math.abs

class ScalePageTransformer(screenWidth: Int) : ViewPager.PageTransformer {
    /**
     * Worked example at screenWidth 375: sideGap 57, pageWidth 250.125, minorOffsetY 43,
     * majorOffsetY 70, neighborOffsetX 153.125, centerOffsetX 443.25.
     */
    private var sideGap = 57f * screenWidth / 375
    private var pageWidth = screenWidth * 0.667f

    init {
        minorOffsetY = 43f * screenWidth / 375
        majorOffsetY = 70f * screenWidth / 375
        neighborOffsetX = pageWidth - 97f * screenWidth / 375
        centerOffsetX = 2 * pageWidth - sideGap
    }

    override fun transformPage(view: View, position: Float) {
        when {
            // Pages more than three positions away get zero scale, which hides them without
            // resetting their other properties. A NaN position fails every comparison here and
            // leaves the view unchanged.
            position < -3f || position > 3f -> {
                view.scaleX = 0f
                view.scaleY = 0f
            }

            position == -3f -> {
                view.translationX = centerOffsetX + 2 * sideGap + pageWidth
                view.translationY = -majorOffsetY
                view.translationZ = 0f
                view.alpha = 0.8f
                view.scaleX = 0.4f
                view.scaleY = 0.4f
            }

            position > -3f && position < -2f -> {
                // absPosition is |position| - 2, running from 0 at -2 to 1 at -3. So translationX
                // runs from centerOffsetX out to centerOffsetX + 2*sideGap + pageWidth, matching
                // the -3 branch.
                val absPosition = 1 - (3 - abs(position))
                view.translationX = (centerOffsetX + 2 * sideGap * absPosition + absPosition * pageWidth)
                view.translationY = -majorOffsetY
                view.translationZ = 0f
                view.alpha = 0.8f
                view.scaleX = 0.4f
                view.scaleY = 0.4f
            }

            position == -2f -> {
                view.translationX = centerOffsetX
                view.translationY = -majorOffsetY
                view.translationZ = 0f
                view.alpha = 0.8f
                view.scaleX = 0.4f
                view.scaleY = 0.4f
            }

            position > -2f && position < -1f -> {
                // absPosition is |position| - 1. At -1.5 it is 0.5, which with the example numbers
                // gives translationX 298.1875, translationY -56.5, scale 0.5, alpha about 0.85 and
                // translationZ 25.
                val absPosition = 1 - (2 - abs(position))
                view.translationX = ((centerOffsetX - neighborOffsetX) * absPosition + neighborOffsetX)
                view.translationY = -((majorOffsetY - minorOffsetY) * absPosition + minorOffsetY)
                view.translationZ = 50f - absPosition * 50f
                view.alpha = 0.9f - 0.099999964f * absPosition
                view.scaleX = 0.6f - 0.20000002f * absPosition
                view.scaleY = 0.6f - 0.20000002f * absPosition
            }

            position == -1f -> {
                view.translationX = neighborOffsetX
                view.translationY = -minorOffsetY
                view.translationZ = 50f
                view.alpha = 0.9f
                view.scaleX = 0.6f
                view.scaleY = 0.6f
            }

            position > -1f && position < 0f -> {
                val absPosition = abs(position)
                // A positive translationX on a page to the left pulls it back toward the center,
                // so neighboring pages overlap the current one instead of sitting a full page
                // away.
                view.translationX = neighborOffsetX * absPosition
                view.translationY = -minorOffsetY * absPosition
                // Depth falls from 100 to 50 as a page leaves the center. The current page
                // therefore draws above its neighbors, which sit at 50, and the outer pages sit at
                // 0.
                view.translationZ = 100f - absPosition * 50f
                view.alpha = 1f - 0.100000024f * absPosition
                view.scaleX = 0.6f + 0.39999998f * (1 - absPosition)
                view.scaleY = 0.6f + 0.39999998f * (1 - absPosition)
            }

            position == 0f -> {
                view.translationX = 0f
                view.translationY = 0f
                view.translationZ = 100f
                view.alpha = 1f
                view.scaleX = 1f
                view.scaleY = 1f
            }

            position > 0f && position < 1f -> {
                val absPosition = abs(position)
                // This mirrors the left side. Only X flips sign; translationY stays negative on
                // both sides, so every side page is raised.
                view.translationX = -neighborOffsetX * abs(position)
                view.translationY = -minorOffsetY * abs(position)
                view.translationZ = 100f - absPosition * 50f
                view.alpha = 1f - 0.100000024f * absPosition
                view.scaleX = 0.6f + 0.39999998f * (1 - absPosition)
                view.scaleY = 0.6f + 0.39999998f * (1 - absPosition)
            }

            position == 1f -> {
                view.translationX = -neighborOffsetX
                view.translationY = -minorOffsetY
                view.translationZ = 50f
                view.alpha = 0.9f
                view.scaleX = 0.6f
                view.scaleY = 0.6f
            }

            position > 1f && position < 2f -> {
                // Here absPosition counts down, from 1 at position 1 to 0 at position 2. Each
                // formula therefore starts from the neighbor values and ends at the outer values,
                // which is why its shape differs from the left side's.
                val absPosition = 2 - abs(position)
                view.translationX = -(centerOffsetX - absPosition * (centerOffsetX - neighborOffsetX))
                view.translationY = -(majorOffsetY - absPosition * (majorOffsetY - minorOffsetY))
                view.translationZ = 0f + 50f * absPosition
                view.alpha = 0.8f + 0.099999964f * absPosition
                view.scaleX = 0.4f + 0.20000002f * absPosition
                view.scaleY = 0.4f + 0.20000002f * absPosition
            }

            position == 2f -> {
                view.translationX = -centerOffsetX
                view.translationY = -majorOffsetY
                view.translationZ = 0f
                view.alpha = 0.8f
                view.scaleX = 0.4f
                view.scaleY = 0.4f
            }

            position > 2f && position < 3f -> {
                // Beyond position 2 only translationX moves, sliding the page a further 2*sideGap
                // + pageWidth outward by position 3. Size, alpha and height stay at the outer
                // values.
                val absPosition = 1 - (3 - abs(position))
                view.translationX = -centerOffsetX - sideGap * 2 * absPosition - absPosition * pageWidth
                view.translationY = -majorOffsetY
                view.translationZ = 0f
                view.alpha = 0.8f
                view.scaleX = 0.4f
                view.scaleY = 0.4f
            }

            position == 3f -> {
                view.translationX = -centerOffsetX - sideGap * 2 - pageWidth
                view.translationY = -majorOffsetY
                view.translationZ = 0f
                view.alpha = 0.8f
                view.scaleX = 0.4f
                view.scaleY = 0.4f
            }
        }
    }


    /**
     * These are static: transformPage in every instance reads whatever the last constructor wrote.
     */
    companion object {
        private var majorOffsetY = 0f
        private var minorOffsetY = 0f
        private var neighborOffsetX = 0f
        private var centerOffsetX = 0f
    }
}
