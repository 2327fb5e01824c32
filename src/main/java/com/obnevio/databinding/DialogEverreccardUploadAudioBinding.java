/*
 * Holds the view references that callers of the upload-audio dialog use, and creates the
 * implementation through inflate with the default binding component. The constructor receives
 * every view that the implementation maps. It keeps only the two option containers and the
 * description text as public fields.
 */
package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obnevio.R;

public abstract class DialogEverreccardUploadAudioBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout optionApp;

  @NonNull
  public final ConstraintLayout optionFolder;

  @NonNull
  public final TextView tvDesc;

  /**
   * Only optionApp, optionFolder and tvDesc are stored; the arrow and icon ImageViews and the
   * other TextViews are accepted but not kept.
   */
  protected DialogEverreccardUploadAudioBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView ivAppArrow, ImageView ivAppIcon, ImageView ivFolderArrow,
      ImageView ivFolderIcon, ConstraintLayout optionApp, ConstraintLayout optionFolder,
      TextView tvAppText, TextView tvDesc, TextView tvFolderText, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.optionApp = optionApp;
    this.optionFolder = optionFolder;
    this.tvDesc = tvDesc;
  }

  @NonNull
  public static DialogEverreccardUploadAudioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // inflateInternal inflates the layout with the inflater, attaches it to root only when
    // attachToRoot is true, and returns its binding cast to this type.
    return ViewDataBinding.<DialogEverreccardUploadAudioBinding>inflateInternal(inflater, R.layout.dialog_everreccard_upload_audio, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
