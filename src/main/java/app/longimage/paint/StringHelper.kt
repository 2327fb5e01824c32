package app.longimage.paint

import android.widget.TextView
import com.alibaba.fastjson.asm.MethodVisitor
import com.evernote.android.ce.formdialogrequest.AppInitHelper
import java.util.Arrays
import java.util.LinkedList

/**
 * Shared helpers for building strings.
 */
object StringHelper {

    /**
     * Concatenates a String with an int and a char.
     * Example: "a" + 42 + 'b'
     */
    @JvmStatic
    fun concatIntChar(s: String, i: Int, c: Char): String {
        // e.g. ("a", 42, 'b') → "a42b".
        return "$s$i$c"
    }

    /**
     * Concatenates two Strings, an int and a String.
     * Example: "a" + "b" + 42 + "c"
     */
    @JvmStatic
    fun concatStringIntString(s1: String, s2: String, i: Int, s3: String): String {
        return "$s1$s2$i$s3"
    }

    /**
     * Calls [MethodVisitor.visitMethodInsn] and creates a new StringBuilder.
     */
    @JvmStatic
    fun invokeAndNewBuilder(obj: MethodVisitor, intArg: Int, arg1: String, arg2: String, arg3: String): StringBuilder {
        // The result of visitMethodInsn is discarded; the returned builder is always new and empty.
        obj.visitMethodInsn(intArg, arg1, arg2, arg3)
        return StringBuilder()
    }

    /**
     * Creates a StringBuilder holding a String followed by a char.
     */
    @JvmStatic
    fun appendCharToBuilder(sb: String, c: Char): StringBuilder {
        // Despite its name, sb is a String; its content comes before c.
        return StringBuilder().append(sb).append(c)
    }

    /**
     * Appends the exception message to the builder and passes it with the given string
     * to AppInitHelper.unsubscribePush.
     */
    @JvmStatic
    fun logErrorToDialog(ex: Exception, logBuffer: StringBuilder, message: String) {
        // A null exception message is appended as the text "null".
        logBuffer.append(ex.message)
        AppInitHelper.unsubscribePush(message, logBuffer.toString())
    }

    /**
     * Formats the first [size] arguments into a string and sets it to a TextView.
     */
    @JvmStatic
    fun formatIntoView(args: Array<Any?>, size: Int, base: String, expressionText: String, view: TextView) {
        // copyOf cuts args to size or pads with nulls; a negative size throws. If base needs more
        // than size arguments, format throws.
        val result = String.format(base, *Arrays.copyOf(args, size))
        view.setText(result)
    }
}
