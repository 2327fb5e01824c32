/*
 * Drives the toolbar search mode. A tap starts an action mode whose custom view is the search
 * field, then, on a later pass of the handler, plays a 350 ms reveal in an overlay laid over the
 * window's decor view. In that overlay, snapshots of the toolbar background, search icon and hint
 * move and scale toward the action bar while the header view slides down. SearchActionModeCallback
 * fills this controller's actionMode, searchContainerView and searchEditText. Dismissal cancels
 * the animators, restores the toolbar, finishes the action mode and then notifies the tablet
 * activity, the close callback and the fragment.
 */
package com.evernote.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.ui.tablet.TabletMainActivity;
import com.evernote.ui.widget.EditTextContainerView;
import com.evernote.util.DisplayUtil;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.ViewUtil2;
import com.obnevio.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import logging2.Logger2;
import android.animation.AnimatorListenerAdapter;
import android.view.animation.PathInterpolator;
import anim.ViewSnapshot;

public class ToolbarSearchController implements View.OnClickListener {

    protected static final Logger2 logger = Logger2.forTag(ToolbarSearchController.class.getSimpleName());

    /**
     * Cubic Bezier easing with control points (0.64, 0.2) and (0.16, 0.88), set on the whole
     * reveal animator set and so on each of its children.
     */
    public static final PathInterpolator SEARCH_INTERPOLATOR = new PathInterpolator(0.64f, 0.2f, 0.16f, 0.88f);

    /**
     * Supplies extra pixel offsets for the header slide. The top offset is added to the header's
     * start position and the bottom offset to its end position; with no provider set, both are
     * zero.
     */
    public interface OffsetProvider {
        /**
         * get the top offset above the regular position
         */
        int getTopOffset();

        /**
         * get the bottom offset below the regular position
         */
        int getBottomOffset();
    }

    private View toolbarView;
    private EvernoteFragment fragment;
    protected Activity activity;
    /**
     * Status bar height in pixels, or 0 when the platform resource is not found. It is added to
     * vertical targets because screen coordinates include the status bar.
     */
    private int statusBarHeight;
    /**
     * Default material action bar height, used as the target height of the toolbar background and
     * in the header's end position.
     */
    private int actionBarHeight;
    /**
     * Supplies the display width that the toolbar background stretches to.
     */
    private WindowManager windowManager;

    /**
     * True from a tap or action mode creation until dismissal. It stops a second reveal in onClick
     * and gates when the search field is made visible.
     */
    private boolean searchActive;

    /**
     * Full-window overlay added to the decor view on the first reveal; it holds the animated
     * snapshots. It is removed and nulled 250 ms after the animation ends, unless a new tap
     * cancels that removal and reuses it.
     */
    protected AbsoluteLayout searchContainer;
    /**
     * Set by SearchActionModeCallback when the action mode is created: the container is the mode's
     * custom view and searchEditText is the field inside it.
     */
    protected EditTextContainerView searchContainerView;

    protected ActionMode actionMode;

    protected EditText searchEditText;
    protected CharSequence searchHint;
    protected TextWatcher searchTextWatcher;

    /**
     * Animators of the current reveal, kept so dismissSearch can cancel them. It is null when no
     * reveal is running.
     */
    protected List<Animator> runningAnimators;
    /**
     * Bound to the looper of the thread that builds the controller. It defers the reveal and the
     * overlay removal.
     */
    protected Handler handler;

    protected View headerView;
    private View anchorView;

    OffsetProvider offsetProvider;

    /**
     * Run when the reveal animation set ends. It is captured when each reveal starts.
     */
    private Runnable dismissedCallback;
    private Runnable closeCallback;
    private Runnable openStartCallback;
    private Runnable openedCallback;

    /**
     * Optional callback that receives every action mode event before SearchActionModeCallback does
     * its own work; its return values are ignored.
     */
    protected ActionMode.Callback externalCallback;

    /**
     * The action mode holds its callback only through a weak reference, so this field keeps the
     * callback reachable for as long as the controller is.
     */
    private ActionMode.Callback searchCallback;

    /**
     * Build the search controller. This class will handle the animations for revealing the search bar.
     * @param anchorView        the view whose location and height give the start position of the header animation.
     * @param toolbarView       the view which wraps the search icon view. The search controller will need this to acquire the initial animation layout params.
     * @param headerView        the view which needs to be animated to the dropped down position while the search edit text view expands.
     */
    public ToolbarSearchController(Activity activity,
                                   EvernoteFragment fragment,
                                   CharSequence searchHint,
                                   TextWatcher searchTextWatcher,
                                   View anchorView,
                                   View toolbarView,
                                   View headerView) {
        this.activity = activity;
        this.fragment = fragment;
        this.searchHint = searchHint;
        this.searchTextWatcher = searchTextWatcher;
        handler = new Handler();
        final Resources resources = activity.getResources();
        int result = 0;
        // getIdentifier returns 0 when the name is not found, and result then stays 0.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }

        statusBarHeight = result;
        actionBarHeight = resources.getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);

        windowManager = DisplayUtil.getWindowManager(activity);
        this.anchorView = anchorView;
        this.toolbarView = toolbarView;
        this.headerView = headerView;
    }

    /**
     * Tears the search down in a fixed order: clear the flag, stop animators, clear the field,
     * show the toolbar, finish the action mode, collapse the tablet search, then notify
     * closeCallback and the fragment.
     */
    private void dismissSearch(boolean fromButtonPress) {
        searchActive = false;

        // Cancelling an Animator also fires its end listeners, so SearchAnimationListener still
        // schedules the overlay removal and runs dismissedCallback.
        if (runningAnimators != null) {
            for (Animator a : runningAnimators) {
                a.cancel();
            }
            runningAnimators = null;
        }

        if (searchEditText != null) {
            // The keyboard is hidden only for closeSearch. collapseSearch passes false and leaves
            // it alone.
            if (fromButtonPress) {
                KeyboardUtils.hideKeyboard(activity, searchEditText.getWindowToken(), 2);
            }
            // Clearing the text notifies searchTextWatcher like any other edit.
            searchEditText.setText(null);
        }

        // The toolbar layout was set to GONE during the reveal and is shown again here.
        final View actionBarTopCustom = (View) toolbarView.getParent();
        actionBarTopCustom.setVisibility(View.VISIBLE);


        // When the user ends the mode, onDestroyActionMode nulls actionMode before calling
        // closeSearch, so this block is skipped on that path. It finishes the mode only when the
        // dismissal starts here.
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
        // Only a tablet activity whose search is expanded is told to collapse it.
        if (activity instanceof TabletMainActivity
                && ((TabletMainActivity) activity).isSearchExpanded()) {
            ((TabletMainActivity) activity).setSearchExpanded(fragment, false);
        }
        if (closeCallback != null) {
            closeCallback.run();
        }
        fragment.refreshToolbarState();
    }


    /**
     * Dismisses without hiding the keyboard and returns true when search is active. Otherwise it
     * does nothing and returns false, so the caller learns whether anything was closed.
     */
    public boolean collapseSearch() {
        if (searchActive) {
            searchActive = false;
            dismissSearch(false);
            return true;
        }
        return false;
    }

    public boolean isSearchActive() {
        return searchActive;
    }

    /**
     * Stored, not applied at once. Each SearchActionModeCallback reads it on every event, so a
     * change also reaches a mode that is already open.
     */
    public void setActionModeCallback(ActionMode.Callback actionModeCallback) {
        this.externalCallback = actionModeCallback;
    }

    /**
     * Set a callback for calling when the search opening animation is finished.
     */
    public void setDismissedCallback(Runnable dismissedCallback) {
        this.dismissedCallback = dismissedCallback;
    }

    /**
     * Set a listener for receiving the notification when the search mode is closed.
     */
    public void setCloseCallback(Runnable callback) {
        this.closeCallback = callback;
    }

    /**
     * Explicitly indicate whether of not the search mode is active
     */
    public void setSearchActive(boolean active) {
        // SearchActionModeCallback calls this with true once its action mode exists.
        searchActive = active;
    }

    /**
     * Starts the action mode at once and runs the reveal later through the handler, after the
     * action mode and its search field have been set up.
     */
    @Override
    public void onClick(View v) {
        // A second tap during search only logs.
        if (searchActive) {
            logger.info("Already in search mode", null);
            return;
        }
        searchActive = true;

        // Declared outside the posted runnable, which fills and reads it.
        final int[] oActionBarViewLocation = new int[2];

        startSearchActionMode(null);
        // A pending overlay removal from an earlier reveal is dropped, so the overlay stays for reuse.
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The activity may finish between the post and the run; nothing is animated then.
                if (activity.isFinishing()) {
                    return;
                }
                // An overlay whose removal was cancelled is reused. Otherwise a new one is added
                // to the decor view at full size (-1 is MATCH_PARENT).
                if (searchContainer == null) {
                    final View decorView = activity.getWindow().getDecorView();
                    // Without a decor view the action mode stays started but no reveal runs.
                    if (decorView == null) {
                        logger.warn("couldn't find decor view, so just starting the search mode", null);
                        return;
                    }
                    searchContainer = new AbsoluteLayout(activity);
                    ((ViewGroup) decorView).addView(searchContainer, -1, -1);
                }

                // Run a shared element transition from the toolbar to the search bar.
                // - put a copy of the toolbar background there
                final View myActionBarBackgroundView = new View(activity);
                // The copy reuses the toolbar's own background drawable.
                ViewUtil2.setBackground(myActionBarBackgroundView,toolbarView.getBackground());

                // - then calculate destination location and scale
                toolbarView.getLocationOnScreen(oActionBarViewLocation);
                // Start size of the toolbar: width, then height.
                final int[] iActionBarViewXYScaleXY = new int[]{
                        toolbarView.getWidth(),
                        toolbarView.getHeight(),
                };
                // Target size: full display width by the action bar height.
                final int[] iScreenXYScaleXY = new int[]{
                        windowManager.getDefaultDisplay().getWidth(),
                        actionBarHeight,
                };
                // With a 1080 px display, a 400 by 120 toolbar, a 168 px action bar and a 72 px
                // status bar this is (340, 96). That point centers the toolbar-sized box
                // horizontally and within the action bar below the status bar.
                final int[] end_value = new int[]{
                        (iScreenXYScaleXY[0] - iActionBarViewXYScaleXY[0]) / 2,
                        (iScreenXYScaleXY[1] - iActionBarViewXYScaleXY[1]) / 2 + statusBarHeight, // status bar offset
                };
                // The background copy starts exactly over the toolbar's screen rectangle.
                searchContainer.addView(
                        myActionBarBackgroundView,
                        new AbsoluteLayout.LayoutParams(toolbarView.getWidth(), toolbarView.getHeight(), oActionBarViewLocation[0], oActionBarViewLocation[1])
                );
                // The scale factors reduce to display width over toolbar width and action bar
                // height over toolbar height: 2.7 and 1.4 with the numbers above. Scaling about
                // the default center pivot grows the centered box to 1080 by 168, spanning from 72
                // to 240 on screen.
                ObjectAnimator animBackground = ObjectAnimator.ofPropertyValuesHolder(
                        myActionBarBackgroundView,
                        PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0, end_value[0] - oActionBarViewLocation[0]),
                        PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, end_value[1] - oActionBarViewLocation[1]),
                        PropertyValuesHolder.ofFloat(View.SCALE_X, 1, ((float) iActionBarViewXYScaleXY[0] + (iScreenXYScaleXY[0] - iActionBarViewXYScaleXY[0])) / iActionBarViewXYScaleXY[0]),
                        PropertyValuesHolder.ofFloat(View.SCALE_Y, 1, ((float) iActionBarViewXYScaleXY[1] + (iScreenXYScaleXY[1] - iActionBarViewXYScaleXY[1])) / iActionBarViewXYScaleXY[1])
                );

                // The icon is snapshotted into an ImageView, and its size is taken for the
                // snapshot's layout.
                final ImageView myActionBarView = ViewSnapshot.capture(toolbarView.findViewById(R.id.search_icon));
                final int iSearchViewWidth = toolbarView.findViewById(R.id.search_icon).getWidth();
                final int iSearchViewHeight = toolbarView.findViewById(R.id.search_icon).getHeight();
                toolbarView.findViewById(R.id.search_icon).setVisibility(View.INVISIBLE);

                final int[] oSearchEditTextLocation = new int[2];
                // The search field's screen position is read here so the hint can end at the
                // field's left edge.
                searchEditText.getLocationOnScreen(oSearchEditTextLocation);
                // end_value is reused for the hint: x becomes the field's left, and y is
                // recomputed to the same centered top as before.
                end_value[0] = oSearchEditTextLocation[0];
                end_value[1] = (iScreenXYScaleXY[1] - iActionBarViewXYScaleXY[1]) / 2 + statusBarHeight; // status bar offset
                TextView view = (TextView) toolbarView.findViewById(R.id.search_hint);

                final int[] titleLocation = new int[2];
                view.getLocationOnScreen(titleLocation);

                final ImageView title = ViewSnapshot.capture(view);

                // The hint snapshot starts at the hint's own x, at the toolbar's top and with the
                // toolbar's height.
                searchContainer.addView(
                        title,
                        new AbsoluteLayout.LayoutParams(view.getWidth(), toolbarView.getHeight(), titleLocation[0], oActionBarViewLocation[1])
                );
                ObjectAnimator animSearchTitleMove = ObjectAnimator.ofPropertyValuesHolder(
                        title,
                        PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0, end_value[0] - titleLocation[0]),
                        PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, end_value[1] - oActionBarViewLocation[1])
                );


                final int[] oSearchViewLocation = new int[2];
                final int[] endSearchViewLocation = new int[2];
                toolbarView.findViewById(R.id.search_icon).getLocationOnScreen(oSearchViewLocation);

                // Keeps the icon's offset inside the toolbar while the toolbar box moves to its
                // centered spot. With the toolbar at x 100, the icon at x 130 and a 1080 px
                // display, the icon ends at 340 + 30 = 370. The y value gets the same treatment
                // plus the status bar height.
                endSearchViewLocation[0] = (iScreenXYScaleXY[0] - iActionBarViewXYScaleXY[0]) / 2 + oSearchViewLocation[0] - oActionBarViewLocation[0];
                endSearchViewLocation[1] = (iScreenXYScaleXY[1] - iActionBarViewXYScaleXY[1]) / 2 + oSearchViewLocation[1] - oActionBarViewLocation[1] + statusBarHeight;

                searchContainer.addView(
                        myActionBarView,
                        new AbsoluteLayout.LayoutParams(iSearchViewWidth, iSearchViewHeight, oSearchViewLocation[0], oSearchViewLocation[1])
                );

                // The icon fades out while it travels, so only the search field remains at the
                // end.
                ObjectAnimator animActionBarSearchIcon = ObjectAnimator.ofPropertyValuesHolder(
                        myActionBarView,
                        PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0, endSearchViewLocation[0] - oSearchViewLocation[0]),
                        PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, endSearchViewLocation[1] - oSearchViewLocation[1]),
                        PropertyValuesHolder.ofFloat(View.ALPHA, 1, 0)
                );

                title.setLayerType(View.LAYER_TYPE_HARDWARE, null);

                final int[] oContentViewLocation = new int[2];
                final int[] oHeaderLocation = new int[2];
                final int[] pHeaderLocation = new int[2];

                // The anchor, header and header-parent positions are all read before the toolbar
                // layout is hidden.
                anchorView.getLocationOnScreen(oContentViewLocation);
                headerView.getLocationOnScreen(oHeaderLocation);
                ((View) headerView.getParent()).getLocationOnScreen(pHeaderLocation);

                // The real icon is made visible again before its parent layout is hidden.
                toolbarView.findViewById(R.id.search_icon).setVisibility(View.VISIBLE);

                // The anchor's top relative to the header's current screen top; adding the
                // anchor's height gives its bottom.
                final int animSearchViewTop = oContentViewLocation[1] - oHeaderLocation[1];
                final int animSearchViewBottom = animSearchViewTop + anchorView.getHeight();

                // hide the overall toolbar layout.
                final View actionBarTopCustom = (View) toolbarView.getParent();
                // Restored to VISIBLE by dismissSearch.
                actionBarTopCustom.setVisibility(View.GONE);

                final int iCurrentTopOffset;
                final int iCurrentBottomOffset;
                if (offsetProvider == null) {
                    iCurrentTopOffset = 0;
                    iCurrentBottomOffset = 0;
                } else {
                    iCurrentTopOffset = offsetProvider.getTopOffset();
                    iCurrentBottomOffset = offsetProvider.getBottomOffset();
                }

                int aniHeaderBegin, aniHeaderEnd;
                // With the anchor 100 px below the header's top and 200 px tall, the header starts
                // at translation 300 plus the top offset. It ends at the action bar height minus
                // the parent's screen top plus the bottom offset, e.g. 168 - 240 = -72 with no
                // offsets.
                aniHeaderBegin = animSearchViewBottom + iCurrentTopOffset;
                aniHeaderEnd = (actionBarHeight - pHeaderLocation[1] + iCurrentBottomOffset);
                // The start translation is applied now, before the set begins.
                headerView.setTranslationY(aniHeaderBegin);
                headerView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                final ObjectAnimator animHeaderMove = ObjectAnimator.ofFloat(headerView, View.TRANSLATION_Y, aniHeaderBegin, aniHeaderEnd);
                // End listeners also fire on cancel, so after a finished or cancelled reveal the
                // header goes back to translation 0, drops its hardware layer and is laid out
                // again.
                animHeaderMove.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animHeaderMove.cancel();
                        ObjectAnimator.ofFloat(headerView, View.TRANSLATION_Y, 0, 0).start();
                        headerView.clearAnimation();
                        headerView.invalidate();
                        headerView.setLayerType(View.LAYER_TYPE_NONE, null);
                        headerView.requestLayout();
                    }
                });
                // The set's own duration below overrides this value for every child anyway.
                animHeaderMove.setDuration(350);

                // Moves no view. It only feeds SearchAnimationListener's update callback, which
                // reveals the search field near the end.
                final ValueAnimator animProgress = ValueAnimator.ofFloat(0, 1);

                final AnimatorSet animSet = new AnimatorSet();
                animSet.playTogether(animBackground, animSearchTitleMove, animActionBarSearchIcon, animHeaderMove, animProgress);
                animSet.setInterpolator(SEARCH_INTERPOLATOR);
                // One listener serves as the set's end listener and animProgress's update
                // listener.
                final SearchAnimationListener searchAnimationListener = new SearchAnimationListener(searchContainer, dismissedCallback);
                animProgress.addUpdateListener(searchAnimationListener);
                animSet.addListener(searchAnimationListener);
                animSet.setDuration(350);
                // Both the set and animProgress are kept, so dismissSearch can cancel them.
                runningAnimators = new ArrayList<Animator>();
                runningAnimators.add(animSet);
                runningAnimators.add(animProgress);
                animSet.start();
                // Only a tablet activity whose search is not yet expanded is told to expand it.
                if (activity instanceof TabletMainActivity
                        && !((TabletMainActivity) activity).isSearchExpanded()) {
                    ((TabletMainActivity) activity).setSearchExpanded(fragment, true);
                }

                // Both callbacks run right after the set starts, so openedCallback also fires at
                // the start of the reveal, not at its end.
                if (openStartCallback != null) {
                    openStartCallback.run();
                }
                if (openedCallback != null) {
                    openedCallback.run();
                }

            }
        });
    }

    public void setOffsetProvider(OffsetProvider offsetProvider) {
        this.offsetProvider = offsetProvider;
    }

    /**
     * Set a listener when the search is started.
     */
    public void setOpenedCallback(Runnable onOpenedCallable) {
        openedCallback = onOpenedCallable;
    }

    /**
     * Set a listener for when the search starts animating to opened.
     */
    public void setOpenStartCallback(Runnable onOpenStartCallback) {
        this.openStartCallback = onOpenStartCallback;
    }

    /**
     * onClick passes null here. A non-null initialQuery is prefilled, and the field is then
     * visible at once instead of waiting for the reveal.
     */
    public void startSearchActionMode(String initialQuery) {
        fragment.refreshToolbarState();
        ViewGroup toolbarParent = fragment.getToolbar();
        // Kept in searchCallback because the action mode only gets a weak wrapper around it.
        ActionMode.Callback callback = searchCallback = new SearchActionModeCallback(this, initialQuery);
        toolbarParent.startActionMode(new WeakActionModeCallback(callback));
    }

    /**
     * Also reached from onDestroyActionMode, so ending the action mode dismisses the search and
     * hides the keyboard.
     */
    public void closeSearch() {
        dismissSearch(true);
    }

    /**
     * Ends the reveal and shows the search field near its end. hasShownContainer makes that reveal
     * of the field happen once per reveal.
     */
    private class SearchAnimationListener extends AnimatorListenerAdapter implements ValueAnimator.AnimatorUpdateListener {

        View animatedView;
        Runnable endCallback;
        boolean hasShownContainer;

        public SearchAnimationListener(View animatedView, Runnable endCallback) {
            this.animatedView = animatedView;
            this.endCallback = endCallback;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Cleared so that a later dismissal finds nothing to cancel.
            runningAnimators = null;

            // Any earlier pending removal is dropped before this one is scheduled.
            handler.removeCallbacksAndMessages(null);

            // The overlay stays for 250 ms. A tap in that time clears this runnable through
            // removeCallbacksAndMessages, and the overlay is reused.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewParent parent = searchContainer.getParent();
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(searchContainer);
                    }
                    searchContainer = null;
                }
            }, 250);

            // endCallback is the dismissedCallback captured when this reveal began, so setting a
            // new one affects only later reveals.
            if (endCallback != null) {
                endCallback.run();
            }
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Only while search is active, and only once the animated fraction passes 0.99, is the
            // search field, hidden at creation for a tap-started search, made visible.
            if (isSearchActive()) {
                if (!hasShownContainer) {
                    float fraction = animation.getAnimatedFraction();
                    if (fraction > 0.99f) {
                        hasShownContainer = true;
                        searchContainerView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

    }

    /**
     * Forwards every action mode event to a weakly referenced callback. Once that callback is
     * gone, creation returns false, which aborts the mode; the other events return false or do
     * nothing.
     */
    public static class WeakActionModeCallback implements ActionMode.Callback {

        private WeakReference<ActionMode.Callback> callbackRef;

        public WeakActionModeCallback(ActionMode.Callback callback) {
            this.callbackRef = new WeakReference<>(callback);
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            ActionMode.Callback callback = callbackRef.get();
            if (null != callback) {
                return callback.onActionItemClicked(mode, item);
            } else {
                return false;
            }
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            ActionMode.Callback callback = callbackRef.get();
            if (null != callback) {
                return callback.onCreateActionMode(mode, menu);
            } else {
                return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            ActionMode.Callback callback = callbackRef.get();
            if (null != callback) {
                callback.onDestroyActionMode(mode);
            }
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            ActionMode.Callback callback = callbackRef.get();
            if (null != callback) {
                return callback.onPrepareActionMode(mode, menu);
            } else {
                return false;
            }
        }
    }
}
