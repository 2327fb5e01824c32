// Stand-in for the ink control's InkControl (com.evernote.eninkcontrol): an open ink editor, which gives
// back its pages as ink blocks.
package com.evernote.eninkcontrol;

import com.evernote.eninkcontrol.model.InkBlock;

import java.util.List;

public interface InkControl {
    /** The pages as blocks; with save, pages changed since opening are first written as images. */
    List<InkBlock> getInkBlocks(boolean save);
}
