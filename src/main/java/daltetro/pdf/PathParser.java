/*
 * Turns the path text held by the inherited PathReader into drawable segments. M and L each read
 * one point, C reads three, and Z or z closes the subpath. Spaces and commas between commands are
 * skipped.
 */
package daltetro.pdf;

import com.evernote.skitchkit.models.SkitchDomPoint;

import java.util.LinkedList;
import java.util.List;

import pathdata.PathReader;

public class PathParser extends PathReader {
    public List<PathSegment> parseSegments() {
        String path = toString();
        // The path text is captured first, then reading restarts at index 0, so parsing always
        // covers the whole path even after earlier reads on the same parser.
        reset();
        position = 0;
        if  (path == null) return null;

        LinkedList<PathSegment> segments = new LinkedList<PathSegment>();

        int length = path.length();
        while (position < length) {
            while (position < length && (path.charAt(position) == ' ' || path.charAt(position) == ','))
                position++;

            // Trailing separators end the loop without adding a segment.
            if (position >= length) break;

            LinkedList<SkitchDomPoint> points = new LinkedList<SkitchDomPoint>();

            // The command letter is always consumed. Unknown letters, including lowercase m, l and
            // c, add no segment, and the numbers after them are then read as separators or
            // letters.
            char segType = path.charAt(position++);
            switch (segType) {
                case 'M':
                    // Java evaluates arguments left to right, so the first number read is x and
                    // the second is y.
                    points.add(new SkitchDomPoint(readNumber(path), readNumber(path)));
                    segments.add(new MoveToSegment(points));
                    break;
                case 'L':
                    points.add(new SkitchDomPoint(readNumber(path), readNumber(path)));
                    segments.add(new LineToSegment(points));
                    break;
                case 'C':
                    points.add(new SkitchDomPoint(readNumber(path), readNumber(path)));
                    points.add(new SkitchDomPoint(readNumber(path), readNumber(path)));
                    points.add(new SkitchDomPoint(readNumber(path), readNumber(path)));
                    segments.add(new CurveToSegment(points));
                    break;
                case 'Z':
                case 'z':
                    segments.add(new ClosePathSegment());
                    break;
            }
        }

        return segments;
    }
}
