/*
 * Sort order for attachment groups, made of a sort type and an ascending flag; create builds the
 * parcelable implementation.
 */
package com.evernote.messaging.notesoverview;

import android.os.Parcelable;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class MessageAttachmentGroup$Order
  implements Parcelable
{
  public static MessageAttachmentGroup$Order create(SortType sortType, boolean ascending)
  {
    return new AutoValue_MessageAttachmentGroup_Order(sortType, ascending);
  }

  public abstract SortType getSortType();

  public abstract boolean isAscending();
}
