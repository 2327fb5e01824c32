/*
 * Starts a new subpath at the first stored point. Extra points are ignored, and a null canvas or
 * an empty or null point list does nothing.
 */
package daltetro.pdf;

import com.evernote.skitchkit.models.SkitchDomPoint;
import com.itextpdf.text.pdf.PdfContentByte;

import java.util.List;

public class MoveToSegment extends PathSegment {
    public MoveToSegment(List<SkitchDomPoint> points) {
        setPoints(points);
    }

    @Override
    public void drawTo(PdfContentByte canvas) {
        List<SkitchDomPoint> points = getPoints();
        if (canvas == null || points == null || points.size() < 1)
            return;

        canvas.moveTo(points.get(0).getX(), points.get(0).getY());
    }
}
