package anim;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evernote.util.ViewUtil2;

/**
 * A still image of a view, for animations that move a copy of the view while the real one is
 * hidden or changes underneath. The image view has the view's size; the caller places it.
 */
public final class ViewSnapshot {

    private ViewSnapshot() {
    }

    /** Draws the view as it looks now (ViewUtil2.captureView) into a new ImageView of the view's size. */
    public static ImageView capture(View view) {
        ImageView snapshot = new ImageView(view.getContext());
        snapshot.setImageBitmap(ViewUtil2.captureView(view));
        snapshot.setLayoutParams(new ViewGroup.LayoutParams(view.getWidth(), view.getHeight()));
        return snapshot;
    }
}
