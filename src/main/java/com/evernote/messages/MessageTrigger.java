package com.evernote.messages;

import android.content.Context;

import com.evernote.client.Account2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Defines when a card wants to be shown.
 */
public interface MessageTrigger {

  /**
   * To be called to determine if the card wants to be shown.
   * @param context The application context
   * @param account The account
   * @param triggerPoint The trigger point
   * @return true if and only if the card wishes to show
   */
  boolean wantToShow(Context context, Account2 account, TriggerPoint triggerPoint);

  boolean showDialog(Context context, Account2 account, MessageCard.CardShowContext.CardShowInfo card);

  void updateStatus(MessageManager messageManager, Account2 account, MessageCard.CardKey card, Context context);

  /**
   * toString returns the short name passed in, not the constant name. Use valueOf only with the
   * constant name.
   */
  enum TriggerPoint {
    ACTIVITY_RESULT("activityResult"),
    BEFORE_FLE("beforeFLE"),
    AFTER_FLE("afterFLE"),
    OTHER("other"),
    IN_NOTE("inNote"),
    NOTE_DONE("afterNote"),
    FROM_BACKGROUND("immediately"),
    FROM_DEEP_LINK("fromDeeplink"),
    FROM_NOTIFICATIONS("fromNotification"),
    FROM_WIDGET("fromWidget"),
    EVERNOTE_OVERVIEW("evernoteOverview"),
    MAIN_ACTIVITY("mainActivity");

    TriggerPoint(String name) {
      this.name = name;
    }

    String name;

    @Override
    public String toString() {
      return name;
    }
  }

  /**
   * ACTIVITY_TRIGGERS and OTHER_TRIGGERS together hold each of the 12 trigger points exactly once.
   * A new constant belongs in one of them. Both lists are unmodifiable, so add or remove throws
   * UnsupportedOperationException.
   */
  List<TriggerPoint> ACTIVITY_TRIGGERS = Collections.unmodifiableList(new ArrayList<TriggerPoint>() {{
    add(TriggerPoint.ACTIVITY_RESULT);
    add(TriggerPoint.OTHER);
    add(TriggerPoint.NOTE_DONE);
    add(TriggerPoint.FROM_WIDGET);
    add(TriggerPoint.MAIN_ACTIVITY);
  }});

  List<TriggerPoint> OTHER_TRIGGERS = Collections.unmodifiableList(new ArrayList<TriggerPoint>() {{
    add(TriggerPoint.FROM_BACKGROUND);
    add(TriggerPoint.FROM_DEEP_LINK);
    add(TriggerPoint.IN_NOTE);
    add(TriggerPoint.FROM_NOTIFICATIONS);
    add(TriggerPoint.EVERNOTE_OVERVIEW);
    add(TriggerPoint.BEFORE_FLE);
    add(TriggerPoint.AFTER_FLE);
  }});
}
