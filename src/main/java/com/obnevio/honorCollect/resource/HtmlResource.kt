/*
 * Turns a shared HTML file into note markup plus image attachments. The file behind the uri is
 * read once and cached, and buildResources and buildHtml both parse that cached text.
 * buildResources writes every inline data-URI image into the account's draft image folder as an
 * Attachment. buildHtml writes the same images to temporary files, swaps each one for an en-media
 * tag carrying its hash, and then emits either a link-and-plain-text form or the body filtered
 * through a safelist.
 */
package com.obnevio.honorCollect.resource

import android.net.Uri
import android.os.ParcelFileDescriptor
import android.text.TextUtils
import android.util.Log
import android.webkit.URLUtil
import com.evernote.Evernote
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.draft.DraftResourceLoader
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import com.evernote.util.FileUtils2
import com.obnevio.honorCollect.model.MaterialWrapper
import logging3.Timber as Logger
import app.lanlevel.MediaHelper
import org.jsoup.Jsoup
import org.jsoup.safety.Cleaner
import org.jsoup.safety.Safelist
import java.io.BufferedReader
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream
import java.io.InputStreamReader
import java.security.MessageDigest
import java.util.UUID

class HtmlResource(
        material: MaterialWrapper) : MaterialResourceBase(material) {

    /**
     * Stays null after a failed or empty-uri read, so the next call to readUriContent tries the
     * file again.
     */
    private var cachedHtml: String? = null

    /**
     * Created on first use and shared by every image key computed in buildResources.
     */
    private val msgDigest: MessageDigest by lazy {
        MessageDigest.getInstance("MD5")
    }

    /**
     * The relaxed set is extended so that en-media tags with their type and hash, style blocks and
     * style attributes on any tag survive cleaning.
     */
    private val contentSafelist: Safelist by lazy {
        Safelist.relaxed()
            .addTags("en-media", "style")
            .addAttributes("en-media", "type", "hash")
            .addAttributes(":all", "style")
    }

    // Reads the whole content behind the uri once and caches it
    private fun readUriContent(): String? {
        if (cachedHtml == null) {
            val uri = getUri()
            var content: String? = null
            var reader: BufferedReader? = null
            if (uri != null) {
                val context = Evernote.getAppContext()
                var stream: InputStream? = null
                var descriptor: ParcelFileDescriptor? = null
                try {
                    val contentResolver = context.contentResolver
                    descriptor = contentResolver.openFileDescriptor(uri, "r")
                    // The stream is opened only when a file descriptor is available; the
                    // descriptor is kept open until the finally block.
                    stream = if (descriptor?.fileDescriptor != null) {
                        contentResolver.openInputStream(uri)
                    } else {
                        null
                    }
                    reader = BufferedReader(InputStreamReader(stream))
                    val builder = StringBuilder()
                    while (true) {
                        // readLine drops line terminators, so the lines are joined with no
                        // separator between them.
                        val line = reader.readLine() ?: break
                        builder.append(line)
                    }
                    content = builder.toString()
                } catch (e: Exception) {
                    e.printStackTrace()
                    if (Logger.isLoggable(Log.ERROR, null)) {
                        Logger.log(
                            Log.ERROR, null, null,
                            "[HonorCollect] getFileContentFromUri throw exception:::${e.message}"
                        )
                    }
                    // Any read failure ends in a null result and is not cached.
                    content = null
                } finally {
                    reader?.close()
                    stream?.close()
                    descriptor?.close()
                }
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(
                        Log.INFO, null, null,
                        "[HonorCollect] getFileContentFromUri ${content.isNullOrEmpty()}"
                    )
                }
            }
            cachedHtml = content
        }
        return cachedHtml
    }
    override fun buildFileName(): String? {
        val pair = FileUtils2.getFileNameAndRetryFlag(getUri())
        setFallbackName(pair.second ?: false)
        return pair.first
    }

    // Saves the inline base64 images of the html into the draft image folder
    override fun buildResources(): List<DraftResource>? {

        // The images go under an image subfolder of the current user's draft folder, which is
        // created if it does not exist.
        val id = com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getUserId()
        val draftFolder = AccountUtils.file().getDraftFolder(id.toString())
        var savePath: String? = null
        try {
            savePath = "$draftFolder/image"

            val file = File(savePath)
            if (!file.isDirectory) {
                file.mkdirs()
            }
        } catch (e: FileNotFoundException) {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(
                    Log.ERROR, null, null,
                    "[HonorCollect] getDraftImageFolder() Failed to get note draft folder"
                )
            }
        }

        val uri = getUri()

        // Returns null when there is no uri, no folder path, or no readable content.
        if (uri != null && savePath != null) {
            val context = Evernote.getAppContext()
            val html = readUriContent()
            if (!html.isNullOrEmpty()) {
                val resources = ArrayList<DraftResource>()

                try {
                    val doc = Jsoup.parse(html)
                    val imgList = doc.select("img")
                    imgList.forEach {
                        val src = it.attr("src")
                        // Only data URIs are saved; img tags that point elsewhere are skipped.
                        if (!src.startsWith("data:", ignoreCase = true)) return@forEach
                        // For src "data:image/png;base64,AAAA" the mime is "image/png" and the
                        // payload is "AAAA", meaning everything after the first comma.
                        val mime = src.substringAfter(":", "").substringBefore(";")
                        val base64 = src.substringAfter(",")
                        // The file name is a key derived from the base64 payload with the shared
                        // MD5 digest, so the same image data always maps to the same path.
                        val current = DraftResourceLoader.urlToKey(base64, msgDigest)
                        val filePath = "$savePath/$current"
                        MediaHelper.saveBase64Image(base64, filePath)

                        resources.add(Attachment(context, Uri.fromFile(File(filePath)), mime))
                    }

                } catch (t: Exception) {
                    if (Logger.isLoggable(Log.ERROR, null)) {
                        Logger.log(
                            Log.ERROR, null, null,
                            "[HonorCollect] parseResourcesFromHtml() throw exception:::${t.message}"
                        )
                    }
                }
                // A parse failure part way through returns the attachments saved up to that point.
                return resources
            }
        }
        return null
    }



    override fun buildHtml(): String? {
        return getUri()?.run {
            Evernote.getAppContext()?.run {
                val context = this
                // No content or empty content gives a null result, not a string.
                val html = readUriContent() ?: return@run null
                if (html.isEmpty()){
                    return@run null
                }
                val enmlBuilder = StringBuilder()
                try {
                    Jsoup.parse(html).run {

                        // Drop class rules from the style blocks
                        this.select("style")
                            .forEach {
                                // Removes rules that start with a class selector. For ".t { color:
                                // red } p { margin: 0 }" only "p { margin: 0 }" remains.
                                val content = it.html()?.let { text ->
                                    Regex("\\.\\w+\\s*\\{[^}]*\\}").replace(text, "")
                                }
                                it.html(content)
                            }

                        // Replace inline base64 images with en-media tags
                        val imgList = this.select("img")
                        imgList.forEach {
                            val previousSrc = it.attr("src")
                            if (!previousSrc.startsWith("data:", ignoreCase = true)) return@forEach

                            val mime = previousSrc.substringAfter(":", "").substringBefore(";")
                            val base64 = previousSrc.substringAfter(",")
                            // Each data image gets its own temporary file with a random name,
                            // separate from the files that buildResources saves.
                            val file = DisplayUtils.createTempFile(
                                "${UUID.randomUUID().toString()}..png",
                                ".png"
                            )

                            file?.let { f ->
                                MediaHelper.saveBase64Image(
                                    base64,
                                    f.absolutePath
                                )
                                val resource = Attachment(context, Uri.fromFile(f), mime)
                                val enMedia = this@run.createElement("en-media").apply {
                                    attr("type", mime)
                                    attr("hash", com.clj.fastble.utils.EvernoteUtils.bytesToHex(resource.mResourceHash))
                                }
                                // The en-media tag takes the place of the img element. If no temp
                                // file could be created, the img is left untouched.
                                it.replaceWith(enMedia)
                            }
                        }
                        // Only the first anchor is checked; without one, the href is treated as
                        // empty.
                        val originUrl = this.select("a").first()?.attr("href") ?: ""
                        // imgList was selected before any replacement, so a single img of any kind
                        // keeps the cleaned-HTML branch.
                        if (URLUtil.isNetworkUrl(originUrl)&&imgList.isEmpty()){
                            this.select("a").remove()
                            // All anchors are removed first, so the plain text below holds no link
                            // text. Both the link and the text are HTML-encoded.
                            val bodyText = this.text()?:""
                            val escapedUrl = TextUtils.htmlEncode(originUrl)
                            enmlBuilder.append("<div>原文链接：<br/><a href=\"${escapedUrl}\">${escapedUrl}</a></div>")
                                .append("<div><br/></div>")
                                .append("<div>${TextUtils.htmlEncode(bodyText)}</div>")
                        }else{
                            // Cleaning keeps only safelisted tags and attributes of the body.
                            enmlBuilder.append(Cleaner(contentSafelist).clean(this).body().html())
                        }
                    }
                } catch (e: Exception) {
                    if (Logger.isLoggable(Log.ERROR, null)) {
                        Logger.log(
                            Log.ERROR, null, null,
                            "[HonorCollect] htmlToENML() throw exception:::${e.message}"
                        )
                    }
                }
                // If parsing throws, the result holds only what was appended before the exception,
                // which may be nothing.
                return@run enmlBuilder.toString()
            }
        }
    }

}
