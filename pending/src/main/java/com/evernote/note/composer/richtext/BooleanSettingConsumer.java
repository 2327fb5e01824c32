/*
 * Takes a boolean setting, writes it to the editor's controller, and notifies the editor host only
 * when the new value differs from the stored one.
 */
package com.evernote.note.composer.richtext;

import androidx.core.util.Consumer;

class BooleanSettingConsumer implements Consumer {

    final RichTextComposerCe editor;

    BooleanSettingConsumer(RichTextComposerCe editor) {
        this.editor = editor;
    }

    @Override
    public void accept(java.lang.Object o) {
        boolean b = ((Boolean)o).booleanValue();
        // Compared before the write below; checked after it, this would always be false.
        boolean changedSetting = editor.eventHandler.getController().isSettingEnabled() != b;
        editor.eventHandler.getController().setSettingEnabled(Boolean.valueOf(b));
        if (changedSetting) {
            editor.host.onEditorSettingChanged();
        }
    }
}
