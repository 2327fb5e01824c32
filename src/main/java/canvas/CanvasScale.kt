package canvas

/**
 * Factors that size the margins drawn around a paper page on the canvas (see PaperInfo.computeMargins).
 *
 * The vertical margin is the horizontal base scaled by [getScaleFactor], plus the share of the vertical
 * base left over by [getOffsetFactor]; the horizontal margin is the horizontal base plus that same share.
 * With bases of 18 and 8 pixels the margins are 22 (18 + 0.5 * 8) and 20 (16 + 0.5 * 8).
 */
object CanvasScale {

    /** Vertical base margin in units of the horizontal base: 16 of every 18. */
    private const val VERTICAL_TO_HORIZONTAL = 16.0 / 18.0

    /** Share of the vertical base margin that is taken away from both margins. */
    private const val OFFSET_SHARE = 0.5

    @JvmStatic
    fun getScaleFactor(): Double = VERTICAL_TO_HORIZONTAL

    @JvmStatic
    fun getOffsetFactor(): Double = OFFSET_SHARE
}
