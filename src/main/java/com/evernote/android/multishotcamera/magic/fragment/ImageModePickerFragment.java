/*
 * Shows a bottom sheet grid of the image modes offered for the current build channel, headed by
 * the current mode, and reports the chosen one to the host activity through Callback. On a fresh
 * start the sheet is placed below the scroll view and slid up over a fading-in background; after a
 * restore it appears at once. Back, a tap outside the sheet, a fast downward fling, a long
 * downward drag or an over-scroll at the top all call close, which slides the sheet down and then
 * removes the fragment through ActivityVisibilityHelper. The host context must implement Callback
 * and be an Activity.
 */
package com.evernote.android.multishotcamera.magic.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.Fragment;
import androidx.gridlayout.widget.GridLayout;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.image.ImageMode;
import com.evernote.android.multishotcamera.magic.ui.OverScrollScrollView;
import com.evernote.android.multishotcamera.util.ActivityVisibilityHelper;
import com.evernote.android.multishotcamera.util.AnimatorCompat;
import com.evernote.android.multishotcamera.util.ViewUtil;

import app.build.BuildChannel;

import java.util.Locale;

/**
 * Pick new mode to save image with.
 */
public class ImageModePickerFragment extends Fragment implements BackPressFragment {

    public static final String TAG = "ImageModePickerFragment";
    public static final String EXTRA_CURRENT_MODE = "EXTRA_CURRENT_MODE";

    private static final long ANIMATION_DURATION = 200;
    /**
     * Negative because it is compared with deltaY, where a pull past the top reports a negative
     * delta.
     */
    private static final int OVER_SCROLL_THRESHOLD = -25;

    private Activity mActivity;
    private Callback mCallback;

    private View mViewHolder;

    private OverScrollScrollView mScrollView;
    private View mBackgroundView;

    private ImageMode mCurrentMode;

    private ActivityVisibilityHelper mVisibilityHelper;

    /**
     * The mode is passed through the arguments bundle, which onCreate reads back; building the
     * fragment another way leaves getArguments null.
     */
    public static ImageModePickerFragment create(@NonNull ImageMode currentMode) {
        final Bundle arguments = new Bundle();
        arguments.putParcelable(EXTRA_CURRENT_MODE, currentMode);

        final ImageModePickerFragment fragment = new ImageModePickerFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Fills the grid in row-major order; with 3 columns the cells go (0,0), (1,0), (2,0), then
     * (0,1). A column weight of 1 spreads each row's cells evenly across the width.
     */
    private void addItemViews(GridLayout gridLayout, int width) {
        int posX = 0;
        int posY = 0;

        for (ImageMode mode : ImageMode.forReleaseType(BuildChannel.CURRENT)) {
            final View view = getView(mode, gridLayout, width);

            final GridLayout.Spec rowSpec = GridLayout.spec(posY, GridLayout.CENTER);
            final GridLayout.Spec columnSpec = GridLayout.spec(posX, GridLayout.CENTER, 1);

            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(rowSpec, columnSpec);
            gridLayout.addView(view, layoutParams);

            // Wraps to column 0 and starts a new row once a row is full.
            posX = (posX + 1) % gridLayout.getColumnCount();
            if (posX == 0) {
                posY++;
            }
        }
    }

    /**
     * Fades the background and slides the sheet down by the scroll view's height; the fragment is
     * removed only in the end action, so the exit animation plays first.
     */
    private void close() {
        mBackgroundView.animate().alpha(0).setDuration(ANIMATION_DURATION).setInterpolator(new AccelerateDecelerateInterpolator());
        AnimatorCompat.from(mViewHolder)
                .translationY(mScrollView.getHeight()).setDuration(ANIMATION_DURATION).setInterpolator(new AccelerateDecelerateInterpolator())
                .withEndAction(new AnimatorCompat.EndAction() {
                    @Override
                    public void run(boolean cancelled) {
                        // The helper is fetched again here if it has not been set yet.
                        if (mActivity != null) {
                            if (mVisibilityHelper == null) {
                                mVisibilityHelper = ActivityVisibilityHelper.get(mActivity);
                            }

                            mVisibilityHelper.removeFragment(ImageModePickerFragment.this, 0);
                        }
                    }
                });
    }

    /**
     * width is one grid column's width; the icon is shrunk to it only when its layout size is
     * larger, and the title is made exactly that wide so labels wrap inside their column.
     */
    private View getView(final ImageMode mode, ViewGroup parent, int width) {
        final View view = LayoutInflater.from(mActivity).inflate(
                R.layout.amsc_fragment_image_mode_picker_item,
                parent,
                false);

        final ImageView imageView = (ImageView) view.findViewById(R.id.amsc_vd_image_view);
        final ViewGroup.LayoutParams imageParams = imageView.getLayoutParams();
        imageParams.width = Math.min(imageParams.width, width);
        imageParams.height = Math.min(imageParams.height, width);
        imageView.setLayoutParams(imageParams);

        final TextView title = (TextView) view.findViewById(R.id.amsc_title);
        final ViewGroup.LayoutParams textParams = title.getLayoutParams();
        textParams.width = width;
        title.setLayoutParams(textParams);

        imageView.setImageResource(mode.getIconRes());
        title.setText(mode.getLabel(mActivity));

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host is told the new mode before the closing animation starts.
                mCallback.onImageModeChanged(mode);
                close();
            }
        });

        return view;
    }

    /**
     * Places the sheet just below view and starts the slide-up; if the scroll view has not been
     * measured yet, its height would be 0, so it waits for the first measure and runs again.
     */
    private void hideUi() {
        mBackgroundView.setAlpha(0);

        if (mScrollView.getHeight() > 0) {
            mViewHolder.setTranslationY(mScrollView.getHeight());
            open(true);
        } else {
            ViewUtil.waitForFirstMeasureMent(mScrollView, new ViewUtil.MeasureMeantCallback() {
                @Override
                public void onMeasured(View view, int width, int height) {
                    hideUi();
                }
            });
        }
    }

    /**
     * With animate false the sheet and background snap straight to their open state, as used after
     * a restore.
     */
    private void open(boolean animate) {
        if (animate) {
            mBackgroundView.animate().alpha(1).setDuration(ANIMATION_DURATION).setInterpolator(new AccelerateDecelerateInterpolator());
            mViewHolder.animate().setDuration(ANIMATION_DURATION).translationY(0).setInterpolator(new DecelerateInterpolator(2.0f));
        } else {
            mBackgroundView.setAlpha(1);
            mViewHolder.setTranslationY(0);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throws a ClassCastException unless the context implements Callback.
        mCallback = (Callback) context;
        mActivity = (Activity) context;
    }

    @Override
    public boolean onBackPressed() {
        close();
        // Returning true consumes the back press, so only the closing animation runs.
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCurrentMode = getArguments().getParcelable(EXTRA_CURRENT_MODE);
        mVisibilityHelper = ActivityVisibilityHelper.get(mActivity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.amsc_fragment_image_mode_picker, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mBackgroundView = view.findViewById(R.id.amsc_background);
        mViewHolder = view.findViewById(R.id.amsc_view_holder);
        mScrollView = (OverScrollScrollView) view.findViewById(R.id.amsc_scrollView);
        final View dismiss = view.findViewById(R.id.amsc_spacing_layout);

        final TextView text = (TextView) view.findViewById(R.id.amsc_textView_title);
        // Formats "save as" followed by the current mode's label in bold; Locale.US keeps the
        // format independent of the device locale.
        text.setText(Html.fromHtml(String.format(Locale.US, "%s <b>%s</b>", getString(R.string.amsc_save_as),
                mCurrentMode.getLabel(mActivity))));

        // Only the spacing area and the background close the sheet; the sheet itself gets the
        // listener too, so taps on it are consumed without closing.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.amsc_spacing_layout || id == R.id.amsc_background) {
                    close();
                }
            }
        };
        dismiss.setOnClickListener(clickListener);
        mBackgroundView.setOnClickListener(clickListener);
        mViewHolder.setOnClickListener(clickListener);

        final GridLayout gridLayout = (GridLayout) view.findViewById(R.id.amsc_gridLayout);

        // Column count depends on the grid's real width, so the items are added only after it is
        // measured. For a width of 1080px, a picker size of 300px and a 36px margin, 1080 / 336
        // gives 3 columns, each 360px wide.
        ViewUtil.waitForFirstMeasureMent(gridLayout, new ViewUtil.MeasureMeantCallback() {
            @Override
            public void onMeasured(View measuredView, int width, int height) {
                int chooserWidth = (int) getResources().getDimension(R.dimen.amsc_image_mode_picker_size);
                int additionalMargin = ViewUtil.dpToPixels(mActivity, 12f);
                int columnCount = width / (chooserWidth + additionalMargin);

                gridLayout.setColumnCount(columnCount);

                addItemViews(gridLayout, width / columnCount);
            }
        });

        mScrollView.setOnOverScrollListener(new OverScrollScrollView.OnOverScrollListener() {
            @Override
            public void overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
                // Closes on a strong pull down while the list is already at the top during a
                // touch; the listener is removed first so further over-scroll events do not call
                // close again.
                if (deltaY < OVER_SCROLL_THRESHOLD && scrollY == 0 && isTouchEvent) {
                    mScrollView.setOnOverScrollListener(null);
                    close();
                }
            }
        });

        mViewHolder.setOnTouchListener(new SwipeDownTouchListener());

        // A restored instance shows the sheet as it was, while a new one animates in.
        if (savedInstanceState != null) {
            open(false);
        } else {
            hideUi();
        }
    }

    //
    // Inner Types
    //

    public interface Callback {

        void onImageModeChanged(ImageMode mode);
    }

    /**
     * Watches touches on the sheet and closes it on a fast downward fling or on a downward drag
     * longer than a third of the sheet's height.
     */
    private class SwipeDownTouchListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

        private final GestureDetectorCompat mGestureDetector;
        /**
         * Scroll distance accumulated since the last down event; onDown resets both sums.
         */
        private float mScrollX;
        private float mScrollY;

        public SwipeDownTouchListener() {
            mGestureDetector = new GestureDetectorCompat(mActivity, this);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            mScrollX = 0;
            mScrollY = 0;
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Needs a downward speed above 1500 pixels per second that is also greater than the
            // horizontal speed; the listener is then removed so the gesture cannot close twice.
            if (velocityY > 1500 && velocityY > velocityX) {
                close();
                mViewHolder.setOnTouchListener(null);
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            mScrollX += distanceX;
            // GestureDetector gives the previous position minus the current one, so dragging down
            // makes the sum negative.
            mScrollY += distanceY;

            if (mScrollY < 0) {
                float absY = Math.abs(mScrollY);
                float absX = Math.abs(mScrollX);
                if (absY > absX) {
                    // Integer division on the height: for a 900px sheet the drag must pass 300px,
                    // and it must be more vertical than horizontal.
                    if (mViewHolder.getHeight() / 3 < absY) {
                        close();
                        mViewHolder.setOnTouchListener(null);
                        return true;
                    }
                }
            }

            return false;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            mGestureDetector.onTouchEvent(event);
            // Returns false so the touch still reaches the views' own click and scroll handling.
            return false;
        }
    }
}
