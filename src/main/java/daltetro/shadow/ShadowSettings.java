package daltetro.shadow;

/**
 * The drop shadow the PDF renderer puts under arrows and text: its colour (ARGB; the alpha sets how dark it is),
 * its blur radius and how far it falls below the shape, both in page units before the page scale.
 */
public class ShadowSettings {

    private final int color;
    private final float radius;
    private final float offsetY;

    public ShadowSettings(int color, float radius, float offsetY) {
        this.color = color;
        this.radius = radius;
        this.offsetY = offsetY;
    }

    public int getColor() {
        return color;
    }

    public float getRadius() {
        return radius;
    }

    public float getOffsetY() {
        return offsetY;
    }
}
