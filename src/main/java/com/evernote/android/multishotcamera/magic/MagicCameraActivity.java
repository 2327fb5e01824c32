/*
 * Runs the camera screen: it hosts the capture, preview, tray and hint fragments and adds a
 * horizontal strip of scan types (text extraction, photo, and sometimes a MORE entry). onCreate
 * sizes the tray from the navigation bar heights, then adds the fragments or finds them again,
 * then builds the strip. The strip becomes visible, and its default tab is applied, only once the
 * preview has started and is not hidden. Tapping an item, or ending a user scroll, snaps that item
 * to the center and passes it to changeToScanType. changeToScanType records tracking events and
 * tells the actions fragment whether text mode is on.
 */
package com.evernote.android.multishotcamera.magic;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.fragment.AutoCaptureFragment;
import com.evernote.android.multishotcamera.magic.fragment.CameraActionsFragment;
import com.evernote.android.multishotcamera.magic.fragment.CameraCaptureFragment;
import com.evernote.android.multishotcamera.magic.fragment.CameraSettingsFragment;
import com.evernote.android.multishotcamera.magic.fragment.CaptureHintFragment;
import com.evernote.android.multishotcamera.magic.fragment.FleMagicModeFragment;
import com.evernote.android.multishotcamera.magic.fragment.FleTrayFragment;
import com.evernote.android.multishotcamera.magic.fragment.SonyFragment;
import com.evernote.android.multishotcamera.magic.fragment.TrackingFragment;
import com.evernote.android.multishotcamera.magic.fragment.TrayFragment;
import com.evernote.android.multishotcamera.magic.state.AutoCaptureCapable;
import com.evernote.android.multishotcamera.magic.state.State;
import com.evernote.android.multishotcamera.util.CenterItemUtils;
import com.evernote.android.multishotcamera.util.CenterItemUtils.CenterViewItem;
import com.evernote.android.multishotcamera.util.TrackingHelper;
import com.evernote.android.multishotcamera.util.ViewUtil;
import com.obnevio.everscan.CenterLayoutManager;
import logging2.Logger2;

import java.util.ArrayList;

public class MagicCameraActivity extends BaseMagicCameraActivity {

    private RecyclerView mRvScanType;
    private View mLayoutTab;

    private int mTrayHeightPort;
    private int mTrayWidthLand;

    /**
     * Gates all tab handling; onCreate sets it to true before initTabs runs, so the strip is
     * always built.
     */
    private boolean mShowTab = false;

    /**
     * Half the display width in pixels, measured once in onCreate; scroll snapping compares each
     * item's center with this value.
     */
    private int mCenterToLeftDistance;
    private View mCurTab;

    private ScanTypeAdapter mScanTypeAdapter;
    private ArrayList<ScanType> mScanTypes;
    /**
     * Adapter index of the last scan type chosen other than MORE; the strip scrolls back here
     * after the MORE action.
     */
    private int mLastPosition = 0;
    /**
     * Number of EMPTY padding entries on each side of the real types, so the first and last real
     * type can still reach the middle of the strip; it also bounds the snapped position.
     */
    private final int mChildViewHalfCount = 4;
    private AutoCaptureFragment mAutoCaptureFragment;
    private CaptureHintFragment mCaptureHintFragment;
    private FleTrayFragment mFleTrayFragment;

    private View mActionContainer;
    private View mActionContainerTop;

    private ViewGroup mTrayContainer;
    private ViewGroup mPreviewContainer;
    private ViewGroup mPreviewContainerTop;

    /**
     * Set by any touch on the strip and cleared when the next idle state is handled, so only
     * scrolls the user started cause snapping; the code's own smoothScrollToPosition calls leave
     * it false.
     */
    private boolean mIsTouch = false;

    /**
     * Scratch list reused for the center search and cleared before each search.
     */
    private ArrayList<CenterViewItem> mCenterViewItems = new ArrayList<>();

    /**
     * Makes initDefaultTab run once, although updateViewVisibility calls it each time the controls
     * are shown.
     */
    private boolean mIsInitDefaultTab = false;

    private void initTabs(boolean isNormalRule) {
        // When tabs are off, it returns before any view lookup, so the tab fields stay null.
        if (!isNormalRule) {
            return;
        }
        mLayoutTab = findViewById(R.id.widget_tab);
        mRvScanType = findViewById(R.id.amsc_scan_type);

        // The initial list has 10 entries: padding at 0-3, EXTRACT_TEXT at 4, PHOTO at 5, and
        // padding at 6-9.
        mScanTypes = new ArrayList<>();
        for (int i = 0; i < mChildViewHalfCount; i++) {
            mScanTypes.add(ScanType.EMPTY);
        }
        mScanTypes.add(ScanType.EXTRACT_TEXT);
        mScanTypes.add(ScanType.PHOTO);
        for (int i = 0; i < mChildViewHalfCount; i++) {
            mScanTypes.add(ScanType.EMPTY);
        }

        mScanTypeAdapter = new ScanTypeAdapter(mScanTypes);

        final CenterLayoutManager layoutManager = new CenterLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRvScanType.setLayoutManager(layoutManager);

        mRvScanType.setAdapter(mScanTypeAdapter);

        mScanTypeAdapter.setOnClickListener(new ScanTypeAdapter.OnClickListener() {
            @Override
            public void onItemClick(int position) {
                scrollToCenter(position);
                changeToScanType(false, position, mScanTypes.get(position));
            }
        });

        mRvScanType.setOnTouchListener((v, event) -> {
            mIsTouch = true;
            // Returning false leaves the touch to the RecyclerView; this listener only records
            // that the user is interacting.
            return false;
        });

        mRvScanType.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int firstItem = layoutManager.findFirstVisibleItemPosition();
                    int lastItem = layoutManager.findLastVisibleItemPosition();
                    if (MagicCameraActivity.this.mIsTouch) {
                        MagicCameraActivity.this.mIsTouch = false;
                        // Middle of the visible range; for example, with items 2 to 8 visible, (8
                        // - 2) / 2 + 2 = 5.
                        int centerItem = (lastItem - firstItem) / 2 + firstItem;
                        mCenterViewItems.clear();
                        if (centerItem != 0) {
                            // pick the item whose center is closest to the screen center
                            for (int i = centerItem - 1; i < centerItem + 2; i++) {
                                // Only the center position and its two neighbors are measured;
                                // positions with no laid-out view are skipped.
                                View view = layoutManager.findViewByPosition(i);
                                if (view != null) {
                                    int left = view.getLeft();
                                    int right = left + view.getWidth();
                                    int center = left + (right - left) / 2;
                                    CenterViewItem centerViewItem = new CenterViewItem(i, Math.abs(mCenterToLeftDistance - center));
                                    mCenterViewItems.add(centerViewItem);
                                }
                            }
                            // The winning candidate's position replaces the rough middle estimate;
                            // when centerItem is 0 this search is skipped.
                            centerItem = CenterItemUtils.getMinDifferItem(mCenterViewItems).getPosition();
                        }
                        // Clamps the position to [4, itemCount - 5] so a padding entry is never
                        // selected; with 10 items the range is [4, 5], with MORE added it is [4,
                        // 6], and a snap to 2 becomes 4 (EXTRACT_TEXT).
                        centerItem = Math.min(Math.max(centerItem, mChildViewHalfCount), mScanTypeAdapter.getItemCount() - mChildViewHalfCount - 1);
                        scrollToCenter(centerItem);
                        changeToScanType(false, centerItem, mScanTypes.get(centerItem));
                    }
                }
            }
        });
    }

    /**
     * MORE is an action, not a mode: it tracks a click, opens the promotion intent if there is
     * one, and after one second scrolls back to mLastPosition without changing it. For the other
     * types it tracks a click only when the user chose the type (isFromDefault false), always
     * tracks a show, and then stores the position.
     */
    private void changeToScanType(boolean isFromDefault, int position, ScanType scanType) {
        TrackingHelper trackingHelper = mEvernoteAppHelper.getTrackingHelper();
        if (scanType == ScanType.MORE) {
            trackingHelper.trackEvent("ocr", "click_more_action", "", 0L);
            Intent intent = mEvernoteAppHelper.createScannerPromotionIntent();
            if (intent != null) {
                startActivity(intent);
            }
            mLayoutTab.postDelayed(() -> scrollToLastPositionCenter(), 1000L);
        } else {
            if (scanType == ScanType.EXTRACT_TEXT) {
                if (!isFromDefault) {
                    trackingHelper.trackEvent("ocr", "ocr_page_click", "", 0L);
                }
                trackingHelper.trackEvent("ocr", "ocr_page_show", "", 0L);
            } else if (scanType == ScanType.PHOTO) {
                if (!isFromDefault) {
                    trackingHelper.trackEvent("ocr", "photo_page_click", "", 0L);
                }
                trackingHelper.trackEvent("ocr", "photo_page_show", "", 0L);
            }
            mLastPosition = position;
            // Passes true only for EXTRACT_TEXT, so PHOTO switches the actions fragment to
            // non-text mode.
            mCameraActionsFragment.handleTabSelected(scanType == ScanType.EXTRACT_TEXT);
        }
    }

    private void initDefaultTab() {

        if (mIsInitDefaultTab) {
            return;
        }

        mIsInitDefaultTab = true;
        int position;
        // The extra defaults to true, so an intent without it opens on the text tab.
        boolean isDefaultTabOcr = getIntent().getBooleanExtra("default_show_ocr", true);

        if (isDefaultTabOcr) {
            position = mScanTypes.indexOf(ScanType.EXTRACT_TEXT);
        } else {
            position = mScanTypes.indexOf(ScanType.PHOTO);
        }
        int finalPosition = position;
        // Posted to the strip's message queue, so the scroll and selection run after the current
        // UI pass rather than inside the visibility change.
        mRvScanType.post(() -> {
            scrollToCenter(finalPosition);
            changeToScanType(true, finalPosition, mScanTypes.get(finalPosition));
        });
    }


    @Override
    protected int getContentView() {
        return R.layout.amsc_activity_magic_camera;
    }

    /**
     * The delayed scroll back to the selected scan type (MagicDispatchRunnable, kind 0).
     */
    static void scrollToLastPosition(MagicCameraActivity activity) {
        activity.scrollToLastPositionCenter();
    }

    private void scrollToLastPositionCenter() {
        scrollToCenter(mLastPosition);
    }

    /**
     * Scrolls smoothly, marks the position as selected in the adapter, and rebinds every item so
     * the highlight moves.
     */
    private void scrollToCenter(int position) {
        mRvScanType.smoothScrollToPosition(position);
        mScanTypeAdapter.setSelectPosition(position);
        mScanTypeAdapter.notifyDataSetChanged();
    }

    @Override
    public AutoCaptureFragment getAutoCaptureFragment() {
        return mAutoCaptureFragment;
    }

    @Override
    public CaptureHintFragment getCaptureHintFragment() {
        return mCaptureHintFragment;
    }

    @Override
    public boolean isAutoCaptureEnabled() {
        // Auto capture needs both device capability and the app helper's setting.
        return AutoCaptureCapable.isCapable() && mEvernoteAppHelper.isAutoCaptureEnabled();
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    protected void onAppHelperLoaded() {
        super.onAppHelperLoaded();

        // Inserts MORE just after PHOTO (index 6 in the initial list), or removes it under channel
        // review. The index checks keep repeated calls from adding a second copy or removing
        // twice. The snapping clamp reads getItemCount, so it follows the new size.
        final int index = mScanTypes.indexOf(ScanType.MORE);

        if (mEvernoteAppHelper.underChannelReview()) {
            if (index != -1) {
                mScanTypes.remove(index);
                mScanTypeAdapter.notifyDataSetChanged();
            }
        } else {
            if (index == -1) {
                int position = mScanTypes.indexOf(ScanType.PHOTO);
                mScanTypes.add(position + 1, ScanType.MORE);
                mScanTypeAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean canStartAutoCapture() {
        // All five conditions must hold; when any fails, every value is logged so the refusal can
        // be traced.
        boolean previewStarted = isPreviewStarted();
        boolean stateMagic = mState == State.MAGIC;
        boolean autoCaptureEnabled = isAutoCaptureEnabled();
        int processingImages = getProcessingImageCount();
        boolean reachedSizeQuota = mStorageHelper.hasReachedNoteSizeLimit();

        boolean allow = previewStarted
                && stateMagic
                && autoCaptureEnabled
                && processingImages == 0
                && !reachedSizeQuota;
        Logger2.logDebug("canStartAutoCapture %b", (allow));
        if (!allow) {
            Logger2.logDebug("canStartAutoCapture reason, preview started %b, state magic %b, auto capture enabled %b, processing image count %d, reached not size limit %b",
                    previewStarted, stateMagic, autoCaptureEnabled, processingImages, reachedSizeQuota);
        }
        return allow;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setNavigationBarColor(Color.BLACK);

        mTrayContainer = findViewById(R.id.amsc_tray_container);
        mPreviewContainer = findViewById(R.id.amsc_preview_container);
        mPreviewContainerTop = findViewById(R.id.amsc_preview_container_top);

        int navBarHeightVertical = ViewUtil.getNavBarHeight(this, true);
        int navBarHeightHorizontal = ViewUtil.getNavBarHeight(this, false);
        int height = (int) getResources().getDimension(R.dimen.amsc_magic_tray_height);
        // Adds the difference between the larger navigation bar size and this orientation's size
        // to the tray dimension; for example, with vertical 48, horizontal 0 and tray 100,
        // portrait gives 48 - 48 + 100 = 100 and landscape gives 48 - 0 + 100 = 148.
        mTrayHeightPort = Math.max(navBarHeightHorizontal, navBarHeightVertical) - navBarHeightVertical + height;
        mTrayWidthLand = Math.max(navBarHeightHorizontal, navBarHeightVertical) - navBarHeightHorizontal + height;


        FragmentManager fm = getSupportFragmentManager();
        mShowTab = true;
        // On a fresh start all nine fragments are created and added in one transaction. After
        // recreation the fragment manager restores them, and four references are looked up again
        // by the same tags, so the tags here and below must stay identical.
        if (savedInstanceState == null) {
            mAutoCaptureFragment = new AutoCaptureFragment();
            mCameraActionsFragment = new CameraActionsFragment();
            SonyFragment sonyFragment = new SonyFragment();
            mCaptureHintFragment = new CaptureHintFragment();
            CameraSettingsFragment cameraSettingsFragment = new CameraSettingsFragment();
            mCameraCaptureFragment = new CameraCaptureFragment();
            TrackingFragment trackingFragment = new TrackingFragment();
            mImagePreviewFragment = new TrayFragment();
            mFleTrayFragment = new FleTrayFragment();

            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.amsc_preview_container, mAutoCaptureFragment, "AutoCaptureFragment")
                    .add(R.id.amsc_action_container, mCameraActionsFragment, "CameraActionsFragment")
                    .add(R.id.amsc_preview_container, sonyFragment, "SonyFragment")
                    .add(R.id.amsc_preview_container_top, mCaptureHintFragment, "CaptureHintFragment")
                    .add(cameraSettingsFragment, "CameraSettingsFragment")
                    .add(mCameraCaptureFragment, "CameraCaptureFragment")
                    .add(trackingFragment, "TrackingFragment")
                    .add(R.id.amsc_tray_container, mImagePreviewFragment, "ImagePreviewFragment")
                    .add(R.id.amsc_tray_container, mFleTrayFragment, "FleTrayFragment");

            ft.commit();
        } else {
            mAutoCaptureFragment = (AutoCaptureFragment) fm.findFragmentByTag("AutoCaptureFragment");
            mCameraActionsFragment = (CameraActionsFragment) fm.findFragmentByTag("CameraActionsFragment");
            mCaptureHintFragment = (CaptureHintFragment) fm.findFragmentByTag("CaptureHintFragment");
            mFleTrayFragment = (FleTrayFragment) fm.findFragmentByTag("FleTrayFragment");
        }

        Display display = getWindowManager().getDefaultDisplay();
        // The half width used as the target for the center search while snapping.
        mCenterToLeftDistance = display.getWidth() / 2;

        initTabs(mShowTab);

        // Looked up after the fragments are added; updateViewVisibility uses both without a null
        // check.
        mActionContainerTop = findViewById(R.id.amsc_action_container_top);
        mActionContainer = findViewById(R.id.amsc_action_container);
    }

    /**
     * Shows or hides the strip only when it was built, and the two action containers always;
     * showing them also applies the default tab the first time.
     */
    private void updateViewVisibility(int visibility) {
        if (mShowTab && mLayoutTab != null) {
            mLayoutTab.setVisibility(visibility);
        }

        mActionContainerTop.setVisibility(visibility);

        mActionContainer.setVisibility(visibility);

        if (visibility == View.VISIBLE) {
            initDefaultTab();
        }
    }

    @Override
    public void onPreviewStartedUI() {
        super.onPreviewStartedUI();
        // A preview that starts while hidden leaves the controls as they are.
        if (!isPreviewHidden()) {
            updateViewVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPreviewHidden(boolean isHidden) {
        super.onPreviewHidden(isHidden);
        // Reads the stored hidden flag after super has handled the event, rather than the
        // argument.
        if (isPreviewHidden()) {
            updateViewVisibility(View.GONE);
        } else {
            updateViewVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void trySelectTab(final View tab) {
        // Posts to the UI thread, so callers on any thread can request a tab change.
        runOnUiThread(() -> switchTabState(tab));
    }

    private void switchTabState(View tab) {
        // Selecting the current tab again does nothing; otherwise the new tab is selected before
        // the old one is cleared.
        if (tab == mCurTab) {
            return;
        }

        tab.setSelected(true);
        if (mCurTab != null) {
            mCurTab.setSelected(false);
        }

        mCurTab = tab;
    }

    @Override
    public int getTrayHeightPort() {
        return mTrayHeightPort;
    }

    @Override
    public int getTrayWidthLand() {
        return mTrayWidthLand;
    }

    @Override
    protected FleMagicModeFragment createFleMagicModeFragment() {
        // Returns a mode fragment only when auto capture is enabled, otherwise null.
        return isAutoCaptureEnabled() ? new FleMagicModeFragment() : null;
    }

    @Override
    public boolean showFle(boolean isTilt, boolean showSpecificMode) {
        if (showSpecificMode) {
            // A specific mode maps a tilt to TILT and anything else to CONTRAST; otherwise the
            // tray picks a mode from the current state. It returns true in both cases.
            mFleTrayFragment.showMode(isTilt ? FleTrayFragment.Mode.TILT : FleTrayFragment.Mode.CONTRAST);
        } else {
            mFleTrayFragment.showModeForState(mState);
        }
        return true;
    }

    @Override
    public TrayFragment getImagePreviewFragment() {
        // On a fresh start onCreate assigns a TrayFragment, so the cast matches that fragment.
        return (TrayFragment) super.getImagePreviewFragment();
    }

    @Override
    public void changeState(@NonNull State state) {
        super.changeState(state);
        // With tabs off, only the base state change applies.
        if (!mShowTab) {
            return;
        }
        View newSelectView = null;
        switch (state) {
            default:
                newSelectView = mCurTab;
                break;
        }

        if (newSelectView != mCurTab) {
            trySelectTab(newSelectView);
        }
    }

    @Override
    public void onImagesCleared() {
        // Clearing all images brings the FLE tray back.
        mFleTrayFragment.show();
    }

}
