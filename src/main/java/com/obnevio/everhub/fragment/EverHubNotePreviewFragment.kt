/*
 * Shows a web preview of one note inside a WebView. onViewCreated reads the "noteGuid" and "title"
 * arguments, sets up the WebView, loads the URL from buildPreviewUrl and logs a show event.
 * setTitleAndReload later rebuilds that URL only when the title differs. The view model is scoped
 * to the activity, so the back click and onCloseClick clear the loading state on the same instance
 * that the activity's other fragments hold.
 */
package com.obnevio.everhub.fragment

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebViewClient
import androidx.fragment.app.activityViewModels
import com.evernote.client.tracker.Tracker
import com.evernote.util.AccountUtils
import com.obnevio.ai.talk.ClickDispatcher
import com.obnevio.R
import com.obnevio.base.BaseFragment
import com.obnevio.everhub.viewmodel.EverHubNotePublishViewModel
import com.obnevio.utils.DarkModeUtils
import device.DeviceInfo
import kotlinx.android.synthetic.main.fragment_everhub_note_preview.*

class EverHubNotePreviewFragment : BaseFragment() {

    // Scoped to the activity, so setLoading(false) reaches state shared with the activity's other
    // fragments, not a copy private to this one.
    private val viewModel: EverHubNotePublishViewModel by activityViewModels()

    // Both fields stay empty until onViewCreated runs. setTitleAndReload compares against
    // noteTitle to decide whether a reload is needed.
    private var noteGuid: String = ""
    private var noteTitle: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_everhub_note_preview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing argument becomes an empty string, so the URL then ends in
        // "/everhub/previewnote/?title=".
        noteGuid = arguments?.getString("noteGuid") ?: ""
        noteTitle = arguments?.getString("title") ?: ""
        val webSettings = web_view.settings
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        // Pins text zoom at 100 percent.
        webSettings.textZoom = 100
        // 设置缓存方式
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        // 设置js
        webSettings.javaScriptEnabled = true
        webSettings.userAgentString = DeviceInfo.getUserAgent()
        // Lets an HTTPS page load some HTTP subresources instead of blocking all of them.
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        // isForceDarkAllowed and forceDark exist only from API 29. Both branches allow forcing
        // dark. App dark mode forces it on, and otherwise AUTO lets the WebView follow the theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (DarkModeUtils.isDarkMode()) {
                web_view.isForceDarkAllowed = true
                webSettings.forceDark = WebSettings.FORCE_DARK_ON
            } else {
                web_view.isForceDarkAllowed = true
                webSettings.forceDark = WebSettings.FORCE_DARK_AUTO
            }
        }
        // A plain WebViewClient makes links open inside this WebView rather than being handed to
        // another app.
        web_view.webViewClient = WebViewClient()
        web_view.loadUrl(buildPreviewUrl(noteGuid, noteTitle))
        titleTv.setOnClickListener(ClickDispatcher(this, 3))
        backIv.setOnClickListener {
            viewModel.setLoading(false)
        }
        val map = HashMap<String, String>()
        // userId is sent as its string form under the "userid" key.
        map["userid"] = AccountUtils.accountManager().account.userId.toString()
        map["ver"] = "2022"
        Tracker.trackEvent("discover", "note_preview", "show_preview", null, map);
    }

    private fun buildPreviewUrl(noteGuid: String, title: String) = buildString {
        val serverUrl = AccountUtils.accountManager().account.info().serverUrl
        // Stage hosts get "-www" after their first label; other hosts swap "app" for "www"
        val url = if (serverUrl.contains("stage")) {
            val site = StringBuilder()
            val urlParams = serverUrl.split(".")
            // A dot is added between parts but not after the last one, so the rejoined host
            // matches the original with "-www" added after the first part.
            for (i in urlParams.indices) {
                if (i == 0) {
                    site.append(urlParams[i])
                    site.append("-www")
                } else {
                    site.append(urlParams[i])
                }
                if (i != urlParams.size - 1) {
                    site.append(".")
                }
            }
            site.toString()
        } else {
            serverUrl.replace("app", "www")
        }
        append(url)
        append("/everhub/previewnote/")
        append(noteGuid)
        append("?title=")
        append(Uri.encode(title))
    }

    // An equal title returns at once, so a repeated title costs no reload. With no view, web_view
    // is null and only the stored title changes.
    fun setTitleAndReload(title: String) {
        if (noteTitle == title) {
            return
        }
        noteTitle = title
        web_view?.loadUrl(buildPreviewUrl(noteGuid, noteTitle))
    }

    companion object {
        /** The close click: ends the loading state, as backIv's own listener does. */
        @JvmStatic
        fun onCloseClick(fragment: EverHubNotePreviewFragment, view: View) = fragment.viewModel.setLoading(false)

        const val defaultFlag: Int = 0x00000000
    }
}
