package com.evernote.publicinterface

import android.net.Uri

import com.evernote.client.Account2
import com.evernote.client.EvernoteService
import com.evernote.util.StringUtils2

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import logging3.Timber as Logger

class SpaceLinkConverter(private val account: Account2) {
    /**
     * The whole string must match. A path segment after /shard/ must start with "s", and the
     * segment after /space/ must be all digits.
     */
    private val linkPattern = ".+//[^/]+/shard/s.*/space/\\d+/.*"
    private val spaceLinkPrefix = "evernote:///space"

    private fun createSpaceWebLink(spaceGuid: String): String {
        val bizUser = EvernoteService.getSessionForAccount(account).businessSession?.user
        // When there is no business session or user, toString() turns the null into the text
        // "null", and that text goes into the link.
        val shardId = bizUser?.shardId.toString()
        val userId = bizUser?.id.toString()
        return "${account.accountInfo.serviceUrl()}/shard/$shardId/space/$userId/$spaceGuid"
            .also {
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "createSpaceWebLink()::$it")
                }
            }

    }

    private fun createSpaceNativeLink(spaceGuid: String): String {
        val bizUser = EvernoteService.getSessionForAccount(account).businessSession?.user
        val userId = bizUser?.id.toString()
        val shardId = bizUser?.shardId.toString()
        // The native form puts userId before shardId, the reverse of the web form.
        return "$spaceLinkPrefix/$userId/$shardId/$spaceGuid"
            .also {
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "createSpaceNativeLink()::$it")
                }
            }

    }

    private fun extractSpaceGuid(nativeLink: String): String {
        val uri = Uri.parse(nativeLink)
        if (!nativeLink.startsWith(spaceLinkPrefix)) {
            throw Exception("Cannot convert space native link to web (invalid link): $nativeLink")
        } else {
            val pathSegments = uri.pathSegments
            if (pathSegments.size > 3) {
                val segment1 = pathSegments[1]
                val segment2 = pathSegments[2]
                val segment3 = pathSegments[3]
                if (StringUtils2.isEmpty(segment1) || StringUtils2.isEmpty(segment2) || StringUtils2.isEmpty(segment3)) {
                    throw Exception("Cannot convert space native link to web (invalid segments): $nativeLink")
                }
                return segment3
            } else {
                throw Exception("Cannot convert space native link to web (too few segments): $nativeLink")
            }
        }
    }


    fun convertSpaceNativeLinkToWeb(linkUri: String): Single<String> {
        // An exception thrown while extracting the guid reaches subscribers as a Single error, and
        // no web link is built.
        return Single.fromCallable { extractSpaceGuid(linkUri) }.flatMap { guid ->
            createSpaceWebLinkAsync(guid)
        }.subscribeOn(Schedulers.io())
    }

    fun createSpaceWebLinkAsync(spaceGuid: String): Single<String> {
        return Single.fromCallable { createSpaceWebLink(spaceGuid) }
            .subscribeOn(Schedulers.io())
    }

    internal fun isEvernoteSpaceUri(uri: Uri?): Boolean {
        if (uri != null && (
                    uri.toString().startsWith(ProviderContract.EVERNOTE_SCHEME_URI.toString())
                            || uri.toString().startsWith(ProviderContract.OBNEVIO_SCHEME_URI.toString())
                            || uri.toString().startsWith("https://")
                    )
        ) {
            val pathSegments = uri.pathSegments
            // Needs at least four path segments, and the first must be "space" (any case). The
            // check is the same whatever the scheme.
            return pathSegments != null && pathSegments.size > 3 && "space".equals(pathSegments[0], ignoreCase = true)
        }
        return false
    }

    /**
     * A null uri becomes the string "null", which never matches. The pattern is compiled again on
     * each call.
     */
    internal fun matchesLinkPattern(uri:Uri?):Boolean = Regex(linkPattern).matches(uri.toString())

}
