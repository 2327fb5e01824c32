package cecore

import com.evernote.android.ce.javascript.bridge.CeJsBridgeAdapter
import com.evernote.android.ce.javascript.bridge.TemplateWebViewParams
import com.evernote.android.ce.javascript.initializers.TalroLinSetup
import com.evernote.android.ce.webview.CeWebView

/**
 * A component that builds editor bridges: each build takes the web view that shows the editor, the
 * editor setup and the page parameters, and yields the bridge adapter between them.
 */
interface ComponentBase {

  fun builder(): BridgeBuilder

  interface BridgeBuilder {
    fun setWebView(webView: CeWebView): BridgeBuilder
    fun setEditorSetup(editorSetup: TalroLinSetup): BridgeBuilder
    fun setParams(params: TemplateWebViewParams): BridgeBuilder
    fun build(): BridgeComponent
  }

  interface BridgeComponent {
    val bridgeAdapter: CeJsBridgeAdapter
  }
}
