package com.evernote.util;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * View helpers: backgrounds, sizes and places, parents, layout listeners, bitmaps of views.
 */
public final class ViewUtil2 {

    /** Layout listeners added through addOnGlobalLayoutListener, per view, so that they can be taken off again. */
    private static final Map<View, List<ViewTreeObserver.OnGlobalLayoutListener>> LAYOUT_LISTENERS = new WeakHashMap<>();

    private ViewUtil2() {
    }

    // region backgrounds

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    public static void setDrawable(ImageView view, Drawable drawable) {
        view.setImageDrawable(drawable);
    }

    public static void setBackgroundColor(View view, int color) {
        view.setBackgroundColor(color);
    }

    public static void setBackgroundTint(View view, int color) {
        ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(color));
    }

    /** A background of the colour with all four corners rounded by radius pixels. */
    public static void setRoundedBackground(View view, int color, float radius) {
        setRoundedCornersBackground(view, color, radius, true, true, true, true);
    }

    /** A background of the colour; only the named corners are rounded by radius pixels. */
    public static void setRoundedCornersBackground(View view, int color, float radius, boolean topLeft,
                                                   boolean topRight, boolean bottomRight, boolean bottomLeft) {
        float tl = topLeft ? radius : 0f;
        float tr = topRight ? radius : 0f;
        float br = bottomRight ? radius : 0f;
        float bl = bottomLeft ? radius : 0f;
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadii(new float[]{tl, tl, tr, tr, br, br, bl, bl});
        view.setBackground(shape);
    }

    /** Takes off the view's background (a recycled row drops the one an earlier use set). */
    public static void clearBackground(View view) {
        if (view != null) {
            view.setBackground(null);
        }
    }

    // endregion

    // region sizes and places

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Whether windows can draw under a translucent status bar (API 19 and up). */
    public static boolean hasTranslucentStatusBar() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** Sets the view's top margin in pixels (its layout params must be margin params). */
    public static void setTopMargin(View view, int margin) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.topMargin = margin;
        view.setLayoutParams(params);
    }

    /** Sets the view's bottom margin in pixels (its layout params must be margin params). */
    public static void setBottomMargin(View view, int margin) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.bottomMargin = margin;
        view.setLayoutParams(params);
    }

    /**
     * The view's height, measured first when it has not been laid out yet; 0 for no view (a list's
     * scroll listener asks for its header's height before the header is added).
     */
    public static int measureHeight(View view) {
        if (view == null) {
            return 0;
        }
        if (view.getHeight() > 0) {
            return view.getHeight();
        }
        int width = view.getWidth() > 0
                ? View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    public static void setViewHeight(View view, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            lp.height = height;
        }
        view.setLayoutParams(lp);
    }

    /** {x, y} of the view's top left corner on the screen. */
    public static int[] getLocationOnScreen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location;
    }

    /** True when the point, in window coordinates (as a touch event of the activity gives), lies on the view. */
    public static boolean isPointInView(View view, int x, int y) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return x >= location[0] && x < location[0] + view.getWidth()
                && y >= location[1] && y < location[1] + view.getHeight();
    }

    /** When apply is set, the view's top padding grows by the status bar height, so its content starts below the bar. */
    public static void setupStatusBarPadding(Activity activity, View view, boolean apply) {
        if (!apply || view == null) {
            return;
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + StatusBarUtils.getStatusBarHeight(activity),
                view.getPaddingRight(), view.getPaddingBottom());
    }

    /**
     * Gives a bar placed under the screen's toolbar (a filter bar, say) the activity's look: its background takes the
     * theme's window background colour, and when raised it takes the action bar's elevation so that it reads as one
     * strip with the toolbar.
     */
    public static void applyStyle(Activity activity, View view, boolean raised) {
        if (activity == null || view == null) {
            return;
        }
        android.util.TypedValue value = new android.util.TypedValue();
        if (activity.getTheme().resolveAttribute(android.R.attr.colorBackground, value, true)
                && value.type >= android.util.TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= android.util.TypedValue.TYPE_LAST_COLOR_INT) {
            view.setBackgroundColor(value.data);
        }
        if (raised && activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                ViewCompat.setElevation(view, actionBar.getElevation());
            }
        }
    }

    public static void requestLayout(View view) {
        view.requestLayout();
    }

    // endregion

    // region parents and listeners

    /** Takes the view out of its parent, if it has one. */
    public static void removeFromParent(View view) {
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    /** For a view that is done with: stops its animation and takes it out of its parent. */
    public static void releaseView(View view) {
        view.clearAnimation();
        removeFromParent(view);
    }

    /** Shows a recycled view again as laid out: visible, opaque, not shifted. */
    public static void restoreVisibility(View view) {
        if (view == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        view.setAlpha(1f);
        view.setTranslationX(0f);
        view.setTranslationY(0f);
    }

    /** Puts the banner into the container in place of what it showed, and shows the container. */
    public static void addBannerView(ViewGroup container, View banner) {
        if (container == null || banner == null) {
            return;
        }
        container.removeAllViews();
        removeFromParent(banner);
        container.addView(banner);
        container.setVisibility(View.VISIBLE);
    }

    /** Slides the view in from below while it fades in; the listener, if any, hears the animation. */
    public static void animateIn(View view, Animator.AnimatorListener listener) {
        view.setVisibility(View.VISIBLE);
        float distance = view.getHeight() > 0 ? view.getHeight() : measureHeight(view);
        view.setAlpha(0f);
        view.setTranslationY(distance);
        view.animate().alpha(1f).translationY(0f).setListener(listener).start();
    }

    /** Limits the field to maxLength characters and has the watcher follow its text. */
    public static void addTextWatcher(EditText editText, TextWatcher watcher, int maxLength) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        editText.addTextChangedListener(watcher);
    }

    public static void addOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        synchronized (LAYOUT_LISTENERS) {
            List<ViewTreeObserver.OnGlobalLayoutListener> list = LAYOUT_LISTENERS.get(view);
            if (list == null) {
                list = new ArrayList<>();
                LAYOUT_LISTENERS.put(view, list);
            }
            list.add(listener);
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    /** Takes off every layout listener that addOnGlobalLayoutListener put on the view. */
    public static void removeOnGlobalLayoutListener(View view) {
        List<ViewTreeObserver.OnGlobalLayoutListener> list;
        synchronized (LAYOUT_LISTENERS) {
            list = LAYOUT_LISTENERS.remove(view);
        }
        if (list == null) {
            return;
        }
        ViewTreeObserver observer = view.getViewTreeObserver();
        for (ViewTreeObserver.OnGlobalLayoutListener l : list) {
            observer.removeOnGlobalLayoutListener(l);
        }
    }

    /** Takes the listener off the observer, if the observer is still alive. */
    public static void removeOnGlobalLayoutListener(ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (observer != null && observer.isAlive()) {
            observer.removeOnGlobalLayoutListener(listener);
        }
    }

    public static FragmentManager getChildFragmentManager(Fragment fragment) {
        return fragment.getChildFragmentManager();
    }

    /**
     * Makes the toolbar the action bar of an AppCompat activity; in another activity the toolbar
     * stands alone. showUp shows the up arrow, which goes back.
     */
    public static void setupToolbar(final Activity activity, Toolbar toolbar, boolean showUp) {
        if (activity instanceof AppCompatActivity) {
            ((AppCompatActivity) activity).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(showUp);
            }
            return;
        }
        if (showUp) {
            toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
        } else {
            toolbar.setNavigationIcon(null);
        }
    }

    // endregion

    /** What the view draws, as a bitmap of its size; null when it has no size yet. */
    public static Bitmap captureView(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * A cached bitmap as it is shown: an account picture (not an icon) is cut to a circle, as avatars are drawn;
     * else, with cornerRadius above 0, its corners are rounded by that many pixels. Otherwise the bitmap itself.
     */
    public static Bitmap transformBitmap(Bitmap bitmap, int cornerRadius, boolean isAccountResource, boolean isIconResource) {
        boolean circle = isAccountResource && !isIconResource;
        if (bitmap == null || (!circle && cornerRadius <= 0)) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new android.graphics.BitmapShader(bitmap, android.graphics.Shader.TileMode.CLAMP,
                android.graphics.Shader.TileMode.CLAMP));
        Canvas canvas = new Canvas(out);
        if (circle) {
            canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
        } else {
            canvas.drawRoundRect(new android.graphics.RectF(0, 0, width, height), cornerRadius, cornerRadius, paint);
        }
        return out;
    }
}
