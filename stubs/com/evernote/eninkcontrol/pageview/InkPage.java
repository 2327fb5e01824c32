// Part of the stand-in for the ink control (com.evernote.eninkcontrol.pageview): one ink page, the image
// it was opened with and the strokes drawn on it since, with the strokes picked by the eraser.
package com.evernote.eninkcontrol.pageview;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;

import com.evernote.eninkcontrol.model.InkBlock;

import java.util.ArrayList;
import java.util.List;

public class InkPage {

    /** A drawn line. */
    public static final class Stroke {
        final Path path;
        final Paint paint;

        Stroke(Path path, Paint paint) {
            this.path = path;
            this.paint = paint;
        }
    }

    final InkBlock block;
    Bitmap background;
    final List<Stroke> strokes = new ArrayList<>();
    final List<Stroke> selection = new ArrayList<>();
    long revision;
    boolean dirty;

    InkPage(InkBlock block, Bitmap background) {
        this.block = block;
        this.background = background;
    }

    /** Removes every stroke and the image the page was opened with. */
    public void clearStrokes() {
        strokes.clear();
        background = null;
    }

    public void clearSelection() {
        selection.clear();
    }
}
