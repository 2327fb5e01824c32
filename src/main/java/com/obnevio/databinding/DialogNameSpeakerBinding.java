/*
 * Base binding for the speaker-naming dialog, holding the image button, the button, the edit text
 * and the container. Its inflate method builds the implementation through the default binding
 * component.
 */
package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obnevio.R;

public abstract class DialogNameSpeakerBinding extends ViewDataBinding {
  @NonNull
  public final ImageButton imageButton;

  @NonNull
  public final Button button;

  @NonNull
  public final EditText editText;

  @NonNull
  public final ConstraintLayout container;

  /**
   * textView is accepted to match the implementation's view order but is not stored; the other
   * four views become public fields.
   */
  protected DialogNameSpeakerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton imageButton, Button button, EditText editText, ConstraintLayout container,
      TextView textView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageButton = imageButton;
    this.button = button;
    this.editText = editText;
    this.container = container;
  }

  @NonNull
  public static DialogNameSpeakerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Inflates dialog_name_speaker under root, attaching only when attachToRoot is true, and casts
    // the resulting binding to this type.
    return ViewDataBinding.<DialogNameSpeakerBinding>inflateInternal(inflater, R.layout.dialog_name_speaker, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
