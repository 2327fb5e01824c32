package ce.bridge

import com.evernote.android.ce.event.ActionNotificationResponse
import com.evernote.android.ce.event.ConfirmAlertResponse
import com.evernote.android.ce.event.FormDialogResponse
import com.evernote.android.ce.event.OptionsPopupResponse
import com.evernote.android.ce.event.messageId

/**
 * Each name comes from a response class through messageId, so the command name stays tied to that
 * class. CeCommandEnvelope.create always wraps these kinds in ExecCommandEnvelope.
 */
internal sealed class EventCommandKind(name: String, compatibilityMode: Boolean = false) :
    CeCommandKind<ExecCommandEnvelope>(name, compatibilityMode) {
    /**
     * Pop-up form events commands from CE
     */
    object OptionsPopupEvent : EventCommandKind(OptionsPopupResponse::class.java.messageId())

    /**
     * Dialog form events commands from CE
     */
    object FormDialogEvent : EventCommandKind(FormDialogResponse::class.java.messageId())

    /**
     * Notification events commands from CE
     */
    object ActionNotificationEvent : EventCommandKind(ActionNotificationResponse::class.java.messageId())

    /**
     * Confirm events commands from CE
     */
    object ConfirmAlertEvent : EventCommandKind(ConfirmAlertResponse::class.java.messageId())
}
