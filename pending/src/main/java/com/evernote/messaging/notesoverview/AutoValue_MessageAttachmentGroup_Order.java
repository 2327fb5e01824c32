/*
 * Parcelable value for a sort order, passing the sort type and direction to its superclass.
 */
package com.evernote.messaging.notesoverview;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoValue_MessageAttachmentGroup_Order extends $AutoValue_MessageAttachmentGroup_Order
{
  public static final Parcelable.Creator<AutoValue_MessageAttachmentGroup_Order> CREATOR = new OrderCreator();

  AutoValue_MessageAttachmentGroup_Order(SortType sortType, boolean ascending)
  {
    super(sortType, ascending);
  }

  @Override
  public final int describeContents()
  {
    return 0;
  }

  @Override
  public final void writeToParcel(Parcel parcel, int flags)
  {
    // The sort type goes in by enum name, then the direction as 1 or 0, and reading must follow
    // this order.
    parcel.writeString(getSortType().name());
    parcel.writeInt(isAscending() ? 1 : 0);
  }
}
