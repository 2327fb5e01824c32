/*
 * Lets the user pick and order the skittle actions shown on the quick note button. It keeps two
 * lists in memory: enabled skittles, capped at maxEnabled and shown first, and disabled skittles
 * shown after them. onCreate fills both lists from saved instance state or from QuickNoteHelper.
 * The inner adapter shows them as one drag-sort list, reorders within the enabled block on drop,
 * and moves an item between blocks on tap with a snapshot animation. Each edit sets hasChanges,
 * which makes back offer to save; saving writes the enabled list to the account info.
 */
package com.evernote.ui;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.evernote.AppPreferences;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.EvernoteActivity;
import com.evernote.ui.skittles.Skittle;
import com.evernote.util.ToastUtils;
import com.evernote.util.AccountUtils;
import com.mobeta.android.dslv.DragSortListView;
import com.obnevio.R;
import com.obnevio.utils.QuickNoteHelper;
import com.evernote.ui.skittles.SkittlesManager;
import app.component.ComponentResolver;
import com.evernote.ui.helper.DisplayUtils;
import logging2.Logger2;
import android.animation.AnimatorListenerAdapter;
import android.view.animation.PathInterpolator;
import anim.ViewSnapshot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QuickNoteConfigActivity extends EvernoteActivity {
    /**
     * Duration shared by the row slide animations and by the snapshot's travel in
     * ReorderPreDrawListener.
     */
    private static final int ANIMATION_DURATION_MS = 500;
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate; both lists are stored
     * as string lists through Skittle.toStringArrayList.
     */
    private static final String SI_HAS_CHANGES = "SI_HAS_CHANGES";
    private static final String SI_ENABLED = "SI_ENABLED";
    private static final String SI_DISABLED = "SI_DISABLED";

    static {
        Logger2.forTag("QuickNoteConfigActivity");
    }

    // Views
    protected DragSortListView skittleList;
    /**
     * Parent that holds the temporary snapshot image during a move, so the image can overlay the
     * list rows.
     */
    protected ViewGroup skittleListContainer;
    private Toolbar toolbar;

    // Data
    protected List<Skittle> enabledSkittles;
    /**
     * Together with enabledSkittles this is the adapter's data: positions 0 to
     * enabledSkittles.size()-1 map to enabled items, and the rest map into this list.
     */
    protected List<Skittle> disabledSkittles;
    /**
     * Cap on enabled items, from SkittlesManager.getSkittleCount(); a tap that would go past it
     * shows an error toast instead of moving the item.
     */
    protected int maxEnabled;

    protected TimeInterpolator interpolator;
    /**
     * Set together with disabling the list when a tap starts a move, and cleared by whichever
     * animation end listener finishes the move; onItemClick ignores taps while it is true.
     */
    protected boolean isAnimating;
    /**
     * Set by markChanged and by a reset, and kept across recreation so back still prompts after a
     * rotation.
     */
    private boolean hasChanges;

    private PluralFormatter pluralsFormatter;

    private SkittleListAdapter skittleAdapter;

    public int getOptionMenuResId() {
        return R.menu.quick_note_config;
    }

    /**
     * Called after each list change made by a drop or a tap.
     */
    protected void markChanged() {
        hasChanges = true;
    }

    /**
     * Only the enabled list is stored, copied into a new ArrayList first; the disabled list is not
     * saved, because onCreate rebuilds it from Skittle.enabledValues(). Each save also sets the
     * HAS_ADDED_MEETING_RECORDING_ONCE preference to true.
     */
    protected void saveChanges() {
        AppPreferences.writeBoolean("HAS_ADDED_MEETING_RECORDING_ONCE", true);
        AccountUtils.accountManager().getAccount().getInfo().setQuickNoteButtonConfiguration(Skittle.toStringArrayList(new ArrayList<>(enabledSkittles)));
        ToastUtils.show(R.string.qbc_changes_saved, 0, 0);
        Tracker.trackEvent("new_note", "finish", "skittle_customized", null);
    }

    @Override
    public void onBackPressed() {
        // With unsaved edits, back opens a dialog: save persists and then finishes, and discard
        // finishes without saving. With no edits the default back handling runs.
        if (hasChanges) {
            new ENAlertDialogBuilder(this)
                    .setTitle(R.string.qbc_profile_are_you_sure_title).setMessage(R.string.qbc_profile_are_you_sure_body)
                    .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            saveChanges();
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            QuickNoteConfigActivity.this.finish();
                        }
                    }).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Resolved first because the header description built further down needs it.
        pluralsFormatter = ComponentResolver.INSTANCE.getFromContext(this, PluralFormatterProvider.class).getFormatter();
        super.onCreate(savedInstanceState);

        setContentView(getContentView());

        maxEnabled = SkittlesManager.getSkittleCount();

        // Cubic Bezier easing with control points (0.59, 0.2) and (0.26, 0.81), used by every move
        // animation.
        interpolator = new PathInterpolator(0.59f, 0.2f, 0.26f, 0.81f);

        if (savedInstanceState != null) {
            hasChanges = savedInstanceState.getBoolean(SI_HAS_CHANGES, hasChanges);
        }

        // Restored state takes precedence over the stored configuration, so edits in progress
        // survive recreation.
        if (savedInstanceState != null) {
            enabledSkittles = Skittle.fromStringList(savedInstanceState.getStringArrayList(SI_ENABLED));
            disabledSkittles = Skittle.fromStringList(savedInstanceState.getStringArrayList(SI_DISABLED));
        } else {
            enabledSkittles = QuickNoteHelper.INSTANCE.getButtons();
            // disabledLin is only the initial capacity of the list; it is clamped at zero in case
            // the enabled list holds more entries than enabledValues(). Example: 8 values with 5
            // enabled gives a capacity of 3.
            int disabledLin = Skittle.enabledValues().length - enabledSkittles.size();

            if (disabledLin < 0) disabledLin = 0;

            disabledSkittles = new ArrayList<>(disabledLin);
            // Each enabled value not already in the enabled list goes to the disabled list, except
            // TEXT, which is never placed there.
            for (Skittle skittle : Skittle.enabledValues()) {
                if (skittle != Skittle.TEXT && !enabledSkittles.contains(skittle)) {
                    disabledSkittles.add(skittle);
                }
            }

            if (enabledSkittles.size() > maxEnabled) {
                // More enabled items than allowed: move the remainder back
                // to the disabled list
                int diff = enabledSkittles.size() - maxEnabled;
                // Items are taken from the tail one at a time and appended. Example: enabled
                // [A..G] with maxEnabled 5 removes G and then F, so the disabled list ends with G,
                // F.
                for (int i = 0; i < diff; ++i) {
                    Skittle skittle = enabledSkittles.remove(enabledSkittles.size() - 1);
                    disabledSkittles.add(skittle);
                }
            }
        }



        skittleList = findViewById(R.id.skittle_list);
        skittleListContainer = findViewById(R.id.skittle_list_container);

        skittleAdapter = new SkittleListAdapter();

        // The header takes up the list's first position, so callers subtract getHeaderViewsCount
        // when they turn list positions into adapter positions. Its description fills the "N"
        // placeholder with maxEnabled.
        View header = getLayoutInflater().inflate(R.layout.quick_note_config_header, skittleList, false);
        TextView description = header.findViewById(R.id.description);
        description.setText(pluralsFormatter.format(R.string.plural_qbc_description, "N", Integer.toString(maxEnabled)));
        skittleList.addHeaderView(header);
        skittleList.setAdapter(skittleAdapter);
        // One adapter object serves as the data source, the drop listener and the float view
        // manager.
        skittleList.setDragSortListener(skittleAdapter);
        skittleList.setFloatViewManager(skittleAdapter);

        TextView saveButton = header.findViewById(R.id.save_and_exit);
        // The header also carries a save button, so saving is reachable without the menu.
        saveButton.setOnClickListener(new QuickNoteConfigClickListener(this));

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.qbc_activity_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        // The green back and overflow icons are loaded through the toolbar's own context.
        if (toolbar != null) {
            Context context = toolbar.getContext();
            if (context != null) {
                toolbar.setNavigationIcon(context.getDrawable(R.drawable.ic_back_green));
                toolbar.setOverflowIcon(context.getDrawable(R.drawable.ic_more_green));
            }
        }

        Tracker.trackEvent("new_note", "show", "skittle_customized", null);
    }

    /**
     * Save persists and finishes. Reset replaces both lists with fresh copies of the default
     * configurations and redraws the list, but saves nothing; it only marks the screen as changed.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem != null) {
            if (menuItem.getItemId() == R.id.qbc_save) {
                saveChanges();
                QuickNoteConfigActivity.this.finish();

                return true;
            } else if (menuItem.getItemId() == R.id.reset_skittle_to_default) {
                enabledSkittles = new ArrayList<>(Skittle.getNotetypeDefaultConfig());
                disabledSkittles = new ArrayList<>(Skittle.getNotetypeDefaultDisableConfig());

                skittleAdapter.notifyDataSetChanged();

                hasChanges = true;
                return true;
            }
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Both lists are saved in their current order, together with the changed flag.
        outState.putStringArrayList(SI_ENABLED, Skittle.toStringArrayList(enabledSkittles));
        outState.putStringArrayList(SI_DISABLED, Skittle.toStringArrayList(disabledSkittles));
        outState.putBoolean(SI_HAS_CHANGES, hasChanges);
    }

    protected int getContentView() {
        return R.layout.quick_note_config;
    }

    /**
     * Adapter backing the drag-sort list: enabled skittles first, then disabled ones
     */
    private class SkittleListAdapter extends BaseAdapter implements
            DragSortListView.DragSortListener, AdapterView.OnItemClickListener, DragSortListView.FloatViewManager {
        SkittleListAdapter() {
        }

        /**
         * Takes adapter positions, which exclude the header; a position equal to
         * enabledSkittles.size() is the first disabled row.
         */
        private boolean isEnabledPosition(int position) {
            return position < enabledSkittles.size();
        }

        /**
         * Implements DragSortListener
         */
        public void drop(int from, int to) {
            // Only moves inside the enabled block are applied, so dragging can never enable or
            // disable an item. Example: enabled [A,B,C] with a drop from 0 to 2 gives [B,C,A].
            if (isEnabledPosition(from) && isEnabledPosition(to)) {
                Skittle skittle = enabledSkittles.remove(from);
                enabledSkittles.add(to, skittle);

                notifyDataSetChanged();
                markChanged();
            }
        }

        /**
         * Nothing happens while dragging; the data changes only on drop.
         */
        public void drag(int from, int to) {

        }

        @Override
        public void onDestroyFloatView(View path) {

        }

        /**
         * Implements FloatViewManager
         */
        @Override
        public View onCreateFloatView(int position) {
            // Builds the floating view from a fresh row (null convertView) and marks it selected.
            View menuItemView = getView(position, null, skittleList);
            menuItemView.setSelected(true);
            return menuItemView;
        }

        /**
         * Clamps the floating view so it cannot be dragged into the disabled block.
         */
        @Override
        public void onDragFloatView(View arg0, Point size, Point touch) {
            // Nothing to do if there are no disabled skittles
            if (disabledSkittles.isEmpty()) {
                return;
            }

            // Keep the floating view above the first disabled row
            int bottomEdgeIndex = enabledSkittles.size() - skittleList.getFirstVisiblePosition() + 1;
            // A non-positive index means the boundary has scrolled above the screen, so the drag
            // is stopped without a drop.
            if (bottomEdgeIndex <= 0) {
                skittleList.stopDrag(false);
                return;
            }
            // The boundary lies below the visible children, so there is nothing to clamp against.
            if (bottomEdgeIndex >= skittleList.getChildCount()) {
                return;
            }

            View bottomEdgeView = skittleList.getChildAt(bottomEdgeIndex);

            // Example: a boundary row with top 400 and height 80 caps size.y at 320.
            int lowerBound = bottomEdgeView.getTop() - bottomEdgeView.getHeight();
            if (size.y > lowerBound) {
                size.y = lowerBound;
            }
        }

        public int getCount() {
            // Counts only skittles; the header view added to the list is not part of this count.
            return enabledSkittles.size() + disabledSkittles.size();
        }

        public Object getItem(int index) {
            if (isEnabledPosition(index)) {
                return enabledSkittles.get(index);
            } else {
                return disabledSkittles.get(index - enabledSkittles.size());
            }
        }

        public long getItemId(int index) {
            // Ids are enum ordinals and stay the same when an item moves. This backs hasStableIds
            // and lets the move animation match rows before and after a change.
            return ((Skittle) getItem(index)).ordinal();
        }

        @Override
        public int getItemViewType(int position) {
            // Enabled and disabled rows use different layouts, so two view types keep recycled
            // views from the matching layout.
            return isEnabledPosition(position) ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Nothing to do; items are never removed from the list, only moved between the two blocks.
         */
        public void remove(int index) {
            // Nothing to do
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                if (isEnabledPosition(position)) {
                    view = getLayoutInflater().inflate(R.layout.quick_note_config_item, parent, false);
                } else {
                    view = getLayoutInflater().inflate(R.layout.quick_note_config_disabled_item, parent, false);
                }
            }

            Skittle skittle;
            if (isEnabledPosition(position)) {
                skittle = enabledSkittles.get(position);
            } else {
                skittle = disabledSkittles.get(position - enabledSkittles.size());
            }

            // The first disabled row shows its title view as a section heading, and the other
            // disabled rows hide it. Enabled rows inflate another layout and are left untouched.
            if (position == enabledSkittles.size()) {
                TextView titleText = view.findViewById(R.id.title);
                if (titleText != null) {
                    titleText.setVisibility(View.VISIBLE);
                }
            } else if (!isEnabledPosition(position)) {
                TextView titleText = view.findViewById(R.id.title);
                if (titleText != null) {
                    titleText.setVisibility(View.GONE);
                }
            }



            ImageView plusMinus = view.findViewById(R.id.icon_plus_minus);
            if (isEnabledPosition(position)) {
                plusMinus.setImageResource(R.drawable.ic_quick_note_config_minus);
            } else {
                plusMinus.setImageResource(R.drawable.ic_quick_note_config_plus);
            }

            // Tapping the plus or minus icon goes through onItemClick with this row's adapter
            // position.
            plusMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (skittleList != null) {
                        onItemClick(skittleList, v, position, getItemId(position));
                    }
                }
            });

            ImageView icon = view.findViewById(R.id.icon);
            TextView text = view.findViewById(R.id.text);

            // Two icons get extra padding of 2dp and 1dp; the rest are reset to zero because the
            // row view may be recycled.
            if (skittle.getIcon() == R.drawable.redesign_ic_note_libiary) {
                int padding = DisplayUtils.dpToPx(icon.getContext(), 2);
                icon.setPadding(padding, padding, padding, padding);
            } else if (skittle.getIcon() == R.drawable.redesign_ic_note_ocr) {
                int padding = DisplayUtils.dpToPx(icon.getContext(), 1);
                icon.setPadding(padding, padding, padding, padding);
            } else {
                icon.setPadding(0, 0, 0, 0);
            }

            icon.setImageResource(skittle.getIcon());
            text.setText(skittle.getText());

            // TEXT is drawn at half opacity; onItemClick ignores it, so it can never be moved.
            float opacity = 1;
            if (skittle == Skittle.TEXT) {
                opacity = 0.5f;
            }
            icon.setAlpha(opacity);
            text.setAlpha(opacity);
            plusMinus.setAlpha(opacity);

            if (!isEnabledPosition(position)) {
                icon.setAlpha(opacity);
                text.setAlpha(opacity);
            }

            return view;
        }

        /**
         * Turns a child index into an adapter position. Example: with first visible 0 and one
         * header, child 0 gives -1 (the header) and child 1 gives 0. Callers skip negative
         * results.
         */
        protected int toListPosition(int childIndex) {
            return skittleList.getFirstVisiblePosition()
                    + childIndex
                    - skittleList.getHeaderViewsCount();
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view,
                                final int position, long id) {

            if (isAnimating) {
                return;
            }

            final Skittle skittle = (Skittle) getItem(position);
            if (skittle == Skittle.TEXT) {
                return;
            }

            // Enabling is refused once the cap is reached; disabling is always allowed.
            if (!isEnabledPosition(position)
                    && enabledSkittles.size() >= maxEnabled) {
                ToastUtils.show(getResources().
                                getString(R.string.qbc_max_reached_error),
                        Toast.LENGTH_SHORT);
                return;
            }

            // Input is blocked before the animation starts, and the end listeners in
            // ReorderPreDrawListener unblock it.
            skittleList.setEnabled(false);
            isAnimating = true;

            // Converts the adapter position into a child index; -1 means the row is not on screen.
            int triggerViewIndex = position - skittleList.getFirstVisiblePosition();
            triggerViewIndex += skittleList.getHeaderViewsCount();
            if (triggerViewIndex < 0 || triggerViewIndex >= skittleList.getChildCount()) {
                triggerViewIndex = -1;
            }

            if (triggerViewIndex == -1) {
                return;
            }

            View triggerView = skittleList.getChildAt(triggerViewIndex);
            // A bitmap copy of the row is placed in the container at the row's top; it travels to
            // the new spot while the real row stays hidden.
            final ImageView snapshot = ViewSnapshot.capture(triggerView);
            skittleListContainer.addView(snapshot);
            snapshot.setTranslationY(triggerView.getTop());

            final long triggerId = ((Skittle) getItem(position)).ordinal();

            // Records the top of every visible row, keyed by item id, before the data changes, so
            // the pre-draw pass can work out how far each row moved.
            final HashMap<Long, Integer> positions =
                    new HashMap<Long, Integer>(skittleList.getChildCount());
            for (int n = 0; n < skittleList.getChildCount(); ++n) {
                int listPosition = toListPosition(n);
                if (listPosition < 0) {
                    continue;
                }
                positions.put(getItemId(listPosition),
                        skittleList.getChildAt(n).getTop());
            }

            boolean didMoveToEnabled = false;
            // Disabling inserts the item at the head of the disabled block, just below the enabled
            // ones; enabling appends it to the end of the enabled block. Example: enabled [A,B,C]
            // and a tap on B gives enabled [A,C] and disabled [B,...].
            if (isEnabledPosition(position)) {
                enabledSkittles.remove(position);
                disabledSkittles.add(0, skittle);
            } else {
                disabledSkittles.remove(position - enabledSkittles.size());
                enabledSkittles.add(skittle);

                didMoveToEnabled = true;
            }

            notifyDataSetChanged();

            markChanged();

            ViewTreeObserver observer = skittleList.getViewTreeObserver();

            // The animation is set up on the next pre-draw, after the list has been laid out with
            // the new data, so the new row tops can be read.
            observer.addOnPreDrawListener(
                    new ReorderPreDrawListener(observer, positions,
                            triggerId, didMoveToEnabled, snapshot));
        }

        /**
         * Runs once per move (it removes itself first) and animates each row from its old top to
         * its new one.
         */
        private class ReorderPreDrawListener
                implements ViewTreeObserver.OnPreDrawListener {
            final ViewTreeObserver observer;
            final HashMap<Long, Integer> positions;
            final long movedItemId;
            final boolean addedToEnabled;
            final ImageView floatView;

            ReorderPreDrawListener(ViewTreeObserver observer,
                                   HashMap<Long, Integer> positions, long movedItemId, boolean addedToEnabled,
                                   ImageView floatView) {
                this.observer = observer;
                this.positions = positions;
                this.movedItemId = movedItemId;
                this.addedToEnabled = addedToEnabled;
                this.floatView = floatView;
            }

            @Override
            public boolean onPreDraw() {
                observer.removeOnPreDrawListener(this);
                boolean firstAnimation = true;
                View triggerView = null;
                for (int i = 0; i < skittleList.getChildCount(); ++i) {
                    int listPosition = toListPosition(i);
                    if (listPosition < 0) {
                        continue;
                    }

                    final View child = skittleList.getChildAt(i);
                    long id = getItemId(listPosition);
                    Integer startTop = positions.get(id);
                    int top = child.getTop();
                    if (id == movedItemId) {
                        triggerView = child;
                    } else {
                        int delta;
                        // Each row is offset by its old top minus its new top and then animated
                        // back to zero, so it appears to slide. Example: old top 300 and new top
                        // 200 starts the row at +100 and slides it up. A row that was not visible
                        // before is shifted by one row height plus the divider, upward when it is
                        // child 0.
                        if (startTop != null) {
                            delta = startTop - top;
                        } else {
                            delta = child.getHeight() + skittleList.getDividerHeight();
                            if (i <= 0) {
                                delta = -delta;
                            }
                        }

                        if (delta != 0) {
                            child.setTranslationY(0 + delta);
                            child.animate().setDuration(ANIMATION_DURATION_MS)
                                    .setInterpolator(interpolator)
                                    .translationY(0);
                            // Only the first animated row gets the listener that unblocks input;
                            // once firstAnimation is false, the float view listener does not
                            // unblock.
                            if (firstAnimation) {
                                child.animate()
                                        .setListener(new AnimateInEndListener(child));
                                firstAnimation = false;
                            }
                        }
                    }
                }

                // The snapshot moves to the moved row's new top if that row is visible, and the
                // row stays hidden until the snapshot arrives. Otherwise it leaves past the top
                // edge when enabled, since the enabled block is above, or past the container's
                // bottom when disabled.
                int targetY = 0;
                if (triggerView != null) {
                    targetY = triggerView.getTop();
                    triggerView.setVisibility(View.INVISIBLE);
                } else if (addedToEnabled) {
                    targetY = -floatView.getHeight();
                } else {
                    targetY = skittleListContainer.getHeight();
                }

                floatView.animate().setDuration(ANIMATION_DURATION_MS)
                        .setInterpolator(interpolator)
                        .translationY(targetY);

                boolean enableImmediately = firstAnimation ? false : firstAnimation;

                // firstAnimation is still true here only when no row moved, and in that case the
                // float view listener unblocks input.
                floatView.animate().setListener(
                        new FloatViewEndListener(triggerView,
                                firstAnimation));

                if (enableImmediately) {
                    skittleList.setEnabled(true);
                    isAnimating = false;
                }

                return true;
            }

            /**
             * Ends a move: shows the real row again, drops the snapshot, and unblocks input when
             * no row animation owns that step.
             */
            private class FloatViewEndListener extends AnimatorListenerAdapter {
                final View triggerView;
                final boolean firstAnimation;

                FloatViewEndListener(View triggerView,
                                     boolean firstAnimation) {
                    this.triggerView = triggerView;
                    this.firstAnimation = firstAnimation;
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The listener is cleared because later animate() calls on this view would
                    // otherwise reuse it.
                    floatView.animate().setListener(null);
                    if (triggerView != null) {
                        triggerView.setVisibility(View.VISIBLE);
                    }
                    skittleListContainer.removeView(floatView);
                    if (firstAnimation) {
                        skittleList.setEnabled(true);
                        isAnimating = false;
                    }
                }
            }

            /**
             * Unblocks input when the first sliding row finishes; it is attached to one row only.
             */
            private class AnimateInEndListener extends AnimatorListenerAdapter {
                final View view;

                AnimateInEndListener(View view) {
                    this.view = view;
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Clears the listener so later animations of this recycled row do not unblock
                    // input on their own.
                    view.animate().setListener(null);
                    skittleList.setEnabled(true);
                    isAnimating = false;
                }
            }
        }
    }
}
