/*
 * Base fragment for an upsell card. Subclasses supply the card title, description, main image id
 * and screenshot ids; this class inflates the shared layout, fills it and loads the images.
 * onCreateView wires the views and registers a ScreenshotLayoutListener, which calls
 * loadScreenshots after the first global layout, once the screenshots area has a measured width.
 * loadScreenshots starts one ImageAsyncTask per image; each decodes a downscaled bitmap in the
 * background and, if the fragment is still attached, installs it and sets its margins.
 * onDestroyView recycles the bitmaps held by the main image and each screenshot view.
 */
package com.evernote.ui.upsell;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evernote.Evernote;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.bubblefield.StretchScrollView;
import com.evernote.util.SvgImageCache;
import com.obnevio.R;

import java.lang.ref.WeakReference;

import logging2.Logger2;

public abstract class AbstractUpsellFragment extends EvernoteFragment {

    protected static final Logger2 LOG = Logger2.forClass(AbstractUpsellFragment.class);

    /**
     * Set false in onCreateView and true by ScreenshotLayoutListener after the first load, so
     * repeated layout passes do not add the screenshots again.
     */
    protected boolean screenshotsLoaded;
    protected View buttonAnchor;
    protected View downloadButton;

    private TextView titleView;
    private TextView subtitleView;
    private TextView descriptionView;
    private ImageView mainImageView;
    private LinearLayout screenshotsArea;


    protected abstract int getMainImageId();

    protected abstract int[] getScreenshotIds();

    protected abstract String getCardTitle();

    protected abstract String getCardDescription();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Fires each time the view is created, not once per fragment instance.
        Tracker.trackEvent("internal_android_show", getScreenName(), "UpsellShown", 0);
        final StretchScrollView scrollView = (StretchScrollView) inflater.inflate(R.layout.upsell, container, false);
        buttonAnchor = scrollView.findViewById(R.id.button_anchor);

        titleView = (TextView) scrollView.findViewById(R.id.upsell_title);
        screenshotsArea = (LinearLayout) scrollView.findViewById(R.id.screenshots_area);
        subtitleView = (TextView) scrollView.findViewById(R.id.subtitle);
        descriptionView = (TextView) scrollView.findViewById(R.id.app_desc);
        mainImageView = (ImageView) scrollView.findViewById(R.id.main_image);
        downloadButton = scrollView.findViewById(R.id.download_button);
        // Only DesktopUpsellFragment fills the message block, using getHeadline and getStepsText.
        // Other subclasses hide it and pin the title to the top instead.
        if (this instanceof DesktopUpsellFragment) {
            TextView titleText = (TextView) scrollView.findViewById(R.id.msg_title);
            TextView bodyText = (TextView) scrollView.findViewById(R.id.msg_body);
            titleText.setText(getHeadline());
            bodyText.setText(getStepsText());
        } else {
            RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            // An anchor of 0 clears the BELOW rule, so the title no longer depends on the hidden
            // message container.
            layout.addRule(RelativeLayout.BELOW, 0);
            layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            scrollView.findViewById(R.id.msg_container).setVisibility(View.GONE);
        }
        View dashedLine = scrollView.findViewById(R.id.dashed_line);
        // Forces a software layer on the dashed line; the check skips the call when that layer
        // type is already set.
        if (dashedLine.getLayerType() != View.LAYER_TYPE_SOFTWARE) {
            dashedLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) subtitleView.getLayoutParams();
        layout.addRule(RelativeLayout.BELOW, R.id.main_image);
        // requestLayout makes the changed BELOW rule take effect.
        subtitleView.requestLayout();

        buttonAnchor.setVisibility(View.GONE);
        downloadButton.setVisibility(View.GONE);

        setTextOrHide(titleView, getCardTitle());
        // The subtitle is always hidden, since null counts as empty.
        setTextOrHide(subtitleView, null);
        setTextOrHide(descriptionView, getCardDescription());

        // Reset on each view creation so a recreated view loads its screenshots again into its new
        // screenshots area.
        screenshotsLoaded = false;
        final ScreenshotLayoutListener screenshotLayoutListener = new ScreenshotLayoutListener(this);
        // Later layout passes still call the listener, which returns at once because
        // screenshotsLoaded is then true.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(screenshotLayoutListener);

        return scrollView;

    }

    @Override
    public void onDestroyView() {
        recycleImage(mainImageView);

        // The loop casts every child of the screenshots area to ImageView; loadScreenshots adds
        // only ImageViews there.
        final int childCount = screenshotsArea.getChildCount();
        ImageView imageView;
        for (int i = 0; i < childCount; i = i + 1) {
            imageView = (ImageView) screenshotsArea.getChildAt(i);
            recycleImage(imageView);
        }
        super.onDestroyView();
    }


    /**
     * Detaches the drawable before recycling its bitmap, so the view never draws a recycled
     * bitmap. A drawable that is not a BitmapDrawable throws ClassCastException, which is logged
     * and ignored like any other failure.
     */
    private void recycleImage(ImageView imageView) {
        try {
            if (imageView.getDrawable() != null) {
                Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                imageView.setImageDrawable(null);
                bitmap.recycle();
            }
        } catch (Exception e) {
            LOG.error("recycleImageView() Couldn't destroy image", e);
        }
    }

    /**
     * A null view is ignored. Null or empty text hides the view with GONE; otherwise the text is
     * set and the view made visible.
     */
    private void setTextOrHide(TextView tx, String s) {
        if (tx == null) {
            return;
        }
        if (TextUtils.isEmpty(s)) {
            tx.setVisibility(View.GONE);
        } else {
            tx.setText(s);
            tx.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs a measured screenshots area, which is why it runs from the layout listener. Both size
     * limits passed to each task are the area's measured width. The main image gets margins of -1,
     * meaning no top margin, no side margins and no portrait narrowing. Each screenshot gets a new
     * ImageView appended to the area in array order, with the vertical padding as its top margin
     * and the portrait padding as its side margin.
     */
    protected void loadScreenshots() {

        int inlineScreenshotPadding = mActivity.getResources().getDimensionPixelSize(R.dimen.upsell_inline_img_vert_padding);
        int sidePadding = mActivity.getResources().getDimensionPixelSize(R.dimen.upsell_inline_img_portrait_padding);
        final ImageAsyncTask mainTask = new ImageAsyncTask(-1, -1, screenshotsArea.getMeasuredWidth(), screenshotsArea.getMeasuredWidth(), new WeakReference<>((View) mainImageView));
        mainTask.execute(getMainImageId());

        final int[] imageIds = getScreenshotIds();
        ImageAsyncTask task;
        for (final int imgId : imageIds) {
            ImageView imageView = new ImageView(mActivity);
            // Lets the view's bounds follow the bitmap's aspect ratio, so the WRAP_CONTENT height
            // set later fits the scaled image.
            imageView.setAdjustViewBounds(true);
            screenshotsArea.addView(imageView);

            task = new ImageAsyncTask(inlineScreenshotPadding, sidePadding, screenshotsArea.getMeasuredWidth(), screenshotsArea.getMeasuredWidth(), new WeakReference<>((View) imageView));
            task.execute(imgId);

        }

    }

    protected String getStepsText() {
        return null;
    }

    protected String getHeadline() {
        return null;
    }

    /**
     * Decodes one drawable resource into a bitmap sized for the screenshots area and attaches it
     * to the referenced view. The view is held weakly so a pending task does not keep a destroyed
     * view alive. A negative margin means that margin is not applied.
     */
    class ImageAsyncTask extends AsyncTask<Integer, Void, Bitmap> {

        final int topMargin;
        final int sideMargin;
        final WeakReference<View> imageViewRef;
        int maxWidth;
        int maxHeight;

        public ImageAsyncTask(int topMargin, int sideMargin, int screenWidth, int screenHeight, WeakReference<View> imageViewRef) {
            this.topMargin = topMargin;
            this.sideMargin = sideMargin;
            this.maxWidth = screenWidth;
            this.maxHeight = screenHeight;
            this.imageViewRef = imageViewRef;
        }

        @Override
        protected Bitmap doInBackground(Integer... ids) {
            // Returns null when no id is given or the fragment is detached; onPostExecute treats
            // that as nothing to show. Only ids[0] is decoded.
            if (ids == null || ids.length == 0 || !isAttachedToActivity()) {
                return null;
            }
            final Resources res = Evernote.getAppContext().getResources();
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass reads only the image dimensions, without allocating pixels, to learn
            // the image's orientation.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, ids[0], options);

            if (sideMargin >= 0) { /*screenshot is inline with text, not full size*/
                if (options.outHeight > options.outWidth) { /*image is in portrait orientation*/
                    // Inline portrait screenshots are narrowed by the portrait padding on both
                    // sides. For example, a 1080-pixel area with 48-pixel padding gives maxWidth
                    // 1080 - 96 = 984, while maxHeight stays 1080.
                    maxWidth -= (2 * res.getDimensionPixelSize(R.dimen.upsell_inline_img_portrait_padding));
                }
            }

            Bitmap decodedImage = SvgImageCache.decodeSampledBitmap(res, ids[0], maxWidth, maxHeight, true);
            return decodedImage;

        }

        @Override
        protected void onPostExecute(Bitmap b) {
            final AppCompatActivity myAct = mActivity;
            // Runs on the main thread. The update is skipped when decoding produced nothing, the
            // view has been collected, or the fragment has lost its activity, so a late task
            // leaves a gone screen untouched.
            if (b != null && imageViewRef.get() != null && myAct != null && isAttachedToActivity()) {
                final ImageView imageView = (ImageView) imageViewRef.get();

                final Resources res = myAct.getResources();
                final BitmapDrawable bmDrawable = new BitmapDrawable(res, b);
                imageView.setImageDrawable(bmDrawable);

                // Margins are applied after the drawable is set, because the portrait check in
                // setImageMargins reads the drawable's intrinsic size.
                setImageMargins(imageView);
            }
        }

        /**
         * Sets full width with wrap-content height, then applies the top margin and, for portrait
         * drawables only, equal left and right margins. Margins are applied only to LinearLayout
         * and RelativeLayout params; other params get just the size change.
         */
        private void setImageMargins(ImageView imageView) {
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            if (topMargin >= 0) {
                if (params instanceof LinearLayout.LayoutParams) {
                    ((LinearLayout.LayoutParams) params).topMargin = topMargin;
                } else if (params instanceof RelativeLayout.LayoutParams) {
                    ((RelativeLayout.LayoutParams) params).topMargin = topMargin;
                }
            }

            if (sideMargin >= 0) {
                if (imageView.getDrawable().getIntrinsicHeight() > imageView.getDrawable().getIntrinsicWidth()) { /*portrait image*/
                    if (params instanceof LinearLayout.LayoutParams) {
                        final LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) params;
                        p.leftMargin = sideMargin;
                        p.rightMargin = sideMargin;
                    } else if (params instanceof RelativeLayout.LayoutParams) {
                        final RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) params;
                        p.leftMargin = sideMargin;
                        p.rightMargin = sideMargin;
                    }
                }
            }

            imageView.setLayoutParams(params);
        }

    }

}
