/*
 * Formats plural-aware strings by handing a template and named values to a PlurrImpl built for the
 * locale's language. Resource-id overloads resolve the string and delegate to the String
 * overloads. Only the String overloads call plurr. Any exception there is logged at error level,
 * and the unformatted template is returned instead of being thrown.
 */
package com.evernote.android.plurals

import android.content.Context
import android.util.Log
import androidx.annotation.StringRes
import androidx.annotation.VisibleForTesting
import logging3.Timber as Logger
import app.util3.AppUtils
import java.util.Locale

class PluralFormatter(private val context: Context) {

    @VisibleForTesting
    var locale: Locale = AppUtils.getLocaleOrDefault(context.resources.configuration)

    /**
     * Built once at construction from the language of locale; assigning locale afterwards does not
     * rebuild it.
     */
    private val plurr = PlurrImpl(locale.language)

    fun format(@StringRes template: Int, name: String, value: String): String = format(context.getString(template), name, value)

    fun format(@StringRes template: Int, name1: String, value1: String, name2: String, value2: String): String = format(context.getString(template), name1, value1, name2, value2)

    fun format(@StringRes template: Int, name1: String, value1: String, name2: String, value2: String, name3: String, value3: String): String = format(context.getString(template), name1, value1, name2, value2, name3, value3)

    fun format(@StringRes template: Int, name1: String, value1: String, name2: String, value2: String, name3: String, value3: String, name4: String, value4: String): String = format(context.getString(template), name1, value1, name2, value2, name3, value3, name4, value4)

    fun format(@StringRes template: Int, name1: String, value1: String?, name2: String, value2: String?, name3: String, value3: String?, name4: String, value4: String?, name5: String, value5: String?): String = format(context.getString(template), name1, value1 ?: "", name2, value2 ?: "", name3, value3 ?: "", name4, value4 ?: "", name5, value5 ?: "")

    fun format(template: String, value: Any): String = format(template, value.toString())

    /**
     * A lone value is bound under the name "N".
     */
    fun format(template: String, value: String): String = format(template, "N", value)

    /**
     * Wraps the single pair in a map. On any exception from plurr the template comes back
     * unchanged.
     */
    fun format(template: String, name: String = "N", value: String): String =
            try {
                plurr.format(template, mapOf(name to value))
            } catch (e: Exception) {
                if (Logger.isLoggable(Log.ERROR, null)) {
                    Logger.log(Log.ERROR, null, e, "format(): returns template for plural")
                }
                template
            }

    /** The template with its name/value pairs given in one array (name1, value1, name2, value2, ...). */
    fun format(@StringRes template: Int, args: Array<Any?>): String =
            format(context.getString(template), *Array(args.size) { args[it]?.toString() ?: "" })

    /**
     * Passes the strings to plurr as one array in the order given, without building a map;
     * failures are handled the same way as the map-based overload.
     */
    fun format(template: String, vararg args: String): String =
            try {
                plurr.format(template, args)
            } catch (e: Exception) {
                if (Logger.isLoggable(Log.ERROR, null)) {
                    Logger.log(Log.ERROR, null, e, "format(): returns template for plural")
                }
                template
            }
}
