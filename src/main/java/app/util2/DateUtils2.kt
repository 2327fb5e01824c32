/*
 * Formats timestamps with a caller-supplied pattern, chosen by whether the time is today, in the
 * current year or earlier. Also adds reflection conversions between KClass and Class, tagged
 * logging wrappers, Result and list helpers, and a UTF-8 file reader. Each call creates its own
 * Calendar and SimpleDateFormat in the default locale and time zone, so nothing is shared.
 */
package app.util2

import logging3.Timber as AppLogger
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KClass
import java.lang.Boolean as JavaBoolean
import java.lang.Byte as JavaByte
import java.lang.Character as JavaCharacter
import java.lang.Short as JavaShort
import java.lang.Integer as JavaInteger
import java.lang.Float as JavaFloat
import java.lang.Long as JavaLong
import java.lang.Double as JavaDouble
import java.lang.Void as JavaVoid

object DateUtils2{

    /**
     * Picks the current-year or other-year pattern. For today's times it keeps the text from the
     * first comma onward and prepends prefixToday as plain text, so that pattern's output must
     * contain a comma. E.g. "03-05, 星期三" becomes prefixToday + ", 周三".
     */
    @JvmStatic fun formatDate(timeInMillis: Long,  prefixToday : String,prefixPostYear : String,prefixCurYear : String) : String{
        val sdf = if(timeInMillis.isCurYear()) {
            SimpleDateFormat(prefixCurYear, Locale.getDefault())
        }else{
            SimpleDateFormat(prefixPostYear, Locale.getDefault())
        }

        val result = sdf.format(Date(timeInMillis))
        if(android.text.format.DateUtils.isToday(timeInMillis)) {
            val indexE = result.indexOf(",")
            return StringBuilder(prefixToday).append(result.substring(indexE).replace("星期","周")).toString()
        }
        return sdf.format(Date(timeInMillis)).replace("星期","周")
    }

    /**
     * Unlike formatDate, prefixToday here is the whole pattern. Without useShortTime, only "
     * HH:mm" or " hh:mm" with a leading space is dropped: "MM-dd HH:mm" becomes "MM-dd".
     */
    @JvmStatic fun formatTime(timeInMillis: Long, useShortTime :Boolean, prefixToday : String,prefixPostYear : String,prefixCurYear : String) : String{
         val result = if(android.text.format.DateUtils.isToday(timeInMillis)){
             prefixToday
         }else{
             if(timeInMillis.isCurYear()) {
                 prefixCurYear
             }else{
                 prefixPostYear
             }
         }
        var realResult =  result
        // 不显示时间时去掉时分部分
        if(!useShortTime) {
            realResult = realResult.replace(" HH:mm", "").replace(" hh:mm", "")
        }
        val sdf = SimpleDateFormat(realResult, Locale.getDefault())
        return sdf.format(Date(timeInMillis))
    }

    /**
     * Compares the calendar year of now with that of this, in the default time zone.
     */
    fun Long.isCurYear() : Boolean{
        val objCalendar = Calendar.getInstance()
        objCalendar.time = Date()
        val curYear = objCalendar.get(Calendar.YEAR)
        objCalendar.timeInMillis = this
        return curYear == objCalendar.get(Calendar.YEAR)
    }

    /**
     * Works only for KClass objects that implement ClassBasedDeclarationContainer; any other
     * throws ClassCastException.
     */
    fun <T : Any> KClass<T>.getJavaClass() : Class<T>{
        return (this as ClassBasedDeclarationContainer).jClass as Class<T>
    }

    // 基本类型映射为对应的包装类型
    val KClass<*>.javaObjectType: Class<*>
        get() {
            val clazz = (this as ClassBasedDeclarationContainer).jClass
            // Non-primitive classes return unchanged; primitives map by name, e.g. Int::class
            // (int) to java.lang.Integer.
            if (!clazz.isPrimitive) {
                return clazz
            }
            val name = clazz.name
            return when (name) {
                "boolean" -> JavaBoolean::class.java
                "byte" -> JavaByte::class.java
                "char" -> JavaCharacter::class.java
                "short" -> JavaShort::class.java
                "int" -> JavaInteger::class.java
                "float" -> JavaFloat::class.java
                "long" -> JavaLong::class.java
                "double" -> JavaDouble::class.java
                "void" -> JavaVoid::class.java
                else -> clazz
            }
        }

    fun java.lang.Class<out Any>.getKotlinClass(): KClass<out Any> {
        return Reflection.getOrCreateKotlinClass(this)
    }

    /**
     * Sets hour, minute, second and millisecond to their minimums, which gives the start of that
     * day in the default time zone. For example, 14:37:05.120 becomes 00:00:00.000 the same day.
     */
    fun Long.truncateToMinute() : Long{
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = this
        calendar[Calendar.HOUR_OF_DAY] = calendar.getActualMinimum(Calendar.HOUR_OF_DAY)
        calendar[Calendar.MINUTE] = calendar.getActualMinimum(Calendar.MINUTE)
        calendar[Calendar.SECOND] = calendar.getActualMinimum(Calendar.SECOND)
        calendar[Calendar.MILLISECOND] = calendar.getActualMinimum(Calendar.MILLISECOND)
        return calendar.timeInMillis
    }

    /**
     * Start of the current day, via truncateToMinute.
     */
    fun now() : Long{
        return System.currentTimeMillis().truncateToMinute()
    }

    /**
     * The String overloads check isLoggable first and add the 【EverRec】 tag; log(Throwable) logs
     * without a check, message or tag.
     */
    fun log(msg: String) {
        if (AppLogger.isLoggable(4, null)) {
            AppLogger.log(4, null, null, "【EverRec】 $msg")
        }
    }

    fun logD(msg: String) {
        if (AppLogger.isLoggable(3, null)) {
            AppLogger.log(3, null, null, "【EverRec】 $msg")
        }
    }

    fun log(e: Throwable?) {
        AppLogger.log(6, null, e, null)
    }

    fun log(e: String?,exception: Throwable?) {
        if (AppLogger.isLoggable(6, null)) {
            AppLogger.log(6, null, exception, "【EverRec】 $e")
        }
    }

    /**
     * Returns null on an empty list instead of throwing; otherwise it removes and returns the
     * head.
     */
    fun <T : Any> MutableList<T>.removeFirstOrNull(): T? =
        if (isEmpty()) null else removeAt(0)

    fun createFailure(exception: Throwable): Result<Nothing> = Result.failure(exception)

    /**
     * Rethrows the stored exception; a successful Result does nothing.
     */
    fun Result<*>.throwOnFailure() {
        exceptionOrNull()?.let { throw it }
    }

    /**
     * File(path, key) with a null path resolves key alone. A missing file returns null. Otherwise
     * the lines are joined with their line breaks dropped, an empty file gives "", and an
     * IOException mid-read returns what was read so far. Closing the reader also closes the
     * streams under it.
     */
    fun readFileText(path: String?, key: String?): String? {
        val builder = StringBuilder()
        var bufReader: BufferedReader? = null
        try {
            var bfReader: BufferedReader? = null
            var fr: InputStreamReader? = null
            var fis: FileInputStream? = null
            val fileRead = File(path, key)
            if (!fileRead.exists()) {
                return null
            }
            fis = FileInputStream(fileRead)
            fr = InputStreamReader(fis, "UTF-8")
            bfReader = BufferedReader(fr)
            bufReader = bfReader
            var str: String? = null
            // also stores each line in str before the null check ends the loop.
            while (bfReader.readLine().also { str = it } != null) {
                builder.append(str)
            }
        } catch (e: IOException) {
            // 读取失败时返回已读到的内容
        } finally {
            runCatching {
                bufReader?.close()
            }
        }
        return builder.toString()
    }
}
