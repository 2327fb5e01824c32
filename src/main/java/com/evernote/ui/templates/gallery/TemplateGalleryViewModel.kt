/*
 * Turns requests from the embedded editor page's JavaScript bridge into one-shot UI actions and
 * pairs them with the source the web view should load, then hands the pair to bindState as state.
 * onCreated builds two streams. One maps each HandleJsRequest to a CeAction, through
 * handleNotification for notifications or a type switch for JS events, and follows each real
 * action with NoAction. The other picks between HTML downloaded from the server and the local
 * editor file. combineLatest with EventUrlCombiner merges the two. buildEditorSetup separately
 * assembles the editor configuration from the current account and the note data given at
 * construction.
 */
package com.evernote.ui.templates.gallery

import android.annotation.SuppressLint
import android.net.Uri
import android.text.TextUtils
import com.evernote.AppPrefs
import com.evernote.android.arch.mvvm.ObservableViewModel
import com.evernote.android.ce.EditorController
import com.evernote.android.ce.EditorMode
import com.evernote.android.ce.binding.CeApp
import com.evernote.android.ce.downloader.CeHtmlLoader
import com.evernote.android.ce.event.ActionNotificationRequest
import com.evernote.android.ce.event.ActivateAppCeEvent
import com.evernote.android.ce.event.ApplyPersonalTemplateEvent
import com.evernote.android.ce.event.CeNotification
import com.evernote.android.ce.event.CeOpenLinkParser
import com.evernote.android.ce.event.CloseSuperTemplateEvent
import com.evernote.android.ce.event.CloseTemplateWebViewEvent
import com.evernote.android.ce.event.ConfirmAlertRequest
import com.evernote.android.ce.event.DeleteTemplateConfirmAlertEvent
import com.evernote.android.ce.event.FormDialogRequest
import com.evernote.android.ce.event.OpenTemplateLinkEvent
import com.evernote.android.ce.event.OpenTemplateWebViewEvent
import com.evernote.android.ce.event.OptionsPopupRequest
import com.evernote.android.ce.event.PayWallEvent
import com.evernote.android.ce.event.ShareTemplateEvent
import com.evernote.android.ce.event.SuperTemplateAnalytic
import com.evernote.android.ce.event.SuperTemplatePayWallEvent
import com.evernote.android.ce.event.UpdateTemplateFormDialogEvent
import com.evernote.android.ce.javascript.bridge.BridgeEvent
import com.evernote.android.ce.javascript.initializers.TalroLinSetup
import com.evernote.android.ce.javascript.initializers.NoteData
import com.evernote.client.Account2
import com.evernote.client.tracker.Tracker
import com.evernote.ui.templates.gallery.TemplateGalleryState.CeAction
import com.evernote.ui.templates.gallery.TemplateGalleryState.WebViewSource
import com.evernote.util.AccountUtils
import com.obnevio.note.composer.richtext.editor.TalroLinSetupFactory
import app.build.BuildChannel
import app.template.TemplateEndpoint
import client.CeClientType
import ext.io.reactivex.mapNotNull
import io.reactivex.Observable as ReactiveStream
import io.reactivex.plugins.RxJavaPlugins as ObservableFactory
import io.reactivex.internal.operators.observable.ObservableJust
import logging3.Timber as Logger
import java.util.HashMap
import org.json.JSONObject

/**
 * buildEditorSetup takes shardId from the constructor's account, while everything else
 * account-related comes from the account manager's current account.
 */
@SuppressLint("StaticFieldLeak")
class TemplateGalleryViewModel(
    private val openLinkParser: CeOpenLinkParser,
    private val releaseType: BuildChannel,
    private val downloadLatestCeResolver: CeHtmlLoader,
    templateGalleryPrefProvider: TemplateGalleryEmptyHolder,
    private val editorManager: EditorController,
    private val templateFeature: TemplateEndpoint,
    private var account: Account2,
    private val noteData: NoteData,
    private val source: String
) : ObservableViewModel<TemplateGalleryState, JsBridgeEvent>() {

    override fun onCreated() {
        // Only HandleJsRequest events enter, and mapNotNull drops every null result, so analytics
        // and unhandled events change no state.
        val events = uiEvents()
            .ofType(JsBridgeEvent.HandleJsRequest::class.java)
            .mapNotNull {
                // A request that is neither a notification nor a JS event becomes NoAction rather
                // than being dropped, so it still produces a combined emission.
                when (val request = it.event) {
                    is BridgeEvent.CeNotificationRequest -> handleNotification(this, request.ceNotification, request.data)
                    is BridgeEvent.CeJsEvent -> request.event.run {
                        // Inside run, `this` is the incoming event, so fields such as titleText
                        // and correlationId below are read from it when it is copied into a
                        // FormDialogRequest or ConfirmAlertRequest.
                        when (this) {
                            is OptionsPopupRequest -> CeAction.OptionsPopup(this)
                            is ActivateAppCeEvent -> CeAction.ActivateAppCe(this)
                            is FormDialogRequest -> CeAction.DialogRequest(this)
                            is ActionNotificationRequest -> CeAction.NotificationRequest(this)
                            is ConfirmAlertRequest -> CeAction.ConfirmAlert(this)
                            is CloseSuperTemplateEvent -> CeAction.CloseSuperTemplate(this)
                            is SuperTemplatePayWallEvent -> CeAction.SuperTemplatePayWall(this)
                            is UpdateTemplateFormDialogEvent -> CeAction.DialogRequest(
                                FormDialogRequest(
                                    isModal,
                                    titleText,
                                    titleIcon,
                                    formElements,
                                    submitText,
                                    cancelText,
                                    correlationId,
                                    version
                                )
                            )
                            is SuperTemplateAnalytic -> {
                                // Analytics is tracked only when a category is present; the branch
                                // yields null, so no action is emitted.
                                if (!TextUtils.isEmpty(category)) {
                                    Tracker.trackEvent(
                                        category,
                                        action,
                                        label,
                                        null
                                    )
                                }
                                null
                            }
                            is DeleteTemplateConfirmAlertEvent -> CeAction.ConfirmAlert(
                                ConfirmAlertRequest(
                                    correlationId,
                                    titleText,
                                    bodyText,
                                    confirmText,
                                    confirmType,
                                    cancelText
                                )
                            )
                            is ApplyPersonalTemplateEvent -> CeAction.ApplyPersonalTemplate(this)
                            is PayWallEvent -> CeAction.PaywallInfo(this)
                            is ShareTemplateEvent -> CeAction.ShareTemplate(this)
                            is OpenTemplateLinkEvent -> CeAction.OpenTemplateLink(this)
                            is OpenTemplateWebViewEvent -> CeAction.OpenTemplateWebView(this)
                            is CloseTemplateWebViewEvent -> CeAction.CloseTemplateWebView(this)
                            else -> {
                                // Unknown event types are logged when logging allows and return
                                // null, which mapNotNull discards.
                                if (Logger.isLoggable(3, null)) {
                                    Logger.log(3, null, null, "Unhandled CeEvent :: $this")
                                }
                                null
                            }
                        }
                    }
                    else -> CeAction.NoAction
                }
            }
            .flatMap {
                // Every action is followed by NoAction
                if (it !is CeAction.NoAction) {
                    // The trailing NoAction clears the action from the next combined state, so a
                    // dialog or link action shows up in exactly one emission and is not handled
                    // again. For example, action X yields (X, source) and then (NoAction, source).
                    ReactiveStream.just(it, CeAction.NoAction)
                } else {
                    // NoAction passes through as a single item, with no extra NoAction after it.
                    ObservableFactory.onAssembly(ObservableJust<CeAction>(it))
                }
            }
            .startWith(CeAction.NoAction)
            .doOnError {
                // doOnError only logs; the error still ends the stream, so no further actions
                // arrive after a failure.
                Logger.log(6, null, it, null)
            }

        // The file URL is read once here and shared by both the server and the local sources.
        val editorFileUrl = editorManager.getCurrentEditor().fileUrl

        // This stream emits WebViewClosed first and then one source. A failed download falls back
        // to the local file through onErrorReturnItem, so this stream does not error.
        val webViewSourceStream = checkWebUrlConfigured()
            .flatMap { isWebUrlConfigured ->
                if (isWebUrlConfigured) {
                    downloadLatestCeResolver.loadHtml()
                        .toObservable()
                        .map<WebViewSource> { htmlFromServer ->
                            WebViewSource.WebViewFromServer(editorFileUrl, htmlFromServer)
                        }
                        .onErrorReturnItem(WebViewSource.WebViewFromLocal(editorFileUrl))
                } else {
                    ObservableFactory.onAssembly(
                        ObservableJust<WebViewSource>(WebViewSource.WebViewFromLocal(editorFileUrl))
                    )
                }
            }
            .startWith(WebViewSource.WebViewClosed)


        // Because both inputs start with an item, an initial (NoAction, WebViewClosed) pair is
        // emitted at once. After that, each new item from either side is paired with the latest
        // item from the other.
        val webViewSourceEvents = ReactiveStream.combineLatest(
            events,
            webViewSourceStream,
            EventUrlCombiner
        )
        bindState(webViewSourceEvents)
    }

    /**
     * The expression is evaluated once, when onCreated calls this method, not on each
     * subscription. It is true only for that editor mode on an internal build.
     */
    private fun checkWebUrlConfigured(): ReactiveStream<Boolean> =
        ReactiveStream.just(
            editorManager.getCurrentEditor() == EditorMode.CE_UNO_DOWNLOAD_LATEST && releaseType.isInternalBuild
        )


    /**
     * Returns the action for the notification, or null. Any throwable is caught and logged, and
     * because ceAction is assigned as the last step of each branch, a failure yields null. The
     * caller always passes this as model.
     */
    private fun handleNotification(
        model: TemplateGalleryViewModel,
        notification: CeNotification,
        payload: String
    ): CeAction? {
        var ceAction: CeAction? = null
        try {
            when (notification) {
                CeNotification.OPEN_LINK -> {
                    val parse = model.openLinkParser.parse(payload)
                    val parseUrl = Uri.parse(parse?.href)
                    val uri = parseUrl.normalizeScheme()
                    ceAction = CeAction.OpenLink(uri)
                }
                CeNotification.TEMPLATE_ANALYTICS -> {
                    // The payload must be a JSON object. Malformed JSON throws here, is caught
                    // below, and nothing is tracked.
                    val jsonObject = JSONObject(payload)
                    val category: String
                    val action: String
                    val label: String
                    // Fields are read from a nested "info" object when present, otherwise from the
                    // top level. optString gives "" for a missing key, so a missing category skips
                    // tracking.
                    if (jsonObject.has("info")) {
                        val info = jsonObject.getJSONObject("info")
                        category = info.optString("category")
                        action = info.optString("action")
                        label = info.optString("label")
                    } else {
                        category = jsonObject.optString("category")
                        action = jsonObject.optString("action")
                        label = jsonObject.optString("label")
                    }

                    if (!TextUtils.isEmpty(category)) {
                        val hashMap = HashMap<String, String>()
                        // User id and level come from the account manager's current account, not
                        // from the constructor's account.
                        hashMap["user_id"] = AccountUtils.accountManager().account.userId.toString()

                        hashMap["user_level"] = AccountUtils.accountManager().account.accountType.toStringValue()
                        hashMap["source"] =
                            if (TextUtils.isEmpty(model.source)) "" else model.source
                        // An empty action is sent as "" and an empty label as a single space " ".
                        Tracker.trackEvent(
                            category,
                            if (TextUtils.isEmpty(action)) "" else action,
                            if (TextUtils.isEmpty(label)) " " else label,
                            null,
                            hashMap
                        )
                    }
                }
                CeNotification.APPLY_SUPER_TEMPLATE -> {
                    // The payload is passed on unparsed.
                    ceAction = CeAction.ApplySuperTemplate(payload)
                }
                else -> if (Logger.isLoggable(3, null)) {
                    Logger.log(
                        3,
                        null,
                        null,
                        "Unhandled message - $notification, please implement handler if you would like to handle this"
                    )
                }
            }
        } catch (t: Throwable) {
            // Every failure in the branches above ends here, and the method returns null.
            Logger.log(6, null, t, null)
        }
        return ceAction
    }

    /**
     * showNux becomes the template paywall flag, and the PeltеLio flag is true only for
     * CeClientType.PELTELIO. Templates are always enabled, the free-trial check is always off, and
     * the default app is always the template manager.
     */
    fun buildEditorSetup(isDarkMode: Boolean, clientType: CeClientType, showNux: Boolean): TalroLinSetup {
        val currentAccount = AccountUtils.accountManager().account
        // The account is prepared before it is handed to the setup factory, and only when its info
        // reports that this is needed.
        if (currentAccount.info().shouldPrepare()) {
            currentAccount.prepare()
        }
        // The ceDebug test preference maps to forceEdit.
        val ceDebug: Boolean = AppPrefs.TestPrefs.ceDebug.value
        return TalroLinSetupFactory.create(
            forceEdit = ceDebug,
            account = currentAccount,
            noteGuid = noteData.guid,
            notebookGuid = noteData.notebookGuid,
            isNewNote = noteData.isNewNote,
            shardId = account.info().shardId,
            templateEnable = true,
            templateUrl = templateFeature.url,
            templatePayWall = showNux,
            needCheckFreeTrial = false,
            isDarkMode = isDarkMode,
            defaultApp = CeApp.TEMPLATE_MANAGER,
            isPelteLio = clientType == CeClientType.PELTELIO
        )
    }
}
