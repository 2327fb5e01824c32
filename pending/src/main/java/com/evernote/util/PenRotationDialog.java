/*
 * Shows a bottom sheet where the user picks one of four page rotations for a pen board, previewed
 * as a grid of rotated notebook images. The adapter starts from the rotation saved in AppPrefs and
 * records the tapped cell in selectedIndex. The confirm button reads that same index back to store
 * the matching degree value and send an analytics event. Tapping outside does not dismiss the
 * sheet, and opening it sends a board_direction event.
 */
package com.evernote.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evernote.AppPrefs;
import com.evernote.client.tracker.Tracker;
import com.evernote.task.ui.fragment.ClickActionListener;
import com.evernote.ui.helper.DisplayUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.obnevio.R;

import app.helper.CommonUtils;

public class PenRotationDialog {
    public static void showRotationDialog(Context context, boolean proMode) {
        BottomSheetDialog sheetDialog = new BottomSheetDialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_pen_rotation, (ViewGroup) null, false);
        sheetDialog.setContentView(view);
        sheetDialog.setCanceledOnTouchOutside(false);
        GridView mGridView = (GridView) view.findViewById(R.id.gv_rotation);
        RotationAdapter adapter = new RotationAdapter(context, proMode);
        mGridView.setAdapter(adapter);
        view.findViewById(R.id.tv_rotation_cancel).setOnClickListener(new ClickActionListener(sheetDialog,3));
        view.findViewById(R.id.tv_rotation_confirm).setOnClickListener(view1 -> {
            // The index picks the degree value from the adapter's table, so index 1 saves 270 and
            // index 2 saves 90, not the other way round.
            AppPrefs.penEverBoardRotation.setValue(adapter.ROTATION_DEGREES[adapter.selectedIndex]);
            sheetDialog.dismiss();
            // Each of the four indices has its own event name, and the preference is written
            // before any tracking call.
            if (adapter.selectedIndex == 0) {
                trackDirection("save_direction_one");
            } else if (adapter.selectedIndex == 1) {
                trackDirection("save_direction_two");
            } else if (adapter.selectedIndex == 2) {
                trackDirection("save_direction_three");
            } else if (adapter.selectedIndex == 3) {
                trackDirection("save_direction_four");
            }
        });
        sheetDialog.show();
        trackDirection("board_direction");
    }

    /**
     * Every event shares the first two arguments yx_pen and notebook_page and differs only in the
     * third.
     */
    private static void trackDirection(String click_direction) {
        Tracker.trackEvent("yx_pen", "notebook_page", click_direction, null);
    }

    /**
     * Grid adapter with one cell per entry of ROTATION_DEGREES. The dialog reads selectedIndex
     * directly when confirming, so this field alone holds the choice.
     */
    private static class RotationAdapter extends BaseAdapter {
        private final Context context;
        private boolean proMode = false;
        /**
         * Order of cells in the grid: index 0 shows 0 degrees, 1 shows 270, 2 shows 90 and 3 shows
         * 180. Changing this order changes both the previews and the saved values, and the
         * constructor's switch must be kept in step.
         */
        private final int[] ROTATION_DEGREES = {0, 270, 90, 180};
        private int selectedIndex = 0;

        public RotationAdapter(Context context, boolean proMode) {
            this.context = context;
            this.proMode = proMode;
            // Select the entry matching the saved rotation
            int rotation = AppPrefs.penEverBoardRotation.getValue();
            // The switch is the inverse of ROTATION_DEGREES. A saved value outside 0, 90, 180 and
            // 270 matches no case and leaves the first cell, 0 degrees, selected.
            switch (rotation) {
                case 0:
                    selectedIndex = 0;
                    break;
                case 90:
                    selectedIndex = 2;
                    break;
                case 180:
                    selectedIndex = 3;
                    break;
                case 270:
                    selectedIndex = 1;
                    break;
            }
        }

        @Override // android.widget.Adapter
        public int getCount() {
            return this.ROTATION_DEGREES.length;
        }

        @Override // android.widget.Adapter
        public Object getItem(int position) {
            return null;
        }

        @Override // android.widget.Adapter
        public long getItemId(int position) {
            return (long) position;
        }

        @Override // android.widget.Adapter
        public View getView(int position, View convertView, ViewGroup parent) {
            RotationViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.dialog_pen_rotation_item, parent, false);
                viewHolder = new RotationViewHolder();
                viewHolder.rootContainer = (RelativeLayout) convertView.findViewById(R.id.root_container);
                viewHolder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_select);
                viewHolder.backgroundImage = (ImageView) convertView.findViewById(R.id.iv_rotation_bg);
                AbsListView.LayoutParams lp = (AbsListView.LayoutParams) viewHolder.rootContainer.getLayoutParams();
                // Cells are square, with side (screen width minus 30 dp) / 2. For example, a 1080
                // px screen at 3 px per dp gives (1080 - 90) / 2 = 495 px.
                lp.width = ((int) (DisplayUtils.getScreenWidth() - CommonUtils.dpToPx(this.context, 30.0f))) / 2;
                lp.height = ((int) (DisplayUtils.getScreenWidth() - CommonUtils.dpToPx(this.context, 30.0f))) / 2;
                viewHolder.rootContainer.setLayoutParams(lp);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (RotationViewHolder) convertView.getTag();
            }
            // The listener is set on every bind, not only on inflate, because a recycled view may
            // now stand for a different position.
            convertView.setOnClickListener(view -> {
                this.selectedIndex = position;
                // Redrawing every cell moves the highlight, so only the tapped cell shows the
                // select icon.
                notifyDataSetChanged();
            });
            if (this.selectedIndex == position) {
                viewHolder.selectIcon.setVisibility(0);
                viewHolder.rootContainer.setBackgroundResource(R.drawable.bg_pen_ever_board_select);
            } else {
                // 4 is View.INVISIBLE, which hides the icon but keeps its space so the cell layout
                // does not shift.
                viewHolder.selectIcon.setVisibility(4);
                viewHolder.rootContainer.setBackgroundResource(R.drawable.bg_pen_ever_board_unselect);
            }
            if (this.proMode) {
                viewHolder.backgroundImage.setImageDrawable(this.context.getDrawable(R.drawable.pen_ever_board_pro_notebook));
            } else {
                viewHolder.backgroundImage.setImageDrawable(this.context.getDrawable(R.drawable.pen_ever_board_notebook));
            }
            // The same notebook image is rotated by the cell's degree value to preview that page
            // orientation.
            viewHolder.backgroundImage.setRotation((float) this.ROTATION_DEGREES[position]);
            return convertView;
        }

        static class RotationViewHolder {
            ImageView backgroundImage;
            RelativeLayout rootContainer;
            ImageView selectIcon;

            RotationViewHolder() {
            }
        }
    }
}
