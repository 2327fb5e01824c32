/*
 * Common base for one collected material. It parses the material's uri once, keeps its text and
 * mime type, and caches a file name, a resource list and markup. bindCallback builds these three
 * in a fixed order that subclasses depend on: later steps read state or caches set by earlier
 * ones.
 */
package com.obnevio.honorCollect.resource

import android.net.Uri
import android.util.Log
import app.callback2.MaterialListener
import com.evernote.note.composer.draft.DraftResource
import com.obnevio.honorCollect.model.MaterialWrapper
import logging3.Timber as Logger

abstract class MaterialResourceBase(
        private val material: MaterialWrapper) {

    /**
     * Null mime type and null text both become empty strings, so subclasses never see null here.
     */
    private var mimeType: String = material.mimeType ?: ""
    private val textContent = material.textContent ?: ""
    private var uri: Uri? = null
    private var fileName: String? = null
    private var resources: List<DraftResource>? = null
    private var html: String? = null
    private var callback: MaterialListener? = null
    private var fallbackName = false
    private val timeOffsetPrefix = "<div style=\"padding-top:1px; padding-bottom:1px; border: 5px solid rgb(237, 108, 0);border-radius: 10px;\">\n<span style=\"font-size: 10px; color: rgb(136, 136, 136);\">"
    private val timeOffsetSuffix = "</span>\n</div>"

    init {
        try {
            // A null material uri is parsed as an empty string. If parsing throws, the uri stays
            // null and subclasses get null from getUri.
            uri = Uri.parse(material.uri ?: "")
        } catch (t: Throwable) {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "[HonorCollect] parse uri onFailure:::$t")
            }
        }
    }

    protected abstract fun buildFileName(): String?

    protected abstract fun buildResources(): List<DraftResource>?

    protected abstract fun buildHtml(): String?

    // Appends the time offset as mm:ss in a highlighted box
    protected fun appendTimeOffset(sb: StringBuilder) {
        // Zero or negative offsets add nothing. An offset of 125 gives 125 / 60 = 2 and 125 % 60 =
        // 5, written as "02:05".
        if (material.timeOffset > 0) {
            val minute = material.timeOffset / 60
            val second = material.timeOffset % 60
            val timeOffset = String.format("%02d:%02d", minute, second)
            sb.append(timeOffsetPrefix)
            sb.append(timeOffset)
            sb.append(timeOffsetSuffix)
        }
    }

    protected fun getCallback(): MaterialListener? {
        return callback
    }

    protected fun getMimeType(): String {
        return mimeType
    }


    protected fun setFallbackName(fallbackName: Boolean) {
        this.fallbackName = fallbackName
    }

    fun getMaterial(): MaterialWrapper {
        return material
    }

    fun getTextContent(): String {
        return textContent
    }

    fun getUri(): Uri? {
        return uri
    }

    open fun bindCallback(callback: MaterialListener) {
        this.callback = callback
        // The name is built first because TextResource sets its article url there, and buildHtml
        // reads it.
        fileName = buildFileName()
        // Resources must exist before the markup, because AttachmentResource builds en-media tags
        // from getResources.
        resources = buildResources()
        html = buildHtml()
        // The file name is built again when the first attempt asked for it
        if (fallbackName) {
            fileName = buildFileName()
        }
    }

    fun getFileName(): String? {
        // A null cached value is rebuilt on every call and is never stored. A subclass whose build
        // returns null therefore runs its build again each time.
        return fileName ?: buildFileName()
    }

    fun getResources(): List<DraftResource>? {
        return resources ?: buildResources()
    }

    fun getHtml(): String? {
        return html ?: buildHtml()
    }
}
