package com.evernote.android.multishotcamera.magic.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.android.multishotcamera.magic.image.MagicImage;
import com.evernote.android.multishotcamera.magic.image.MagicImageContainer;
import com.evernote.android.multishotcamera.magic.image.cache.MagicBitmapCache;
import com.evernote.android.multishotcamera.magic.ui.TrayItemView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import device.DeviceUtil;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import logging2.Logger2;

/**
 * The tray of the camera screen: a thumbnail per image taken, in order, along the screen's short
 * side (a row in portrait, a column in landscape). Thumbnails come from {@link MagicBitmapCache} or
 * are decoded in the background; a tap opens the gallery on that image.
 */
public class TrayFragment extends ImagePreviewFragment {

    private RecyclerView mRecyclerView;
    private TrayAdapter mAdapter;
    private final CompositeDisposable mDisposables = new CompositeDisposable();
    private final Set<Long> mLoading = new HashSet<>();

    private final MagicImageContainer.ImageChangeListener mImageChangeListener = new MagicImageContainer.ImageChangeAdapter() {
        @Override
        public void onImageAdded(MagicImage image, int position, int size, boolean restored) {
            runOnUi(TrayFragment.this::refresh);
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return recyclerView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view;
        boolean horizontal = DeviceUtil.isHorizontal();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                horizontal ? RecyclerView.HORIZONTAL : RecyclerView.VERTICAL, false));
        mRecyclerView.addItemDecoration(new TrayItemView.Divider());
        mAdapter = new TrayAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mImageContainer.addImageChangeListener(mImageChangeListener);
        refresh();
    }

    @Override
    public void onDestroyView() {
        mImageContainer.removeImageChangeListener(mImageChangeListener);
        mDisposables.clear();
        mLoading.clear();
        mRecyclerView = null;
        super.onDestroyView();
    }

    @Override
    public boolean isTrayEmpty() {
        return mAdapter == null || mAdapter.getItemCount() == 0;
    }

    @Override
    public void refresh() {
        if (mAdapter != null) {
            mAdapter.setImages(mImageContainer.getImages(false));
        }
    }

    @Override
    public void notifyImageChanged(@NonNull final MagicImage image) {
        runOnUi(() -> {
            MagicBitmapCache.instance().remove(image);
            if (mAdapter != null) {
                mAdapter.replace(image);
            }
        });
    }

    @Override
    public void notifyImageRemoved(@NonNull final MagicImage image, final int position) {
        runOnUi(() -> {
            MagicBitmapCache.instance().remove(image);
            if (mAdapter != null) {
                mAdapter.remove(image, position);
            }
        });
    }

    @Override
    public void onImageProcessed(@NonNull MagicImage image) {
        notifyImageChanged(image);
    }

    @Override
    public void runNewImageAnimation() {
        if (mRecyclerView == null || mAdapter == null || mAdapter.getItemCount() == 0) {
            return;
        }
        final int last = mAdapter.getItemCount() - 1;
        mRecyclerView.scrollToPosition(last);
        mRecyclerView.post(() -> {
            RecyclerView.ViewHolder holder = mRecyclerView != null ? mRecyclerView.findViewHolderForAdapterPosition(last) : null;
            if (holder != null) {
                View view = holder.itemView;
                view.setScaleX(0f);
                view.setScaleY(0f);
                view.animate().scaleX(1f).scaleY(1f).setInterpolator(new OvershootInterpolator()).setDuration(250L).start();
            }
        });
    }

    @Nullable
    @Override
    public ActivityOptionsCompat createBusinessCardAnimationOptions(@NonNull MagicImage image) {
        View view = findItemView(image);
        if (view == null) {
            return null;
        }
        return ActivityOptionsCompat.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight());
    }

    @Nullable
    private View findItemView(MagicImage image) {
        if (mRecyclerView == null || mAdapter == null) {
            return null;
        }
        int position = mAdapter.indexOf(image);
        RecyclerView.ViewHolder holder = position >= 0 ? mRecyclerView.findViewHolderForAdapterPosition(position) : null;
        return holder != null ? holder.itemView : null;
    }

    private int getItemSize() {
        if (mActivity == null) {
            return 0;
        }
        return DeviceUtil.isHorizontal() ? mActivity.getTrayHeightPort() : mActivity.getTrayWidthLand();
    }

    private void runOnUi(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else if (mActivity != null) {
            mActivity.runOnUiThread(runnable);
        }
    }

    /**
     * Decodes the image's thumbnail in the background, caches it and rebinds its item.
     */
    private void loadThumbnail(final MagicImage image, final int size) {
        if (!mLoading.add(image.getId())) {
            return;
        }
        mDisposables.add(Single.fromCallable(() -> {
            Bitmap bitmap = decode(image.getResultFile(), Math.max(size, 1));
            if (bitmap == null) {
                throw new IllegalStateException("Could not decode " + image.getResultFile());
            }
            MagicBitmapCache.instance().put(image, MagicBitmapCache.Kind.TRAY, bitmap);
            return bitmap;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmap -> {
                    mLoading.remove(image.getId());
                    if (mAdapter != null) {
                        mAdapter.notifyItemChanged(mAdapter.indexOf(image));
                    }
                }, error -> {
                    mLoading.remove(image.getId());
                    Logger2.logError(error, "Could not load the tray bitmap of %s", image);
                }));
    }

    @Nullable
    private static Bitmap decode(File file, int size) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        while (Math.min(bounds.outWidth, bounds.outHeight) / (sampleSize * 2) >= size) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    private final class TrayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final List<MagicImage> mImages = new ArrayList<>();

        void setImages(List<MagicImage> images) {
            mImages.clear();
            mImages.addAll(images);
            notifyDataSetChanged();
        }

        int indexOf(MagicImage image) {
            return mImages.indexOf(image);
        }

        void replace(MagicImage image) {
            int index = mImages.indexOf(image);
            if (index >= 0) {
                mImages.set(index, image);
                notifyItemChanged(index);
            }
        }

        void remove(MagicImage image, int position) {
            int index = mImages.indexOf(image);
            if (index < 0 && position >= 0 && position < mImages.size()) {
                index = position;
            }
            if (index >= 0) {
                mImages.remove(index);
                notifyItemRemoved(index);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TrayItemView view = new TrayItemView(parent.getContext());
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
            final MagicImage image = mImages.get(position);
            TrayItemView view = (TrayItemView) holder.itemView;
            int size = getItemSize();
            view.setViewSize(size, size);

            Bitmap bitmap = MagicBitmapCache.instance().isSimulateSlowCache() ? null : MagicBitmapCache.instance().get(image, MagicBitmapCache.Kind.TRAY);
            view.setBitmap(bitmap);
            if (bitmap == null) {
                loadThumbnail(image, size);
            }

            view.setOnClickListener(v -> {
                int adapterPosition = holder.getBindingAdapterPosition();
                if (mActivity != null && adapterPosition != RecyclerView.NO_POSITION) {
                    int imagePosition = mImageContainer.getPosition(mImages.get(adapterPosition), false);
                    if (imagePosition >= 0) {
                        mActivity.launchGallery(imagePosition,
                                ActivityOptionsCompat.makeScaleUpAnimation(v, 0, 0, v.getWidth(), v.getHeight()), null);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mImages.size();
        }
    }
}
