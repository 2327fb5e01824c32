/*
 * Carries the parameters for opening the template web view and turns them into a page name and a
 * query string.
 */
package com.evernote.android.ce.javascript.bridge

import android.text.TextUtils
import client.CeClientType
import com.evernote.android.ce.event.OpenTemplateWebViewEvent

class TemplateWebViewParams constructor(
    val templateType: CeClientType,
    private val promo: Boolean,
    private val seriesid: String,
    private val subseriesId: String,
    private val templateId: String,
    private val showTabBar: Boolean,
    private val event: OpenTemplateWebViewEvent?
) {

    /**
     * Only PELTELIO maps to "superTemplate", and every other type uses "noteEditor".
     */
    val pageName: String
        get() = when (templateType) {
            CeClientType.PELTELIO -> "superTemplate"
            else -> "noteEditor"
        }

    /**
     * Worked example: promo true, seriesid "a", subseriesId empty, templateId "t", showTabBar true
     * and no event gives "?promo=true&seriesId=a&templateId=t&scene=tabbar".
     */
    fun buildUrl(): String {
        var url = "?promo=${promo}"
        if (!TextUtils.isEmpty(seriesid))
            url += "&seriesId=${seriesid}"
        if (!TextUtils.isEmpty(subseriesId))
            // url already starts with "?promo=", so it is never empty here and the "&" form is
            // always taken; the same holds for templateId below.
            url += "${if (!TextUtils.isEmpty(url)) "&subseriesId=$subseriesId" else "subseriesId=$subseriesId"}"
        if (!TextUtils.isEmpty(templateId))
            url += "${if (!TextUtils.isEmpty(url)) "&templateId=$templateId" else "templateId=$templateId"}"
        if (showTabBar) {
            url += "&scene=tabbar"
        }

        // Append the event's hash when it has one
        event?.let { event ->
            event.hash?.let { hash ->
                if (hash.isEmpty().not()) {
                    // The hash is appended as-is, with no separator, after every query parameter;
                    // a null or empty hash adds nothing.
                    url += event.hash
                }
            }
        }

        return url
    }
}
