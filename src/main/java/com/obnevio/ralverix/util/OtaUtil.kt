/*
 * OTA helpers for the pen. They extract the payload from a firmware image and write or read
 * firmware bytes on disk. They also pick the OTA config entry by pen name or model and derive the
 * MAC address to use. loadOtaInfo reads a JSON config string and reports version and package
 * through a callback. Failures mostly surface as null rather than exceptions.
 */
package com.obnevio.ralverix.util

import android.text.TextUtils
import com.evernote.Evernote
import com.obnevio.ralverix.notebook.PenBindingManager
import logging3.Timber as AppLogger
import org.json.JSONObject
import app.usb.FileUtils2
import app.usb.HexUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Locale

//校验TQL文件头，按头部记录的长度和偏移截取数据段
fun extractPayload(firmwareBytes: ByteArray?): ByteArray? {
    // A null input, or one shorter than 3 bytes, or with a mismatched header, yields null before
    // any copying.
    firmwareBytes ?: return null
    if (firmwareBytes.size < 3 || !(firmwareBytes[0] == 0x54.toByte() && firmwareBytes[1] == 0x51.toByte() && firmwareBytes[2] == 0x4c.toByte())) {
        return null
    }
    // Any out-of-range copy or negative size throws here and turns into a null result.
    return runCatching {
        var bytes = ByteArray(10)
        System.arraycopy(firmwareBytes, 5, bytes, 0, 10)
        // The payload length is a little-endian int read from bytes 15 to 18.
        val dataSize = ByteArray(4).run {
            System.arraycopy(firmwareBytes, 15, this, 0, 4)
            HexUtils.bytesToIntLittleEndian(this)
        }
        bytes = ByteArray(10)
        System.arraycopy(firmwareBytes, 19, bytes, 0, 10)
        // The offset comes from bytes 29 to 32, and the payload starts 49 bytes past it. For
        // example, offset 0 and size 100 copy bytes 49 to 148.
        val dataOffset = ByteArray(4).run {
            System.arraycopy(firmwareBytes, 29, this, 0, 4)
            HexUtils.bytesToIntLittleEndian(this)
        }
        ByteArray(dataSize).also {
            System.arraycopy(firmwareBytes, 49 + dataOffset, it, 0, dataSize)
        }
    }.getOrNull()
}

//固件文件存储路径
fun saveOtaData(words: ByteArray): String? {
    // Returns the written path, or null if any step throws.
    return runCatching {
        val fileName =
            Evernote.getInstance().getExternalFilesDir("journal")?.absolutePath + "/otadata.bin"
        // Removes any earlier image so the new bytes replace it fully.
        deleteFile(fileName)
        FileUtils2.createFileIfMissing(fileName)
        val fos = FileOutputStream(fileName)
        fos.use { it.write(words, 0, words.size) }
        // This return leaves saveOtaData directly with the path.
        return fileName
    }.getOrNull()
}

//删除固件文件
fun deleteFile(path: String) {
    val file = File(path)
    if (file.exists()) {
        AppLogger.d { "【OTA】删除文件 result:${file.delete()} === $path" }
    }
}

/**
 * Sizes the buffer from available() and returns null if opening or reading throws.
 */
fun readFileBytes(fileName: String) = runCatching {
    FileInputStream(fileName).use {
        val byte = ByteArray(it.available())
        it.read(byte)
        byte
    }
}.getOrNull()

fun is130Model(firmModel: Int) = firmModel ==8 || firmModel ==9 || firmModel ==10 || firmModel ==11

fun isC2Model(firmModel: Int) = firmModel ==18 ||  firmModel ==23 || firmModel ==24

/**
 * A bound pen whose name contains the Hi marker takes priority over the model checks. Otherwise,
 * models 8 to 11, then 18, 23 and 24, select their own keys, and the rest use the default key. An
 * unset key yields an empty string, which fails to parse.
 */
fun loadOtaInfo(firmModel: Int, callback: (String?, String?) -> Unit) {
    val penName = PenBindingManager.getInstance().penName
    val isHiPen =penName != null && penName.isNotEmpty() && penName.contains("Hi-YXBJ-127Q300")
    val otaInfo = when {
        isHiPen -> app.config2.ConfigManager.getInstance().getValue("pen_ota_info_huawei", "") as String
        is130Model(firmModel) -> app.config2.ConfigManager.getInstance().getValue("pen_ota_info_130", "") as String
        isC2Model(firmModel) -> app.config2.ConfigManager.getInstance().getValue("pen_ota_info_c2", "") as String
        else -> app.config2.ConfigManager.getInstance().getValue("pen_ota_info", "") as String
    }
    parseOtaInfo(otaInfo, callback)
}

private fun parseOtaInfo(otaInfo: String, callback: (String?, String?) -> Unit) {
    runCatching {
        val json = JSONObject(otaInfo)
        AppLogger.d { "【OTA】otaInfo:$otaInfo" }
        // org.json optString gives an empty string for a missing key, not null.
        callback.invoke(json.optString("version"), json.optString("package"))
    }.onFailure {
        AppLogger.e(it) { "【OTA】resolveOtaInfo onFailure" }
        // Invalid JSON reports (null, null), so callers can tell it apart from missing fields.
        callback.invoke(null, null)
    }
}

//型号2和16的笔使用绑定笔MAC地址末字节加1后的地址
fun incrementMacAddress(firmModel: Int, pAddress: String): String {
    // Other models return pAddress unchanged.
    var address = pAddress
    if(firmModel == 2||firmModel == 16) {
        // For models 2 and 16, the bound pen's MAC replaces pAddress entirely, even when it cannot
        // be incremented.
        address = PenBindingManager.getInstance().penMac
        // Requires more than 12 characters, so a separator form like AA:BB:CC:DD:EE:FE qualifies
        // and a bare 12-hex string is returned unchanged.
        if (!TextUtils.isEmpty(address)&&address.length > 12) {
            return runCatching {
                val suffix = address.substring(address.length - 2)
                // A non-hex suffix throws, and the runCatching fallback returns the MAC
                // unmodified.
                val macIntValue = Integer.parseInt(suffix, 16)
                // FE (254) becomes FF, FF wraps to 00 without carrying into the previous byte, and
                // 0A becomes b, then B.
                val newMacSuffix = (if (macIntValue == 255) {
                    "00"
                } else {
                    Integer.toHexString(macIntValue + 1).uppercase(Locale.getDefault())
                }).run {
                    // Pads single digits, so B becomes 0B.
                    if (length == 1) {
                        "0$this"
                    } else {
                        this
                    }
                }

                address.substring(0, address.length - 2) + newMacSuffix
            }.getOrNull() ?: address
        }
    }
    return address
}
