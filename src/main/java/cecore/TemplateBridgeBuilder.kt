package cecore

import android.app.Application
import android.net.Uri
import app.build.BuildChannel
import app.inject.ContextConsumer
import app.retrofit.StringConverterFactory
import com.evernote.EmptyDownloadPathProvider
import com.evernote.android.ce.EditorController
import com.evernote.android.ce.downloader.CeHtmlLoader
import com.evernote.android.ce.downloader.DownloadRemoteCeApi
import com.evernote.android.ce.downloader.DownloadRemoteCeApiProvider
import com.evernote.android.ce.downloader.DownloaderFactory
import com.evernote.android.ce.downloader.RetrofitProvider
import com.evernote.android.ce.downloader.TestUrlUriProvider
import com.evernote.android.ce.event.CeJavascriptEventParser
import com.evernote.android.ce.javascript.bridge.CeJsBridge
import com.evernote.android.ce.javascript.bridge.CeJsBridgeAdapter
import com.evernote.android.ce.javascript.bridge.JsBridgeExecutor
import com.evernote.android.ce.javascript.bridge.TemplateWebViewParams
import com.evernote.android.ce.javascript.initializers.TalroLinSetup
import com.evernote.android.ce.javascript.initializers.TemplateGalleryJsInitializer
import com.evernote.android.ce.webview.CeWebView
import io.reactivex.schedulers.Schedulers
import javax.inject.Provider
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

/**
 * The JS bridge of one template web view, as the components that hand out [ComponentBase.BridgeBuilder] (the
 * template gallery's and the preview's) build it: the page's init script from the editor setup and parameters, the
 * bridge over the web view with the editor's event parser, and the adapter that loads the editor page with the
 * component's downloader. The JavaScript side runs on one thread, so commands and events keep their order.
 */
class TemplateBridgeBuilder(
    private val application: Application,
    private val editorController: EditorController,
    private val eventParser: CeJavascriptEventParser,
    private val htmlLoader: Provider<CeHtmlLoader>
) : ComponentBase.BridgeBuilder {
    private var webView: CeWebView? = null
    private var editorSetup: TalroLinSetup? = null
    private var params: TemplateWebViewParams? = null

    override fun setWebView(webView: CeWebView): ComponentBase.BridgeBuilder {
        this.webView = webView
        return this
    }

    override fun setEditorSetup(editorSetup: TalroLinSetup): ComponentBase.BridgeBuilder {
        this.editorSetup = editorSetup
        return this
    }

    override fun setParams(params: TemplateWebViewParams): ComponentBase.BridgeBuilder {
        this.params = params
        return this
    }

    override fun build(): ComponentBase.BridgeComponent {
        val webView = checkNotNull(webView) { "${CeWebView::class.java.canonicalName} must be set" }
        val setup = checkNotNull(editorSetup) { "${TalroLinSetup::class.java.canonicalName} must be set" }
        val params = checkNotNull(params) { "${TemplateWebViewParams::class.java.canonicalName} must be set" }
        val scheduler = Schedulers.single()
        val bridge = CeJsBridge(
            TemplateGalleryJsInitializer(application, setup, scheduler, params),
            webView,
            params,
            Provider { JsBridgeExecutor(webView) },
            scheduler,
            eventParser
        )
        val adapter = CeJsBridgeAdapter(bridge, scheduler, htmlLoader.get(), editorController, params, BuildChannel.CURRENT, webView)
        return object : ComponentBase.BridgeComponent {
            override val bridgeAdapter: CeJsBridgeAdapter get() = adapter
        }
    }

    companion object {
        /** The editor page downloader over Retrofit, for the latest editor page (the test URL when one is set, else the demo page). */
        fun htmlLoader(application: Application): CeHtmlLoader {
            val latestUri = Provider<Uri> { TestUrlUriProvider(Provider { EmptyDownloadPathProvider() }).get() }
            val retrofit = RetrofitProvider(
                latestUri,
                Provider { RxJava2CallAdapterFactory.create() },
                Provider { StringConverterFactory() },
                Provider { ContextConsumer(application) }
            )
            return DownloaderFactory(Provider<DownloadRemoteCeApi> { DownloadRemoteCeApiProvider(retrofit).get() }, latestUri)
                .get() as CeHtmlLoader
        }
    }
}
