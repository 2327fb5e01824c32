package daltetro.pdf;

import com.evernote.skitchkit.models.SkitchDomPoint;
import com.itextpdf.text.pdf.PdfContentByte;

import java.util.List;

/**
 * Segment for a 'C' command: a cubic curve through two control points to the end point. It draws
 * nothing on a null canvas or with fewer than three points.
 */
public class CurveToSegment extends PathSegment {
    public CurveToSegment(List<SkitchDomPoint> points) {
        setPoints(points);
    }

    @Override
    public void drawTo(PdfContentByte canvas) {
        List<SkitchDomPoint> points = getPoints();
        if (canvas == null || points == null || points.size() < 3)
            return;

        canvas.curveTo(points.get(0).getX(), points.get(0).getY(), points.get(1).getX(), points.get(1).getY(),
                points.get(2).getX(), points.get(2).getY());
    }
}
