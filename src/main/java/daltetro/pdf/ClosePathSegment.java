/*
 * Closes the current subpath on the canvas, and does nothing when the canvas is null.
 */
package daltetro.pdf;

import com.itextpdf.text.pdf.PdfContentByte;

public class ClosePathSegment extends PathSegment {
    @Override
    public void drawTo(PdfContentByte canvas) {
        if (canvas == null) return;
        canvas.closePath();
    }
}
