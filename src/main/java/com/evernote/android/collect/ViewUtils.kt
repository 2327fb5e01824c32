/*
 * Combines a node-to-view factory for a drawing canvas with static helpers. The helpers cover
 * fixed-width hex formatting, a cubic ease, null-tolerant equality, wrappers over ImageView and
 * TextView setters, a copy into a CopyOnWriteArrayList and a gate for the AI writing feature. The
 * helpers share no state. Each depends only on its arguments, except the feature gate, which reads
 * an A/B plan and a gate.
 */
package com.evernote.android.collect

import android.widget.ImageView
import android.widget.TextView
import com.evernote.skitchkit.models.SkitchDomArrow
import com.evernote.skitchkit.models.SkitchDomEllipse
import com.evernote.skitchkit.models.SkitchDomLine
import com.evernote.skitchkit.models.SkitchDomNode
import com.evernote.skitchkit.models.SkitchDomPolygon
import com.evernote.skitchkit.models.SkitchDomStamp
import com.evernote.skitchkit.models.SkitchDomText
import com.evernote.skitchkit.models.SkitchDomVector
import com.evernote.skitchkit.views.active.ActiveArrow
import com.evernote.skitchkit.views.active.ActiveEllipse
import com.evernote.skitchkit.views.active.ActiveLine
import com.evernote.skitchkit.views.active.ActiveNode
import com.evernote.skitchkit.views.active.ActiveNodeFactory
import com.evernote.skitchkit.views.active.ActivePolygon
import com.evernote.skitchkit.views.active.ActiveStamp
import com.evernote.skitchkit.views.active.ActiveText
import com.evernote.skitchkit.views.active.ActiveVector
import com.obnevio.abtest.ABTestId
import com.obnevio.abtest.PlanType
import com.obnevio.ai.AiFeatureGate
import common.UtilityContract
import com.evernote.skitchkit.views.SkitchActiveDrawingView as DrawingHost
import logging3.Timber as AppLog
import java.util.Objects
import java.util.concurrent.CopyOnWriteArrayList

open class ViewUtils : ActiveNodeFactory, UtilityContract {
    override fun createView(node: SkitchDomNode?, parent: DrawingHost, scale: Float, scaleY: Float): ActiveNode? {
        // Chooses the view class by the node's runtime type in a fixed order, so if one model type
        // extends another the earlier check wins. A null node, or one matching none of the listed
        // types, yields null.
        var view: ActiveNode? = null
        if (node == null) {
            return null
        } else if (node is SkitchDomArrow) {
            view = ActiveArrow(node, parent)
        } else if (node is SkitchDomPolygon) {
            view = ActivePolygon(node, parent)
        } else if (node is SkitchDomEllipse) {
            view = ActiveEllipse(node, parent)
        } else if (node is SkitchDomLine) {
            view = ActiveLine(node, parent)
        } else if (node is SkitchDomVector) {
            view = ActiveVector(node, parent)
        } else if (node is SkitchDomStamp) {
            view = ActiveStamp(node, parent)
        } else if (node is SkitchDomText) {
            view = ActiveText(node, parent)
        }
        return view
    }

    companion object {
        // Every entry is null-checked and stored as a null placeholder.
        @JvmStatic
        fun copyAsCopyOnWriteList(list: List<io.sentry.EventProcessor>?): List<Any?> {
            val result = ArrayList<Any?>()
            // A null list yields an empty list, and the first null element throws
            // NullPointerException.
            list?.let { items ->
                for (item in items) {
                    Objects.requireNonNull(item)
                    result.add(null)
                }
            }
            return CopyOnWriteArrayList(result)
        }

        @JvmStatic
        fun isAiWritingEnabled(): Boolean {
            val planType = ABTestId.AI_ASSISTANT_WRITING_STRATEGY_TEST_ID.planTypeWithDefaultPlanB
            if (AppLog.isLoggable(3, null)) {
                AppLog.log(3, null, null, "what's is your plan: " + planType)
            }
            // Returns true only when the plan is PLAN_B and the gate allows the assistant entry.
            // Because && short-circuits, the gate and its log line are reached only under PLAN_B.
            if (planType === PlanType.PLAN_B && AiFeatureGate.shouldShowEntryAiAssistant().also {
                    if (AppLog.isLoggable(3, null)) {
                        AppLog.log(3, null, null, "current ai is enable: $it")
                    }
                }) {
                return true
            }
            return false
        }

        @JvmStatic
        fun toSignedHex(i: Int): String {
            val cArr1 = CharArray(9)
            val v = if (i < 0) {
                cArr1[0] = '-'
                -i
            } else {
                cArr1[0] = '+'
                i
            }
            var v1 = v
            for (i3 in 0..7) {
                cArr1[8 - i3] = Character.forDigit(v1 and 15, 16)
                v1 = v1 shr 4
            }
            return String(cArr1)
        }

        @JvmStatic
        fun toHexDigit(i: Int): String {
            // Only the low four bits are used, so 26 gives "a".
            return String(charArrayOf(Character.forDigit(i and 15, 16)))
        }

        @JvmStatic
        fun toHex2(i: Int): String {
            // Like toHex4, toHex8 and toHex16, this fills the array from the right, one nibble per
            // position, shifting right each time. The output therefore has a fixed width and
            // higher bits are dropped. Example: 0x1AB writes b then a and returns "ab".
            val cArr1 = CharArray(2)
            var v = i
            for (i3 in 0..1) {
                cArr1[1 - i3] = Character.forDigit(v and 15, 16)
                v = v shr 4
            }
            return String(cArr1)
        }

        @JvmStatic
        fun toHex4(i: Int): String {
            // Each position takes only the low nibble, so -1 yields "ffff" and 0x12345 yields
            // "2345".
            val cArr1 = CharArray(4)
            var v = i
            for (i3 in 0..3) {
                cArr1[3 - i3] = Character.forDigit(v and 15, 16)
                v = v shr 4
            }
            return String(cArr1)
        }

        @JvmStatic
        fun toHex8(i: Int): String {
            val cArr1 = CharArray(8)
            var v = i
            for (i3 in 0..7) {
                cArr1[7 - i3] = Character.forDigit(v and 15, 16)
                v = v shr 4
            }
            return String(cArr1)
        }

        @JvmStatic
        fun toHex16(i: Long): String {
            val cArr1 = CharArray(16)
            var v = i
            for (i3 in 0..15) {
                // Masks with 15L before converting so the nibble fits forDigit's Int argument; -1L
                // gives sixteen "f"s.
                cArr1[15 - i3] = Character.forDigit((v and 15L).toInt(), 16)
                v = v shr 4
            }
            return String(cArr1)
        }

        @JvmStatic
        fun toHexAuto(i: Int): String {
            // i.toChar().code equals i only for 0..65535, so values that fit a char get four
            // digits and the rest get eight. Examples: 0x41 gives "0041", 0x10000 gives
            // "00010000", and -1 gives "ffffffff".
            return if (i == i.toChar().code) toHex4(i) else toHex8(i)
        }

        @JvmStatic
        fun easeOutCubic(i: Float, f: Float, f2: Float, f3: Float): Float {
            // Treats i as elapsed time, f as start, f2 as total change and f3 as duration. The
            // first half accelerates as a cubic, and the second half decelerates symmetrically.
            // Example with f=0, f2=100, f3=10: i=2.5 gives 6.25, i=5 gives 50 and i=10 gives 100.
            val f4 = i / (f3 / 2.0f)
            return if (f4 < 1.0f) f2 / 2.0f * f4 * f4 * f4 + f else f2 / 2.0f * ((f4 - 2.0f) * (f4 - 2.0f) * (f4 - 2.0f) + 2.0f) + f
        }

        @JvmStatic
        fun equalsSafe(v1: Any?, v2: Any?): Boolean {
            // The identity check makes two nulls equal. Otherwise a null v1 gives false and equals
            // decides, which also covers a null v2.
            return (v1 === v2) || (v1 != null && v1 == v2)
        }

        @JvmStatic
        fun setImageRes(imageView: ImageView, resId: Int) {
            imageView.setImageResource(resId)
        }

        @JvmStatic
        fun setTextColorRes(textView: TextView, resId: Int) {
            textView.setTextColor(resId)
        }

        @JvmStatic
        fun setTextRes(textView: TextView, resId: Int) {
            // setText with an Int treats the value as a string resource id.
            textView.setText(resId)
        }
    }

}
