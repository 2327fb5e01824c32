package com.evernote.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.evernote.ui.ActionBarInterface;
import com.obnevio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The status bar (colour, height) and the toolbars and menus of the screens.
 */
public final class StatusBarUtils {

    private StatusBarUtils() {
    }

    /**
     * Colours the status bar. On a light colour the status bar icons turn dark, so that they stay
     * readable (Android 6 and later).
     */
    public static void setStatusBarColor(Activity activity, int color) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            boolean light = Color.alpha(color) > 0 && luminance(color) > 0.5f;
            if (light) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }

    private static float luminance(int color) {
        return (0.299f * Color.red(color) + 0.587f * Color.green(color) + 0.114f * Color.blue(color)) / 255f;
    }

    /** The height of the status bar in pixels, 0 when the platform does not tell. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** The theme's action bar height in pixels. */
    public static int getActionBarHeight(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{androidx.appcompat.R.attr.actionBarSize});
        try {
            return a.getDimensionPixelSize(0, 0);
        } finally {
            a.recycle();
        }
    }

    /**
     * Titles the toolbar; with a navigation listener it shows the back arrow, which calls it,
     * without one it shows no navigation button.
     */
    public static void setupToolbar(Context context, Toolbar toolbar, CharSequence title, View.OnClickListener navigationListener) {
        toolbar.setTitle(title);
        if (navigationListener != null) {
            if (toolbar.getNavigationIcon() == null) {
                toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
            }
            toolbar.setNavigationOnClickListener(navigationListener);
        } else {
            toolbar.setNavigationIcon(null);
        }
    }

    public static void setupToolbar(Context context, Toolbar toolbar, int titleRes, View.OnClickListener navigationListener) {
        setupToolbar(context, toolbar, context.getText(titleRes), navigationListener);
    }

    /** Has the fragment's menu and toolbar built again, e.g. after its state changed. */
    public static void refreshMenu(Activity activity, Fragment fragment) {
        if (activity == null || activity.isFinishing() || fragment == null || !fragment.isAdded()) {
            return;
        }
        activity.invalidateOptionsMenu();
    }

    /**
     * Gives the owner's toolbar (else the screen's) its shadow when the owner says it casts one,
     * e.g. after a header over the list was shown or hidden; otherwise no shadow.
     */
    public static void updateShadow(Activity activity, ActionBarInterface owner) {
        if (activity == null || owner == null) {
            return;
        }
        Toolbar toolbar = owner.getToolbar();
        if (toolbar == null && activity instanceof ActionBarInterface) {
            toolbar = ((ActionBarInterface) activity).getToolbar();
        }
        if (toolbar != null) {
            ViewCompat.setElevation(toolbar, owner.shouldToolbarCastShadow()
                    ? activity.getResources().getDimension(R.dimen.toolbar_elevation) : 0f);
        }
    }

    public static List<MenuItem> getMenuItems(Menu menu) {
        List<MenuItem> items = new ArrayList<>();
        if (menu != null) {
            for (int i = 0; i < menu.size(); i++) {
                items.add(menu.getItem(i));
            }
        }
        return items;
    }

    public static void hideAllItems(Menu menu) {
        for (MenuItem item : getMenuItems(menu)) {
            item.setVisible(false);
        }
    }

    /**
     * The view a prompt about the drawer points at: the navigation button of the first toolbar in
     * the container, else the container itself.
     */
    public static View getAnchorView(View container) {
        Toolbar toolbar = findToolbar(container);
        if (toolbar != null) {
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                View child = toolbar.getChildAt(i);
                if (child instanceof ImageButton) {
                    return child;
                }
            }
        }
        return container;
    }

    private static Toolbar findToolbar(View view) {
        if (view instanceof Toolbar) {
            return (Toolbar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Toolbar found = findToolbar(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
