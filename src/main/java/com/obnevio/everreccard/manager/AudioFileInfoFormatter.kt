/*
 * Formats an audio file record as one display string with its name, size and duration.
 */
package com.obnevio.everreccard.manager

import com.obnevio.everreccard.protocol.AudioFileInfo

/**
 * 音频文件信息的格式化
 *
 */
object AudioFileInfoFormatter : (AudioFileInfo) -> CharSequence {
  override operator fun invoke(it: AudioFileInfo): CharSequence {
    return "${it.name}大小：(${it.size} 时长：${it.time}）"
  }
}
