/*
 * Portrait-locked tutorial that pages through the Work Chat intro layouts in a ViewPager and
 * records how it ended. The last layout is an empty page: swiping onto it counts as completing the
 * tutorial and closes the activity. A tap on a page's next button advances one page, detected by a
 * touch listener on the pager. finish sends an analytics event with the exit reason and updates
 * the message manager's card state, and both the close button and the empty page end there. The
 * nested producer decides when the message system launches the tutorial.
 */
package com.evernote.messaging.tutorial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evernote.AppPreferences;
import com.evernote.client.Account2;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.MessageCard;
import com.evernote.messages.MessageManager;
import com.evernote.messages.MessageTrigger;
import com.evernote.messaging.ShareHostActivity;
import com.evernote.ui.EvernoteActivity;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AccountUtils;
import com.evernote.util.DisplayUtil;
import com.evernote.util.TabletUtils;
import com.obnevio.R;

import buildinfo.BuildInfo;

import logging2.Logger2;

public class WorkChatTutorial extends EvernoteActivity {

    static {
        Logger2.forTag("WorkChatTutorial");
    }

    /**
     * The final null_item entry is the empty page that ends the tutorial when it is selected.
     */
    protected static final int[] PAGE_LAYOUTS = {
        R.layout.wc_ob_existing_intro,
        R.layout.wc_ob_existing_connect,
        R.layout.wc_ob_existing_workspace,
        R.layout.wc_ob_existing_share,
        R.layout.wc_ob_existing_collaborate,
        R.layout.null_item
    };

    protected static final float SWIPE_THRESHOLD = DisplayUtils.dpToPx(50);
    /**
     * Index of the last real page: with six layouts it is 4, the collaborate page, one before the
     * empty page.
     */
    private static final int LAST_PAGE_INDEX = PAGE_LAYOUTS.length-2;

    protected View currentPageView;
    /**
     * Index of the selected real page, saved across recreation under SI_STEP; page selection never
     * sets it to the empty page's index.
     */
    protected int step;

    /**
     * Null until a path chooses a reason; finish then fills in a default.
     */
    protected String exitReason = null;

    @Override
    public void finish() {
        if (exitReason == null) {
            // Reaching the last real page counts as completed even without swiping past it: step 4
            // gives completed, step 2 gives exit.
            exitReason = (step == LAST_PAGE_INDEX) ? "completed" : "exit";
        }

        Tracker.trackEvent("workChat", "FLE", exitReason, 0L);

        // A completed run marks both the message state and the dialog state COMPLETE, which makes
        // the producer's NOT_SHOWN check fail; any other exit marks only the dialog SHOWN.
        if ("completed".equals(exitReason)) {
            MessageManager.getInstance().setMessageState
                    (MessageCard.CardShowContext.WC_TUTORIAL_EXISTING, MessageCard.CardState.COMPLETE, false);
            MessageManager.getInstance().setDialogState(MessageCard.CardShowContext.WC_TUTORIAL_EXISTING, MessageCard.CardState.COMPLETE);
        } else {
            MessageManager.getInstance().setDialogState(MessageCard.CardShowContext.WC_TUTORIAL_EXISTING, MessageCard.CardState.SHOWN);
        }

        super.finish();
    }


    protected ViewPager pager;
    protected float touchStartX;
    protected float touchStartY;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (savedInstanceState != null) {
            step = savedInstanceState.getInt("SI_STEP");
        }

        setContentView(R.layout.work_chat_tutorial);

        pager = (ViewPager) findViewById(R.id.view_pager);
        pager.setAdapter(new TutorialPagerAdapter());
        // Restores the page saved before recreation; with no saved state, step is 0 and the first
        // page shows.
        pager.setCurrentItem(step);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Selecting the empty trailing page ends the tutorial as completed instead of
                // leaving it on screen.
                if (position == PAGE_LAYOUTS.length - 1) {
                    exitReason = "completed";
                    finish();
                } else {
                    step = position;
                    // Page views are tracked by zero-based index, for example
                    // /workChat_introduction_0 for the first page.
                    Tracker.trackPageView("/workChat_introduction_" + step);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Until the adapter reports a primary page there is no next button to test, so the
                // touch is passed on to the pager.
                if (currentPageView == null) {
                    return false;
                }

                View view = currentPageView.findViewById(R.id.next);
                // Records where a press starts so that the release can tell a tap from a swipe.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchStartX = event.getX();
                    touchStartY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (view != null) {
                        int[] listPos = new int[2];
                        view.getLocationOnScreen(listPos);

                        int x = listPos[0];
                        int y = listPos[1];

                        int w = view.getWidth();
                        int h = view.getHeight();

                        // The release must land inside the next button's bounds, compared in raw
                        // screen coordinates because getLocationOnScreen reports screen positions.
                        if (event.getRawX() >= x && event.getRawY() >= y && event.getRawX() < x + w && event.getRawY() < y + h) {
                            // A movement under 50 dp counts as a tap: a 30 dp drift advances one
                            // page, while a 60 dp one is left to the pager as a swipe. Returning
                            // true consumes the event.
                            if (Math.hypot(event.getX() - touchStartX, event.getY() - touchStartY) < SWIPE_THRESHOLD) {
                                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                                return true;
                            }
                        }
                    }
                }

                return false;
            }
        });

        View close = findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("SI_STEP", step);
    }

    private class TutorialPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return PAGE_LAYOUTS.length;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            // Each page is inflated fresh without a parent and then added to the pager;
            // destroyItem removes it again.
            View view = DisplayUtil.getLayoutInflater(WorkChatTutorial.this).inflate(PAGE_LAYOUTS[position], null, false);
            View nextButton = view.findViewById(R.id.next);

            BuildInfo.getInstance(WorkChatTutorial.this).load();

            // The next button gets the up_down animation only when the camera feature is off.
            if (nextButton != null && !AccountUtils.features().isCameraFeatureEnabled()) {
                Animation animation = AnimationUtils.loadAnimation(WorkChatTutorial.this, R.anim.up_down);
                nextButton.setAnimation(animation);
            }

            collection.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {
            arg0.removeView((View) arg2);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key object, so an identity check
            // matches them.
            return arg1 == arg0;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Tracks the page now shown so the touch listener can find its next button.
            currentPageView = (View) object;
        }
    }

    public static class WorkChatTutorialProducer implements MessageTrigger {

        @Override
        public boolean wantToShow(Context context, com.evernote.client.Account2 account, MessageTrigger.TriggerPoint triggerPoint) {
            // Only activity trigger points can launch the tutorial.
            if (!MessageTrigger.ACTIVITY_TRIGGERS.contains(triggerPoint)) {
                return false;
            }

            int orientation = context.getResources().getConfiguration().orientation;
            // Only users upgrading from an older version get the tutorial
            if (AppPreferences.getAppPreferences(context).getInt("prev_version_code", 1061000) >= 1061000
                    || ShareHostActivity.isDisabled(context)) {
                // A previous version code of at least 1061000, or disabled sharing, marks the card
                // COMPLETE without showing it; a missing preference reads as 1061000 and counts
                // the same way.
                MessageManager.getInstance().setMessageState
                        (MessageCard.CardShowContext.WC_TUTORIAL_EXISTING, MessageCard.CardState.COMPLETE, false);
            }
            // Shows only while the card is still NOT_SHOWN, and then on tablets in any orientation
            // but on phones only in portrait.
            return MessageManager.getInstance().getMessageState(MessageCard.CardShowContext.WC_TUTORIAL_EXISTING) == MessageCard.CardState.NOT_SHOWN
                    && (TabletUtils.isTablet() || orientation == Configuration.ORIENTATION_PORTRAIT);
        }

        @Override
        public boolean showDialog(Context context, com.evernote.client.Account2 account, MessageCard.CardShowContext.CardShowInfo config) {
            Intent intent = new Intent(context, WorkChatTutorial.class);

            // A context that is not an Activity, such as the application context, needs
            // FLAG_ACTIVITY_NEW_TASK to start an activity.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            context.startActivity(intent);
            return true;
        }

        @Override
        public void updateStatus(MessageManager mm, Account2 account, MessageCard.CardKey cardId, Context c) {
        }
    }
}
