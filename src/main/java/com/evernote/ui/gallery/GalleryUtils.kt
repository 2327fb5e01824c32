/*
 * Small helpers for the gallery screens. They set view colours, text sizes and backgrounds from
 * resource ids, turn EXIF orientation codes into rotation degrees, and write log lines at a set
 * priority with a bracketed feature tag. Two helpers map notebook data onto a NoteRow and turn
 * that row into ContentValues for a database write, and the last one finds the AccountComponent
 * registered for an account. Apart from the log calls, the helpers share no state and need no call
 * order.
 */
package com.evernote.ui.gallery

import android.content.ContentValues
import android.content.Context
import android.graphics.drawable.Drawable
import android.media.ExifInterface
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import account.Account2
import account.AccountHost
import com.evernote.data.restrictions.NotebookRestrictionsUtil
import com.evernote.client.SyncService
import com.evernote.client.AccountComponent
import java.util.concurrent.ThreadLocalRandom
import java.io.IOException
import java.util.UUID
import kotlin.math.sqrt
import kotlin.reflect.KClass
import logging3.Timber as AppLog
import app.note.cursor.NoteRow
import org.koin.androidx.viewmodel.factory.DefaultViewModelFactory
import org.koin.androidx.viewmodel.factory.StateViewModelFactory
import org.koin.core.scope.Scope
import org.koin.core.qualifier.Qualifier
import app.types.NotificationLevel
import app.component.ComponentResolver
import app.image.Notebook
import viewmodel.ViewModelHolder
import viewmodel.ViewModelParams

/**
 * 图库杂七杂八的方法
 */
object GalleryUtils {
    /**
     * A null drawable is accepted here and removes the view's background.
     */
    fun setBackground(view: View,drawable: Drawable?) {
        view.setBackgroundDrawable(drawable)
    }

    fun setBackgroundColorRes(view: View, @ColorRes color: Int) {
        val context = view.context
        view.setBackgroundColor(context.resources.getColor(color))
    }


    fun setTextColorRes(view:TextView, @ColorRes colorRes: Int) {
        val context = view.context
        @Suppress("DEPRECATION")
        view.setTextColor(context.resources.getColor(colorRes))
    }

    /**
     * TextView设置px值的字体大小
     */
    fun setTextSizeRes(view: TextView, @DimenRes dimenRes: Int) {
        val context = view.context
        // getDimension already gives the size in pixels, with density applied. COMPLEX_UNIT_PX
        // stops setTextSize from scaling it a second time, which would happen with the default sp
        // unit.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.resources.getDimension(dimenRes))
    }

    /**
     * 图片角度转换
     */
    fun exifOrientationToDegrees(exifOrientation: Int): Int {
        // Only the three pure rotation codes map to a non-zero angle. For example,
        // ORIENTATION_ROTATE_180 gives 180, while ORIENTATION_NORMAL, the flip and transpose codes
        // and unknown values all give 0.
        return when (exifOrientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    }

    /**
     * Log
     */
    fun logRecAiTidyupWarn(msg: String, throwable: Throwable? = null) {
        // Priority 5 is the android.util.Log WARN level. Checking isLoggable first means the
        // prefixed message string is built only when that level is enabled. The methods below
        // follow the same pattern with 4 (INFO), 3 (DEBUG) and 6 (ERROR).
        if (AppLog.isLoggable(5, null)) {
            AppLog.log(5, null, throwable, "\u3010Rec AI Tidyup\u3011 " + msg)
        }
    }

    fun logRecAiTidyupInfo(msg: String) {
        if (AppLog.isLoggable(4, null)) {
            AppLog.log(4, null, null, "\u3010Rec AI Tidyup\u3011 " + msg)
        }
    }

    fun logRecAiTidyupDebug(msg: String) {
        if (AppLog.isLoggable(3, null)) {
            AppLog.log(3, null, null, "\u3010Rec AI Tidyup\u3011 " + msg)
        }
    }

    @JvmStatic
    fun logEverRecCardDebug(msg: String) {
        if (AppLog.isLoggable(3, null)) {
            AppLog.log(3, null, null, "\u3010EverRecCard\u3011 " + msg)
        }
    }

    @JvmStatic
    fun logEverRecCardInfo(msg: String) {
        if (AppLog.isLoggable(4, null)) {
            AppLog.log(4, null, null, "\u3010EverRecCard\u3011 " + msg)
        }
    }

    fun logEverRecCardWarn(msg: String, throwable: Throwable? = null) {
        if (AppLog.isLoggable(5, null)) {
            AppLog.log(5, null, throwable, "\u3010EverRecCard\u3011 " + msg)
        }
    }

    fun logEverRecCardError(msg: String, throwable: Throwable? = null) {
        if (AppLog.isLoggable(6, null)) {
            AppLog.log(6, null, throwable, "\u3010EverRecCard\u3011 " + msg)
        }
    }


    /**
     * Copies notebook metadata into an existing row and overwrites the fields it touches.
     * publishedToBusiness is true only when the notebook is published and also has a
     * businessNotebook.
     */
    fun copyNotebookFields(row: NoteRow, notebook: Notebook) {
        row.name = notebook.name
        row.stack = notebook.recipientSettings.stack
        row.notebookGuid = SyncService.getNotebookGuid(notebook, null)
        row.usn = notebook.updateSequenceNum
        row.publishedToBusiness = notebook.isPublished && notebook.businessNotebook != null
        row.permissions = NotebookRestrictionsUtil.toInt(notebook.restrictions)
        row.serviceCreated = notebook.serviceCreated
        row.serviceUpdated = notebook.serviceUpdated
        val recipientSettings = notebook.recipientSettings
        // Reminder flags map to a level as follows. If neither flag is set, the level is NONE. If
        // email is on, it is EMAIL_AND_NOTIFICATION whatever in-app says. If only in-app is on, it
        // is NOTIFICATION. If a flag is set but both are false, it falls back to NONE.
        row.subscriptionSettings = if (!recipientSettings.isSetReminderNotifyEmail && !recipientSettings.isSetReminderNotifyInApp) {
            NotificationLevel.NONE
        } else if (recipientSettings.isReminderNotifyEmail) {
            NotificationLevel.EMAIL_AND_NOTIFICATION
        } else if (recipientSettings.isReminderNotifyInApp) {
            NotificationLevel.NOTIFICATION
        } else {
            NotificationLevel.NONE
        }
        row.guid = notebook.guid
    }


    /**
     * Only non-null fields go into the result, so a row used for an update does not overwrite
     * columns it never filled in. For example, a row with only guid set still gives two entries:
     * guid and subscription_settings.
     */
    fun NoteRow.toContentValues(): ContentValues {
        val values = ContentValues()
        if (guid != null) {
            values.put("guid", guid)
        }
        if (usn != null) {
            values.put("usn", usn)
        }
        if (shareName != null) {
            values.put("share_name", shareName)
        }
        if (userName != null) {
            values.put("user_name", userName)
        }
        if (shardId != null) {
            values.put("shard_id", shardId)
        }
        if (shareKey != null) {
            values.put("share_key", shareKey)
        }
        if (uri != null) {
            values.put("uri", uri)
        }
        if (uploaded != null) {
            values.put("uploaded", uploaded)
        }
        if (syncMode != null) {
            values.put("sync_mode", syncMode)
        }
        if (notebookGuid != null) {
            values.put("notebook_guid", notebookGuid)
        }
        if (notestoreUrl != null) {
            values.put("notestore_url", notestoreUrl)
        }
        if (webPrefixUrl != null) {
            values.put("web_prefix_url", webPrefixUrl)
        }
        if (stack != null) {
            values.put("stack", stack)
        }
        if (dirty != null) {
            values.put("dirty", dirty)
        }
        if (permissions != null) {
            values.put("permissions", permissions)
        }
        // businessId is also left out when it is 0, so a zero id is treated the same as an absent
        // one.
        if (businessId != null && businessId != 0) {
            values.put("business_id", businessId)
        }
        // subscriptionSettings is written on every call, using its stored value rather than the
        // enum name.
        values.put("subscription_settings", subscriptionSettings.value)
        if (areSubscriptionSettingsDirty != null) {
            values.put("are_subscription_settings_dirty", areSubscriptionSettingsDirty)
        }
        if (shareId != null) {
            values.put("share_id", shareId)
        }
        if (userId != null) {
            values.put("user_id", userId)
        }
        if (needsCatchUp != null) {
            values.put("needs_catch_up", needsCatchUp)
        }
        if (noteCount != null) {
            values.put("note_count", noteCount)
        }
        if (nbOrder != null) {
            values.put("nb_order", nbOrder)
        }
        if (linkedUpdateCount != null) {
            values.put("linked_update_count", linkedUpdateCount)
        }
        if (contact != null) {
            values.put("contact", contact)
        }
        if (userLastUpdated != null) {
            values.put("user_last_updated", userLastUpdated)
        }
        if (publishedToBusiness != null) {
            values.put("published_to_business", publishedToBusiness)
        }
        if (shareNameDirty != null) {
            values.put("share_name_dirty", shareNameDirty)
        }
        if (stackDirty != null) {
            values.put("stack_dirty", stackDirty)
        }
        if (downloaded != null) {
            values.put("downloaded", downloaded)
        }
        if (nameStringGroup != null) {
            values.put("name_string_group", nameStringGroup)
        }
        if (nameNumVal != null) {
            values.put("name_num_val", nameNumVal)
        }
        if (stackStringGroup != null) {
            values.put("stack_string_group", stackStringGroup)
        }
        if (stackNumVal != null) {
            values.put("stack_num_val", stackNumVal)
        }
        if (remoteSource != null) {
            values.put("remote_source", remoteSource)
        }
        if (notebookUsn != null) {
            values.put("notebook_usn", notebookUsn)
        }
        if (serviceCreated != null) {
            values.put("service_created", serviceCreated)
        }
        if (serviceUpdated != null) {
            values.put("service_updated", serviceUpdated)
        }
        return values
    }


    /**
     * Resolves the AccountHost from the resolver for the given context, then looks the account up
     * in its registry. It returns null when no component is registered for that account.
     */
    fun findAccountComponent(componentResolver: ComponentResolver,
                             context: Context,
                             account: Account2): AccountComponent? {

        val provide: AccountHost = componentResolver.resolve(context, AccountHost::class.java)

        return provide.accountRegistry.components[account]
    }
}
