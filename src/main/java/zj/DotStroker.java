package zj;

import com.midera.tqlpencomm.bean.PenDot;
import com.midera.tqlpencomm.bean.PenDot.DotType;

/**
 * Joins the pen's dots into whole strokes before they are smoothed: every stroke handed on starts
 * with a DOWN and ends with an UP. A DOWN that comes while a stroke is open first closes it with an
 * added UP (a copy of its last dot); a MOVE with no open stroke starts one as a DOWN, and an UP
 * with no open stroke has nothing to close and is dropped.
 */
public class DotStroker {

    public interface StrokeListener {
        /** online: the flag given to processDot; added: the dot was made here, not sent by the pen. */
        void onStrokeDot(PenDot dot, boolean online, boolean added);
    }

    private PenDot lastDot;

    public void processDot(PenDot dot, boolean online, StrokeListener listener) {
        boolean open = lastDot != null && lastDot.type != DotType.PEN_UP;
        if (dot.type == DotType.PEN_DOWN) {
            if (open) {
                PenDot up = lastDot.copyDot(lastDot);
                up.ab_x = lastDot.ab_x;
                up.ab_y = lastDot.ab_y;
                up.type = DotType.PEN_UP;
                listener.onStrokeDot(up, online, true);
            }
        } else if (!open) {
            if (dot.type == DotType.PEN_UP) {
                return;
            }
            dot.type = DotType.PEN_DOWN;
        }
        lastDot = dot;
        listener.onStrokeDot(dot, online, false);
    }
}
