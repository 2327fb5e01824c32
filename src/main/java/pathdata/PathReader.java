package pathdata;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * A path in SVG path-data form with absolute coordinates: built by moveTo/lineTo/cubicTo/close or
 * parsed from text (M, L, H, V, C, Z; H and V are kept as L), moved by a Matrix, and given back as
 * an android Path or as text ("M x y L x y C x1 y1 x2 y2 x y Z") that PathParser reads again.
 */
public class PathReader {

    /** Read position in the text readNumber is reading. */
    protected int position;

    private final List<Character> types = new ArrayList<>();
    private final List<float[]> coords = new ArrayList<>();
    private float lastX;
    private float lastY;

    public void reset() {
        types.clear();
        coords.clear();
        lastX = 0;
        lastY = 0;
        position = 0;
    }

    /** Replaces the path with the one in the text. */
    public void setPath(String data) {
        reset();
        parse(data);
    }

    /** Appends the commands of the text. */
    public void parse(String data) {
        if (data == null) {
            return;
        }
        position = 0;
        int length = data.length();
        while (position < length) {
            char c = data.charAt(position);
            if (c == ' ' || c == ',') {
                position++;
                continue;
            }
            position++;
            switch (c) {
                case 'M':
                    moveTo(readNumber(data), readNumber(data));
                    break;
                case 'L':
                    lineTo(readNumber(data), readNumber(data));
                    break;
                case 'H':
                    lineTo(readNumber(data), lastY);
                    break;
                case 'V':
                    lineTo(lastX, readNumber(data));
                    break;
                case 'C':
                    cubicTo(readNumber(data), readNumber(data), readNumber(data), readNumber(data),
                            readNumber(data), readNumber(data));
                    break;
                case 'Z':
                case 'z':
                    close();
                    break;
                default:
                    throw new IllegalArgumentException("unsupported path command '" + c + "' at " + (position - 1));
            }
        }
    }

    /** Reads the number at position (after spaces and commas) and moves past it. */
    protected float readNumber(String data) {
        int length = data.length();
        while (position < length && (data.charAt(position) == ' ' || data.charAt(position) == ',')) {
            position++;
        }
        int start = position;
        while (position < length) {
            char c = data.charAt(position);
            boolean sign = (c == '-' || c == '+') && (position == start || data.charAt(position - 1) == 'e'
                    || data.charAt(position - 1) == 'E');
            if (!(Character.isDigit(c) || c == '.' || c == 'e' || c == 'E' || sign)) {
                break;
            }
            position++;
        }
        return Float.parseFloat(data.substring(start, position));
    }

    public void moveTo(float x, float y) {
        add('M', x, y);
    }

    public void lineTo(float x, float y) {
        add('L', x, y);
    }

    public void cubicTo(float x1, float y1, float x2, float y2, float x, float y) {
        add('C', x1, y1, x2, y2, x, y);
    }

    public void close() {
        add('Z');
    }

    private void add(char type, float... values) {
        types.add(type);
        coords.add(values);
        if (values.length >= 2) {
            lastX = values[values.length - 2];
            lastY = values[values.length - 1];
        }
    }

    /** Moves every point of the path by the matrix. */
    public void transform(Matrix matrix) {
        for (float[] values : coords) {
            matrix.mapPoints(values);
        }
    }

    public Path getPath() {
        Path path = new Path();
        for (int i = 0; i < types.size(); i++) {
            float[] v = coords.get(i);
            switch (types.get(i)) {
                case 'M':
                    path.moveTo(v[0], v[1]);
                    break;
                case 'L':
                    path.lineTo(v[0], v[1]);
                    break;
                case 'C':
                    path.cubicTo(v[0], v[1], v[2], v[3], v[4], v[5]);
                    break;
                default:
                    path.close();
                    break;
            }
        }
        return path;
    }

    public RectF getBounds() {
        RectF bounds = new RectF();
        getPath().computeBounds(bounds, true);
        return bounds;
    }

    @Override
    public String toString() {
        StringBuilder data = new StringBuilder();
        for (int i = 0; i < types.size(); i++) {
            if (i > 0) {
                data.append(' ');
            }
            data.append(types.get(i));
            for (float value : coords.get(i)) {
                data.append(' ').append(value);
            }
        }
        return data.toString();
    }
}
