package shadow

import kotlin.math.cos

/**
 * The ratios a card's rounded-rect shadow pads its content by (as CardView's shadow drawable does):
 * each side gets the shadow size plus (1 - cos 45°) times the corner radius, and the top and bottom
 * get the shadow size times 1.5 instead of the shadow size.
 */
object CardShadowConfig {

    private val COS_45 = cos(Math.toRadians(45.0)).toFloat()

    private const val SHADOW_MULTIPLIER = 1.5f

    /** cos 45°: the part of the corner radius that needs no padding. */
    @JvmStatic
    fun paddingRatio(): Float = COS_45

    /** How much of the shadow size pads the top and bottom. */
    @JvmStatic
    fun marginRatio(): Float = SHADOW_MULTIPLIER
}
