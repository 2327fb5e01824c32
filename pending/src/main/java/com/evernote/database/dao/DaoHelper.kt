package com.evernote.database.dao

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.text.style.URLSpan
import apollo.ApolloConfig
import com.evernote.adapter.FeatureHeaderItem
import com.evernote.adapter.FeatureItem
import com.evernote.adapter.LotteryBannerItem
import com.evernote.android.experiment.ExperimentGroup
import com.evernote.client.Account2
import com.evernote.messaging.notesoverview.MessageAttachmentGroupOrder
import com.evernote.messaging.notesoverview.NotesOverviewSort
import com.evernote.note.composer.richtext.GreenURLSpan
import com.evernote.tiers.TierFeature
import com.evernote.tiers.TierFeatureProvider
import com.obnevio.R
import com.obnevio.mindmap.export.ExportMath
import com.obnevio.paywall.dialog.FeatureDialog
import com.obnevio.paywall.model.FeatureInfo
import lottery.LotteryEntries
import lottery.LotteryThresholds
import lottery.ThresholdItem
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.lang.reflect.InvocationTargetException
import java.nio.ByteBuffer
import java.nio.charset.Charset

/**
 * Each apply call builds a new MessageAttachmentGroupOrder from the sort key and the descending
 * flag.
 */
class DaoHelper : io.reactivex.functions.BiFunction<NotesOverviewSort.SortKey, Boolean, MessageAttachmentGroupOrder>, io.sentry.hints.l_2 {

    override fun apply(keySort: NotesOverviewSort.SortKey, isDesc: Boolean): MessageAttachmentGroupOrder {
        return MessageAttachmentGroupOrder(keySort, isDesc)
    }
}

fun createUrlSpan(url: String?): URLSpan = if (url != null &&
    url.toLowerCase().startsWith("evernote:///".toLowerCase())
) {
    GreenURLSpan(url)
} else {
    URLSpan(url)
}

/**
 * Items are added in display order: the optional lottery banner, the main header, the optional
 * threshold row, the tier features, the walnut section, then the peanut section.
 */
fun buildFeatureList(): ArrayList<Any> {
    val list = arrayListOf<Any>()
    // Only tier indexes 1 to 4 map to a config key. Any other value, or no entry, gives a null
    // key, so the banner is not shown.
    val trialKey = when (LotteryEntries.LotteryTierIndexMap.lotteryTierIndex[3]) {
        1 -> "show_lottery_tier_plus"
        2 -> "show_lottery_tier_pre"
        3 -> "show_lottery_tier_pro"
        4 -> "show_lottery_tier_super"
        else -> null
    }
    // A null or empty key skips the config lookup. The lookup itself defaults to false.
    val showTrailIntroEntry = if (trialKey.isNullOrEmpty()) false else ApolloConfig.getInstance()
        .getConfig(trialKey, false)
    if (showTrailIntroEntry) {
        list.add(LotteryBannerItem(null, 1))
    }
    list.add(FeatureHeaderItem(R.string.master, R.string.super_vip_feature_pro_sub_title))
    if (LotteryThresholds.isTierEnabled(4)) {
        list.add(ThresholdItem(null, false, LotteryThresholds.currentThreshold(), 1))
    }
    // Features of these five types never appear in the list.
    val visibleTierFeatureList: MutableList<TierFeature> = TierFeatureProvider.features().filter {
        it.type != "LIGHT_NOTE" &&
            it.type != "KOLLECTOR" &&
            it.type != "EVER_TIME" &&
            it.type != "VERSE" &&
            it.type != "EVER_MIND"
    }.toMutableList()
    // Only the first feature of type AI is removed. Any later AI entry stays in the list and is
    // tagged FeatureInfo.Type.AI below.
    visibleTierFeatureList.find {
        "AI" == it.type
    }?.let {
        visibleTierFeatureList.remove(it)
    }
    list.addAll(
        visibleTierFeatureList.map {
            FeatureItem(
                it.icon,
                it.title,
                it.subTitle,
                it.showCount,
                true,
                if ("AI" == it.type) {
                    FeatureInfo.Type.AI
                } else {
                    null
                }
            )
        }
    )
    list.add(
        FeatureHeaderItem(R.string.super_vip_feature_walnut_title, R.string.super_vip_feature_walnut_sub_title)
    )
    // The three walnut collections are read by the same index. Titles and subtitles must be at
    // least as long as walnutIcons, or mapIndexed fails.
    val walnutIcons = FeatureDialog.walnutIcons
    val walnutTitles = FeatureDialog.walnutTitles
    val walnutSubTitles = FeatureDialog.walnutSubTitles
    list.addAll(
        walnutIcons.mapIndexed { index, icon ->
            FeatureItem(
                icon,
                walnutTitles[index],
                walnutSubTitles[index],
                index < 4,
                false,
                FeatureInfo.Type.AI
            )
        }
    )
    list.add(
        FeatureHeaderItem(
            R.string.super_vip_feature_peanut_title,
            R.string.super_vip_feature_peanut_sub_title
        )
    )
    // The peanut collections follow the same rule: peanutTitles and peanutSubTitles must cover
    // every index of peanutIcons.
    val peanutIcons = FeatureDialog.peanutIcons
    val peanutTitles = FeatureDialog.peanutTitles
    val peanutSubTitles = FeatureDialog.peanutSubTitles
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
 * This returns the first group whose name matches exactly. An empty list, or no match, returns
 * default.
 */
fun List<ExperimentGroup>.findExperimentByGroup(
    name: String,
    default: ExperimentGroup
): ExperimentGroup = this.firstOrNull {
    it.groupName == name
} ?: default

/**
 * Looper is reached through reflection, so a missing class or method returns false instead of
 * failing to link. Only these four exceptions are caught; any others propagate.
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
 * This reads exactly four bytes and advances the position. ISO-8859-1 maps each byte to one char,
 * so the tag always has four characters.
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

/**
 * This is big-endian signed 2.30 fixed point. Only the top byte keeps its sign. Example: 40 00 00
 * 00 gives 2^30, which is 1.0. The range is -2.0 up to just under 2.0.
 */
fun readFixed2Dot30(buffer: ByteBuffer): Double {
    val buf = ByteArray(4)
    buffer.get(buf)
    val intValue = buf[0].toInt() shl 24 or
        (buf[1].toInt() and 0xff shl 16) or
        (
            buf[2].toInt() and 0xff shl 8
            ) or
        (buf[3].toInt() and 0xff)
    return intValue / 1073741824.0 // 2^30
}

/**
 * This is big-endian signed 16.16. Example: 00 01 80 00 gives 98304, and 98304 / 65536 is 1.5.
 */
fun readFixed16Dot16(buffer: ByteBuffer): Double {
    val buf = ByteArray(4)
    buffer.get(buf)
    val intValue = buf[0].toInt() shl 24 or
        (buf[1].toInt() and 0xff shl 16) or
        (
            buf[2].toInt() and 0xff shl 8
            ) or
        (buf[3].toInt() and 0xff)
    return intValue / 65536.0 // 2^16
}

/**
 * This is big-endian signed 8.8, and toShort keeps the sign. Example: 01 80 gives 384 / 256 = 1.5,
 * and FF 80 gives -128 / 256 = -0.5.
 */
fun readFixed8Dot8(buffer: ByteBuffer): Float {
    val buf = ByteArray(2)
    buffer.get(buf)
    val intValue = buf[0].toInt() shl 8 or
        (
            buf[1].toInt() and 0xff
            )
    return (intValue.toShort()).toFloat() / 0x100.toFloat() // 2^8
}

/**
 * Adding 256 turns a negative signed byte into its unsigned value. Example: FF FE gives 255 shl 8
 * + 254 = 65534.
 */
fun readUInt16(buffer: ByteBuffer): Int {
    var ret = 0
    val high = buffer.get().toInt()
    ret += (if (high < 0) high.plus(256) else high) shl 8
    val low = buffer.get().toInt()
    ret += if (low < 0) low.plus(256) else low
    return ret
}

/**
 * Three big-endian bytes, giving a range of 0 to 16777215.
 */
fun readUInt24(buffer: ByteBuffer): Int {
    var ret = 0
    ret += readUInt16(buffer) shl 8
    val low = buffer.get().toInt()
    ret += if (low < 0) low.plus(256) else low
    return ret
}

/**
 * buffer.int follows the buffer's byte order. A negative value is raised by 2^32, so -1 becomes
 * 4294967295.
 */
fun readUInt32(buffer: ByteBuffer): Long {
    var test = buffer.int.toLong()
    if (test < 0) {
        test += 1L shl 32
    }
    return test
}

/**
 * A high word of 2^31 or more makes the long negative and throws. By then only four bytes have
 * been consumed. Returned values are always below 2^63.
 */
fun readUInt64(buffer: ByteBuffer): Long {
    var ret: Long = 0
    ret += readUInt32(buffer).toLong() shl 32
    if (ret < 0) {
        throw RuntimeException(
            "I don't know how to deal with UInt64! long is not sufficient" +
                " and I don't want to use BigInt"
        )
    }
    ret += readUInt32(buffer).toLong()
    return ret
}

// Solves a triangular system block by block, updating the remaining rows of B after each block.
fun solveTriangularBlocked(
    blockSize: Int,
    upper: Boolean,
    R: pw.r_2,
    B: pw.r_2,
    transpose: Boolean
) {
    // Only the upper case is handled here. Otherwise the whole solve is passed to
    // solveTriangularUnblocked.
    if (upper) {
        val N = B.d - B.b
        if (R.b() != N) throw IllegalArgumentException(
            "Number of columns in R must be equal to " + "the number of rows in B"
        )
        if (R.c() != N) throw IllegalArgumentException(
            "Number of rows in R must be equal to the number of rows in B"
        )
        // These objects wrap B.a and R.a. The loop only moves their bounds, so the solves write
        // into B.a.
        val sub = pw.r_2(B.a)
        val subR = pw.r_2(R.a)
        val joinB = pw.r_2(B.a)
        // The transposed solve walks blocks forward from 0. Otherwise it starts at the last block
        // and walks back. Example: N=10 with blockSize 4 gives offsets 8, 4, 0. N=8 gives a start
        // of 8, which equals N, so the offsets are 4, 0.
        var offset = if (transpose) {
            0
        } else {
            val start = N - N % blockSize
            if (start == N && N >= blockSize) start - blockSize else start
        }
        val step = (if (transpose) blockSize else -blockSize)
        while ((if (transpose) offset < N else offset >= 0)) {
            // The last block can be short. Example: N=10 at offset 8 gives a block of 2.
            val subSize = Math.min(blockSize, N - offset)
            subR.c = R.c + offset
            subR.e = subR.c + subSize
            subR.b = R.b + offset
            subR.d = subR.b + subSize
            joinB.c = B.c
            joinB.e = B.e
            joinB.b = B.b + offset
            joinB.d = joinB.b + subSize
            solveTriangularBlock(blockSize, true, subR, joinB, transpose, false)
            // This checks whether rows remain outside the solved block that still need updating.
            // Transposed, the block must end before R.d; otherwise it must not start at row 0.
            val lastElement =
                if (transpose) subR.d < R.d else subR.b > 0
            if (lastElement) {
                if (transpose) {
                    subR.c = subR.e
                    subR.e = Math.min(subR.c + blockSize, R.e)
                    subR.b = R.b
                    joinB.b = B.b
                    sub.b = joinB.d
                    sub.d = Math.min(sub.b + blockSize, B.d)
                } else {
                    subR.d = subR.b
                    subR.b = subR.d - blockSize
                    subR.e = R.e
                    joinB.d = B.d
                    sub.b = joinB.b - blockSize
                    sub.d = joinB.b
                }
                // The columns of B are updated in strips of blockSize. The last strip may be
                // narrower.
                var k = B.c
                while (k < B.e) {
                    joinB.c = k
                    joinB.e = Math.min(k + blockSize, B.e)
                    k += blockSize
                    sub.c = joinB.c
                    sub.e = joinB.e
                    if (transpose) {
                        qw.a_2.b(
                            blockSize, subR, joinB,
                            sub
                        )
                    } else {
                        qw.a_2.a(
                            blockSize, subR, joinB,
                            sub
                        )
                    }
                }
            }
            offset += step
        }
    } else {
        solveTriangularUnblocked(blockSize, R, B, transpose)
    }
}

// Solves a single triangular block T against B in place.
fun solveTriangularBlock(
    blockSize: Int,
    invert: Boolean,
    T: pw.r_2,
    B: pw.r_2,
    transpose: Boolean,
    reuseB: Boolean
) {
    val N = T.d - T.b
    // T may have at most blockSize rows.
    if (N > blockSize) throw IllegalArgumentException(
        "T can be at most the size of a block"
    )
    val T_c = Math.min(
        blockSize, T.a.numRows -
            T.b
    )

    val T_a = Math.min(
        blockSize, T.a.numCols -
            T.c
    )

    // Example: T.b=4, T.c=4, numCols=10 and T_c=4 give an offset of 40 + 16 = 56.
    val T_offset = T.b * T.a.numCols + T.c * T_c
    val A = T.a.data
    val W = B.a.data
    // This path supports only invert and transpose both false; anything else throws. It walks the
    // rows of B in steps of blockSize.
    if (reuseB) {
        if (invert) throw IllegalArgumentException("Operation not yet supported")
        if (transpose) throw IllegalArgumentException("Operation not yet supported")
        var i = B.b
        while (i < B.d) {
            val maxK = i + blockSize
            val workWidth = Math.min(B.d, maxK) - i
            val B_offset = i * B.a.numCols + B.c * workWidth
            for (j in 0 until workWidth) {
                for (k in 0 until T_c) {
                    var sum = W[B_offset + j * T_c +
                        k]
                    var aj = T_offset + k * T_c
                    val endJ = aj + k
                    while (aj != endJ) {
                        sum -= A[aj] * W[B_offset + j * T_c +
                            aj - (T_offset + k * T_c)]
                        aj++
                    }
                    W[B_offset + j * T_c + k] = sum / A[aj]
                }
            }
            i = maxK
        }
        return
    }
    // Every path below this point requires T and B to have the same number of rows.
    if (N != B.d - B.b) throw IllegalArgumentException(
        "T and B must have the same number of rows."
    )
    if (invert) {
        // The transposed inverse runs k upward, subtracting the entries before k. The untransposed
        // one runs k downward, subtracting the entries after k.
        if (transpose) {

            var i = B.c
            while (i < B.e) {
                // Each strip covers up to blockSize columns. Example: B.c=0 and B.e=10 give widths
                // 4, 4, 2.
                val B_offset = B.b * B.a.numCols + i * N
                val maxK = i + blockSize
                val workWidth = Math.min(B.e, maxK) - i
                for (j in 0 until workWidth) {
                    for (k in 0 until N) {
                        val B_index = k * workWidth + B_offset + j
                        var sum = W[B_index]
                        for (l in 0 until k) {
                            sum -= A[l * N + T_offset + k] * W[l * workWidth + B_offset + j]
                        }
                        W[B_index] = sum / A[k * N + T_offset + k]
                    }
                }
                i = maxK
            }
        } else {
            var i = B.c
            while (i < B.e) {
                val B_offset = B.b * B.a.numCols + i * N
                val maxK = i + blockSize
                val workWidth = Math.min(B.e, maxK) - i
                for (j in 0 until workWidth) {
                    for (k in N - 1 downTo 0) {
                        val B_index = k * workWidth + B_offset + j
                        var sum = W[B_index]
                        for (l in k + 1 until N) {
                            sum -= A[k * N + T_offset + l] * W[l * workWidth + B_offset + j]
                        }
                        W[B_index] = sum / A[k * N + T_offset + k]
                    }
                }
                i = maxK
            }
        }
    } else {
        // The transposed case steps through T with stride T_a and runs k downward. The
        // untransposed case is handed to ExportMath.solveLower one strip at a time.
        if (transpose) {
            var i = B.c
            while (i < B.e) {
                val B_offset = B.b * B.a.numCols + i * N
                val maxK = i + blockSize
                val workWidth = Math.min(B.e, maxK) - i
                for (j in 0 until workWidth) {
                    for (k in N - 1 downTo 0) {
                        val B_index = k * workWidth + B_offset + j
                        var sum = W[B_index]
                        for (l in k + 1 until N) {
                            sum -= A[l * T_a + T_offset + k] * W[l * workWidth + B_offset + j]
                        }
                        W[B_index] = sum / A[k * T_a + T_offset + k]
                    }
                }
                i = maxK
            }
        } else {
            var i = B.c
            while (i < B.e) {
                val B_offset = B.b * B.a.numCols + i * N

                val maxK = i + blockSize
                val workWidth = Math.min(B.e, maxK) - i
                ExportMath.solveLower(
                    A, W, N, workWidth, T_a, T_offset, B_offset
                )
                i = maxK
            }
        }
    }
}

// Lower-triangular counterpart of solveTriangularBlocked.
fun solveTriangularUnblocked(
    blockSize: Int,
    R: pw.r_2,
    B: pw.r_2,
    transpose: Boolean
) {
    val sub = pw.r_2(B.a)
    val subR = pw.r_2(R.a)
    val joinB = pw.r_2(B.a)
    val N = B.d - B.b
    var offset: Int
    var step: Int
    // The direction is the reverse of solveTriangularBlocked: untransposed walks forward and
    // transposed walks back.
    if (transpose) {
        offset = N - N % blockSize
        if (offset == N && N >= blockSize) offset -= blockSize
        step = -blockSize
    } else {
        offset = 0
        step = blockSize
    }
    while ((if (transpose) offset >= 0 else offset < N)) {
        val subSize = Math.min(blockSize, N - offset)
        subR.c = R.c + offset
        subR.e = subR.c + subSize
        subR.b = R.b + offset
        subR.d = subR.b + subSize
        joinB.c = B.c
        joinB.e = B.e
        joinB.b = B.b + offset
        joinB.d = joinB.b + subSize
        // invert is false here, unlike the upper solve.
        solveTriangularBlock(blockSize, false, subR, joinB, transpose, false)
        val lastElement =
            if (transpose) subR.b > 0 else subR.d < R.d
        if (lastElement) {
            if (transpose) {
                subR.e = subR.c
                subR.c = subR.e - blockSize
                subR.d = R.d
                joinB.d = B.d
                sub.b = joinB.b - blockSize
                sub.d = joinB.b
            } else {
                subR.b = subR.d
                subR.d = Math.min(subR.b + blockSize, R.d)
                subR.c = R.c
                joinB.b = B.b
                sub.b = joinB.d
                sub.d = Math.min(sub.b + blockSize, B.d)
            }
            var k = B.c
            while (k < B.e) {
                joinB.c = k
                joinB.e = Math.min(k + blockSize, B.e)
                k += blockSize
                sub.c = joinB.c
                sub.e = joinB.e
                if (transpose) {
                    qw.a_2.b(
                        blockSize, subR, joinB,
                        sub
                    )
                } else {
                    qw.a_2.a(
                        blockSize, subR, joinB,
                        sub
                    )
                }
            }
        }
        offset += step
    }
}
