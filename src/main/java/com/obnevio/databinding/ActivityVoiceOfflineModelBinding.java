/*
 * Declares three views of layout activity_voice_offline_model as public fields: the included item
 * binding, the left icon and the inner constraint layout. inflate builds that layout with the
 * default binding component, with no parent and without attaching. It casts the result to this
 * type.
 */
package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obnevio.R;

public abstract class ActivityVoiceOfflineModelBinding extends ViewDataBinding {
  @NonNull
  public final ItemVoiceOfflineModelBinding voiceOfflineItem;

  @NonNull
  public final ImageView leftIcon;

  @NonNull
  public final ConstraintLayout rootLayout;

  /**
   * Arguments are stored by position, so ActivityVoiceOfflineModelBindingImpl must pass them in
   * this order. _localFieldCount is the number of observed children, which is 1 there for the
   * included binding.
   */
  protected ActivityVoiceOfflineModelBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ItemVoiceOfflineModelBinding voiceOfflineItem, ImageView leftIcon,
      ConstraintLayout rootLayout, TextView textView5) {
    super(_bindingComponent, _root, _localFieldCount);
    this.voiceOfflineItem = voiceOfflineItem;
    this.leftIcon = leftIcon;
    this.rootLayout = rootLayout;
  }

  @NonNull
  public static ActivityVoiceOfflineModelBinding inflate(@NonNull LayoutInflater inflater) {
    return (ActivityVoiceOfflineModelBinding) ViewDataBinding.inflateInternal(inflater,
        R.layout.activity_voice_offline_model, null, false, DataBindingUtil.getDefaultComponent());
  }
}
