/*
 * Draws a straight line to the first stored point. Any extra points are ignored, and a null canvas
 * or an empty or null point list draws nothing.
 */
package daltetro.pdf;

import com.evernote.skitchkit.models.SkitchDomPoint;
import com.itextpdf.text.pdf.PdfContentByte;

import java.util.List;

public class LineToSegment extends PathSegment {
    public LineToSegment(List<SkitchDomPoint> points) {
        setPoints(points);
    }

    @Override
    public void drawTo(PdfContentByte canvas) {
        List<SkitchDomPoint> points = getPoints();
        if (canvas == null || points == null || points.size() < 1)
            return;

        canvas.lineTo(points.get(0).getX(), points.get(0).getY());
    }
}
