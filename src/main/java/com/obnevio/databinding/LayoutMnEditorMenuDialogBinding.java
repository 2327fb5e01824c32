package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.obnevio.R;

/**
 * Binding of layout layout_mn_editor_menu_dialog, as the data binding compiler makes it: one field for each view with an id.
 */
public abstract class LayoutMnEditorMenuDialogBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.TextView copyNoteLink;

    @NonNull
    public final android.widget.TextView createShortcut;

    @NonNull
    public final android.widget.TextView delete;

    @NonNull
    public final android.widget.TextView expungeNote;

    @NonNull
    public final android.widget.LinearLayout menuContainer;

    @NonNull
    public final android.widget.TextView noteInfoButton;

    @NonNull
    public final android.widget.TextView reai;

    @NonNull
    public final android.widget.TextView removeShortcut;

    @NonNull
    public final android.widget.TextView restoreNote;

    @NonNull
    public final android.widget.TextView saveAudio;

    @NonNull
    public final android.widget.TextView searchInNote;

    protected LayoutMnEditorMenuDialogBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.TextView copyNoteLink, android.widget.TextView createShortcut, android.widget.TextView delete, android.widget.TextView expungeNote, android.widget.LinearLayout menuContainer, android.widget.TextView noteInfoButton, android.widget.TextView reai, android.widget.TextView removeShortcut, android.widget.TextView restoreNote, android.widget.TextView saveAudio, android.widget.TextView searchInNote) {
        super(_bindingComponent, _root, _localFieldCount);
        this.copyNoteLink = copyNoteLink;
        this.createShortcut = createShortcut;
        this.delete = delete;
        this.expungeNote = expungeNote;
        this.menuContainer = menuContainer;
        this.noteInfoButton = noteInfoButton;
        this.reai = reai;
        this.removeShortcut = removeShortcut;
        this.restoreNote = restoreNote;
        this.saveAudio = saveAudio;
        this.searchInNote = searchInNote;
    }

    @NonNull
    public static LayoutMnEditorMenuDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<LayoutMnEditorMenuDialogBinding>inflateInternal(inflater, R.layout.layout_mn_editor_menu_dialog, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayoutMnEditorMenuDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.<LayoutMnEditorMenuDialogBinding>inflateInternal(inflater, R.layout.layout_mn_editor_menu_dialog, null, false, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutMnEditorMenuDialogBinding bind(@NonNull View view) {
        return (LayoutMnEditorMenuDialogBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.layout_mn_editor_menu_dialog);
    }
}
