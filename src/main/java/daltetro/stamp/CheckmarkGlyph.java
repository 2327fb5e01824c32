/*
 * Parses a fixed checkmark path and moves it by the inherited centerMatrix, so its coordinates are
 * relative to the stamp centre used by the centred glyphs.
 */
package daltetro.stamp;

import android.graphics.Path;

import pathdata.PathReader;

/**
 * Class encapsulating the geometry of a Checkmark.
 */
public class CheckmarkGlyph extends PathGlyph {
    private PathReader pathBuilder = new PathReader();

    public CheckmarkGlyph() {
        // Uses absolute M, C, L and Z commands in the 100-unit stamp frame. After the (-38, -50)
        // shift, the bottom point (35.769, 58.762) lands at (-2.231, 8.762).
        pathBuilder.parse("M 35.769 58.762 C 35.169 58.762 34.596 58.518 34.183 58.083 L 28.088 51.689 C 27.253 50.812 27.286 49.426 28.162 48.591 C 29.038 47.755 30.426 47.79 31.259 48.665 L 35.768 53.395 L 46.706 41.916 C 47.541 41.041 48.928 41.007 49.804 41.841 C 50.679 42.676 50.714 44.062 49.878 44.938 L 37.354 58.083 C 36.94 58.516 36.367 58.762 35.769 58.762 Z ");
        // move origin to center of circle
        pathBuilder.transform(centerMatrix);
    }

    @Override
    public PathReader getPathBuilder() {
        return pathBuilder;
    }

    @Override
    public Path getPath() {
        return pathBuilder.getPath();
    }
}
