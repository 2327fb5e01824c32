package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.ComposerDelegate;
import com.evernote.ui.widget.EvernoteEditText;

/**
 * Holds the context, the parent view group and the listeners that concrete builders attach to the
 * blocks they create. Most setters return this so calls can be chained. A null argument clears the
 * stored value.
 */
public abstract class BlockBuilder
{
    protected View.OnLongClickListener longClickListener;
    protected View.OnKeyListener keyListener;
    protected EvernoteEditText.EditTextListener editTextListener;
    protected ComposerDelegate richTextListener;
    protected RichTextBlock.BlockListener blockListener;
    protected RichTextComposer.RichTextStyle composerListener;
    protected ActionMode.Callback actionModeCallback;
    protected View.OnFocusChangeListener focusChangeListener;
    protected View.OnClickListener clickListener;

    /**
     * A link to another builder. It is not tied to parentViewGroup, which is the view container.
     */
    protected BlockBuilder parent;
    protected Context context;
    protected ViewGroup parentViewGroup;
    protected TextWatcher textWatcher;

    public BlockBuilder(Context context, ViewGroup parentViewGroup)
    {
        this.context = context;
        this.parentViewGroup = parentViewGroup;
    }

    /**
     * Creates one block for this builder's parentViewGroup.
     */
    public abstract RichTextBlock createView(Context context);
    /**
     * Rebuilds a block from saved state. The state type must match the builder.
     */
    public abstract RichTextBlock createViewFromState(Context context, RVGSavedInstance savedInstance, int index);

    /**
     * Gets the text watcher.
     *
     * @return The text watcher.
     */

    public TextWatcher getTextWatcher() {
        return this.textWatcher;
    }

    /**
     * Sets the action mode callback.
     *
     * @param actionModeCallback The action mode callback.
     *
     * @return The builder.
     */

    public BlockBuilder setActionModeCallback(ActionMode.Callback actionModeCallback) {
        this.actionModeCallback = actionModeCallback;
        return this;
    }

    /**
     * Sets the parent builder.
     *
     * @param parent The parent builder.
     */

    public void setParent(BlockBuilder parent) {
        this.parent = parent;
    }

    /**
     * Sets the click listener.
     *
     * @param listener The click listener.
     *
     * @return The builder.
     */
    public BlockBuilder setOnClickListener(View.OnClickListener listener)
    {
        this.clickListener = listener;
        return this;
    }

    /**
     * Sets the focus change listener.
     *
     * @param listener The listener.
     *
     * @return The builder.
     */
    public BlockBuilder setOnFocusChangeListener(View.OnFocusChangeListener listener) {
        this.focusChangeListener = listener;
        return this;
    }

    /**
     * Sets the key listener.
     *
     * @param listener The key listener.
     *
     * @return The builder.
     */
    public BlockBuilder setOnKeyListener( View.OnKeyListener listener) {
        this.keyListener = listener;
        return this;
    }
    /**
     * Stores the long-click listener and returns the builder.
     */
    public BlockBuilder setOnLongClickListener( View.OnLongClickListener listener)
    {
        this.longClickListener = listener;
        return this;
    }

    /**
     * Sets the edit text listener.
     *
     * @param textListener The listener.
     *
     * @return The builder.
     */
    public BlockBuilder setEditTextListener(EvernoteEditText.EditTextListener textListener)
    {
        this.editTextListener = textListener;
        return this;
    }

    /**
     * Sets the composer listener.
     *
     * @param richtextListener The listener.
     *
     * @return The builder.
     */
    public BlockBuilder setComposerListener(RichTextComposer.RichTextStyle richtextListener)
    {
        this.composerListener = richtextListener;
        return this;
    }

    /**
     * Stores the composer delegate. It is separate from composerListener, which holds the
     * RichTextStyle.
     */
    public BlockBuilder setRichTextListener( ComposerDelegate richTextListener)
    {
        this.richTextListener= richTextListener;
        return this;
    }

    /**
     * Sets the text watcher.
     *
     * @param watcher The text watcher.
     *
     * @return The builder.
     */

    public BlockBuilder setTextWatcher(TextWatcher watcher)
    {
        this.textWatcher = watcher;
        return this;
    }

    /**
     * Sets the block listener.
     *
     * @param blockListener The listener.
     *
     * @return The builder.
     */
    public BlockBuilder setBlockListener(RichTextBlock.BlockListener blockListener)
    {
        this.blockListener = blockListener;
        return this;
    }


}
