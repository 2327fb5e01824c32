/*
 * Small string helpers: parseUriList splits a bundle string on | into Uris, skipping empty pieces,
 * and two formatters cap counts for display.
 */
@file:JvmName("StringListUtils")

package app.util.text

import android.net.Uri
import com.evernote.android.job.util.support.PersistableBundleCompat

/**
 * 将格式化为 uri 列表的字符串解析为 Uri 对象列表
 *
 * List [key] value 例如："xxx|yyy"
 */
fun parseUriList(job: PersistableBundleCompat, key: String): List<Uri> {
    val urls = job.getString(key, "")
    return urls.split("|").filter { it.isNotEmpty() }.map { Uri.parse(it) }
}

/**
 * 数量过大显示99+
 */
fun formatBadgeCount(count: Int): String {
    return when {
        // Zero and negatives show 0; e.g. 150 gives 99+.
        count <= 0 -> "0"
        count <= 99 -> count.toString()
        else -> "99+"
    }
}

/**
 * 数量超过 [limit] 时显示为 "limit+"，负数返回空串
 */
fun formatCountWithLimit(count: Int, limit: Int): String {
    return when {
        // E.g. limit 50: 51 gives 50+, and -1 gives empty.
        count < 0 -> ""
        count <= limit -> count.toString()
        else -> "$limit+"
    }
}
