package com.evernote.ui.phone

object PhoneUtils {

    private val ORDER_SUFFIX = Regex("^(.*)\\((\\d+)\\)$")

    /**
     * The next name in the order "name", "name(1)", "name(2)", ...: a name that already ends with
     * "(n)" gets n + 1, any other name gets "(1)". Used to retry creating something whose name is taken.
     */
    @JvmStatic
    fun nextOrderedString(name: String): String {
        val match = ORDER_SUFFIX.matchEntire(name)
        val number = match?.groupValues?.get(2)?.toIntOrNull()
        return if (match != null && number != null) {
            "${match.groupValues[1]}(${number + 1})"
        } else {
            "$name(1)"
        }
    }
}
