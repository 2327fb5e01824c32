package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.os.Parcel;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.evernote.note.composer.richtext.RichTextBarController;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.SpanManager;
import com.evernote.ui.widget.EvernoteEditText;

import undo.UndoAction;

/**
 * A to-do line of the note: a check box and the line's text in an EvernoteEditText, side by side
 * in a horizontal LinearLayout (the block's root view, tagged with the block). The builder's
 * listeners are set on the text; a check change is told to the builder's block listener.
 */
public class ToDoViewGroup implements ToDoViewItem {

    public static final String TYPE_NAME = "ToDoViewGroup";

    /** Deepest indent a to-do line takes. */
    public static final int MAX_INDENT = 8;

    private final Context context;
    private final LinearLayout rootView;
    private final CheckBox checkBox;
    private final EvernoteEditText editText;
    private BlockBuilder blockBuilder;
    private SpanManager spanManager;
    private long viewGroupId = System.nanoTime();
    private int indentLevel;

    public ToDoViewGroup(Context context, BlockBuilder builder) {
        this.context = context;
        this.blockBuilder = builder;
        rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.HORIZONTAL);
        rootView.setTag(this);
        checkBox = new CheckBox(context);
        editText = new EvernoteEditText(context);
        editText.setBackground(null);
        rootView.addView(checkBox, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        rootView.addView(editText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        applyBuilder(builder);
        checkBox.setOnCheckedChangeListener((button, checked) -> {
            editText.setPaintFlags(checked
                    ? editText.getPaintFlags() | android.graphics.Paint.STRIKE_THRU_TEXT_FLAG
                    : editText.getPaintFlags() & ~android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
            if (blockBuilder != null && blockBuilder.blockListener != null) {
                blockBuilder.blockListener.onBlockChanged(this);
            }
        });
    }

    /** Sets the builder's listeners on the line's text. */
    private void applyBuilder(BlockBuilder builder) {
        if (builder == null) {
            return;
        }
        if (builder.textWatcher != null) {
            editText.addTextChangedListener(builder.textWatcher);
        }
        editText.setOnKeyListener(builder.keyListener);
        editText.setOnFocusChangeListener(builder.focusChangeListener);
        if (builder.clickListener != null) {
            editText.setOnClickListener(builder.clickListener);
        }
        if (builder.longClickListener != null) {
            editText.setOnLongClickListener(builder.longClickListener);
        }
        if (builder.actionModeCallback != null) {
            editText.setCustomSelectionActionModeCallback(builder.actionModeCallback);
        }
    }

    @Override
    public boolean isChecked() {
        return checkBox.isChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    /** A new line with this one's text and check state, placed right after it in parent. */
    @Override
    public RichTextBlock createCopy(Context context, ViewGroup parent, BlockBuilder builder) {
        int index = parent.indexOfChild(rootView);
        ToDoViewGroup copy = (ToDoViewGroup) createViewAt(context, parent, builder, index < 0 ? -1 : index + 1);
        copy.setSpannedText(new SpannableStringBuilder(editText.getText()));
        copy.setChecked(isChecked());
        copy.setIndentLevel(indentLevel);
        return copy;
    }

    @Override
    public RichTextBlock createView(Context context, ViewGroup parent, BlockBuilder builder) {
        return createViewAt(context, parent, builder, -1);
    }

    /** A new empty to-do line in parent at index (at the end for a negative index). */
    @Override
    public RichTextBlock createViewAt(Context context, ViewGroup parent, BlockBuilder blockBuilder, int index) {
        ToDoViewGroup block = new ToDoViewGroup(context, blockBuilder);
        if (index < 0 || index > parent.getChildCount()) {
            parent.addView(block.rootView);
        } else {
            parent.addView(block.rootView, index);
        }
        return block;
    }

    /** ENML (a div opened by en-todo) or plain text (a check mark and the line). */
    @Override
    public void appendTextTo(boolean richText, StringBuilder builder) {
        String text = editText.getText() == null ? "" : editText.getText().toString();
        if (richText) {
            builder.append("<div><en-todo checked=\"").append(isChecked()).append("\"/>")
                    .append(text.isEmpty() ? "<br/>" : RichTextComposer.escapeText(text))
                    .append("</div>");
        } else {
            builder.append(isChecked() ? "\u2611 " : "\u2610 ").append(text).append('\n');
        }
    }

    @Override
    public boolean hasSpans() {
        Editable text = editText.getText();
        return text != null && text.getSpans(0, text.length(), CharacterStyle.class).length > 0;
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public RVGSavedInstance saveInstanceState() {
        return new ToDoRVGSavedInstance(this);
    }

    @Override
    public boolean isEmpty() {
        return editText.getText() == null || TextUtils.isEmpty(editText.getText().toString().trim());
    }

    @Override
    public void setText(CharSequence text) {
        editText.setText(text);
    }

    @Override
    public BlockBuilder getBlockBuilder() {
        return blockBuilder;
    }

    @Override
    public void setViewGroupId(long id) {
        viewGroupId = id;
    }

    /** Takes the line out of its parent; the result tells whether it had the focus. */
    @Override
    public BlockResult detachBlock(BlockBuilder builder) {
        boolean focused = editText.hasFocus();
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return new BlockResult(focused, this);
    }

    @Override
    public void requestFocus() {
        editText.requestFocus();
    }

    @Override
    public long getViewGroupId() {
        return viewGroupId;
    }

    /** Starts the styles of the given bar events (bold, italic ...) over the selection. */
    @Override
    public void applyStyle(SpanManager manager, int[] menuArray) {
        Editable text = editText.getText();
        if (text == null || menuArray == null) {
            return;
        }
        for (int event : menuArray) {
            manager.startSpan(event, text, editText.getSelectionStart(), editText.getSelectionEnd());
        }
    }

    @Override
    public boolean isReadOnly() {
        return !editText.isEnabled();
    }

    @Override
    public boolean hasSelection() {
        return editText.hasSelection();
    }

    @Override
    public void setHighlighted(boolean flag) {
        rootView.setActivated(flag);
    }

    @Override
    public boolean isDeletable() {
        return !isReadOnly();
    }

    @NonNull
    @Override
    public String getTypeName() {
        return TYPE_NAME;
    }

    /** Finds the styles standing over the selection (they light the format bar's buttons). */
    @Override
    public void setStyle(SpanManager spanManager) {
        this.spanManager = spanManager;
        Editable text = editText.getText();
        if (text != null) {
            spanManager.findSpans(text, editText.getSelectionStart(), editText.getSelectionEnd());
        }
    }

    /**
     * Joins this line's text to the block before it in the parent (a delete at the line's start);
     * the result is the block that then holds the focus.
     */
    @Override
    public BlockResult mergeWith(BlockBuilder blockBuilder) {
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent == null) {
            return new BlockResult(editText.hasFocus(), this);
        }
        int index = parent.indexOfChild(rootView);
        Object previous = index > 0 ? parent.getChildAt(index - 1).getTag() : null;
        if (!(previous instanceof RichTextBlock) || ((RichTextBlock) previous).getEditText() == null) {
            return new BlockResult(editText.hasFocus(), this);
        }
        RichTextBlock target = (RichTextBlock) previous;
        Editable into = target.getEditText().getText();
        int cursor = into == null ? 0 : into.length();
        if (into != null && editText.getText() != null) {
            into.append(editText.getText());
        }
        parent.removeView(rootView);
        target.requestFocus();
        target.getEditText().setSelection(cursor);
        return new BlockResult(true, target);
    }

    /** Takes the builder's listeners (a block restored or moved to another builder). */
    @Override
    public BlockResult captureStateWith(BlockBuilder blockBuilder) {
        if (blockBuilder != null && blockBuilder != this.blockBuilder) {
            if (this.blockBuilder != null && this.blockBuilder.textWatcher != null) {
                editText.removeTextChangedListener(this.blockBuilder.textWatcher);
            }
            this.blockBuilder = blockBuilder;
            applyBuilder(blockBuilder);
        }
        return new BlockResult(editText.hasFocus(), this);
    }

    /** A detached copy of the line (text, check state, indent, id). */
    @Override
    public BlockResult createSnapshot() {
        ToDoViewGroup copy = new ToDoViewGroup(context, blockBuilder);
        copy.setSpannedText(new SpannableStringBuilder(editText.getText()));
        copy.setChecked(isChecked());
        copy.setIndentLevel(indentLevel);
        copy.viewGroupId = viewGroupId;
        return new BlockResult(editText.hasFocus(), copy);
    }

    @Override
    public void setIndentLevel(int indentLevel) {
        this.indentLevel = Math.max(0, Math.min(MAX_INDENT, indentLevel));
        int step = checkBox.getPaddingLeft() + (int) (24 * context.getResources().getDisplayMetrics().density);
        rootView.setPaddingRelative(this.indentLevel * step, rootView.getPaddingTop(),
                rootView.getPaddingEnd(), rootView.getPaddingBottom());
    }

    /** Lights the format bar's buttons from the styles found over the selection. */
    @Override
    public void setSpanStyle(RichTextBarController richTextBarController) {
        if (spanManager != null) {
            setStyle(spanManager);
            spanManager.updateActivation(richTextBarController);
        }
    }

    @Override
    public EvernoteEditText getEditText() {
        return editText;
    }

    @Override
    public void setSpannedText(Spannable spannable) {
        editText.setText(spannable);
    }

    /** An action concerns this line when it names its view group id. */
    @Override
    public boolean onActionAdded(UndoAction action) {
        return action.getViewId() == viewGroupId;
    }

    @Override
    public boolean onActionRemoved(UndoAction action) {
        return action.getViewId() == viewGroupId;
    }

    /** The saved line: its check state, indent and text after the base fields. */
    public static class ToDoRVGSavedInstance extends RVGSavedInstance {
        public boolean mChecked;
        public int mIndentLevel;
        public String mText;

        ToDoRVGSavedInstance(ToDoViewGroup block) {
            super(TYPE_NAME, block.viewGroupId);
            mChecked = block.isChecked();
            mIndentLevel = block.indentLevel;
            mText = block.editText.getText() == null ? "" : block.editText.getText().toString();
        }

        protected ToDoRVGSavedInstance(Parcel in) {
            super(in);
            mChecked = in.readInt() != 0;
            mIndentLevel = in.readInt();
            mText = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(mChecked ? 1 : 0);
            dest.writeInt(mIndentLevel);
            dest.writeString(mText);
        }

        public static final Creator<ToDoRVGSavedInstance> CREATOR = new Creator<ToDoRVGSavedInstance>() {
            @Override
            public ToDoRVGSavedInstance createFromParcel(Parcel in) {
                return new ToDoRVGSavedInstance(in);
            }

            @Override
            public ToDoRVGSavedInstance[] newArray(int size) {
                return new ToDoRVGSavedInstance[size];
            }
        };
    }
}
