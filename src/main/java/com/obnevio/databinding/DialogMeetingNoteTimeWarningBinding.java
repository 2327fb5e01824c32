/*
 * Base binding for the meeting-note time warning dialog, keeping the continue frame, the
 * description, purchase-time and upgrade texts, and the indicator view as public fields. Its
 * inflate overload takes only an inflater.
 */
package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obnevio.R;

public abstract class DialogMeetingNoteTimeWarningBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout frameContinue;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvPurchaseTime;

  @NonNull
  public final TextView tvUpgrade;

  @NonNull
  public final View viewIndicator;

  /**
   * menuContainer, tvContinue and tvTitle are received in the parameter order the implementation
   * uses but are not stored.
   */
  protected DialogMeetingNoteTimeWarningBinding(Object _bindingComponent, View _root,
      int _localFieldCount, FrameLayout frameContinue, ConstraintLayout menuContainer,
      TextView tvContinue, TextView tvDesc, TextView tvPurchaseTime, TextView tvTitle,
      TextView tvUpgrade, View viewIndicator) {
    super(_bindingComponent, _root, _localFieldCount);
    this.frameContinue = frameContinue;
    this.tvDesc = tvDesc;
    this.tvPurchaseTime = tvPurchaseTime;
    this.tvUpgrade = tvUpgrade;
    this.viewIndicator = viewIndicator;
  }

  @NonNull
  public static DialogMeetingNoteTimeWarningBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null root and attachToRoot false, the inflated view is returned unattached, and its
    // layout parameters are not resolved against any parent.
    return ViewDataBinding.<DialogMeetingNoteTimeWarningBinding>inflateInternal(inflater, R.layout.dialog_meeting_note_time_warning, null, false, DataBindingUtil.getDefaultComponent());
  }
}
