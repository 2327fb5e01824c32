/*
 * Builds a StaticLayout that ellipsizes at the end and is capped at maxLines on every API level.
 * On M and later it uses StaticLayout.Builder. Below M it uses a constructor that takes a text
 * direction and maxLines, looked up once by reflection. When that lookup or its call fails, it
 * falls back to the public constructor, which has no maxLines.
 */
package com.obnevio.task.calendar.day.view

import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.text.TextDirectionHeuristic
import android.text.TextDirectionHeuristics
import android.text.TextPaint
import android.text.TextUtils
import java.lang.reflect.Constructor

object StaticLayoutCompat {

    /**
     * Kotlin's lazy caches a null result as well, so a failed reflective lookup runs only once and
     * is never retried.
     */
    private val constructorLazy = lazy(StaticLayoutConstructorLoader)

    @JvmStatic
    fun createStaticLayout(
        source: CharSequence?,
        start: Int,
        end: Int,
        paint: TextPaint?,
        width: Int,
        align: Layout.Alignment,
        spacingMult: Float,
        spacingAdd: Float,
        includePad: Boolean,
        ellipsizedWidth: Int,
        maxLines: Int
    ): StaticLayout {
        return when {
            // Builder.setLineSpacing takes (add, mult), the reverse of the constructors'
            // (spacingMult, spacingAdd) order below.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ->
                StaticLayout.Builder.obtain(source, start, end, paint, width)
                    .setAlignment(align)
                    .setLineSpacing(spacingAdd, spacingMult)
                    .setIncludePad(includePad)
                    .setEllipsize(TextUtils.TruncateAt.END)
                    .setEllipsizedWidth(ellipsizedWidth)
                    .setMaxLines(maxLines)
                    .apply {
                        // Break strategy is set only on Q and later; on M to P the Builder's
                        // default strategy applies.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE)
                        }
                    }
                    .build()
            else -> {
                // On this path and in the catch below, maxLines is not applied, so the text is
                // limited only by width ellipsizing.
                val staticLayoutConstructor = constructorLazy.value ?: return StaticLayout(
                    source, start, end, paint, width, align, spacingMult, spacingAdd, includePad, TextUtils.TruncateAt.END, ellipsizedWidth
                )
                try {
                    // Arguments must match the 13-parameter signature in
                    // StaticLayoutConstructorLoader in order and type. Text direction is fixed to
                    // first-strong with left-to-right as the fallback.
                    staticLayoutConstructor.newInstance(
                        source, start, end, paint, width, align, TextDirectionHeuristics.FIRSTSTRONG_LTR,
                        spacingMult, spacingAdd, includePad, TextUtils.TruncateAt.END, ellipsizedWidth, maxLines
                    ) as StaticLayout
                } catch (e: Exception) {
                    StaticLayout(
                        source, start, end, paint, width, align, spacingMult, spacingAdd, includePad, TextUtils.TruncateAt.END, ellipsizedWidth
                    )
                }
            }
        }
    }

    /**
     * Implements () -> Constructor? so the object can be handed straight to lazy.
     */
    private object StaticLayoutConstructorLoader :
            () -> Constructor<StaticLayout>? {
        override fun invoke(): Constructor<StaticLayout>? {
            return try {
                StaticLayout::class.java.getConstructor(
                    CharSequence::class.java,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    TextPaint::class.java,
                    Int::class.javaPrimitiveType,
                    Layout.Alignment::class.java,
                    TextDirectionHeuristic::class.java,
                    Float::class.javaPrimitiveType,
                    Float::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType,
                    TextUtils.TruncateAt::class.java,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType
                ).apply {
                    isAccessible = true
                }
            } catch (throwable: Throwable) {
                // Any failure, such as a missing constructor, yields null, which makes
                // createStaticLayout use the public constructor.
                null
            }
        }
    }
}
