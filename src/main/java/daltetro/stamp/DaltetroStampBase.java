/*
 * Base model for the custom stamps: each instance gets a random GUID when constructed. The class
 * also holds shared size, colour, stroke, shadow and text constants that the stamp shapes read,
 * such as ORIGINAL_RECT, STROKE_WIDTH, SEMI_TRANSPARENT_WHITE and SHADOW_COLOR.
 */
package daltetro.stamp;

import com.evernote.skitchkit.models.SkitchDomStampImpl;

import java.util.UUID;

/**
 * Base class for a custom stamp
 */
public class DaltetroStampBase extends SkitchDomStampImpl {
    public DaltetroStampBase () {
        // set a new guid
        setGuid(UUID.randomUUID());
    }

    public static final int DEFAULT_STAMP_SIZE = 100;
    public static final int ORIGINAL_RECT = 100;

    public static final int STAMP_INNER_RADIUS = 20;
    public static final int STAMP_HEIGHT = 52;
    public static final float FONT_SIZE = 20f;
    public static final float FONT_SPACING = 14f;
    public static final float CAP_RADIUS = 15;
    public static final int CAP_BOX_WIDTH = 34;
    public static final int STROKE_WIDTH = 4;
    public static final int TEXT_STAMP_MARGIN_END = 5;
    /**
     * As an ARGB int, -1 is 0xFFFFFFFF, which is opaque white.
     */
    public static final int TEXT_COLOR = -1;

    public static final int TEXT_HEIGHT = 40;

    /**
     * ARGB white with alpha 0xF2, that is 242 of 255 or about 95% opaque.
     */
    public static final int SEMI_TRANSPARENT_WHITE = 0xF2FFFFFF;
    /**
     * ARGB black with alpha 0xCC, that is 204 of 255 or 80% opaque.
     */
    public static final int SHADOW_COLOR = 0xCC000000;
    public static final int SHADOW_OFFSET_Y = 2;
    public static final int SHADOW_RADIUS = 2;
    public static final float TEXT_TO_SHADE_RATIO = 0.55f;

    /**
     * 315 and 45 degrees bound a 90-degree window that wraps across 0.
     */
    public static final int MIN_LEFT_TEXT_THRESHOLD = 360 - 45;
    public static final int MAX_LEFT_TEXT_THRESHOLD = 45;

    public static final float SMALL_MARGIN_FOR_ANDROID_SHADOW_BUG = 0.01f;
}
