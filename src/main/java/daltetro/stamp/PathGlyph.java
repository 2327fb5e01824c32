package daltetro.stamp;

/**
 * Class representing an abstract path-based glyph.
 */
abstract public class PathGlyph extends StampShape {
}
