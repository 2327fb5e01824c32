/*
 * Parcelable result of the email activity, holding whether it succeeded and whether the email
 * changed.
 */
package com.evernote.ui;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoValue_EmailActivity_Result extends $AutoValue_EmailActivity_Result
{
  public static final Parcelable.Creator<AutoValue_EmailActivity_Result> CREATOR = new EmailResultCreator();

  AutoValue_EmailActivity_Result(boolean successful, boolean emailChanged)
  {
    super(successful, emailChanged);
  }

  @Override
  public final int describeContents()
  {
    return 0;
  }

  @Override
  public final void writeToParcel(Parcel parcel, int flags)
  {
    // Each flag is written as 1 or 0, success first, and reading must keep this order.
    parcel.writeInt(isSuccessful() ? 1 : 0);
    parcel.writeInt(isEmailChanged() ? 1 : 0);
  }
}
