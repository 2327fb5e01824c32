package com.evernote.android.permission.sharing

import android.content.Context
import android.content.Intent
import android.content.UriMatcher
import android.net.Uri
import com.evernote.android.arch.common.util.MimeTypeResolver
import com.evernote.android.arch.common.util.UuidProvider
import java.io.File

/**
 * This object creates and registers file specific URIs for sharing
 */
class SharingUriManager(
        private val context: Context,
        private val idGenerator: UuidProvider,
        mimeTypeFinder: MimeTypeResolver,
        private val appAdapter: SharingAppAdapter
) {

    /**
     * Possible access modes for URIs
     */
    enum class AccessMode(
            /**
             * The file open modes allowed for this access mode
             */
            internal val modes: List<String>,
            /**
             * The ORed intent flags to tell what mode is allowed
             */
            internal val intentFlags: Int
    ) {
        /**
         * The other app can read using the given URI
         */
        READ(listOf("r"), Intent.FLAG_GRANT_READ_URI_PERMISSION),

        /**
         * The other app can read or write using the given URI
         */
        WRITE(listOf("r", "w", "wt", "wa", "rw", "rwt"), Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
    }

    // 1: single user resource, 2: multi user resource, 3: global resource
    private val uriMatcher = UriMatcher(UriMatcher.NO_MATCH).apply {
        // notes
        addURI("com.obnevio.yinxiangprovider", "notes/*/resources/*", 1)
        addURI("com.obnevio.yinxiangprovider", "user/*/notes/*/resources/*", 2)
        // linked notes
        addURI("com.obnevio.yinxiangprovider", "linkednotes/*/resources/*", 1)
        addURI("com.obnevio.yinxiangprovider", "user/*/linkednotes/*/resources/*", 2)

        addURI("com.obnevio.yinxiangprovider", "user/*/resources/*", 3)
    }

    private fun segmentToFolder(segment: String): String {
        return when (segment) {
            "notes" -> folderName(false)
            "linkednotes" -> folderName(true)
            else -> throw NotImplementedError("Missing path segment $segment")
        }
    }

    private fun checkUserId(userId: Int, segment: String) {
        if (userId != segment.toInt()) {
            throw IllegalArgumentException("The given user ID $userId doesn't match the user ID $segment in the given uri")
        }
    }

    /**
     * @param file The local file you want to share
     * @param mode The requested permission
     * @return The content URI for the given file
     */
    fun createUri(file: File, mode: AccessMode): Uri {
        val uuid = idGenerator.randomUuid()
        val path = Uri.encode("$uuid/${file.name}", "/")
        val uri = Uri.Builder()
                .scheme("content")
                .authority(SharingContentProvider.authority)
                .encodedPath(path)
                .build()
        SharingContentProvider.fileMap()[uri] = Pair(file, mode)
        return uri
    }

    /**
     * @param userId user id of the user who allocates the resource
     * @param uri a uri which can be resolved to a local file
     * @return the local file
     */
    fun getFileForUri(userId: Int, uri: Uri): File {
        val file = when (uriMatcher.match(uri)) {
            1 -> {
                val folder = segmentToFolder(uri.pathSegments[0])
                val noteGuid = uri.pathSegments[1]
                val resourceHash = uri.pathSegments[3]
                File(context.filesDir, "user-$userId/$folder/${noteGuid.substring(0, 3)}/$noteGuid/$resourceHash.dat")
            }
            2 -> {
                checkUserId(userId, uri.pathSegments[1])
                val folder = segmentToFolder(uri.pathSegments[2])
                val noteGuid = uri.pathSegments[3]
                val resourceHash = uri.pathSegments[5]
                File(context.filesDir, "user-$userId/$folder/${noteGuid.substring(0, 3)}/$noteGuid/$resourceHash.dat")
            }
            3 -> {
                checkUserId(userId, uri.pathSegments[1])
                val resourceGuid = uri.pathSegments[3]
                val (noteGuid, linked, resourceHash) = appAdapter.getResourceInfo(userId, resourceGuid)
                        ?: throw IllegalArgumentException()
                val folder = folderName(linked)
                File(context.filesDir, "user-$userId/$folder/${noteGuid.substring(0, 3)}/$noteGuid/$resourceHash.dat")
            }
            else -> {
                if (uri.scheme == "file") {
                    File(uri.path)
                } else {
                    throw IllegalArgumentException("Unknown uri type for $uri")
                }
            }
        }
        if (file.exists()) {
            return file
        }
        val draft = File(file.parent, "draft/${file.name}")
        if (draft.exists()) {
            return draft
        }
        throw IllegalArgumentException("The file doesn't exist, $file")
    }

    /**
     * Prepares an intent for sharing. The given URI is resolved to a local file (or its draft copy),
     * for which a content URI is created and attached to the intent together with the grant flags
     * of the given mode.
     */
    fun prepareShareIntent(targetIntent: Intent, userId: Int, uri: Uri, mode: AccessMode, type: String?) {
        val file = when (uriMatcher.match(uri)) {
            1 -> {
                val folder = segmentToFolder(uri.pathSegments[0])
                val noteGuid = uri.pathSegments[1]
                val resourceHash = uri.pathSegments[3]
                File(context.filesDir, "user-$userId/$folder/${noteGuid.substring(0, 3)}/$noteGuid/$resourceHash.dat")
            }
            2 -> {
                checkUserId(userId, uri.pathSegments[1])
                val folder = segmentToFolder(uri.pathSegments[2])
                val noteGuid = uri.pathSegments[3]
                val resourceHash = uri.pathSegments[5]
                File(context.filesDir, "user-$userId/$folder/${noteGuid.substring(0, 3)}/$noteGuid/$resourceHash.dat")
            }
            3 -> {
                checkUserId(userId, uri.pathSegments[1])
                val resourceGuid = uri.pathSegments[3]
                val (noteGuid, linked, resourceHash) = appAdapter.getResourceInfo(userId, resourceGuid)
                        ?: throw IllegalArgumentException()
                val folder = folderName(linked)
                File(context.filesDir, "user-$userId/$folder/${noteGuid.substring(0, 3)}/$noteGuid/$resourceHash.dat")
            }
            else -> {
                if (uri.scheme == "file") {
                    File(uri.path)
                } else {
                    throw IllegalArgumentException("Unknown uri type for $uri")
                }
            }
        }
        val contentUri = when {
            file.exists() -> createUri(file, mode)
            else -> {
                val draft = File(file.parent, "draft/${file.name}")
                if (draft.exists()) {
                    createUri(draft, mode)
                } else {
                    throw IllegalArgumentException("The file doesn't exist, $file")
                }
            }
        }
        targetIntent.setDataAndType(contentUri, type)
        targetIntent.addFlags(mode.intentFlags)
        targetIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
    }

    private fun folderName(linked: Boolean) = if (linked) "linked/notes" else "notes"
}
