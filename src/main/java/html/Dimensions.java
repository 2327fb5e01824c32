package html;

/** A width and height in pixels, such as the size a resource is shown at. */
public class Dimensions {
    public final int width;
    public final int height;

    public Dimensions(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The same width and height as other (false for null). */
    public boolean matches(Dimensions other) {
        return other != null && other.width == width && other.height == height;
    }
}
