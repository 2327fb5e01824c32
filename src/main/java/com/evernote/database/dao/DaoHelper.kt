/*
 * Collects helpers that share no state: an RxJava adapter and a link span factory for the UI, the
 * builder of the super tier feature item list, a lookup over experiment groups, and binary
 * readers. Each reader consumes a fixed number of bytes from a ByteBuffer and advances its
 * position, so calling them in layout order walks a record field by field. readUInt24 and
 * readUInt64 are built on the smaller readers. Bytes are assembled big-endian by hand, except
 * where buffer.int is used, which follows the buffer's ByteOrder.
 */
package com.evernote.database.dao

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.text.style.URLSpan
import com.evernote.adapter.TitleBean as FeatureHeaderItem
import com.evernote.adapter.SuperVipFeatureBean as FeatureItem
import com.evernote.adapter.SuperVipLotteryWrapper
import com.evernote.android.experiment.ExperimentGroup
import com.evernote.client.Account2
import com.evernote.messaging.notesoverview.MessageAttachmentGroupOrder
import com.evernote.messaging.notesoverview.MessageAttachmentGroup as NotesOverviewSort
import com.evernote.note.composer.richtext.GreenURLSpan
import com.evernote.tiers.TierFeature
import com.evernote.tiers.TierFeatures as TierFeatureProvider
import com.obnevio.R
import com.obnevio.paywall.dialog.FeatureDialog
import com.obnevio.paywall.model.FeatureInfo
import tier.AiWrapperHelper
import tier.SuperVipAiWrapper
import tier.TierLotteryUi
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.lang.reflect.InvocationTargetException
import java.nio.ByteBuffer
import java.nio.charset.Charset

/**
 * Lets RxJava operators that take a BiFunction combine a sort key with a descending flag, building
 * a new MessageAttachmentGroupOrder on each call.
 */
class DaoHelper : io.reactivex.functions.BiFunction<NotesOverviewSort.SortKey, Boolean, MessageAttachmentGroupOrder> {

    override fun apply(keySort: NotesOverviewSort.SortKey, isDesc: Boolean): MessageAttachmentGroupOrder {
        return MessageAttachmentGroupOrder(keySort, isDesc)
    }
}

/**
 * Both sides are lowercased, so the prefix match ignores case: a matching url gets a GreenURLSpan,
 * while null or any other url gets a plain URLSpan.
 */
fun createUrlSpan(url: String?): URLSpan = if (url != null &&
    url.toLowerCase().startsWith("evernote:///".toLowerCase())
) {
    GreenURLSpan(url)
} else {
    URLSpan(url)
}

/**
 * Items are added in display order: the optional lottery banner, the main header, the optional
 * AI features block, the tier features, the walnut section, then the peanut section.
 */
fun buildFeatureList(): ArrayList<Any> {
    val list = arrayListOf<Any>()
    // The super tier's lottery switch (config "show_lottery_tier_super", false when unset).
    val showTrailIntroEntry = TierLotteryUi.isLotteryTierEnabled(4)
    if (showTrailIntroEntry) {
        list.add(SuperVipLotteryWrapper())
    }
    list.add(FeatureHeaderItem(R.string.master, R.string.super_vip_feature_pro_sub_title))
    // The super tier's AI features block (config "show_ai_features_tier_super"), collapsed.
    if (AiWrapperHelper.isFeatureEnabled(4)) {
        list.add(SuperVipAiWrapper(isExpanded = false, aiFeatures = AiWrapperHelper.getFeatures()))
    }
    // Drops five keys from the pro features; toMutableList is needed so the next step can remove
    // an entry.
    val visibleTierFeatureList: MutableList<TierFeature> = TierFeatureProvider.getProFeatures().filter {
        it.key != "LIGHT_NOTE" &&
            it.key != "KOLLECTOR" &&
            it.key != "EVER_TIME" &&
            it.key != "VERSE" &&
            it.key != "EVER_MIND"
    }.toMutableList()
    // Removes only the first feature keyed AI.
    visibleTierFeatureList.find {
        "AI" == it.key
    }?.let {
        visibleTierFeatureList.remove(it)
    }
    list.addAll(
        visibleTierFeatureList.map {
            FeatureItem(
                it.iconResId,
                it.titleResId,
                it.descriptionRes,
                it.isNew,
                true,
                if ("AI" == it.key) {
                    FeatureInfo.FeatureChannel.AI
                } else {
                    null
                }
            )
        }
    )
    list.add(
        FeatureHeaderItem(R.string.super_vip_feature_walnut_title, R.string.super_vip_feature_walnut_sub_title)
    )
    val walnutIcons = FeatureDialog.aiIcons
    val walnutTitles = FeatureDialog.aiTitles
    val walnutSubTitles = FeatureDialog.aiDescs
    // Titles and subtitles are read at the icon's index, so each needs at least as many entries as
    // walnutIcons; only indices 0 to 3 are flagged new.
    list.addAll(
        walnutIcons.mapIndexed { index, icon ->
            FeatureItem(
                icon,
                walnutTitles[index],
                walnutSubTitles[index],
                index < 4,
                false,
                FeatureInfo.FeatureChannel.AI
            )
        }
    )
    list.add(
        FeatureHeaderItem(
            R.string.super_vip_feature_peanut_title,
            R.string.super_vip_feature_peanut_sub_title
        )
    )
    val peanutIcons = FeatureDialog.peanutIcons
    val peanutTitles = FeatureDialog.peanutTitles
    val peanutSubTitles = FeatureDialog.peanutDescs
    // Built like the walnut section, but no item is flagged new and no channel is set.
    list.addAll(
        peanutIcons.mapIndexed { index, icon ->
            FeatureItem(
                icon,
                peanutTitles[index],
                peanutSubTitles[index],
                false,
                false,
                null
            )
        }
    )
    return list
}

/**
 * Returns the first group whose groupName equals name, so with duplicate names the earliest wins;
 * an empty list or no match gives default.
 */
fun List<ExperimentGroup>.findExperimentByGroup(
    name: String,
    default: ExperimentGroup
): ExperimentGroup = this.firstOrNull {
    it.groupName == name
} ?: default

/**
 * Calls Looper.getMainLooper through reflection and is true only for a non-null result; the four
 * caught reflection failures give false, and any other exception propagates.
 */
fun isMainLooperAvailable(): Boolean {
    return try {
        val looperClass = Class.forName("android.os.Looper")
        val mainLooper = looperClass.getDeclaredMethod("getMainLooper")
        val mainLooperInstance = mainLooper.invoke(null)
        mainLooperInstance != null
    } catch (e: ClassNotFoundException) {
        false
    } catch (e: NoSuchMethodException) {
        false
    } catch (e: IllegalAccessException) {
        false
    } catch (e: InvocationTargetException) {
        false
    }
}

/**
 * Consumes exactly four bytes and decodes one char per byte, e.g. 0x41 0x42 0x43 0x44 gives
 * "ABCD"; with fewer than four bytes remaining, get throws BufferUnderflowException.
 */
fun readTag(buffer: ByteBuffer): String {
    val buf = ByteArray(4)
    buffer.get(buf)
    return try {
        String(buf, Charset.forName("ISO-8859-1"))
    } catch (e: UnsupportedEncodingException) {
        throw RuntimeException(e)
    }
}

fun readFixed2Dot30(buffer: ByteBuffer): Double {
    val buf = ByteArray(4)
    buffer.get(buf)
    // Byte 0 keeps its sign and the others are masked to 0..255, so 40 00 00 00 gives 2^30 and the
    // result is 1.0.
    val intValue = buf[0].toInt() shl 24 or
        (buf[1].toInt() and 0xff shl 16) or
        (
            buf[2].toInt() and 0xff shl 8
            ) or
        (buf[3].toInt() and 0xff)
    return intValue / 1073741824.0 // 2^30
}

fun readFixed16Dot16(buffer: ByteBuffer): Double {
    val buf = ByteArray(4)
    buffer.get(buf)
    // With the same assembly, 00 01 80 00 gives 98304 / 65536 = 1.5, and FF FF 00 00 gives -65536,
    // which is -1.0.
    val intValue = buf[0].toInt() shl 24 or
        (buf[1].toInt() and 0xff shl 16) or
        (
            buf[2].toInt() and 0xff shl 8
            ) or
        (buf[3].toInt() and 0xff)
    return intValue / 65536.0 // 2^16
}

fun readFixed8Dot8(buffer: ByteBuffer): Float {
    val buf = ByteArray(2)
    buffer.get(buf)
    val intValue = buf[0].toInt() shl 8 or
        (
            buf[1].toInt() and 0xff
            )
    // 01 80 gives 384 / 256 = 1.5, and FF 00 gives -256 / 256 = -1.0.
    return (intValue.toShort()).toFloat() / 0x100.toFloat() // 2^8
}

fun readUInt16(buffer: ByteBuffer): Int {
    var ret = 0
    val high = buffer.get().toInt()
    // Adding 256 to a negative byte brings it into 0..255, so FF FE gives 255 shl 8 plus 254,
    // which is 65534.
    ret += (if (high < 0) high.plus(256) else high) shl 8
    val low = buffer.get().toInt()
    ret += if (low < 0) low.plus(256) else low
    return ret
}

fun readUInt24(buffer: ByteBuffer): Int {
    var ret = 0
    ret += readUInt16(buffer) shl 8
    val low = buffer.get().toInt()
    ret += if (low < 0) low.plus(256) else low
    return ret
}

fun readUInt32(buffer: ByteBuffer): Long {
    // A negative int gets 2^32 added, so FF FF FF FF reads as -1 and returns 4294967295.
    var test = buffer.int.toLong()
    if (test < 0) {
        test += 1L shl 32
    }
    return test
}

fun readUInt64(buffer: ByteBuffer): Long {
    var ret: Long = 0
    ret += readUInt32(buffer).toLong() shl 32
    // A high word of 2^31 or more shifts into the sign bit, e.g. 0x80000000 shl 32 is
    // Long.MIN_VALUE, and that throws; otherwise adding the low word cannot overflow.
    if (ret < 0) {
        throw RuntimeException(
            "I don't know how to deal with UInt64! long is not sufficient" +
                " and I don't want to use BigInt"
        )
    }
    ret += readUInt32(buffer).toLong()
    return ret
}
