package app.base.util

object LocaleUtils {

    /** An int flag as a boolean, as the database stores it: 0 is false, any other value true. */
    @JvmStatic
    fun toBoolean(value: Int): Boolean = value != 0
}
