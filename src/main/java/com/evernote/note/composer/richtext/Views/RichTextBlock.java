/*
 * Defines what each rich text block in the composer provides: creating or copying itself through a
 * BlockBuilder, exposing its root view and edit text, saving its state, and taking text, styles,
 * highlighting and indentation. Operations that can replace or rebuild a block, namely
 * detachBlock, mergeWith, captureStateWith and createSnapshot, return a BlockResult that pairs a
 * block with a focus flag. As an UndoListener, each block also takes part in undo handling.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.evernote.note.composer.richtext.RichTextBarController;
import com.evernote.note.composer.richtext.SpanManager;
import com.evernote.ui.widget.EvernoteEditText;

import undo.UndoListener;

/**
 * The interface for Rich Text View Group components.
 */
public interface RichTextBlock extends UndoListener {

    RichTextBlock createCopy(Context context, ViewGroup parent, BlockBuilder builder);
    RichTextBlock createView(Context context, ViewGroup parent, BlockBuilder builder);
    /**
     * Same as createView, with an index that gives the position in parent.
     */
    RichTextBlock createViewAt(Context context, ViewGroup parent, BlockBuilder blockBuilder, int index);

    void appendTextTo(boolean richText, StringBuilder builder);
    boolean hasSpans();

    View getRootView();
    RVGSavedInstance saveInstanceState();

    boolean isEmpty();
    void setText(CharSequence text);

    BlockBuilder getBlockBuilder();
    void setViewGroupId(long id);

    BlockResult detachBlock(BlockBuilder builder);


    void requestFocus();
    long getViewGroupId();

    void applyStyle(SpanManager manager, int[] menuArray);


    boolean isReadOnly();
    boolean hasSelection();
    void setHighlighted(boolean flag);

    boolean isDeletable();

    @NonNull
    String getTypeName();

    void setStyle(SpanManager spanManager);
    BlockResult mergeWith(BlockBuilder blockBuilder);
    BlockResult captureStateWith(BlockBuilder blockBuilder);

    BlockResult createSnapshot();

    void setIndentLevel(int indentLevel);

    void setSpanStyle(RichTextBarController richTextBarController);

    EvernoteEditText getEditText();

    void setSpannedText(Spannable spannable);

    /**
     * Callback through which a block reports that it has changed, passing itself.
     */
    interface BlockListener {
        void onBlockChanged(RichTextBlock richTextBlock);
    }

    class BlockResult {
        public RichTextBlock block;
        public boolean isFocused;

        /**
         * The constructor takes the focus flag first and the block second, the reverse of the
         * field order.
         */
        public BlockResult(boolean isFocused, RichTextBlock block) {
            this.isFocused = isFocused;
            this.block = block;
        }
    }
}
