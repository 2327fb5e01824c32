package undo;

import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import com.evernote.note.composer.richtext.RichTextSpanHelper;
import com.evernote.note.composer.richtext.Views.RichTextBlock;
import com.evernote.note.composer.undo.ParcelableSpannedText;

import logging2.Logger2;

/**
 * Replacement of fromText by toText at position within one block. Consecutive typing is folded
 * into one action by canMergeWith.
 */
@SuppressWarnings("HardCodedStringLiteral")
public class TextReplaceAction extends UndoAction {

    static {
        Logger2.forTag(TextReplaceAction.class.getSimpleName());
    }

    public CharSequence fromText;
    public CharSequence toText;

    // selection before and after the edit, and the offset of the edit in the text;
    // when merging, only the selection that matches toText is kept
    public int fromSelectionPos;
    public int toSelectionPos;
    public int position;

    private boolean merged = false;

    public TextReplaceAction(RichTextBlock view, int viewIndex, CharSequence from, CharSequence to, int fromSelectionPos, int toSelectionPos, int position, boolean mergeable) {
        super(ActionType.TextReplace, true, view.getViewGroupId(), mergeable);

        fromText = from;
        toText = to;
        this.viewIndex = viewIndex;
        // Both texts must be Spannable, or the cast throws. Composing spans are stripped from them
        // in place.
        removeTransientSpans((Spannable)fromText);
        removeTransientSpans((Spannable)toText);

        this.position = position;
        this.fromSelectionPos = fromSelectionPos;
        this.toSelectionPos = toSelectionPos;
    }

    public TextReplaceAction(Bundle state) {
        super(ActionType.TextReplace, state);

        // Both entries must be present. A missing one yields null and the field access throws.
        fromText = ((ParcelableSpannedText)state.getParcelable("SI_TEXTACTION_FROM")).mSpanText;
        toText = ((ParcelableSpannedText)state.getParcelable("SI_TEXTACTION_TO")).mSpanText;

        position = state.getInt("SI_TEXTACTION_POSITION");

        fromSelectionPos = state.getInt("SI_TEXTACTION_FROM_SEL_POS");
        toSelectionPos = state.getInt("SI_TEXTACTION_TO_SEL_POS");

        merged = state.getBoolean("SI_TEXTACTION_MERGED");
    }

    private static void removeTransientSpans(Spannable spannable) {
        spannable.removeSpan(Integer.valueOf(Spannable.SPAN_COMPOSING));

        // remove spans carrying the composing flag so they are not stored
        Object[] oSpans = spannable.getSpans(0, spannable.length(), Object.class);
        if (oSpans != null) {
            for (int i = oSpans.length - 1; i >= 0; i--) {
                Object oSpan = oSpans[i];
                int spanFlags = spannable.getSpanFlags(oSpan);
                if ((spanFlags & Spannable.SPAN_COMPOSING) != 0) {
                    spannable.removeSpan(oSpan);
                }
            }
        }
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = buildBaseBundle();

        bundle.putParcelable("SI_TEXTACTION_FROM", new ParcelableSpannedText(fromText));
        bundle.putParcelable("SI_TEXTACTION_TO", new ParcelableSpannedText(toText));

        bundle.putInt("SI_TEXTACTION_POSITION", position);

        bundle.putInt("SI_TEXTACTION_FROM_SEL_POS", fromSelectionPos);
        bundle.putInt("SI_TEXTACTION_TO_SEL_POS", toSelectionPos);

        bundle.putBoolean("SI_TEXTACTION_MERGED", merged);
        return bundle;
    }

    @Override
    public boolean isInvalid() {
        return viewIndex < 0;
    }

    @Override
    public boolean canMergeWith(UndoAction thatRaw) {
        // Only TextReplace actions that are both mergeable and in the same block and cell can
        // merge.
        if (thatRaw.type != ActionType.TextReplace) {
            return false;
        }

        if (!mergeable || !thatRaw.mergeable) {
            return false;
        }

        TextReplaceAction that = (TextReplaceAction)thatRaw;
        if (!isSameGroupAs(that)) {
            return false;
        }

        // do not merge consecutive actions if this one is the last in the group and the other isn't
        if (lastInGroup && !that.lastInGroup) {
            return false;
        }

        int thatToLen = that.getToLength();
        int thatFromLen = that.getFromLength();
        int thisToLen = getToLength();
        int thisFromLen = getFromLength();

        // don't use space only for merging
        if ((thisToLen == 1) && (this.toText.charAt(0) == ' ')) {
            return false;
        }

        // Typing one character gives from length 0 and to length 1, so diffLen is 1.
        int diffLen = Math.abs(thatFromLen - thatToLen);
        if (diffLen == 1 && thatFromLen == 0) {
            // a single inserted character directly following this action's text is appended to it,
            // unless it is a space

            if (((thisToLen - thisFromLen) > 0) && (that.position == position + thisToLen)) {
                if (that.toText.charAt(0) != ' ') {
                    // append the char to the existing replace action
                    if (!(this.toText instanceof SpannableStringBuilder)) {
                        return false;
                    }
                    SpannableStringBuilder sb = (SpannableStringBuilder)this.toText;

                    sb.append(that.toText.toString());
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            if (diffLen == 1 && thatToLen == 0) {
                // This is a delete.
                return false;
            }

            if (that.position != position) {
                return false;
            }

            // replacing text with the same text is an identity change and is always merged
            if ((thatFromLen != thatToLen) || (thatFromLen != thisToLen) || !that.toText.toString().equals(that.fromText.toString())) {
                // Otherwise the length must change by exactly one. After a first merge, both
                // actions only need to change length in the same direction. Before that, they must
                // change it by the same amount.
                if (diffLen != 1) {
                    return false;
                }
                if (merged) {
                    // make sure that both actions are additive or subtractive
                    if ((thatToLen - thatFromLen) * (thisToLen - thisFromLen) <= 0) {
                        return false;
                    }
                } else if (thatToLen - thatFromLen != thisToLen - thisFromLen) {
                    // Not the same size change, so bail
                    return false;
                }
            }

            // Both replace at the same position, so the later toText supersedes this one.
            this.toText = that.toText;
        }

        // The merged action ends where the later one ended, taking its selection and group flag.
        // Setting merged relaxes later size checks.
        this.toSelectionPos = that.toSelectionPos;
        this.lastInGroup = that.lastInGroup;
        this.merged = true;
        return true;
    }

    @Override
    public boolean applyToView(UndoTarget composer) {
        return !isInvalid();
    }

    @Override
    public boolean applyToBlock(RichTextBlock view) {

        return !isInvalid();
    }

    public boolean redoEdit(Editable buffer) {

        int bufferLength = buffer.length();
        int fromLen = fromText == null ? 0 : fromText.length();
        int toLen = toText == null ? 0 : toText.length();

        // return if the requested edit point is not present in the buffer
        if (bufferLength < position + fromLen) {
            return false;
        }

        // Composing spans are stripped before and after the replace, so none remain in the buffer.
        removeTransientSpans(buffer);

        // adjust the spans in the range that is about to be replaced
        {
            // Span cleanup covers only the range being replaced.
            int start = position;
            int end = position + fromLen;

            RichTextSpanHelper.removeUrlSpans(buffer, start, end);

            RichTextSpanHelper.removeTypingSpans(buffer, start, end);

            RichTextSpanHelper.retainColorSpans(buffer, start, end);

            RichTextSpanHelper.retainStyleSpans(buffer, start, end);
        }

        buffer.replace(position, position + fromLen, toText);
        // toSelectionPos must lie within the new buffer length, or Selection.setSelection throws.
        Selection.setSelection(buffer, toSelectionPos);

        removeTransientSpans(buffer);
        return true;
    }

    /**
     * Mirror of redoEdit. It swaps toText back for fromText and restores the earlier selection.
     */
    public boolean undoEdit(Editable buffer) {

        int bufferLength = buffer.length();
        int toLen = toText == null ? 0 : toText.length();
        int fromLen = fromText == null ? 0 : fromText.length();

        // return if the requested edit point is not present in the buffer
        if (bufferLength < position + toLen) {
            return false;
        }

        removeTransientSpans(buffer);
        // adjust the spans in the range that is about to be replaced
        {
            int start = position;
            int end = position + toLen;

            RichTextSpanHelper.removeUrlSpans(buffer, start, end);

            RichTextSpanHelper.removeTypingSpans(buffer, start, end);

            RichTextSpanHelper.retainColorSpans(buffer, start, end);

            RichTextSpanHelper.retainStyleSpans(buffer, start, end);
        }

        buffer.replace(position, position + toLen, fromText);
        Selection.setSelection(buffer, fromSelectionPos);

        removeTransientSpans(buffer);
        return true;
    }

    public int getFromLength() {
        return fromText == null ? 0 : fromText.length();
    }

    public int getToLength() {
        return toText == null ? 0 : toText.length();
    }

    /**
     * Row and column are -1 outside tables, so plain blocks match on viewId alone.
     */
    public boolean isSameGroupAs(TextReplaceAction that) {
        return viewId == that.viewId
                && getRow() == that.getRow()
                && getColumn() == that.getColumn();
    }

    /**
     * True for no-op edits and for a single-space insert, delete or swap.
     */
    public boolean isWhitespaceOnly() {
        int fromLen = getFromLength();
        int toLen = getToLength();
        return (fromLen == 0 && toLen == 0)
                || (fromLen == 0 && toLen == 1 && toText.charAt(0) == ' ')
                || (fromLen == 1 && toLen == 0 && fromText.charAt(0) == ' ')
                || (fromLen == 1 && toLen == 1 && toText.charAt(0) == ' ' && fromText.charAt(0) == ' ');
    }

    public int getRow() {
        return -1;
    }

    public int getColumn() {
        return -1;
    }

    @SuppressWarnings("nls")
    @Override
    public String toString() {
        return super.toString() + String.format(" from='%s' to='%s' pos=%d",
            fromText, toText, position);
    }
}
