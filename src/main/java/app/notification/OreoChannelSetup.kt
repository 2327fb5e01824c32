/*
 * Creates Android notification channels on API 26 and later: four fixed app-wide channels, plus a
 * group and three channels per account whose ids end in the account's sort key.
 * buildAccountChannels is the one place the account channel ids are formed, and both create and
 * delete use it so they address the same ids. Re-creating an existing id does not duplicate the
 * channel.
 */
package app.notification

import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import com.evernote.client.Account2
import com.evernote.client.AccountUtils
import com.obnevio.R

/**
 * This only marks the API requirement; callers must choose this class only on Android O or later.
 */
@RequiresApi(Build.VERSION_CODES.O)
class OreoChannelSetup : ChannelSetup {

  /**
   * Creates the misc, error, audio and collect channels; only the error channel uses high
   * importance.
   */
  override fun initGlobalChannels(context: Context) {
    val notificationManager =
      context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        notificationManager.createNotificationChannel(
            NotificationChannel(
                    "miscId",
                    context.getString(R.string.misc_channel_title),
                    NotificationManager.IMPORTANCE_DEFAULT
            )
        )

    // Create error notifications channel
    notificationManager.createNotificationChannel(
        NotificationChannel(
            "errorId",
            context.getString(R.string.error_channel_title),
            NotificationManager.IMPORTANCE_HIGH
        )
    )

    val audioChannel: NotificationChannel
        audioChannel = NotificationChannel(
            "audioId",
            context.getString(R.string.audio_channel_title),
            NotificationManager.IMPORTANCE_DEFAULT
        )

        // A null sound makes the audio channel silent, and passing the channel's own attributes
        // back leaves them unchanged.
        audioChannel.setSound(null, audioChannel.audioAttributes)

        notificationManager.createNotificationChannel(audioChannel)

        notificationManager.createNotificationChannel(
            NotificationChannel(
                    "collectId",
                    context.getString(R.string.collect_channel_title),
                    NotificationManager.IMPORTANCE_DEFAULT
            )
        )
  }

  override fun deleteAccountChannels(context: Context, account: Account2) {
    val channels = buildAccountChannels(context, account)
    // The channels are built only to read their ids, so deletion follows the same id scheme used
    // on creation.
    channels.forEach { channel ->
      val notificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
      notificationManager.deleteNotificationChannel(channel.id)
    }
  }

  override fun createAccountChannels(context: Context, account: Account2) {
    // Any exception is swallowed without logging, and a failure partway leaves the group and any
    // channels created before it in place.
    runCatching {
      val notificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
      // The group id must equal channelGroupName in buildAccountChannels so the channels attach to
      // this group.
      notificationManager.createNotificationChannelGroup(
        NotificationChannelGroup(
            "groupId_"
                    + AccountUtils.getAccountSortKey(account), getAccountLabel(account)
        )
      )
      val channels = buildAccountChannels(context, account)
      channels.forEach { channel ->
        notificationManager.createNotificationChannel(channel)
      }
    }
  }

  private fun buildAccountChannels(context: Context, account: Account2):
      List<NotificationChannel> {
    val channelGroupName =
      "groupId_" + AccountUtils.getAccountSortKey(
          account
      )

    // Ids are the prefix and the sort key with no separator, so sort key 3 gives "remindersId3".
    val reminderChannel = NotificationChannel(
        "remindersId" + AccountUtils.getAccountSortKey(account),
        context.getString(R.string.reminders_channel_title),
        NotificationManager.IMPORTANCE_DEFAULT
    )
    val messageChannel = NotificationChannel(
        "messagesId" + AccountUtils.getAccountSortKey(account),
        context.getString(R.string.messages_channel_title), NotificationManager.IMPORTANCE_DEFAULT
    )
    // Quick-note notifications are low importance and show no launcher badge.
    val quickChannel = NotificationChannel(
        "quickNoteId" + AccountUtils.getAccountSortKey(
            account
        ), context.getString(R.string.quick_note_channel_title),
        NotificationManager.IMPORTANCE_LOW
    ).apply {
      setShowBadge(false)
    }
    return listOf(reminderChannel, messageChannel, quickChannel).onEach { channel ->
      channel.group = channelGroupName
    }
  }

  /**
   * Expired accounts are labelled "username - email"; others use the username alone, or an empty
   * string when it is null.
   */
  private fun getAccountLabel(account: Account2): String {
    return if (account.isExpired()) {
      "${account.getAccountInfo().getUsername()} - ${account.getAccountInfo().getEmail()}"
    } else {
      account.getAccountInfo().getUsername() ?: ""
    }
  }
}
