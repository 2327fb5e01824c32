/*
 * Drives the bottom bar of the collect gallery. The save and ignore buttons forward to the host
 * CollectGalleryActivity, and a two-tab mode switcher maps between tab indexes and
 * CollectImageMode, writing a newly chosen mode into the activity's current image session. The
 * image mode and screenshot flag are read from the arguments or saved state in onCreate, applied
 * to the views in onViewCreated and saved again in onSaveInstanceState. A pre-draw listener on the
 * button container fades the switcher out while the two views overlap, and onDestroyView removes
 * it. The host must be a CollectGalleryActivity, because onAttach casts to it.
 */
package com.evernote.android.collect.gallery;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.evernote.android.collect.image.CollectImageMode;
import com.evernote.android.collect.image.CollectImageSession;
import com.evernote.android.collect.integration.CollectImageTypeCopyGroup;
import com.evernote.android.collect.view.ModeSwitcherLayout;
import com.evernote.client.gtm.tests.CollectImageTypeCopyTest;
import com.obnevio.R;

public class CollectBottomBarFragment extends Fragment {
    /**
     * Host activity, set by the cast in onAttach; every button and tab callback goes through it.
     */
    private CollectGalleryActivity activity;
    private ViewGroup buttonContainer;
    /**
     * Mode last shown on the switcher. It stays null when neither the arguments nor saved state
     * hold one, and then no tab is preselected.
     */
    private CollectImageMode imageMode;
    private ModeSwitcherLayout modeSwitcher;
    /**
     * A single listener instance is kept so that the same object can be removed from the view tree
     * observer in onDestroyView.
     */
    private final AlphaPreDrawListener preDrawListener = new AlphaPreDrawListener();
    /**
     * When true, the switcher is locked to the photo tab. The flag is stored even before the view
     * exists and is applied in onViewCreated.
     */
    private boolean screenshot;
    /**
     * Label of the first tab, recoloured by setScreenshot; it must be bound before setScreenshot
     * runs with a non-null switcher.
     */
    private TextView tab1;

    /** Fades the mode switcher in or out depending on the button container's position. */
    private class AlphaPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
        /**
         * Last applied overlap state, starting as false (visible), so a fade starts only when the
         * overlap flips and not on every frame.
         */
        private boolean hidden;
        private ObjectAnimator innerAnimator;

        AlphaPreDrawListener() {
        }

        @Override
        public boolean onPreDraw() {
            // Checked on every pre-draw pass, so the fade follows the button container as its
            // behavior moves it.
            boolean overlapping = JsAction.overlaps(CollectBottomBarFragment.this.buttonContainer, CollectBottomBarFragment.this.modeSwitcher);
            if (this.hidden != overlapping) {
                this.hidden = overlapping;
                CollectBottomBarFragment.this.modeSwitcher.setEnabled(!overlapping);
                ObjectAnimator objectAnimator = this.innerAnimator;
                // A fade that is still running is cancelled first so that two animators never
                // drive alpha at once; the new fade starts from whatever alpha the view has
                // reached.
                if (objectAnimator != null && objectAnimator.isRunning()) {
                    this.innerAnimator.cancel();
                }
                // Animates to 0 while overlapping and back to 1 otherwise, over 250 ms.
                this.innerAnimator = ObjectAnimator.ofFloat(CollectBottomBarFragment.this.modeSwitcher, "alpha", overlapping ? 0.0f : 1.0f);
                this.innerAnimator.setDuration(250L);
                this.innerAnimator.setInterpolator(SnackbarBehavior.INTERPOLATOR);
                this.innerAnimator.start();
            }
            // Returning true lets the current frame draw; the listener only reacts and never
            // cancels drawing.
            return true;
        }
    }

    // Tab 0 shows documents, tab 1 photos.
    private int modeToTabIndex(CollectImageMode collectImageMode) {
        // Maps by enum ordinal: ordinal 0 gives tab 1 and ordinal 1 gives tab 0. Any other ordinal
        // throws, so adding a mode means extending both this method and onTabSelected.
        int ordinal = collectImageMode.ordinal();
        if (ordinal == 0) {
            return 1;
        }
        if (ordinal != 1) {
            throw new IllegalStateException("not implemented");
        }
        return 0;
    }

    /**
     * Both values go into the arguments under the same keys that onCreate and onSaveInstanceState
     * use.
     */
    public static CollectBottomBarFragment newInstance(CollectImageMode collectImageMode, boolean z) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("EXTRA_MODE", collectImageMode);
        bundle.putBoolean("IS_SCREENSHOT", z);
        CollectBottomBarFragment collectBottomBarFragment = new CollectBottomBarFragment();
        collectBottomBarFragment.setArguments(bundle);
        return collectBottomBarFragment;
    }

    public ViewGroup getButtonContainer() {
        return this.buttonContainer;
    }

    public void setImageMode(CollectImageMode collectImageMode) {
        // Before onViewCreated the switcher is null, and the call returns without storing the
        // mode. An unchanged mode is also skipped, so the same tab is not reselected.
        if (this.modeSwitcher == null || this.imageMode == collectImageMode) {
            return;
        }
        this.imageMode = collectImageMode;
        this.modeSwitcher.setSelectedIndex(modeToTabIndex(collectImageMode));
    }

    public void setScreenshot(boolean z) {
        if (this.screenshot != z) {
            this.screenshot = z;
        }
        // Applied only once the switcher exists. True recolours tab 1 with the tertiary theme
        // colour, selects the photo tab and disables the left tab. False restores the secondary
        // colour and re-enables the left tab without changing the selection.
        boolean z2 = this.screenshot;
        ModeSwitcherLayout modeSwitcherLayout = this.modeSwitcher;
        if (modeSwitcherLayout != null) {
            if (z2) {
                this.tab1.setTextColor(app.ext.ContextExtKt.getThemeColor(this.activity, R.attr.typeTertiary));
                this.modeSwitcher.setSelectedIndex(modeToTabIndex(CollectImageMode.PHOTO));
                this.modeSwitcher.setLeftViewEnabled(false);
                return;
            }
            this.tab1.setTextColor(app.ext.ContextExtKt.getThemeColor(this.activity, R.attr.typeSecondary));
            this.modeSwitcher.setLeftViewEnabled(true);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (CollectGalleryActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Saved state takes priority over the arguments, so a mode or screenshot change made after
        // creation survives recreation.
        if (bundle == null) {
            bundle = getArguments();
        }
        if (bundle != null) {
            this.imageMode = (CollectImageMode) bundle.getParcelable("EXTRA_MODE");
            this.screenshot = bundle.getBoolean("IS_SCREENSHOT");
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        return layoutInflater.inflate(R.layout.collect_fragment_bottom_bar, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        // Removing a listener from an observer that is no longer alive throws, so removal happens
        // only while the observer is alive.
        ViewTreeObserver viewTreeObserver = this.buttonContainer.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.removeOnPreDrawListener(this.preDrawListener);
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle bundle) {
        super.onSaveInstanceState(bundle);
        CollectImageMode collectImageMode = this.imageMode;
        // A null mode is left out, so restoring gives null again; the screenshot flag is always
        // written.
        if (collectImageMode != null) {
            bundle.putParcelable("EXTRA_MODE", collectImageMode);
        }
        bundle.putBoolean("IS_SCREENSHOT", this.screenshot);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle bundle) {
        View containerView = view.findViewById(R.id.collect_container);
        this.buttonContainer = (ViewGroup) view.findViewById(R.id.collect_button_container);
        ((TextView) view.findViewById(R.id.collect_save_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CollectBottomBarFragment.this.activity.onSaveClicked();
            }
        });
        ((TextView) view.findViewById(R.id.collect_ignore_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CollectBottomBarFragment.this.activity.onIgnoreClicked();
            }
        });
        this.modeSwitcher = (ModeSwitcherLayout) view.findViewById(R.id.collect_mode_switcher_layout);
        // Tab 0 maps to DOCUMENT and tab 1 to PHOTO; any other index throws.
        this.modeSwitcher.setTabSelectedListener(new ModeSwitcherLayout.TabSelectedListener() {
            @Override
            public void onTabSelected(int index) {
                CollectGalleryActivity collectGalleryActivity = CollectBottomBarFragment.this.activity;
                CollectImageMode collectImageMode;
                if (index == 0) {
                    collectImageMode = CollectImageMode.DOCUMENT;
                } else if (index == 1) {
                    collectImageMode = CollectImageMode.PHOTO;
                } else {
                    throw new IllegalStateException("not implemented");
                }
                // In the empty state there is no session to edit, so changing the tab edits
                // nothing. Otherwise the current session is edited only when its mode differs,
                // through edit() followed by apply().
                if (!collectGalleryActivity.isEmptyState()) {
                    CollectImageSession session = collectGalleryActivity.getImageSession(collectGalleryActivity.getCurrentPosition());
                    if (collectImageMode != session.getImageMode()) {
                        CollectImageSession.CollectImageSessionBuilder builder = session.edit();
                        builder.setImageMode(collectImageMode);
                        builder.apply();
                    }
                }
            }
        });
        this.activity.getSessionInfo();
        // Tab labels come from the string resources of the active copy test group and are set
        // before tab1 is captured.
        CollectImageTypeCopyGroup collectImageTypeCopyGroup = CollectImageTypeCopyTest.getCollectTestGroup().getCollectImageTypeCopyGroup();
        ((TextView) this.modeSwitcher.findViewById(R.id.image_mode_switcher_tab_1)).setText(collectImageTypeCopyGroup.getFirstTabStringRes());
        ((TextView) this.modeSwitcher.findViewById(R.id.image_mode_switcher_tab_2)).setText(collectImageTypeCopyGroup.getSecondTabStringRes());
        this.tab1 = (TextView) this.modeSwitcher.findViewById(R.id.image_mode_switcher_tab_1);
        // Runs after tab1 is bound so that the screenshot styling can be applied to it.
        setScreenshot(this.screenshot);
        CollectImageMode collectImageMode = this.imageMode;
        if (collectImageMode != null) {
            this.modeSwitcher.setSelectedIndex(modeToTabIndex(collectImageMode));
        }
        ((CoordinatorLayout.LayoutParams) containerView.getLayoutParams()).setBehavior(new SnackbarBehavior(this.buttonContainer, null));
        this.buttonContainer.getViewTreeObserver().addOnPreDrawListener(this.preDrawListener);
        // The count is read now, but the undo option is shown by posting to the main looper, so it
        // runs after this callback returns. Nothing is shown for a count of zero or less.
        final int undoCount = this.activity.getUndoCount();
        if (undoCount > 0) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    CollectBottomBarFragment.this.activity.showUndoOptionImage(undoCount);
                }
            });
        }
    }
}
