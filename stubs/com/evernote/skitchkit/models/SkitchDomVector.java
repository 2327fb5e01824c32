// Stand-in for skitchkit's SkitchDomVector (com.evernote.skitchkit.models): a drawn shape, an SVG-style
// path ("M x y", "L x y", "C x1 y1 x2 y2 x y", "Z") with its stroke, fill and line width.
package com.evernote.skitchkit.models;

import android.graphics.Path;

public class SkitchDomVector extends SkitchDomNode {

    private String path;
    private SkitchDomColor strokeColor;
    private SkitchDomColor fillColor;
    private float lineWidth;

    public SkitchDomVector(String path, SkitchDomColor strokeColor, SkitchDomColor fillColor, float lineWidth) {
        this.path = path;
        this.strokeColor = strokeColor;
        this.fillColor = fillColor;
        this.lineWidth = lineWidth;
    }

    public String getPath() {
        return path;
    }

    /** Null when the shape is not stroked. */
    public SkitchDomColor getStrokeColor() {
        return strokeColor;
    }

    /** Null when the shape is not filled. */
    public SkitchDomColor getFillColor() {
        return fillColor;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    /** The path as an android Path. */
    public Path getAndroidPath() {
        Path androidPath = new Path();
        if (path == null) {
            return androidPath;
        }
        String[] tokens = path.replace(',', ' ').replaceAll("([MLCZz])", " $1 ").trim().split("\\s+");
        int i = 0;
        while (i < tokens.length) {
            String command = tokens[i++];
            switch (command) {
                case "M":
                    androidPath.moveTo(Float.parseFloat(tokens[i]), Float.parseFloat(tokens[i + 1]));
                    i += 2;
                    break;
                case "L":
                    androidPath.lineTo(Float.parseFloat(tokens[i]), Float.parseFloat(tokens[i + 1]));
                    i += 2;
                    break;
                case "C":
                    androidPath.cubicTo(Float.parseFloat(tokens[i]), Float.parseFloat(tokens[i + 1]),
                            Float.parseFloat(tokens[i + 2]), Float.parseFloat(tokens[i + 3]),
                            Float.parseFloat(tokens[i + 4]), Float.parseFloat(tokens[i + 5]));
                    i += 6;
                    break;
                case "Z":
                case "z":
                    androidPath.close();
                    break;
                default:
                    // a token that is no command is skipped
                    break;
            }
        }
        return androidPath;
    }
}
