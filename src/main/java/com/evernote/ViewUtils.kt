/*
 * Static view helpers: a fixed state array, error-message assembly across two builders, an
 * observable wrapper, and layout inflation guarded by a null check.
 */
package com.evernote

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.reactivex.Observable as Observable2

object ViewUtils {
    @JvmStatic
    fun fiveStateValues(): IntArray {
        return intArrayOf(1, 2, 3, 4, 5)
    }

    @JvmStatic
    fun buildErrorMessage(
        exception: Exception,
        messageBuilder: StringBuilder,
        resultBuilder: StringBuilder
    ): String {
        // Both caller builders are mutated, and a null message is appended as the text "null".
        messageBuilder.append(exception.message)
        resultBuilder.append(messageBuilder.toString())
        return resultBuilder.toString()
    }

    @JvmStatic
    fun <T> withEmptyList(source: Observable2<T>): Observable2<T> {
        return source.startWith(ArrayList<T>())
    }

    // paramName is the caller's parameter name, reported when container is null
    @JvmStatic
    fun inflateLayout(
        container: ViewGroup?,
        paramName: String,
        layoutResId: Int,
        parent: ViewGroup?,
        attachToParent: Boolean
    ): View {
        if (container == null) {
            throw NullPointerException("Parameter specified as non-null is null: parameter $paramName")
        }
        // container only supplies the context; when attachToParent is true, inflate returns parent
        // rather than the new view.
        return LayoutInflater.from(container.context)
            .inflate(layoutResId, parent, attachToParent)
    }
}
