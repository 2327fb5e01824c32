/*
 * Loads the hot-word list from the remote service using the current account's auth token. It
 * returns an empty list when the token is missing, when the reply is not a success, or when
 * anything is thrown, so callers get a list in every case.
 */
package com.obnevio.everreccard.ui.commonwords.mvi

import com.evernote.ui.gallery.GalleryUtils
import com.evernote.util.AccountUtils
import com.obnevio.record.api.ServiceProvider
import com.obnevio.record.model.GetHotWordsRequest

/**
 * 获取热词列表
 */
internal class FetchHotWordsCoroutine {
    suspend operator fun invoke(): List<String> {
        return try {
            // 获取认证令牌
            val token = AccountUtils.accountManager().currentAccount()
                .info().authToken() ?: ""

            // The elvis fallback above turns a null token into the empty case, so this one check
            // covers both.
            if (token.isEmpty()) {
                GalleryUtils.logEverRecCardError("CommonWordsViewModel: 认证令牌为空，返回空列表")
                return emptyList()
            }

            val request = GetHotWordsRequest()
            GalleryUtils.logEverRecCardInfo("CommonWordsViewModel: 开始获取热词列表")
            val reply = ServiceProvider.service.getHotWords(token, request)

            // Success needs both status code 8200 and non-null data. A success code that comes
            // with null data is still treated as a failure.
            if (reply.status.code == 8200 && reply.data != null) {
                val hotWords = reply.data.hotWord
                GalleryUtils.logEverRecCardInfo("CommonWordsViewModel: 获取热词列表成功，共 ${hotWords.size} 个")
                hotWords
            } else {
                GalleryUtils.logEverRecCardError("CommonWordsViewModel: 获取热词列表失败，code: ${reply.status.code}, message: ${reply.status.message}")
                emptyList()
            }
        } catch (e: Throwable) {
            // Network and service errors end here and are logged together with the exception.
            GalleryUtils.logEverRecCardError("CommonWordsViewModel: 获取热词列表异常", e)
            emptyList()
        }
    }
}
