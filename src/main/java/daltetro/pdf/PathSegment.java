/*
 * Base for path commands. It holds the points a segment was built with, and drawTo emits the
 * segment onto a PDF canvas.
 */
package daltetro.pdf;

import com.evernote.skitchkit.models.SkitchDomPoint;
import com.itextpdf.text.pdf.PdfContentByte;

import java.util.List;

public abstract class PathSegment {
    private List<SkitchDomPoint> points;

    public abstract void drawTo(PdfContentByte canvas);

    public List<SkitchDomPoint> getPoints() {
        return points;
    }

    public void setPoints(List<SkitchDomPoint> points) {
        this.points = points;
    }
}
