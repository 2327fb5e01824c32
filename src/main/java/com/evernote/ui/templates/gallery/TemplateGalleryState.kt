/*
 * Describes the template gallery screen as an immutable pair: a pending action wrapping one of the
 * imported event or request types, and the source the web view should show. Because it is a data
 * class, states compare equal when both fields match, and copy can change one field while keeping
 * the other.
 */
package com.evernote.ui.templates.gallery

import android.net.Uri
import com.evernote.android.ce.event.ActionNotificationRequest
import com.evernote.android.ce.event.ActivateAppCeEvent
import com.evernote.android.ce.event.ApplyPersonalTemplateEvent
import com.evernote.android.ce.event.CloseSuperTemplateEvent
import com.evernote.android.ce.event.CloseTemplateWebViewEvent
import com.evernote.android.ce.event.ConfirmAlertRequest
import com.evernote.android.ce.event.FormDialogRequest
import com.evernote.android.ce.event.OpenTemplateLinkEvent
import com.evernote.android.ce.event.OpenTemplateWebViewEvent
import com.evernote.android.ce.event.OptionsPopupRequest
import com.evernote.android.ce.event.PayWallEvent
import com.evernote.android.ce.event.ShareTemplateEvent
import com.evernote.android.ce.event.SuperTemplatePayWallEvent

data class TemplateGalleryState(val ceAction: CeAction, val webViewUrl: WebViewSource){

    /**
     * Each variant but NoAction wraps a single payload. NoAction is a singleton object, so every
     * idle state shares the same instance and compares equal.
     */
    sealed class CeAction {
        object NoAction: CeAction()
        data class OpenLink(val uri: Uri): CeAction()
        data class OptionsPopup(val optionsPopupRequest: OptionsPopupRequest): CeAction()
        data class ActivateAppCe(val app: ActivateAppCeEvent): CeAction()
        data class DialogRequest(val formDialogRequest: FormDialogRequest): CeAction()
        data class NotificationRequest(val notificationRequest: ActionNotificationRequest): CeAction()
        data class ConfirmAlert(val confirmAlertRequest: ConfirmAlertRequest):CeAction()
        data class CloseSuperTemplate(val closeSuperTemplateEvent: CloseSuperTemplateEvent): CeAction()
        /**
         * Unlike the variants around it, this one carries a raw String rather than an event
         * object.
         */
        data class ApplySuperTemplate(val templateData:String):CeAction()
        data class SuperTemplatePayWall(val payWallEvent: SuperTemplatePayWallEvent): CeAction()
        data class ApplyPersonalTemplate(val applyPersonalTemplateEvent: ApplyPersonalTemplateEvent):CeAction()
        data class PaywallInfo(val paywallEvent: PayWallEvent):CeAction()
        data class ShareTemplate(val shareTemplateEvent: ShareTemplateEvent): CeAction()
        data class OpenTemplateLink(val openEvent: OpenTemplateLinkEvent):CeAction()
        data class OpenTemplateWebView(val openTemplateWebViewEvent: OpenTemplateWebViewEvent):CeAction()
        /**
         * Internal, so code outside this module cannot name or build this variant.
         */
        internal data class CloseTemplateWebView(val closeSuperTemplateEvent: CloseTemplateWebViewEvent):CeAction()
    }

    sealed class WebViewSource {
        /**
         * The html is nullable, so a server source may carry only its url.
         */
        data class WebViewFromServer(val url:String, val html:String?):WebViewSource()
        data class WebViewFromLocal(val url:String):WebViewSource()
        /**
         * A singleton holding no url, unlike the other two sources.
         */
        object WebViewClosed:WebViewSource()
    }
}
