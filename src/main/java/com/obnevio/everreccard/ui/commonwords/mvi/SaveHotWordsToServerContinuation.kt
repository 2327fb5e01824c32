/*
 * Sends one batch of hot-word additions and deletions to the remote service with the current
 * account's auth token, and reports the outcome as a pair. The first element tells whether the
 * save succeeded. The second holds the server's status code only when the server answered with a
 * code other than success. It is null on success, on a missing token and on any thrown error.
 */
package com.obnevio.everreccard.ui.commonwords.mvi

import com.evernote.ui.gallery.GalleryUtils
import com.evernote.util.AccountUtils
import com.obnevio.record.api.ServiceProvider
import com.obnevio.record.model.SaveHotWordsRequest

internal suspend fun saveHotWordsToServer(addHotWords: List<String>, deleteHotWords: List<String>): Pair<Boolean, Int?> {
    return try {
        // A null token becomes the empty string, so the check below covers both an absent and an
        // empty token, and in either case no request is sent.
        val authToken = AccountUtils.accountManager().currentAccount().info().authToken() ?: ""
        if (authToken.isEmpty()) {
            GalleryUtils.logEverRecCardWarn("CommonWordsViewModel: 认证令牌为空，保存失败")
            return Pair(false, null)
        }

        val request = SaveHotWordsRequest(
            addHotWords = addHotWords,
            deleteHotWords = deleteHotWords
        )
        
        GalleryUtils.logEverRecCardInfo("CommonWordsViewModel: 开始保存热词，添加: ${addHotWords.size} 个，删除: ${deleteHotWords.size} 个")
        val response = ServiceProvider.service.saveHotWords(authToken, request)

        // Only code 8200 counts as success; any other code is returned so the caller can pass it
        // on with its failure event.
        if (response.status.code == 8200) {
            GalleryUtils.logEverRecCardInfo("CommonWordsViewModel: 保存热词成功")
            Pair(true, null)
        } else {
            GalleryUtils.logEverRecCardWarn("CommonWordsViewModel: 保存热词失败，code: ${response.status.code}, message: ${response.status.message}")
            Pair(false, response.status.code)
        }
    } catch (e: Throwable) {
        GalleryUtils.logEverRecCardError("CommonWordsViewModel: 保存热词异常", e)
        Pair(false, null)
    }
}
