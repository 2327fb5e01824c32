/*
 * Builds numbered-bullet blocks for the rich text composer, either new or restored from saved
 * state. createView makes the block and passes it through setupBlock. createViewFromState builds
 * on that and then restores, in order, the id, indent, counter, position in the parent, composer
 * listener, text and cursor.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.view.ViewGroup;

import com.evernote.ui.widget.EvernoteEditText;

import logging2.Logger2;

public class NumBulletBuilder extends BaseBlockBuilder
{
    protected static final Logger2 LOG = Logger2.forTag(NumBulletBuilder.class.getSimpleName());

    public NumBulletBuilder(Context context, ViewGroup parent)
    {
        super(context,parent);
    }

    @Override
    public RichTextBlock createView(Context context)
    {
        // The context argument is not used; the builder's own context and parent view group are.
        NumBulletViewGroup block = new NumBulletViewGroup(this.context, this.parentViewGroup);

        setupBlock(block);
        return block;
    }


    // A negative index appends the view at the end of the parent.
    @Override
    public RichTextBlock createViewFromState(Context context, RVGSavedInstance savedInstance, int index)
    {
        // savedInstance must be a NumBulletRVGSavedInstance, or this cast throws before any view
        // is built.
        NumBulletViewGroup.NumBulletRVGSavedInstance nbInstance = (NumBulletViewGroup.NumBulletRVGSavedInstance)savedInstance;

        NumBulletViewGroup parent = (NumBulletViewGroup)createView(context);
        parent.viewGroupId = savedInstance.mViewGroupId;

        try
        {
            // An exception from indent or counter is only logged, so the block is still attached
            // and returned.
            parent.applyIndent(nbInstance.mIndentLevel, true);
            parent.setCounter(((NumBulletViewGroup.NumBulletRVGSavedInstance)savedInstance).mCounter);
        }
        catch (Exception e)
        {
            LOG.error("createNewView()", e);
        }
        if (index < 0)
        {
            this.parentViewGroup.addView(parent.rootView);
        }
        else
        {
            this.parentViewGroup.addView(parent.rootView, index);
        }
        ((NumBulletViewGroup)parent).composerListener = this.composerListener;
        parent.setText(nbInstance.mSpanText);
        EvernoteEditText newText = parent.editText;

        if(nbInstance.mHasFocus)
        {
            // The selection is set after setText so that the saved offset refers to the restored
            // text, and only for the block that had focus.
            newText.setSelection(nbInstance.mSelectStart);
        }

        return (RichTextBlock)parent;
    }
}
