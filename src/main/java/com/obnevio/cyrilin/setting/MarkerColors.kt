package com.obnevio.cyrilin.setting

/**
 * The highlight colours a marker can be given, as "#RRGGBB" strings. The app offers the note
 * editor's highlight colours (the marker's three defaults, #FFDCEB, #FFF199 and #D4E9FF, are among
 * them), and the marker keeps the colour values the app writes to it: the colours read back from
 * it are matched against the same palette, and already mapped colours are mapped again
 * (setSelectedColors), so a colour maps to itself.
 */
object MarkerColors {

    private val appColors = listOf(
        "#FFF199",
        "#E9EEB5",
        "#DBF3CD",
        "#C8F0D7",
        "#FFDEBD",
        "#FFDCEB",
        "#D4E9FF",
        "#C1F5EE",
        "#FFDCD1",
        "#DADBF1",
        "#D9D9D9"
    )

    /** The palette in the order the colour screen shows it (and saves the chosen colours). */
    fun getAppColors(): List<String> = appColors

    /** The value written to the marker for an app colour. */
    fun toMarkerColor(appColor: String): String = appColor

    /**
     * The app colour for a colour the marker reports; one outside the palette gives [defaultColor],
     * or the colour itself when no default is given.
     */
    fun toAppColor(markerColor: String, defaultColor: String?): String =
        appColors.firstOrNull { it.equals(markerColor, ignoreCase = true) } ?: defaultColor ?: markerColor
}
