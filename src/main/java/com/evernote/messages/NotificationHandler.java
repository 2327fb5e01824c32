package com.evernote.messages;

import android.app.Notification;
import android.content.Context;

import com.evernote.client.Account2;

/**
 * Counterpart of MessageTrigger for notification types. Showing is decided by wantToShow before a
 * notification is built.
 */
public interface NotificationHandler {

  /**
   * To be called to determine if the notification wants to show.
   * @param context The application context
   * @param account The account
   * @param notificationType The notification type that wants to show
   * @return true if and only if the desired notification wishes to show
   */
  boolean wantToShow(Context context, Account2 account, MessageCard.NotificationType notificationType);

  void updateStatus(MessageManager messageManager, Account2 account, MessageCard.CardKey card,
                    Context context);
  
  Notification buildNotification(Context context, Account2 account, MessageCard.NotificationType notificationType);

  /**
   * Handles a tap on a notification's content.
   */
  void contentTapped(Context context, Account2 account, MessageCard.NotificationType notificationType);
}
