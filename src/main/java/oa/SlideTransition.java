package oa;

import android.view.Gravity;

import androidx.transition.Slide;

/** The slide of a fragment that declares an animation direction: it comes in from that edge (a Gravity edge). */
public class SlideTransition extends Slide {

    public SlideTransition(int direction) {
        super(edgeOf(direction));
    }

    private static int edgeOf(int direction) {
        switch (direction) {
            case Gravity.LEFT:
            case Gravity.TOP:
            case Gravity.RIGHT:
            case Gravity.BOTTOM:
            case Gravity.START:
            case Gravity.END:
                return direction;
            default:
                // Any other nonzero direction reads as "forward": from the end edge.
                return Gravity.END;
        }
    }
}
