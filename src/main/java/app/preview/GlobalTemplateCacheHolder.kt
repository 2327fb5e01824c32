/*
 * Keeps one process-wide CeWebView and its bridge adapter warmed up for template previews, so a
 * screen can take a ready view instead of building one. preloadIfLoggedIn moves the state to
 * preloading and registers IdlePreloader on the main thread's idle queue. preload then creates the
 * adapter and marks it ready once the JS thread runs a queued task. getWebView hands out the
 * cached view only in the ready state, and destroy resets everything to idle unless the view is
 * attached. The adapter, component and editorSetup are shared mutable fields that getBridgeAdapter
 * creates lazily.
 */
package app.preview

import account.AccountType
import android.os.Looper
import app.component.ComponentResolver
import app.template.TemplateUrls
import client.CeClientType
import com.evernote.AppPrefs
import com.evernote.Evernote
import com.evernote.android.arch.appstart.ProcessType
import com.evernote.android.ce.binding.CeApp
import com.evernote.android.ce.event.OpenTemplateWebViewEvent
import com.evernote.android.ce.javascript.bridge.CeJsBridgeAdapter
import com.evernote.android.ce.javascript.bridge.TemplateWebViewParams
import com.evernote.android.ce.javascript.initializers.TalroLinSetup
import com.evernote.android.ce.javascript.initializers.NoteData
import com.evernote.android.ce.webview.CeWebView
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import com.evernote.util.CrashReporter
import com.evernote.util.HandlerUtil
import com.obnevio.note.composer.richtext.editor.TalroLinSetupFactory
import com.obnevio.utils.DarkModeUtils
import logging3.Timber as Logger

object GlobalTemplateCacheHolder {

  var accountType = AccountType.BASIC

  /**
   * Volatile so that getWebView on any thread sees the latest state; every transition goes through
   * setState.
   */
  @Volatile
  private var state: PreloadState = PreloadState.StateIdle

  /**
   * Set as a side effect when getBridgeAdapter builds the adapter, and null until then.
   */
  var editorSetup: TalroLinSetup? = null

  private var component: PreviewComponent? = null

  sealed class PreloadState {
    object StateIdle : PreloadState()
    object StatePreloading : PreloadState()
    object StateReady : PreloadState()
    object StateFailed : PreloadState()
  }

  private val app: Evernote = Evernote.getInstance()!!

  private var bridgeAdapter: CeJsBridgeAdapter? = null

  private fun logInfo(msg: String) {
    if (Logger.isLoggable(4, null)) {
      Logger.log(4, null, null, "【GlobalTemplateCacheHolder】$msg")
    }
  }

  private fun logError(msg: String, t: Throwable) {
    if (Logger.isLoggable(6, null)) {
      Logger.log(6, null, t, "【GlobalTemplateCacheHolder】$msg")
    }
  }

  fun preload(): Boolean {
    runCatching {
      val start = System.currentTimeMillis()
      logInfo("start preload")
      accountType = AccountUtils.accountManager().account.accountType
      getBridgeAdapter().onCreate()
      // Ready is set only when the JS thread runs this task. When preload is entered through
      // preloadIfLoggedIn, the state stays preloading until then.
      getBridgeAdapter().runOnJsThread {
        setState(PreloadState.StateReady)
        logInfo("preload completed cost ${System.currentTimeMillis() - start}ms")
      }
    }.onFailure {
      setState(PreloadState.StateFailed)
      logError("real preload went wrong", it)
    }
    // Returns false on success and on failure alike.
    return false
  }

  fun waitPreloadWhenIdle() {
    logInfo("wait preload when idle")
    // Looper.myQueue belongs to the calling thread, so this must run on a thread with a Looper.
    Looper.myQueue().addIdleHandler(IdlePreloader)
  }

  @JvmStatic
  fun destroy(reason:String) {
    runCatching {
      // Outside the main process the call returns without touching state. The return leaves
      // destroy itself because runCatching is inline.
      if (CrashReporter.getAppStartComponent() != ProcessType.MAIN) {
        logInfo("not main process, skip destroy for $reason")
        return
      }
      // An attached view is in a window, so destroy is refused and the state stays unchanged.
      if (bridgeAdapter?.webView?.isAttachedToWindow == true) {
        logInfo("global preview is in use, couldn't destroy for $reason")
        return
      }
      bridgeAdapter?.onDestroy()
      bridgeAdapter = null
      // Clearing the component as well means the next getBridgeAdapter call builds a fresh one.
      this.component = null
      setState(PreloadState.StateIdle)
      logInfo("destroy global preview for $reason")
    }.onFailure {
      logError("destroy global preview error for $reason", it)
    }
  }

  /**
   * Synchronized so that two callers cannot both pass the state check and schedule two preloads.
   */
  @Synchronized
  @JvmStatic
  fun preloadIfLoggedIn() {
    runCatching {
      if (!AccountUtils.accountManager().account.isUsable) {
        logInfo("account is not logged in, skip preload")
        return
      }
      // Idle and failed states fall through, so a failed preload is retried on the next call.
      if (state is PreloadState.StatePreloading || state is PreloadState.StateReady) {
        logInfo("state is ${state::class.java.simpleName}, skip preload")
        return
      }
      setState(PreloadState.StatePreloading)
      if (DisplayUtils.isMainThread()) {
        logInfo("wait preload when idle")
        Looper.myQueue().addIdleHandler(IdlePreloader)
      } else {
        // Off the main thread, the idle handler is registered through a post, so it lands on the
        // main looper's queue.
        HandlerUtil.getMainHandler().post {
          waitPreloadWhenIdle()
        }
      }
    }.onFailure {
      setState(PreloadState.StateFailed)
      logError("preload went wrong", it)
    }
  }

  private fun setState(newState: PreloadState) {
    logInfo("update ${state::class.java.simpleName} to ${newState::class.java.simpleName}")
    state = newState
  }

  fun finishPreview(){
    runCatching {
      // Clearing the ready callback also builds the adapter if none exists yet, because
      // getBridgeAdapter creates it on demand.
      getBridgeAdapter().ceJsBridge.setReadyCallback(null)
    }.onFailure {
      logError("finish preview error", it)
    }
  }

  // The preloaded web view is handed out only when ready and not attached anywhere; otherwise a new one is created.
  fun getWebView(): CeWebView {
    // A null adapter makes this comparison null rather than false, so a fresh view is created in
    // that case too.
    if (state is PreloadState.StateReady && bridgeAdapter?.webView?.isAttachedToWindow == false) {
      return getBridgeAdapter().webView
    }
    logInfo("global template webView isAttachedToWindow, create new one.")
    return CeWebView(Evernote.getAppContext()!!)
  }

  fun getBridgeAdapter(): CeJsBridgeAdapter {
    if (bridgeAdapter == null) {
      // Reuses the stored component if destroy has not cleared it; otherwise it resolves the
      // provider and stores what the provider builds.
      val component = this.component ?: ComponentResolver
        .resolve(app, PreviewComponentProvider::class.java)
        .createBuilder()
        .run {
          setApplication(app)
          setNoteData(NoteData("", "", true, "", ""))
          setNoteContent("")
          build()
        }.also {
          this.component = it
        }

      // The adapter is wired with a new web view, an editor setup with no note or notebook and
      // with template preview on, and the preview event parameters.
      bridgeAdapter = component.builder()
        .setWebView(CeWebView(Evernote.getAppContext()!!))
        .setEditorSetup(TalroLinSetupFactory.create(
          isPelteLio = false,
          account = AccountUtils.accountManager().account,
          noteGuid = "",
          notebookGuid = "",
          isNewNote = false,
          shardId =AccountUtils.accountManager().account.info().shardId,
          metaInfo = null,
          templateEnable = true,
          templateUrl = TemplateUrls.getBaseUrl(AccountUtils.accountManager().account),
          templatePayWall = false,
          needCheckFreeTrial = false,
          isDarkMode = DarkModeUtils.isDarkMode(),
          defaultApp = CeApp.TEMPLATE_MANAGER,
          isTemplatePreview = true,
        ).also {
          this.editorSetup = it
        })
        .setParams(
          TemplateWebViewParams(
            CeClientType.PELTELIO,
            false,
            "",
            "",
            "",
            false,
            OpenTemplateWebViewEvent.buildPreviewEvent()
          )
        )
        .build()
        .bridgeAdapter
    }
    return bridgeAdapter!!
  }

  fun isGlobalWebView(ceWebView: CeWebView?): Boolean {
    // True only for the web view of the current adapter, so after destroy every view returns
    // false.
    return ceWebView != null && ceWebView == bridgeAdapter?.webView
  }

}
