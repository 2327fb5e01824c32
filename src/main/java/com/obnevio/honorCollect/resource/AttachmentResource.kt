/*
 * Turns one shared file into a single note attachment plus the markup that points to it. When the
 * base class binds it, the name comes from FileUtils2, the resource list holds one Attachment for
 * the uri, and the markup is built from that cached list. If opening the file fails, the list
 * stays empty and the material is handed back through the callback.
 */
package com.obnevio.honorCollect.resource

import android.content.Intent
import android.os.Process
import android.util.Log
import com.evernote.Evernote
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.draft.DraftResource
import com.evernote.util.FileUtils2
import com.obnevio.honorCollect.model.Desc
import com.obnevio.honorCollect.model.MaterialWrapper
import enml.EnmlSnippetParser
import logging3.Timber as Logger

class AttachmentResource(material: MaterialWrapper) :
    MaterialResourceBase(material) {

    override fun buildFileName(): String? {
        val result = FileUtils2.getFileNameAndRetryFlag(getUri())
        // A true retry flag makes bindCallback build the name a second time once resources and
        // markup exist; a null flag counts as false.
        setFallbackName(result.second ?: false)
        return result.first
    }

    override fun buildResources(): List<DraftResource>? {
        val context = Evernote.getAppContext()
        val resources = ArrayList<DraftResource>()
        try {

            // The permission check result is only logged; it does not decide whether the
            // Attachment is created.
            val permissionStatus =
                Evernote.getAppContext().checkUriPermission(
                    getUri(), Process.myPid(), Process.myUid(), Intent.FLAG_GRANT_READ_URI_PERMISSION
                )

           val attachment = Attachment(context, getUri()!!, getMimeType())
            resources.add(attachment)
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(
                    Log.INFO, null, null,
                    "[HonorCollect] fetchDraftResource() permissionStatus=$permissionStatus,uri=${getUri()}"
                )
            }
        } catch (t: Throwable) {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "[HonorCollect] fetchDraftResource() onFailure:::${t.message}")
            }
            // Only a permission failure stamps an error code on the material. Any other failure
            // still reaches the callback, which bindCallback sets before this method runs.
            if (t is SecurityException) {
                getMaterial().apply {
                    errorCode = Desc.VALUE_NEG_103.value
                }
            }
            getCallback()?.onMaterialSelected(getMaterial())
        }
        return resources
    }

    override fun buildHtml(): String {
        val content = StringBuilder()
        appendTimeOffset(content)
        // Text is escaped before it is wrapped, so markup characters in it cannot open tags of
        // their own.
        if (getTextContent().isNotEmpty()) {
            val prefixTag = "<div>"
            val suffixTag = "</div>"
            content.append(prefixTag)
            content.append(EnmlSnippetParser.escapeText(getTextContent(), true))
            content.append(suffixTag)
        }
        // Uses the list cached by bindCallback. Each tag carries this resource's single mime type
        // and the hex form of the hash the Attachment computed, for example type="image/png"
        // hash="<hex>".
        getResources()?.forEach {
            val mediaPrefix = "<"
            val mediaTag = "en-media"
            val mediaContent = " type=\"${getMimeType()}\" hash=\"${com.clj.fastble.utils.EvernoteUtils.bytesToHex(it.mResourceHash)}\""
            val mediaSuffix = "/>"
            content.append(mediaPrefix).append(mediaTag).append(mediaContent).append(mediaSuffix)
        }
        return content.toString()
    }
}
