package com.evernote.note.composer.richtext.Views;

/**
 * A rich text block with a check box (a to-do line of the note). CheckChangedAction records its
 * check changes by the block's view group id.
 */
public interface ToDoViewItem extends RichTextBlock {

    boolean isChecked();

    void setChecked(boolean checked);
}
