package undo;

import android.os.Bundle;

import com.evernote.note.composer.richtext.Views.RichTextBlock;

/**
 * Text edit inside a table cell. Row and column feed isSameGroupAs, so edits in different cells
 * never merge.
 */
@SuppressWarnings("HardCodedStringLiteral")
public class TableTextAction extends TextReplaceAction {
    
    int row;
    int column;

    public TableTextAction(RichTextBlock view, int viewIndex, int row, int column, CharSequence from, CharSequence to, int fromSelectionPos, int toSelectionPos, int pos, boolean mergeable) {

        super(view, viewIndex, from, to, fromSelectionPos, toSelectionPos, pos, mergeable);

        this.row = row;
        this.column = column;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = super.toBundle();

        bundle.putInt("SI_TABLETEXTACTION_ROW", row);
        bundle.putInt("SI_TABLETEXTACTION_COLUMN", column);

        return bundle;
    }

    /**
     * Overrides the -1 returned outside tables.
     */
    @Override
    public int getColumn() {
        return column;
    }

    @Override
    public int getRow() {
        return row;
    }

    @Override
    public String toString() {
        String str = super.toString();

        str += String.format(" row=%d column%d", row, column);

        return str;
    }
}
