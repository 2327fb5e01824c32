package anim;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * A still image of a view, for animations that move a copy of the view while the real one is
 * hidden or changes underneath. The image view has the view's size; the caller places it.
 */
public final class ViewSnapshot {

    private ViewSnapshot() {
    }

    /** Draws the view as it looks now into a bitmap shown by a new ImageView of the view's size. */
    public static ImageView capture(View view) {
        int width = Math.max(1, view.getWidth());
        int height = Math.max(1, view.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        ImageView snapshot = new ImageView(view.getContext());
        snapshot.setImageBitmap(bitmap);
        snapshot.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        return snapshot;
    }
}
