/*
 * Custom title bar that inflates its own layout and has setters for a left icon, the title, a
 * reminder badge and a right area. The right area shows a text button, a single menu icon or a
 * three-icon action list: setRightBtn hides the other two, and setRightMenuState chooses between
 * the icon and the list. Child views are looked up once in the constructor, so every setter needs
 * those ids in the inflated layout.
 */
package com.evernote.task.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evernote.util.StringUtils2;
import com.obnevio.R;

public class TaskTitleBar extends ConstraintLayout {

    private LinearLayout menuList;
    private ImageView leftIcon;
    private TextView rightButton;
    private TextView titleView;
    private ImageView reminderIcon;
    private TextView reminderNum;
    private ImageView menuIcon;

    public TaskTitleBar(Context context) {
        this(context, null);
    }

    public TaskTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflating with this as the root attaches the views to the bar, and the findViewById
        // calls below depend on that.
        LayoutInflater.from(context).inflate(R.layout.task_title_bar, this);
        menuList = findViewById(R.id.ll_menu_list);
        leftIcon = findViewById(R.id.iv_left);
        rightButton = findViewById(R.id.tv_right_btn);
        titleView = findViewById(R.id.tv_title);
        menuIcon = findViewById(R.id.iv_menu);
        firstIcon = findViewById(R.id.iv_first);
        secondIcon = findViewById(R.id.iv_second);
        thirdIcon = findViewById(R.id.iv_third);

        reminderNum = findViewById(R.id.tv_reminder_num);
        reminderIcon = findViewById(R.id.iv_reminder);
    }

    /**
     * A bias of 0.5 centres the title between its constraints; this applies only when its params
     * are ConstraintLayout params, and setting them again requests a new layout.
     */
    public void centerTitle() {
        ViewGroup.LayoutParams layoutParams = titleView.getLayoutParams();
        if ((layoutParams instanceof LayoutParams)) {
            ((LayoutParams) layoutParams).horizontalBias = 0.5f;
            titleView.setLayoutParams(layoutParams);
        }
    }

    public void setLeftIconState(@DrawableRes int icon, OnClickListener listener) {
        leftIcon.setImageResource(icon);
        leftIcon.setOnClickListener(listener);
    }

    public void setLeftIconVisibility(boolean isVisiable) {
        leftIcon.setVisibility(isVisiable ? VISIBLE : GONE);
    }

    /**
     * An empty text keeps the current label and a colorID of 0 keeps the current colour; colorID
     * is applied as a colour value.
     */
    public void setRightBtn(String text, int colorID, OnClickListener listener) {
        if (!text.isEmpty()) {
            rightButton.setText(text);
        }
        if (colorID != 0) {
            rightButton.setTextColor(colorID);
        }
        rightButton.setOnClickListener(listener);
        rightButton.setVisibility(VISIBLE);
        setMenuActions(false, null);
        setMenuIconState(false, 0, null);
    }

    /**
     * Examples: 7 shows "7" on ic_red_round, 42 shows "42" on ic_red_round_4, 150 shows "..." on
     * ic_red_round_4, and 0 or a negative count hides the badge and clears its text and
     * background.
     */
    public void setReminderState(int count, OnClickListener listener) {
        setReminderVisibility(true);
        reminderIcon.setOnClickListener(listener);
        if (count > 0) {
            reminderNum.setVisibility(VISIBLE);
            reminderNum.setText(count > 99 ? "..." : String.valueOf(count));
            reminderNum.setBackgroundResource(count < 10 ? R.drawable.ic_red_round : R.drawable.ic_red_round_4);
        } else {
            reminderNum.setVisibility(GONE);
            reminderNum.setText("");
            reminderNum.setBackgroundResource(0);
        }
    }

    /**
     * Hiding the icon also clears the badge; showing it leaves the badge as it was.
     */
    public void setReminderVisibility(boolean visible) {
        int visibility = visible ? VISIBLE : GONE;
        reminderIcon.setVisibility(visibility);
        if (!visible) {
            reminderNum.setVisibility(GONE);
            reminderNum.setText("");
            reminderNum.setBackgroundResource(0);
        }
    }

    /**
     * The end drawable appears only when the title is clickable, and the listener is attached only
     * when clickable is true and the listener is non-null; otherwise the title's click listener is
     * removed.
     */
    public void setTitleState(String title, boolean clickable, OnClickListener listener) {
        setCustomTitle(title);
        titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, clickable ? R.drawable.task_title_icon : 0, 0);
        if (clickable && listener != null) {
            titleView.setOnClickListener(listener);
        } else {
            titleView.setOnClickListener(null);
        }
    }

    public void setCustomTitle(String title) {
        if (StringUtils2.isEmpty(title)) {
            titleView.setText("");
        } else {
            titleView.setText(title);
        }
    }

    private ImageView firstIcon;
    private ImageView secondIcon;
    private ImageView thirdIcon;

    /**
     * Type 0 shows the menu icon with the given image and listener, type 1 shows the action list
     * wired to actionListener, and any other type hides both.
     */
    public void setRightMenuState(int type,
                                @DrawableRes int icon,
                                OnClickListener listener,
                                MenuActionListener actionListener) {
        switch (type) {
            case 0:
                setMenuIconState(true, icon, listener);
                setMenuActions(false, null);
                break;
            case 1:
                setMenuIconState(false, icon, null);
                setMenuActions(true, actionListener);
                break;
            default:
                setMenuIconState(false, icon, null);
                setMenuActions(false, null);
                break;
        }
    }

    /**
     * Hiding keeps the current image and removes only the click listener.
     */
    private void setMenuIconState(boolean ifShowMenu, @DrawableRes int icon, OnClickListener listener) {
        if (ifShowMenu) {
            menuIcon.setVisibility(VISIBLE);
            menuIcon.setImageResource(icon);
            menuIcon.setOnClickListener(listener);
        } else {
            menuIcon.setVisibility(GONE);
            menuIcon.setOnClickListener(null);
        }
    }

    private void setMenuActions(boolean show, MenuActionListener listener) {
        // A null listener hides the list whatever show says and returns without changing the
        // icons' listeners.
        if (listener == null) {
            menuList.setVisibility(GONE);
            return;
        }
        if (show) {
            menuList.setVisibility(VISIBLE);
            firstIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onFirstIconClick();
                }
            });
            secondIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSecondIconClick();
                }
            });
            thirdIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onThirdIconClick();
                }
            });
        } else {
            menuList.setVisibility(GONE);
            firstIcon.setOnClickListener(null);
            secondIcon.setOnClickListener(null);
            thirdIcon.setOnClickListener(null);
        }
    }

    public void setMenuIcon(@DrawableRes int icon) {
        menuIcon.setImageResource(icon);
    }

    public ImageView getMenuIcon() {
        return menuIcon;
    }

    public interface MenuActionListener {
        void onThirdIconClick();

        void onSecondIconClick();

        void onFirstIconClick();
    }
}
