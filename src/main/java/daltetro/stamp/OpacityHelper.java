package daltetro.stamp;

import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfGState;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;

/**
 * Sets the stroke and fill opacity of what is drawn next on a PDF canvas, through a new graphics
 * state (as DaltetroPdfRenderer does for its own canvas).
 */
public class OpacityHelper {

    public void applyOpacity(PdfContentByte canvas, float opacity) {
        PdfGState gs = new PdfGState();
        gs.put(PdfName.CA, new PdfNumber((double) opacity));
        gs.put(PdfName.ca, new PdfNumber((double) opacity));
        canvas.setGState(gs);
    }
}
