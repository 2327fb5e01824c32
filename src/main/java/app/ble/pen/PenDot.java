/*
 * Represents one sampled pen point: page identifiers, grid position with a fractional part, force,
 * angle, stroke phase and a derived absolute position.
 */
package app.ble.pen;

import android.graphics.Color;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PenDot implements Serializable {
    public int Counter;
    public int SectionID;
    public int OwnerID;
    public int BookID;
    public int PageID;
    /**
     * Stored relative to a fixed offset: toString adds that offset before printing and formatting.
     */
    public long timelong;
    public int x;
    public int y;
    public int fx;
    public int fy;
    public int force;
    public DotType type;
    public int angle;
    /**
     * Only the full constructor fills these; the no-argument constructor leaves them at 0.
     */
    public float ab_x = 0;
    public float ab_y = 0;
    public int color = Color.BLACK;

    /**
     * Each instance carries its own formatter, used only by toString.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    public enum DotType
    {
        PEN_DOWN,
        PEN_MOVE,
        PEN_UP
    }

    /**
     * Returns an empty string when type is null.
     */
    public String getTypeStr() {
        return type==DotType.PEN_DOWN
                ?"PEN_DOWN"
                :type==DotType.PEN_MOVE
                ?"PEN_MOVE"
                :type==DotType.PEN_UP
                ?"PEN_UP"
                :"";
    }

    public void setColor(int color) {
        this.color = color;
    }

    public PenDot() {

    }

    public PenDot(int counter, int sectionID, int ownerID, int bookID, int pageID, long timelong, int x, int y, int fx, int fy, int force, int angle, DotType type) {
        this.Counter = counter;
        this.SectionID = sectionID;
        this.OwnerID = ownerID;
        this.BookID = bookID;
        this.PageID = pageID;
        this.timelong = timelong;
        this.x = x;
        this.y = y;
        this.fx = fx;
        this.fy = fy;
        this.force = force;
        this.angle = angle;
        this.type = type;

        // The absolute position is computed once here and not recomputed if x, y, fx or fy change
        // later.
        ab_x = toAbsolute(x, fx);
        ab_y = toAbsolute(y, fy);
    }

    /**
     * fx and fy are read as hundredths; x=3, fx=50 gives (3 + 0.5) * 15 = 52.5.
     */
    public static float toAbsolute(int integer, int decimal) {
        final float DOT_SIZE = 15;
        float abs = (integer + decimal / 100f) * DOT_SIZE;
        return abs;
    }

    @Override
    public String toString() {
        // Both the raw time and the formatted date add the same offset to timelong.
        StringBuilder builder = new StringBuilder();
        builder.append("{")
                .append("Counter:").append(Counter).append(", SectionID:").append(SectionID).append(", OwnerID:").append(OwnerID)
                .append(", BookID:").append(BookID).append(", PageID:").append(PageID).append(", timelong:").append(timelong+1262275200000L)
                .append(",format(").append(format.format(new Date(timelong+1262275200000L))).append(")")
                .append(", x:").append(x).append(", y:").append(y)
                .append(", fx:").append(fx).append(", fy:").append(fy)
                .append(", force:").append(force)
                .append(", type:").append(type)
                .append(", angle:").append(angle)
                .append("}");
        return builder.toString();
    }
}
