package com.evernote.ui;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

/**
 * A screen shown as a panel along the right edge over the screen that opened it (the note's menu, the note's info,
 * the notes shared with me). The panel is 80% of the screen wide, at most 400dp; it closes on back, on a touch
 * outside it, or through drawer.close(), sliding out to the right.
 */
public abstract class RightDrawerPopupActivity extends EvernoteFragmentActivity {

    private static final float WIDTH_FRACTION = 0.8f;
    private static final int MAX_WIDTH_DP = 400;

    /** Closes the panel. */
    protected final Drawer drawer = new Drawer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = Math.min((int) (metrics.widthPixels * WIDTH_FRACTION), (int) (MAX_WIDTH_DP * metrics.density));
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.END | Gravity.TOP;
        params.width = width;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.dimAmount = 0.5f;
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE || (event.getAction() == MotionEvent.ACTION_DOWN && isOutsidePanel(event))) {
            drawer.close();
            return true;
        }
        return super.onTouchEvent(event);
    }

    private boolean isOutsidePanel(MotionEvent event) {
        android.view.View decor = getWindow().getDecorView();
        int x = (int) event.getX();
        int y = (int) event.getY();
        return x < 0 || y < 0 || x > decor.getWidth() || y > decor.getHeight();
    }

    @Override
    public void onBackPressed() {
        drawer.close();
    }

    /** The panel: close() ends the screen (with the result it has set) and slides it out. */
    public final class Drawer {
        public void close() {
            if (isFinishing()) {
                return;
            }
            finish();
            overridePendingTransition(0, android.R.anim.slide_out_right);
        }
    }
}
