package com.evernote.android.permission.sharing

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.UriMatcher
import android.net.Uri
import app.util6.MimeTypeSource
import app.util6.UuidSource
import java.io.File
import errors.MissingEntryException

/**
 * Maps supported sharing uris to files under the app's files dir and registers shared files with
 * SharingContentProvider under generated content uris.
 */
class SharingUriResolver(
    private val context: Context,
    private val idGenerator: UuidSource,
    private val mimeTypeFinder: MimeTypeSource,
    private val appAdapter: SharingAppAdapter
) {

    /**
     * modes lists the open-mode strings this access permits; intentFlags are the grants added to
     * an outgoing intent. WRITE also carries the read grant.
     */
    enum class AccessMode(internal val modes: List<String>, internal val intentFlags: Int) {
        READ(listOf("r"), Intent.FLAG_GRANT_READ_URI_PERMISSION),
        WRITE(
            listOf("r", "w", "wt", "wa", "rw", "rwt"),
            Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        )
    }

    /**
     * Build an uri matcher which matches sharing uris we currently support.
     * The structures we support are:
     */
    // structure A: "notes/$noteGuid/resources/$hash"
    // structure B: "user/$userId/notes/$noteguid/resources/$hash"
    // structure C: "user/$userId/resources/$resourceGuid"
    private val uriMatcher = UriMatcher(UriMatcher.NO_MATCH).apply {
        addURI("com.obnevio.yinxiangprovider", "notes/*/resources/*", STRUCTURE_A)
        addURI("com.obnevio.yinxiangprovider", "user/*/notes/*/resources/*", STRUCTURE_B)
        // Linked-note uris reuse the A and B codes; the first or third path segment later picks
        // the folder.
        addURI("com.obnevio.yinxiangprovider", "linkednotes/*/resources/*", STRUCTURE_A)
        addURI("com.obnevio.yinxiangprovider", "user/*/linkednotes/*/resources/*", STRUCTURE_B)
        addURI("com.obnevio.yinxiangprovider", "user/*/resources/*", STRUCTURE_C)
    }

    /**
     * At the matched positions the matcher only passes "notes" or "linkednotes"; any other segment
     * throws MissingEntryException.
     */
    private fun getFolderForSegment(segment: String): String = when (segment) {
        "notes" -> getFolderName(linked = false)
        "linkednotes" -> getFolderName(linked = true)
        else -> throw MissingEntryException("Missing path segment $segment")
    }

    /**
     * The linked folder spans two directory levels, so paths become user-5/linked/notes/...
     * instead of user-5/notes/...
     */
    private fun getFolderName(linked: Boolean): String = if (linked) {
        LINKED_NOTE_FOLDER
    } else {
        NOTE_FOLDER
    }

    /**
     * In structure B and C a user id is stored in the uri. We don't expect that the user id is different from the
     * given (current) user id.
     */
    private fun checkUserId(userId: Int, userIdText: String) {
        // We use parseInt here as a simple check if the value is really an Int.
        require(userId == Integer.parseInt(userIdText)) {
            "The given user ID $userId doesn't match the user ID $userIdText in the given uri"
        }
    }

    /**
     * The resolved file must be located inside the app's files dir.
     */
    private fun requireInFilesDir(file: File) {
        // canonicalPath resolves ".." and symlinks, so a path like files/../x is judged by where
        // it really points.
        val basePath = context.filesDir.canonicalPath
        val filePath = file.canonicalPath
        // The trailing separator rejects a sibling sharing the prefix, e.g. ".../files2/a" against
        // ".../files", and rejects filesDir itself.
        require(filePath.startsWith(basePath + File.separator)) {
            "The file is not located in the app's files dir, $file"
        }
    }

    /**
     * Create a content uri and add it to the sharing content provider.
     */
    fun toContentUri(file: File, mode: AccessMode): Uri {
        // The generated id makes the path unique.
        val uniqueFileName = "${idGenerator.generate()}/${file.name}"
        // Keeping "/" unescaped leaves id and name as two path segments while other characters are
        // escaped, e.g. "a b.pdf" becomes "a%20b.pdf"; encodedPath then avoids encoding twice.
        val filePath = Uri.encode(uniqueFileName, "/")

        val contentUri = Uri.Builder()
            .scheme(ContentResolver.SCHEME_CONTENT)
            .authority(SharingContentProvider.authority)
            .encodedPath(filePath)
            .build()

        // Each call adds a new entry, since the generated id makes every uri distinct, even for
        // the same file.
        SharingContentProvider.sharedFiles[contentUri] = file to mode

        return contentUri
    }

    /**
     * The given [fileUri] must reference a file which exists in the app's files dir. You can also provide a fileUri
     * which was generated in [toContentUri].
     *
     * @param userId The current user id
     * @param fileUri Uri to the file which must exist in the app's files dir. The uri can be created with
     * [toContentUri] or it's a uri supported with our uri structures: A, B and C.
     */
    fun resolveFile(userId: Int, fileUri: Uri): File {
        // Layout for userId 5, noteGuid "abcdef", hash "h1":
        // filesDir/user-5/notes/abc/abcdef/h1.dat. A note guid shorter than three characters makes
        // substring throw.
        val file = when (uriMatcher.match(fileUri)) {
            // Structure A carries no user id, so the caller's userId is used unchecked.
            STRUCTURE_A -> {
                val folder = getFolderForSegment(fileUri.pathSegments[0])
                val noteGuid = fileUri.pathSegments[1]
                val hash = fileUri.pathSegments[3]
                File(context.filesDir, "user-$userId/$folder/${noteGuid.substring(0, 3)}/$noteGuid/$hash.dat")
            }
            STRUCTURE_B -> {
                val userIdText = fileUri.pathSegments[1]
                checkUserId(userId, userIdText)
                val folder = getFolderForSegment(fileUri.pathSegments[2])
                val noteGuid = fileUri.pathSegments[3]
                val hash = fileUri.pathSegments[5]
                File(context.filesDir, "user-$userId/$folder/${noteGuid.substring(0, 3)}/$noteGuid/$hash.dat")
            }
            STRUCTURE_C -> {
                val userIdText = fileUri.pathSegments[1]
                checkUserId(userId, userIdText)
                val resourceGuid = fileUri.pathSegments[3]
                // An unknown resource guid ends in an IllegalArgumentException without a message.
                val resourceInfo = appAdapter.getResourceInfo(userId, resourceGuid) ?: throw IllegalArgumentException()
                val noteGuid = resourceInfo.noteGuid
                val linked = resourceInfo.linked
                val hash = resourceInfo.hash
                val folder = getFolderName(linked)
                File(context.filesDir, "user-$userId/$folder/${noteGuid.substring(0, 3)}/$noteGuid/$hash.dat")
            }
            else -> {
                // File uris are taken as given; only the files-dir check below bounds them.
                if (ContentResolver.SCHEME_FILE == fileUri.scheme) {
                    File(fileUri.path)
                } else {
                    throw IllegalArgumentException("Unknown uri type for $fileUri")
                }
            }
        }

        // Runs for every branch, before any existence check, so nothing outside the files dir is
        // probed.
        requireInFilesDir(file)

        // Check if the file exists; if not, the file in the /draft folder must exist
        if (!file.exists()) {
            // Fallback is a "draft" folder beside the file, e.g. .../abcdef/draft/h1.dat.
            val folderPath = file.parent
            val draftPath = "draft/${file.name}"
            if (!File(folderPath, draftPath).exists()) {
                throw IllegalArgumentException("The file doesn't exist, $file")
            }
            // Only the draft exists, so the draft is returned.
            return File(folderPath, draftPath)
        }

        return file
    }


    /**
     * Attach a file to the given intent so that a different app can access it.
     * The intent gets the data, the MIME type, the stream extra and the flags which grant access for the given mode.
     *
     * The given [fileUri] must reference a file which exists in the app's files dir. You can also provide a fileUri
     * which was generated in [toContentUri].
     *
     * @param intent The result intent which is manipulated and meant to either start for result or directly to open
     * @param userId The user ID for which we access the file
     * @param fileUri Uri to the file which must exist in the app's files dir. The uri can be created with
     * [toContentUri] or it's a uri supported with our uri structures: A, B and C.
     * @param mode The mode for which the fileUri can be used.
     * @param mimeType the MIME type
     */
    fun attachToIntent(intent: Intent, userId: Int, fileUri: Uri, mode: AccessMode, mimeType: String) {
        // Same resolution as resolveFile; both must accept identical uris.
        val file = when (uriMatcher.match(fileUri)) {
            STRUCTURE_A -> {
                val folder = getFolderForSegment(fileUri.pathSegments[0])
                val noteGuid = fileUri.pathSegments[1]
                val hash = fileUri.pathSegments[3]
                File(context.filesDir, "user-$userId/$folder/${noteGuid.substring(0, 3)}/$noteGuid/$hash.dat")
            }
            STRUCTURE_B -> {
                val userIdText = fileUri.pathSegments[1]
                checkUserId(userId, userIdText)
                val folder = getFolderForSegment(fileUri.pathSegments[2])
                val noteGuid = fileUri.pathSegments[3]
                val hash = fileUri.pathSegments[5]
                File(context.filesDir, "user-$userId/$folder/${noteGuid.substring(0, 3)}/$noteGuid/$hash.dat")
            }
            STRUCTURE_C -> {
                val userIdText = fileUri.pathSegments[1]
                checkUserId(userId, userIdText)
                val resourceGuid = fileUri.pathSegments[3]
                val resourceInfo = appAdapter.getResourceInfo(userId, resourceGuid) ?: throw IllegalArgumentException()
                val noteGuid = resourceInfo.noteGuid
                val linked = resourceInfo.linked
                val hash = resourceInfo.hash
                val folder = getFolderName(linked)
                File(context.filesDir, "user-$userId/$folder/${noteGuid.substring(0, 3)}/$noteGuid/$hash.dat")
            }
            else -> {
                if (ContentResolver.SCHEME_FILE == fileUri.scheme) {
                    File(fileUri.path)
                } else {
                    throw IllegalArgumentException("Unknown uri type for $fileUri")
                }
            }
        }

        requireInFilesDir(file)

        // As in resolveFile, the draft file itself is registered and shared when the main file is
        // missing.
        var contentUri = if (file.exists()) {
            toContentUri(file, mode)
        } else {
            val folderPath = file.parent
            val draftPath = "draft/${file.name}"
            val draftFile = File(folderPath, draftPath)
            if (!draftFile.exists()) {
                throw IllegalArgumentException("The file doesn't exist, $file")
            } else {
                toContentUri(draftFile, mode)
            }
        }

        // setDataAndType is used because setData alone clears the type.
        intent.setDataAndType(contentUri, mimeType)
        intent.addFlags(mode.intentFlags)
        intent.putExtra(Intent.EXTRA_STREAM, contentUri)
    }

    /**
     * UriMatcher codes; they must stay distinct and differ from NO_MATCH.
     */
    private companion object {
        const val STRUCTURE_A = 1
        const val STRUCTURE_B = 2
        const val STRUCTURE_C = 3

        const val NOTE_FOLDER = "notes"
        const val LINKED_NOTE_FOLDER = "linked/notes"
    }
}
