package com.evernote.android.multishotcamera.magic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.ResultType;
import com.evernote.android.multishotcamera.magic.fragment.BackPressFragment;
import com.evernote.android.multishotcamera.magic.fragment.GallerySavingAsFragment;
import com.evernote.android.multishotcamera.magic.fragment.GalleryTagFragment;
import com.evernote.android.multishotcamera.magic.fragment.ImageModePickerFragment;
import com.evernote.android.multishotcamera.magic.image.ImageMode;
import com.evernote.android.multishotcamera.magic.image.MagicImage;
import com.evernote.android.multishotcamera.magic.image.MagicImageContainer;
import com.evernote.android.multishotcamera.util.EvernoteAppHelper;
import com.evernote.android.permission.sharing.SharingUriResolver;
import com.google.android.material.snackbar.Snackbar;

import app.build.BuildChannel;
import logging2.Logger2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The camera's images one per page (BaseMagicCameraActivity.launchGallery): the user changes an
 * image's mode (GallerySavingAsFragment opens the ImageModePickerFragment), removes its smart tags
 * (GalleryTagFragment), deletes it (with undo) or shares it. "Done" makes the camera hand its
 * images back; back returns to the camera. The answer is a {@link GalleryResultIntent}.
 */
public class MagicGalleryActivity extends AppCompatActivity implements ImageModePickerFragment.Callback {

    private static final String EXTRA_POSITION = "EXTRA_POSITION";
    private static final String EXTRA_MAGIC_INTENT = "EXTRA_MAGIC_INTENT";
    private static final String EXTRA_IMAGE_MODE = "EXTRA_IMAGE_MODE";
    private static final String EXTRA_CHANGED_TO_BUSINESS_CARD = "EXTRA_CHANGED_TO_BUSINESS_CARD";

    /**
     * @param imagePosition the page to open, among the images not deleted
     * @param imageMode     a mode to give that image at once (the one the user picked on the
     *                      business card screen), null to keep its mode
     */
    public static Intent create(@NonNull Context context, int imagePosition, @NonNull MagicIntent magicIntent, @Nullable ImageMode imageMode) {
        Intent intent = new Intent(context, MagicGalleryActivity.class)
                .putExtra(EXTRA_POSITION, imagePosition)
                .putExtra(EXTRA_MAGIC_INTENT, magicIntent);
        if (imageMode != null) {
            intent.putExtra(EXTRA_IMAGE_MODE, (android.os.Parcelable) imageMode);
        }
        return intent;
    }

    // set by MagicGalleryActivity_MembersInjector
    BuildChannel mReleaseType;
    SharingUriResolver mFileSharing;

    private MagicImageContainer mImageContainer;
    private MagicIntent mMagicIntent;
    private EvernoteAppHelper mAppHelper;

    private ViewPager mViewPager;
    private ImagePagerAdapter mAdapter;
    private View mEmptyView;
    private View mShareButton;
    private View mDeleteButton;
    private GallerySavingAsFragment mSavingAsFragment;
    private GalleryTagFragment mTagFragment;

    private boolean mChangedToBusinessCard;

    private final MagicImageContainer.ImageChangeListener mImageChangeListener = new MagicImageContainer.ImageChangeAdapter() {
        @Override
        public void onImageUpdated(MagicImage image, int position, int size, @NonNull Set<MagicImage.Field<?>> changedFields) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                runOnUiThread(MagicGalleryActivity.this::refresh);
            } else {
                refresh();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // before super: restored fragments ask for the images and the tag names
        mImageContainer = MagicImageContainer.create(this);
        mAppHelper = new EvernoteAppHelper(this, savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.amsc_activity_gallery);

        if (mReleaseType == null) {
            mReleaseType = BuildChannel.CURRENT;
        }

        mMagicIntent = getIntent().getParcelableExtra(EXTRA_MAGIC_INTENT);
        mChangedToBusinessCard = savedInstanceState != null && savedInstanceState.getBoolean(EXTRA_CHANGED_TO_BUSINESS_CARD, false);

        mViewPager = findViewById(R.id.amsc_gallery_pager);
        mEmptyView = findViewById(R.id.amsc_gallery_empty);
        mShareButton = findViewById(R.id.amsc_gallery_share);
        mDeleteButton = findViewById(R.id.amsc_gallery_delete);

        mAdapter = new ImagePagerAdapter();
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateCurrentImage();
            }
        });

        mShareButton.setOnClickListener(v -> shareCurrentImage());
        mShareButton.setVisibility(mFileSharing != null ? View.VISIBLE : View.GONE);
        mDeleteButton.setOnClickListener(v -> deleteCurrentImage());
        findViewById(R.id.amsc_gallery_done).setOnClickListener(v -> finishWithResult(true));

        if (savedInstanceState == null) {
            int position = getIntent().getIntExtra(EXTRA_POSITION, 0);
            mViewPager.setCurrentItem(Math.max(0, Math.min(position, mAdapter.getCount() - 1)), false);

            ImageMode imageMode = getIntent().getParcelableExtra(EXTRA_IMAGE_MODE);
            MagicImage image = getImage();
            mSavingAsFragment = GallerySavingAsFragment.create(image != null ? image.getImageMode() : ImageMode.PHOTO);
            mTagFragment = new GalleryTagFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.amsc_gallery_saving_as_container, mSavingAsFragment, "GallerySavingAsFragment")
                    .add(R.id.amsc_gallery_tag_container, mTagFragment, GalleryTagFragment.TAG)
                    .commitNow();

            if (imageMode != null && image != null) {
                onImageModeChanged(imageMode);
            }
        } else {
            mSavingAsFragment = (GallerySavingAsFragment) getSupportFragmentManager().findFragmentByTag("GallerySavingAsFragment");
            mTagFragment = (GalleryTagFragment) getSupportFragmentManager().findFragmentByTag(GalleryTagFragment.TAG);
        }

        mImageContainer.addImageChangeListener(mImageChangeListener);
        updateCurrentImage();
    }

    @Override
    protected void onDestroy() {
        mImageContainer.removeImageChangeListener(mImageChangeListener);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_CHANGED_TO_BUSINESS_CARD, mChangedToBusinessCard);
        mAppHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BackPressFragment && fragment.isVisible() && ((BackPressFragment) fragment).onBackPressed()) {
                return;
            }
        }
        finishWithResult(false);
    }

    public EvernoteAppHelper getAppHelper() {
        return mAppHelper;
    }

    @Nullable
    public MagicIntent getMagicIntent() {
        return mMagicIntent;
    }

    /**
     * @return whether every image was deleted
     */
    public boolean isEmptyState() {
        return mImageContainer.isEmpty(false);
    }

    /**
     * @return the image of the page shown, as the container holds it now; null in the empty state
     */
    @Nullable
    public MagicImage getImage() {
        MagicImage shown = mAdapter.getImage(mViewPager.getCurrentItem());
        return shown == null ? null : mImageContainer.getImageById(shown.getId());
    }

    /**
     * Offers to undo the removal of the shown image's tags ({@code count} of them so far).
     */
    public void showUndoOptionTag(int count) {
        Snackbar.make(mViewPager, getString(R.string.amsc_gallery_tags_deleted, count), Snackbar.LENGTH_LONG)
                .setAction(R.string.amsc_gallery_undo, v -> mTagFragment.undoDelete())
                .addCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        if (event != DISMISS_EVENT_ACTION && event != DISMISS_EVENT_CONSECUTIVE) {
                            mTagFragment.clearPendingDeletedTags();
                        }
                    }
                })
                .show();
    }

    @Override
    public void onImageModeChanged(ImageMode mode) {
        MagicImage image = getImage();
        if (image == null || mode == null) {
            return;
        }
        image.edit().setImageMode(mode).apply();
        if (mode == ImageMode.BUSINESS_CARD) {
            mChangedToBusinessCard = true;
        }
        if (mSavingAsFragment != null) {
            mSavingAsFragment.setImageMode(mode);
        }
    }

    private void refresh() {
        mAdapter.notifyDataSetChanged();
        updateCurrentImage();
    }

    private void updateCurrentImage() {
        MagicImage image = getImage();
        boolean empty = image == null;

        mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        mDeleteButton.setEnabled(!empty);
        mShareButton.setEnabled(!empty);

        if (!empty && mSavingAsFragment != null) {
            mSavingAsFragment.setImageMode(image.getImageMode());
        }
        if (mTagFragment != null) {
            if (empty) {
                mTagFragment.updateTags(new ArrayList<>());
            } else {
                mTagFragment.updateCurrentPosition();
            }
        }
    }

    private void deleteCurrentImage() {
        final MagicImage image = getImage();
        if (image == null) {
            return;
        }
        final MagicImage deleted = mImageContainer.deleteImage(image);
        mAdapter.notifyDataSetChanged();
        updateCurrentImage();

        Snackbar.make(mViewPager, R.string.amsc_gallery_image_deleted, Snackbar.LENGTH_LONG)
                .setAction(R.string.amsc_gallery_undo, v -> {
                    mImageContainer.restoreImage(deleted);
                    mAdapter.notifyDataSetChanged();
                    mViewPager.setCurrentItem(Math.max(0, mImageContainer.getPosition(deleted, false)), false);
                    updateCurrentImage();
                })
                .show();
    }

    private void shareCurrentImage() {
        MagicImage image = getImage();
        if (image == null || mFileSharing == null) {
            return;
        }
        try {
            Uri uri = mFileSharing.toContentUri(image.getResultFile(), SharingUriResolver.AccessMode.READ);
            Intent send = new Intent(Intent.ACTION_SEND)
                    .setType("image/jpeg")
                    .putExtra(Intent.EXTRA_STREAM, uri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(send, getString(R.string.amsc_gallery_share)));
        } catch (Exception e) {
            Logger2.logError(e, "Could not share image %s", image);
        }
    }

    /**
     * @param done true for "done" (the camera hands its images back), false for back (the camera
     *             stays open)
     */
    private void finishWithResult(boolean done) {
        ResultType resultType = mAppHelper.getPreferredResultType();
        Intent data = new GalleryResultIntent.Builder()
                .setChangedToBusinessCard(mChangedToBusinessCard)
                .setResultSelection(resultType != null ? resultType : ResultType.DEFAULT)
                .build()
                .createIntent();
        setResult(done ? RESULT_OK : RESULT_CANCELED, data);
        finish();
    }

    /**
     * One page per image not deleted, showing the file the image is handed back with.
     */
    private final class ImagePagerAdapter extends PagerAdapter {

        private List<MagicImage> mImages = mImageContainer.getImages(false);

        @Nullable
        MagicImage getImage(int position) {
            return position >= 0 && position < mImages.size() ? mImages.get(position) : null;
        }

        @Override
        public void notifyDataSetChanged() {
            mImages = mImageContainer.getImages(false);
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mImages.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            MagicImage image = mImages.get(position);
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageBitmap(decode(image.getResultFile()));
            imageView.setTag(image);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // pages are rebuilt after a delete, an undo or a new processed file
            return POSITION_NONE;
        }
    }

    /**
     * Decodes the file scaled down to about the screen's size, null if it can't be read.
     */
    @Nullable
    private Bitmap decode(@NonNull File file) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int maxSize = Math.max(metrics.widthPixels, metrics.heightPixels);
        int sampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sampleSize * 2) >= maxSize) {
            sampleSize *= 2;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }
}
