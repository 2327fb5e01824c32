/*
 * The names that ScreenshotUriFilter treats as screenshots, compared ignoring case.
 */
package screenshot.filter

internal object ScreenshotKeywords {

    private val SCREENSHOT_KEYWORDS = arrayListOf("screenshot", "screen_shot")

    val keywords: List<String>
        get() = SCREENSHOT_KEYWORDS

}
