package app.draw;

/**
 * The drop shadow drawn under markup shapes: its colour, how far it is offset from the shape and
 * how much it is blurred (radius), in pixels as ResourceSizeProvider reads them.
 */
public class ShadowStyle {
    private int color;
    private float offset;
    private float radius;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getOffset() {
        return offset;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }
}
