/*
 * Builds and animates one page of a four-page widget introduction shown in a pager. onCreate reads
 * the page index from the arguments. onCreateView inflates one shared layout, scales its preview
 * art by the host WidgetFleActivity's scaleFactor and adds a banner for pages 1 to 3.
 * playPageAnimation, called from outside, makes only that page's container opaque and starts that
 * page's animation. Animator sets held in fields let a repeat call skip restarting an animation
 * that is still running, and onDestroyView cancels the endlessly repeating pulse.
 */
package com.evernote.ui.widgetfle;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import logging2.Logger2;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.widget.EvernoteBanner;
import com.evernote.ui.widget.SvgImageView;
import com.evernote.util.ErrorReporter;
import com.obnevio.R;

import java.util.LinkedList;

public class WidgetFleFragment extends EvernoteFragment {
    static {
        Logger2.forClass(WidgetFleFragment.class);
    }

    private static final AccelerateDecelerateInterpolator INTERPOLATOR = new AccelerateDecelerateInterpolator();
    /**
     * Cleared by the first playPageAnimation call; until then the three widget previews are shrunk
     * to zero and hidden so page 0's intro can grow them in.
     */
    private boolean firstRun = true;

    /**
     * Page 0 intro sequence, kept so a call made while it runs does not start a second copy.
     */
    private AnimatorSet introAnimatorSet;
    /**
     * Page 1 hand gesture; ended at the start of every playPageAnimation call.
     */
    private AnimatorSet handAnimatorSet;
    /**
     * Pager position 0 to 3 read in onCreate; it selects the container, the banner and the
     * animation.
     */
    private int positionIndex;
    ViewGroup rootView;
    private EvernoteBanner banner;
    private ViewGroup bannerContainer;
    /**
     * Page 3 pulse, which repeats without end until onDestroyView cancels it.
     */
    private AnimatorSet pulseAnimatorSet;
    /**
     * Set in onCreateView; when true, createBanner may shrink the banner and page 3 skips its
     * pulse.
     */
    private boolean isTablet;
    private View widgetFragment1x1;
    private View widgetFragment4x1;
    private View widgetFragment4x2;
    protected SvgImageView pageListSvg;
    private SvgImageView handImage;
    private SvgImageView page4Image1x1;
    private SvgImageView page4Image4x1;
    private SvgImageView page4Image4x2;
    private ViewGroup page1Container;
    private ViewGroup page2Container;
    private ViewGroup page3Container;
    private ViewGroup page4Container;
    /**
     * Current page 2 list scroll; a later playPageAnimation call cancels it and restarts the list
     * from the top.
     */
    private ViewPropertyAnimator listAnimator;
    /**
     * Follow-up slides made after the first list scroll; the end listener stops once four have
     * run.
     */
    protected int slideCount = 0;
    /**
     * Target list translation in pixels, made more negative by scrollStep on each slide.
     */
    protected int scrollOffset = 0;
    /**
     * Each slide moves the list up by 30dp, converted to pixels.
     */
    protected int scrollStep = -DisplayUtils.dpToPx(30.0f);
    private ViewGroup page4DeviceContainer;
    private ViewGroup page4TabletContainer;

    /**
     * Inflates a banner with the given texts, adds it to bannerContainer and shows it on top;
     * bannerContainer must already be bound, so this runs from onCreateView only after the view
     * lookups.
     */
    private EvernoteBanner createBanner(String title, String description) {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        EvernoteBanner banner = new EvernoteBanner(mActivity);
        banner.setupCustomStyle();
        banner.setupCustomContent();
        View layout = inflater.inflate(R.layout.widget_fle_evernote_banner, banner.getContentContainer(), false);
        ((TextView) layout.findViewById(R.id.title)).setText(title);
        ((TextView) layout.findViewById(R.id.description)).setText(description);

        // make the banner shorter
        float screenWidth = DisplayUtils.getScreenWidth();
        // On tablets whose DisplayUtils.getScreenWidth is under 800, the banner takes a smaller
        // height from resources and its description wraps at 400dp.
        if (isTablet && screenWidth < 800) {
            View rootView = layout.findViewById(R.id.root_container);
            ViewGroup.LayoutParams params = rootView.getLayoutParams();
            params.height = mActivity.getResources().getDimensionPixelOffset(R.dimen.widget_fle_banner_height_smaller);
            TextView descriptionTextView = (TextView) layout.findViewById(R.id.description);
            descriptionTextView.setMaxWidth(DisplayUtils.dpToPx(400));
        }
        banner.setCustomLayout(layout);

        bannerContainer.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bannerContainer.setVisibility(View.VISIBLE);
        // Brought to front so the banner draws above the page animation containers.
        bannerContainer.bringToFront();
        return banner;
    }

    /**
     * Maps positionIndex 0 to 3 onto its page container; any other value is reported and answered
     * with a new detached View, so callers never get null.
     */
    public View getAnimationView() {
        View animateView;
        switch (positionIndex) {
            case 0:
                animateView = page1Container;
                break;
            case 1:
                animateView = page2Container;
                break;
            case 2:
                animateView = page3Container;
                break;
            case 3:
                animateView = page4Container;
                break;
            default:
                ErrorReporter.reportException(new Throwable("Invalid mPositionIndex: " + positionIndex + " in WidgetFleFragment.getAnimationView()"));
                animateView = new View(mActivity);
                break;
        }
        return animateView;
    }

    @Nullable
    public EvernoteBanner getBanner() {
        return banner;
    }

    @Override
    protected String getFragmentName() {
        return "WidgetFleFragment";
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    public void onDestroyView() {
        // The pulse repeats forever, so it is cancelled here before the views it animates are torn
        // down.
        if (pulseAnimatorSet != null) {
            pulseAnimatorSet.cancel();
            pulseAnimatorSet = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Page index put in by WidgetFlePagerAdapter.getItem; getArguments is dereferenced
        // directly, so the fragment expects that bundle to exist.
        positionIndex = args.getInt("VIEW_PAGER_POSITION");
    }

    /*
    binds UI stuff
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isTablet = DisplayUtils.isTablet();
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_widget_fle, container, false);

        bannerContainer = rootView.findViewById(R.id.widget_fle_banner_container);
        widgetFragment4x1 = rootView.findViewById(R.id.widget_fle_fragment1_4x1);
        widgetFragment4x2 = rootView.findViewById(R.id.widget_fle_fragment1_4x2);
        widgetFragment1x1 = rootView.findViewById(R.id.widget_fle_fragment1_1x1);
        pageListSvg = rootView.findViewById(R.id.widget_fle_page3_list_svg);
        handImage = rootView.findViewById(R.id.widget_fle_hand);
        page4Image1x1 = rootView.findViewById(R.id.widget_fle_page4_1x1);
        page4Image4x1 = rootView.findViewById(R.id.widget_fle_page4_4x1);
        page4Image4x2 = rootView.findViewById(R.id.widget_fle_page4_4x2);
        page1Container = rootView.findViewById(R.id.page1_animation_container);
        page2Container = rootView.findViewById(R.id.page2_animation_container);
        page3Container = rootView.findViewById(R.id.page3_animation_container);
        page4Container = rootView.findViewById(R.id.page4_animation_container);
        page4DeviceContainer = rootView.findViewById(R.id.page4_device_container);
        page4TabletContainer = rootView.findViewById(R.id.page4_tablet_container);

        // The host must be a WidgetFleActivity; its scaleFactor sizes all the preview art listed
        // below.
        float deviceScale = ((WidgetFleActivity) mActivity).scaleFactor;
        // Scale all the views by the activity's scale factor
        View[] views = {
                rootView.findViewById(R.id.widget_fle_device_container_larger),
                rootView.findViewById(R.id.page2_4x1),
                rootView.findViewById(R.id.page2_1x1),
                handImage,
                pageListSvg,
                rootView.findViewById(R.id.page3_list_container),
                rootView.findViewById(R.id.page3_list_top_container),
                rootView.findViewById(R.id.page3_list_bottom_container),
                rootView.findViewById(R.id.page3_faux_rounded_corner_left),
                rootView.findViewById(R.id.page3_faux_rounded_corner_right),
                rootView.findViewById(R.id.widget_fle_widget_screen),
                page4Image1x1,
                page4Image4x1,
                page4Image4x2,
                rootView.findViewById(R.id.widget_fle_tablet_widget_screen)
        };

        for (View view : views) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // Widths of 0, or the negative MATCH_PARENT and WRAP_CONTENT constants, are left
            // alone. A fixed width is scaled and truncated by the compound assignment, so 101 px
            // at 0.75 becomes 75.
            if (layoutParams.width > 0) {
                layoutParams.width *= deviceScale;
            }
            layoutParams.height *= deviceScale;
        }

        // Page 0 has no banner. Pages 1 to 3 each get their own title and description, and only
        // page 3 adds the two action buttons.
        switch (positionIndex) {
            case 0:
                break;
            case 1:
                banner = createBanner(mActivity.getString(R.string.widget_fle_second_page_title),
                        mActivity.getString(R.string.widget_fle_second_page_description));
                break;
            case 2:
                banner = createBanner(mActivity.getString(R.string.widget_fle_third_page_title),
                        mActivity.getString(R.string.widget_fle_third_page_description));
                break;
            case 3:
                banner = createBanner(mActivity.getString(R.string.widget_fle_fourth_page_title),
                        mActivity.getString(R.string.widget_fle_fourth_page_description));
                // The last page swaps the fake page indicator for the show-me-how and later
                // buttons.
                banner.findViewById(R.id.widget_fle_showmehow_container).setVisibility(View.VISIBLE);
                banner.findViewById(R.id.fake_indicator).setVisibility(View.GONE);
                banner.findViewById(R.id.widget_fle_banner_showmehow_button).setOnClickListener(new ShowMeHowClickListener(this));
                banner.findViewById(R.id.widget_fle_banner_later_button).setOnClickListener(new LaterClickListener(this));
                break;
        }
        return rootView;
    }

    /*
 Animates everything into view with a delay
  */
    public void playPageAnimation() {
        // Resets the state shared between pages, then starts the animation for positionIndex;
        // onCreateView must have bound the views first.
        int pageIndex = positionIndex;
        // Reads DisplayUtils.isTablet again rather than the field. On page 3, tablets show the
        // tablet preview container and other devices show the device one.
        boolean isTablet = DisplayUtils.isTablet();
        final int prevVisibility = isTablet ? View.GONE : View.VISIBLE;
        final int newVisibility = isTablet ? View.VISIBLE : View.GONE;

        // Any index other than 0 to 2 falls through to page 4's container.
        ViewGroup container = pageIndex == 0 ? page1Container :
                pageIndex == 1 ? page2Container :
                        pageIndex == 2 ? page3Container :
                                page4Container;

        container.setVisibility(View.VISIBLE);
        // All four containers share one layout, so only the current page's container stays opaque
        // and the other three become transparent.
        page1Container.setAlpha(pageIndex == 0 ? 1 : 0);
        page2Container.setAlpha(pageIndex == 1 ? 1 : 0);
        page3Container.setAlpha(pageIndex == 2 ? 1 : 0);
        page4Container.setAlpha(pageIndex == 3 ? 1 : 0);

        if (pageIndex == 3) {
            page4DeviceContainer.setVisibility(prevVisibility);
            page4TabletContainer.setVisibility(newVisibility);
        }

        // Runs once per fragment instance: scale and alpha 0 give page 0's intro a starting point
        // to grow each preview from.
        if (firstRun) {
            View[] views = {widgetFragment4x1,
                    widgetFragment4x2,
                    widgetFragment1x1};
            float newScale = 0.0f;
            for (View view : views) {
                view.setScaleX(newScale);
                view.setScaleY(newScale);
                view.setAlpha(newScale);
            }
            firstRun = false;
        }

        // reset list position
        pageListSvg.animate().translationY(0);
        // Alongside animating the list back to the top, the slide counters are zeroed so page 2
        // starts its sequence from scratch.
        slideCount = 0;
        scrollOffset = 0;

        // Ends any hand gesture still running, which jumps it to its final values, then animates
        // the hand back to zero offset and full scale.
        if (handAnimatorSet != null) {
            handAnimatorSet.end();
        }
        handImage.animate().translationX(0);
        handImage.animate().translationY(0);
        handImage.animate().scaleX(1.0f);
        handImage.animate().scaleY(1.0f);

        switch (positionIndex) {
            case 0: {
                WidgetFleActivity activity = (WidgetFleActivity) mActivity;
                TextView title = activity.titleText;
                TextView subtitle = activity.subtitleText;

                // Played in sequence: the title fades in, then the subtitle after a further 200
                // ms. Then each preview in turn (1x1, 4x1, 4x2) pauses 230 ms and grows from the
                // zero set on first run to full size and opacity over 450 ms.
                ObjectAnimator titleAnim = ObjectAnimator.ofFloat(title, "alpha", 1f);
                ObjectAnimator subtitleAnim = ObjectAnimator.ofFloat(subtitle, "alpha", 1f);
                subtitleAnim.setStartDelay(200);

                LinkedList<Animator> orderedAnimations = new LinkedList<>();
                orderedAnimations.add(titleAnim);
                orderedAnimations.add(subtitleAnim);
                View[] views = {widgetFragment1x1,
                        widgetFragment4x1,
                        widgetFragment4x2};

                for (View view : views) {
                    ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(view, "scaleX", 1.f);
                    ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(view, "scaleY", 1.f);
                    ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(view, "alpha", 1.f);

                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(scaleXAnim, scaleYAnim, alphaAnim);
                    animatorSet.setStartDelay(230);
                    animatorSet.setDuration(450);

                    orderedAnimations.add(animatorSet);
                }

                // A new intro is built only when none exists or the last one is no longer running.
                // Repeated calls during the intro therefore do not stack a second copy. The whole
                // sequence waits 350 ms before starting.
                if (introAnimatorSet == null || !introAnimatorSet.isStarted()) {
                    introAnimatorSet = new AnimatorSet();
                    introAnimatorSet.playSequentially(orderedAnimations);
                    // Set on the AnimatorSet, the interpolator applies to every child animation in
                    // the sequence.
                    introAnimatorSet.setInterpolator(INTERPOLATOR);
                    introAnimatorSet.setStartDelay(350);
                    introAnimatorSet.start();
                }
            }
            break;
            case 1: {
                // hand swipe
                ObjectAnimator handAnimScaleX = ObjectAnimator.ofFloat(handImage, "scaleX", 0.78f);
                ObjectAnimator handAnimScaleY = ObjectAnimator.ofFloat(handImage, "scaleY", 0.78f);
                handAnimScaleX.setInterpolator(INTERPOLATOR);
                handAnimScaleY.setInterpolator(INTERPOLATOR);

                // The hand moves 18dp left and 120dp up while shrinking to 0.78. The set's 1000 ms
                // duration overrides its children's durations. The reverse set then returns the
                // hand to zero offset and scale 1 over another 1000 ms.
                int heightOffset = -DisplayUtils.dpToPx(120);
                int widthOffset = -DisplayUtils.dpToPx(18);

                ObjectAnimator handAnimPathXIn = ObjectAnimator.ofFloat(handImage, "translationX", widthOffset);
                ObjectAnimator handAnimPathXOut = ObjectAnimator.ofFloat(handImage, "translationX", 0);
                ObjectAnimator handAnimPathYIn = ObjectAnimator.ofFloat(handImage, "translationY", heightOffset);
                ObjectAnimator handAnimPathYOut = ObjectAnimator.ofFloat(handImage, "translationY", 0);
                handAnimPathYOut.setInterpolator(INTERPOLATOR);

                ObjectAnimator handAnimScaleXReverse = ObjectAnimator.ofFloat(handImage, "scaleX", 1f);
                ObjectAnimator handAnimScaleYReverse = ObjectAnimator.ofFloat(handImage, "scaleY", 1f);
                handAnimScaleXReverse.setInterpolator(INTERPOLATOR);
                handAnimScaleYReverse.setInterpolator(INTERPOLATOR);

                AnimatorSet set = new AnimatorSet();
                set.setDuration(1000);
                set.playTogether(handAnimScaleX, handAnimScaleY, handAnimPathXIn, handAnimPathYIn);

                AnimatorSet reverse = new AnimatorSet();
                reverse.setDuration(1000);
                reverse.playTogether(handAnimScaleXReverse, handAnimScaleYReverse, handAnimPathXOut, handAnimPathYOut);

                // Starts after 700 ms, and only if no hand set exists or the previous one is no
                // longer running.
                if (handAnimatorSet == null || !handAnimatorSet.isStarted()) {
                    handAnimatorSet = new AnimatorSet();
                    handAnimatorSet.playSequentially(set, reverse);
                    handAnimatorSet.setStartDelay(700);
                    handAnimatorSet.start();
                }
            }
            break;
            case 2: {
                // list scroll
                if (listAnimator != null) {
                    // Stops a slide sequence left over from an earlier call and snaps the list
                    // straight back to the top with the counters cleared.
                    listAnimator.cancel();
                    pageListSvg.setTranslationY(0);
                    slideCount = 0;
                    scrollOffset = 0;
                }

                // The first slide is relative, moving 30dp up from the reset position after 700
                // ms. Each later slide targets an absolute offset one step further, after 900 ms.
                scrollOffset += scrollStep;
                listAnimator = pageListSvg.animate().translationYBy(scrollOffset).setDuration(600).setStartDelay(700);
                // animate() returns the same ViewPropertyAnimator, so this listener stays attached
                // to the follow-up slides and runs after each one.
                listAnimator.setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // no-op
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The count is tested before it is incremented, so values 0 to 3 pass and
                        // give four more slides. The list ends at 5 × -30dp = -150dp, with
                        // slideCount at 5.
                        if (slideCount++ < 4) {
                            scrollOffset += scrollStep;
                            pageListSvg.animate().translationY(scrollOffset).setDuration(600).setStartDelay(900);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // no-op
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        // no-op
                    }
                });
            }
            break;
            case 3: {
                // Tablets skip the pulse; this uses the field set in onCreateView.
                if (this.isTablet) {
                    return;
                }
                // popout widget
                ObjectAnimator pulseAnimatorScaleX1x1 = ObjectAnimator.ofFloat(page4Image1x1, "scaleX", 0.88f);
                ObjectAnimator pulseAnimatorScaleY1x1 = ObjectAnimator.ofFloat(page4Image1x1, "scaleY", 0.88f);
                ObjectAnimator pulseAnimatorScaleX4x1 = ObjectAnimator.ofFloat(page4Image4x1, "scaleX", 0.88f);
                ObjectAnimator pulseAnimatorScaleY4x1 = ObjectAnimator.ofFloat(page4Image4x1, "scaleY", 0.88f);
                ObjectAnimator pulseAnimatorScaleX4x2 = ObjectAnimator.ofFloat(page4Image4x2, "scaleX", 0.88f);
                ObjectAnimator pulseAnimatorScaleY4x2 = ObjectAnimator.ofFloat(page4Image4x2, "scaleY", 0.88f);

                ObjectAnimator[] animations = new ObjectAnimator[]{
                        pulseAnimatorScaleX1x1, pulseAnimatorScaleY1x1,
                        pulseAnimatorScaleX4x1, pulseAnimatorScaleY4x1,
                        pulseAnimatorScaleX4x2, pulseAnimatorScaleY4x2
                };

                // Each preview shrinks from its current scale to 0.88 over 670 ms and then
                // reverses, repeating without end in a 1340 ms cycle.
                for (ObjectAnimator animation : animations) {
                    animation.setDuration(670);
                    animation.setRepeatMode(ValueAnimator.REVERSE);
                    animation.setRepeatCount(ValueAnimator.INFINITE);
                }

                // The pulse starts after 700 ms, and only when no pulse exists or the previous one
                // is no longer running, so repeat calls do not stack pulses.
                if (pulseAnimatorSet == null || !pulseAnimatorSet.isStarted()) {
                    pulseAnimatorSet = new AnimatorSet();
                    pulseAnimatorSet.playTogether(pulseAnimatorScaleX1x1, pulseAnimatorScaleY1x1,
                            pulseAnimatorScaleX4x1, pulseAnimatorScaleY4x1,
                            pulseAnimatorScaleX4x2, pulseAnimatorScaleY4x2);
                    pulseAnimatorSet.setStartDelay(700);
                    pulseAnimatorSet.start();
                }
            }
            break;
        }
    }
}
