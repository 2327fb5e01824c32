/*
 * Draws a three-tier pricing map (basic, plus, premium) as stacks of oval circles joined by
 * connecting lines, with a label under each tier, and turns taps on the labels into tier
 * selections. The layout is inflated once in the constructor. drawTiers then repaints every
 * circle, line and label from three shared inputs: the per-tier bit flags in tierStates, the
 * selected level, and colorMode (colored, white or text-only). setSelectedLevel rewrites the
 * enabled and selected bits, drawTiers rewrites the disabled bit from the account's level, and the
 * click listener calls both in turn before notifying an OnTierSelectedListener. A staggered fade
 * animation can pulse the top circle of each tier.
 */
package com.evernote.ui.widget;

import android.animation.Animator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evernote.android.font.EvernoteFont;
import com.evernote.client.AccountInfo2;
import com.evernote.client.Account2;
import com.evernote.client.gtm.tests.TiersNoPlusTest;
import com.evernote.task.util.AndroidUtils;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.util.ColorUtil;
import com.evernote.util.HandlerUtil;
import com.evernote.util.ViewUtil2;
import com.evernote.util.DisplayUtil;
import com.obnevio.R;

import app.image.ServiceLevel;

import logging2.Logger2;

import android.animation.AnimatorListenerAdapter;

/**
 * Nothing is drawn until an account is known, because refreshTiers skips drawing while account is
 * null, so hosts other than the preference activity must supply one through setAccountInfo.
 */
public class PricingTierView extends RelativeLayout {

    private static final Logger2 LOG = Logger2.forTag("PricingTierView");

    private EvernoteFont regularFont = EvernoteFont.ROBOTO_REGULAR;
    private EvernoteFont mediumFont = EvernoteFont.ROBOTO_MEDIUM;

    private Context context;
    protected OnTierSelectedListener tierSelectedListener;

    /**
     * When true, taps on disabled tiers still select them, and drawTiers only dims disabled tiers
     * through the transparentAlpha flag instead of giving them the disabled styling.
     */
    protected boolean allowDisabledSelection = false;
    private boolean checkMarkVisible = true;
    private boolean useTypeface;
    private boolean colorTheme;
    private boolean gradientEnabled;
    /**
     * 0 = tier colors, 1 = white styling, 2 = text only; it is derived from colorTheme in the
     * constructor and in setColorTheme, and only showTextOnly sets it to 2.
     */
    private int colorMode;

    public ViewGroup textSection;

    // tier state bit flags:
    // 1 = enabled
    // 2 = selected
    // 4 = disabled
    private ServiceLevel selectedLevel = ServiceLevel.BASIC;
    /**
     * Indexed directly by ServiceLevel.getValue(). The click listener, drawTiers and
     * setSelectedLevel all read and write this array, so a tier's bits persist across redraws. Bit
     * 4 combines with the others: 5 means enabled but disabled, and 6 means selected but disabled.
     */
    protected int [] tierStates = {0, 1, 1, 1, 1};

    private int whiteColor;
    private int alphaWhiteColor;
    private int transparentColor;
    private int basicTextColor;
    private int basicAlphaColor;
    private int plusTextColor;
    private int plusAlphaColor;
    private int premiumTextColor;
    private int premiumAlphaColor;
    private int strokeWidth;
    private int activatedInset;

    private AccountInfo2 account;
    private DisplayMetrics displayMetrics;

    private ViewGroup rootView, circleSection;
    private View basicCircleBottom, basicCircleMiddle, basicCircleTop;
    protected TextView basicText;
    protected ViewGroup basicContainer;
    private View plusCircleBottom, plusCircleMiddle, plusCircleTop, plusTextContainer, plusLayout;
    protected TextView plusText;
    protected ViewGroup plusContainer;
    private View premiumCircleBottom, premiumCircleMiddle, premiumCircleTop;
    protected TextView premiumText;
    protected ViewGroup premiumContainer;
    private View subwayLinePlus1, subwayLinePlus2, subwayLinePremium1, subwayLinePremium2;

    public PricingTierView(Context context) {
        this(context, null);
    }

    public PricingTierView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PricingTierView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        ServiceLevel.PREMIUM.getValue();

        this.context = context;

        // The account is only picked up here when the view sits in the preference activity that
        // exposes a session; otherwise it stays null until setAccountInfo is called.
        if (context instanceof EvernotePreferenceActivity) {
            Account2 activeSession = ((EvernotePreferenceActivity)context).getAccount();
            if (activeSession != null)
                account = activeSession.getAccountInfo();
        }

        // color values for tiers and gray for disabled states
        whiteColor = getColor(R.color.yxcommon_day_ffffff);
        alphaWhiteColor = getColor(R.color.white_alpha);
        transparentColor = getColor(R.color.transparent);
        basicTextColor= getColor(R.color.basic_tier_gray);
        basicAlphaColor = getColor(R.color.basic_tier_gray_alpha);
        plusTextColor = getColor(R.color.plus_tier_blue);
        plusAlphaColor = getColor(R.color.plus_tier_blue_alpha);
        premiumTextColor = getColor(R.color.premium_tier_green);
        premiumAlphaColor = getColor(R.color.premium_tier_green_alpha);

        // Pixel sizes are read once. strokeWidth is tripled for the filled circle of a disabled
        // tier, and activatedInset pads the check-mark layer in white mode.
        strokeWidth = context.getResources().getDimensionPixelOffset(R.dimen.pricing_stroke_width);
        activatedInset = context.getResources().getDimensionPixelOffset(R.dimen.pricing_activated_state_inner_bounds);

        displayMetrics = new DisplayMetrics();
        DisplayUtil.getWindowManager(context).getDefaultDisplay().getMetrics(displayMetrics);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent, so the root's own layout params are ignored; it is attached
        // later by addView with WRAP_CONTENT on both sides.
        rootView = (ViewGroup) inflater.inflate(R.layout.pricing_tiers_map, null);

        circleSection = (ViewGroup) rootView.findViewById(R.id.tiers_circle_section);
        basicCircleBottom = rootView.findViewById(R.id.basic_circle_bottom);
        basicCircleMiddle = rootView.findViewById(R.id.basic_circle_middle);
        basicCircleTop = rootView.findViewById(R.id.basic_circle_top);
        basicText = (TextView) rootView.findViewById(R.id.basic_text);
        basicContainer = (ViewGroup) rootView.findViewById(R.id.basic_container);

        plusCircleBottom = rootView.findViewById(R.id.plus_circle_bottom);
        plusCircleMiddle = rootView.findViewById(R.id.plus_circle_middle);
        plusCircleTop = rootView.findViewById(R.id.plus_circle_top);
        plusText = (TextView) rootView.findViewById(R.id.plus_text);
        plusContainer = (ViewGroup) rootView.findViewById(R.id.plus_container);
        plusTextContainer = rootView.findViewById(R.id.plus_text_container);
        plusLayout = rootView.findViewById(R.id.plus_layout);

        premiumCircleBottom = rootView.findViewById(R.id.premium_circle_bottom);
        premiumCircleMiddle = rootView.findViewById(R.id.premium_circle_middle);
        premiumCircleTop = rootView.findViewById(R.id.premium_circle_top);
        premiumText = (TextView) rootView.findViewById(R.id.premium_text);
        premiumContainer = (ViewGroup) rootView.findViewById(R.id.premium_container);

        textSection = (ViewGroup) rootView.findViewById(R.id.text_section);

        subwayLinePlus1 = rootView.findViewById(R.id.subway_line_plus1);
        subwayLinePlus2 = rootView.findViewById(R.id.subway_line_plus2);
        subwayLinePremium1 = rootView.findViewById(R.id.subway_line_premium1);
        subwayLinePremium2 = rootView.findViewById(R.id.subway_line_premium2);

        // Must run after every container and label lookup, because the overridden
        // setOnClickListener hands the listener to those child views and would dereference null
        // fields if called earlier.
        setOnClickListener(tierClickListener);

        TypedArray levelAttrs = context.obtainStyledAttributes(attrs,
                AndroidUtils.levelAttrs);

        // Index 0 turns on the label typeface switch, 1 the white and gradient circle fill, and 2
        // the color theme; colorTheme defaults to true, so colorMode defaults to 0.
        useTypeface = levelAttrs.getBoolean(0, false);
        colorTheme = levelAttrs.getBoolean(2, true);
        gradientEnabled = levelAttrs.getBoolean(1, true);

        colorMode = !colorTheme ? 1 : 0;

        levelAttrs.recycle();
        
        // Draws once before the inflated layout is attached; with no account this does nothing.
        refreshTiers();
        addView(rootView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Bundles the colors and views of one tier so the styling code can treat all tiers alike. Only
     * plus and premium get connecting lines: for basic, dotLine1 and dotLine2 stay null. For a
     * level matching none of the three, every field stays at its default.
     */
    private TierViews getTierViews(int level) {
        TierViews tierViews = new TierViews();
        if (level == ServiceLevel.BASIC.getValue()) {
            ServiceLevel.BASIC.name();
            tierViews.mainColor = basicTextColor;
            tierViews.alphaColor = basicAlphaColor;
            tierViews.circleBottom = basicCircleBottom;
            tierViews.circleMiddle = basicCircleMiddle;
            tierViews.circleTop = basicCircleTop;
            tierViews.textView = basicText;
            tierViews.container = basicContainer;
        } else if (level == ServiceLevel.PLUS.getValue()) {
            ServiceLevel.PLUS.name();
            tierViews.mainColor = plusTextColor;
            tierViews.alphaColor = plusAlphaColor;
            tierViews.circleBottom = plusCircleBottom;
            tierViews.circleMiddle = plusCircleMiddle;
            tierViews.circleTop = plusCircleTop;
            tierViews.dotLine1 = subwayLinePlus1;
            tierViews.dotLine2 = subwayLinePlus2;
            tierViews.textView = plusText;
            tierViews.container = plusContainer;
        } else if (level == ServiceLevel.PREMIUM.getValue()) {
            ServiceLevel.PREMIUM.name();
            tierViews.mainColor = premiumTextColor;
            tierViews.alphaColor = premiumAlphaColor;
            tierViews.circleBottom = premiumCircleBottom;
            tierViews.circleMiddle = premiumCircleMiddle;
            tierViews.circleTop = premiumCircleTop;
            tierViews.dotLine1 = subwayLinePremium1;
            tierViews.dotLine2 = subwayLinePremium2;
            tierViews.textView = premiumText;
            tierViews.container = premiumContainer;
        }
        return tierViews;
    }

    /**
     * Paints the bottom and middle circles of one tier and, in colored mode, the gradient on the
     * line leading into it. transparentAlpha is read only in white mode, where it dims both
     * circles to 0.54 opacity.
     */
    private void styleTierCircles(int level, boolean transparentAlpha) {
        final TierViews tier = getTierViews(level);

        switch (colorMode) {

            // colored circles
            case 0:
                if(gradientEnabled) {
                    // white circles with tier-colored outline
                    setColorAndStroke(tier.circleBottom, whiteColor, strokeWidth, whiteColor);
                    setColorAndStroke(tier.circleMiddle, whiteColor, strokeWidth, tier.mainColor);
                } else {
                    // transparent circles when gradients are disabled
                    setColorAndStroke(tier.circleBottom, transparentColor, strokeWidth, transparentColor);
                    setColorAndStroke(tier.circleMiddle, transparentColor, strokeWidth, tier.mainColor);
                }
                tier.circleBottom.setVisibility(View.VISIBLE);
                tier.circleMiddle.setVisibility(View.VISIBLE);
                tier.textView.setTextColor(tier.mainColor);

                // Only plus and premium have lines. Their gradient runs from the previous tier's
                // color into this tier's main color and is split over two line segments.
                if(tier.dotLine1 != null && tier.dotLine2 != null) {
                    float gradientAlpha = 0.5f;
                    int endColor = tier.mainColor;
                    int startColor;
                    // Treats level - 1 as the tier drawn just before this one.
                    int previousLevel = level - 1;

                    // A disabled basic tier starts the line from a fixed disabled gray with a
                    // lighter 0.4 blend, and an enabled basic tier starts it from its alpha color.
                    // When plus is the previous tier, its full main color is used.
                    if (previousLevel == ServiceLevel.BASIC.getValue()) {
                        if ((tierStates[previousLevel] & 4) > 0) {
                            startColor = getColor(R.color.basic_tier_gray_disabled_gradient);
                            gradientAlpha = 0.4f;
                        } else {
                            startColor = getTierViews(previousLevel).alphaColor;
                        }
                    } else {
                        startColor = getTierViews(previousLevel).mainColor;
                    }
                    // The blended color ends the left segment and starts the right one, so both
                    // halves meet at the same color and the line reads as one continuous gradient.
                    int modColor = ColorUtil.blend(startColor, endColor, gradientAlpha);

                    GradientDrawable leftLineGradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{startColor, modColor});
                    GradientDrawable rightLineGradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{modColor, endColor});

                    ViewUtil2.setBackground(tier.dotLine1, leftLineGradient);
                    ViewUtil2.setBackground(tier.dotLine2, rightLineGradient);
                }

                break;

            // transparent circles with white outline
            case 1:
                setColorAndStroke(tier.circleBottom, transparentColor, strokeWidth, transparentColor);
                setColorAndStroke(tier.circleMiddle, transparentColor, strokeWidth, whiteColor);

                tier.circleBottom.setVisibility(View.VISIBLE);
                tier.circleMiddle.setVisibility(View.VISIBLE);
                // Mode 1 sets alpha explicitly both ways, so a tier dimmed in an earlier draw
                // returns to full opacity.
                if(transparentAlpha) {
                    tier.circleBottom.setAlpha(0.54f);
                    tier.circleMiddle.setAlpha(0.54f);
                } else {
                    tier.circleBottom.setAlpha(1f);
                    tier.circleMiddle.setAlpha(1f);
                }

                break;
        }
    }

    /**
     * Styles the tier as the active one. It draws the same circles as styleTierCircles and, in
     * white mode only, adds a solid white top disc that is dimmed to 0.54 like the circles when
     * transparentAlpha is set. In colored mode it adds nothing beyond the circles.
     */
    private void styleTierBadge(int level, boolean transparentAlpha) {
        TierViews tier = getTierViews(level);

        styleTierCircles(level, transparentAlpha);

        if (colorMode == 1) {
            int backgroundColor = whiteColor;

            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColor(backgroundColor);

            ViewUtil2.setBackground(tier.circleTop, drawable);
            tier.circleTop.setVisibility(View.VISIBLE);
            if(transparentAlpha)
                tier.circleTop.setAlpha(0.54f);
            else
                tier.circleTop.setAlpha(1f);
        }
    }

    /**
     * Fades the tier's top circle in to half opacity over 750 ms after startDelay, then back out
     * over 750 ms, so each pulse takes 1.5 s plus the delay.
     */
    private void animateTierPulse(int level, long startDelay) {
        final TierViews tier = getTierViews(level);

        // Cancelling first lets a repeated call restart the pulse from alpha 0 instead of stacking
        // onto a running fade.
        tier.circleTop.animate().cancel();
        tier.circleTop.setVisibility(View.VISIBLE);
        setColorAndStroke(tier.circleTop, whiteColor, strokeWidth, whiteColor);
        tier.circleTop.setAlpha(0.f);

        tier.circleTop.animate()
                .alpha(0.5f)
                .setDuration(750)
                .setStartDelay(startDelay)
                .setListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The listener is cleared before the fade-out so its end does not start
                        // yet another fade. The delay is reset to 0 because the view's animator
                        // keeps the earlier start delay otherwise.
                        tier.circleTop.animate()
                                .setListener(null)
                                .setStartDelay(0)
                                .alpha(0.f)
                                .setDuration(750)
                                .start();
                    }
                }).start();
    }

    /**
     * Sets fill color and stroke together on an oval background
     */
    public static void setColorAndStroke(View view, int color, int strokeWidth, int strokeColor) {
        // Each call builds a fresh drawable, so restyling one circle never changes another.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        drawable.setStroke(strokeWidth, strokeColor);
        ViewUtil2.setBackground(view, drawable);
    }

    /**
     * Does nothing in the layout editor or while no account is set; otherwise it redraws from the
     * account's current service level.
     */
    public void refreshTiers() {
        if (!isInEditMode() && account != null)
            drawTiers(account.getServiceLevel());
    }

    /**
     * Repaints the whole map. It first recomputes the disabled bit from the given level, then
     * applies label fonts and colors for the current colorMode. Next it resets and restyles each
     * tier's circles from its state bits, and finally adds the check mark to the tier at the given
     * level. The enabled and selected bits are not changed here; they come from setSelectedLevel.
     */
    public void drawTiers(ServiceLevel serviceLevel) {
        if(isInEditMode())
            return;

        if(rootView == null) {
            LOG.warn("drawTiers - mRootView is null; aborting!", null);
            return;
        }

        // This field, not the selected bit, decides below which tier gets the check mark.
        selectedLevel = serviceLevel;

        // Tiers below the given level get bit 4, and every index from that level to the end of the
        // array loses it. The enabled and selected bits are left alone, so a tier can end up both
        // selected and disabled.
        int i;

        // mark tiers whose level is less than the active one
        // as disabled
        for (i = ServiceLevel.BASIC.getValue(); i < selectedLevel.getValue(); i++)
            tierStates[i] |= 4;

        // un-disable tiers whose level is at least the active one
        for (i = selectedLevel.getValue(); i < tierStates.length; i++)
            tierStates[i] &= ~4;

        // Only a label whose state is exactly 2, selected and not disabled, gets the medium font.
        // Label i is matched with tierStates[i + 1], which pairs the basic label with index 1.
        if (useTypeface) {
            TextView [] sections = {
                    basicText,
                    plusText,
                    premiumText};

            for (i = 0; i < sections.length; i++)
                if (tierStates[i + 1] == 2)
                    sections[i].setTypeface(mediumFont.getTypeface(getContext()));
                else
                    sections[i].setTypeface(regularFont.getTypeface(getContext()));
        }

        // The plus layout is hidden here and nothing in this class shows it again, so once the
        // test hides it, it stays gone for the life of the view.
        if(TiersNoPlusTest.disablePlusTier()) {
            plusLayout.setVisibility(View.GONE);
            plusTextContainer.setVisibility(View.GONE);
        }

        switch (colorMode) {
            // tier color styling
            case 0:
                basicText.setTextColor(basicTextColor);
                plusText.setTextColor(plusTextColor);
                premiumText.setTextColor(premiumTextColor);
                break;

            // white styling
            case 1:
                basicText.setTextColor(whiteColor);
                plusText.setTextColor(whiteColor);
                premiumText.setTextColor(whiteColor);

                // White mode replaces the gradient lines with thin, flat, semi-transparent white
                // bars.
                int dotLineHeight = context.getResources().getDimensionPixelOffset(R.dimen.pricing_tier_line_height_thin);
                subwayLinePlus1.getLayoutParams().height = dotLineHeight;
                subwayLinePlus1.setBackgroundColor(alphaWhiteColor);
                subwayLinePlus2.getLayoutParams().height = dotLineHeight;
                subwayLinePlus2.setBackgroundColor(alphaWhiteColor);
                subwayLinePremium1.getLayoutParams().height = dotLineHeight;
                subwayLinePremium1.setBackgroundColor(alphaWhiteColor);
                subwayLinePremium2.getLayoutParams().height = dotLineHeight;
                subwayLinePremium2.setBackgroundColor(alphaWhiteColor);
                break;

            // gray styling for text section
            case 2:
                // Text-only mode hides the three tier containers and makes the circle section
                // invisible, which keeps its space in the layout.
                setTextSectionColor();

                basicContainer.setVisibility(View.GONE);
                plusContainer.setVisibility(View.GONE);
                premiumContainer.setVisibility(View.GONE);
                circleSection.setVisibility(View.INVISIBLE);
                break;
        }

        // Each tier is reset first, with all three circles hidden and the container margins
        // zeroed, so styling or check-mark margins from an earlier draw never carry over.
        for (i = ServiceLevel.BASIC.getValue(); i <= ServiceLevel.PREMIUM.getValue(); i++) {
            final TierViews tier = getTierViews(i);

            tier.circleBottom.setVisibility(View.INVISIBLE);
            tier.circleMiddle.setVisibility(View.INVISIBLE);
            tier.circleTop.setVisibility(View.INVISIBLE);
            ((ViewGroup.MarginLayoutParams)tier.container.getLayoutParams()).setMargins(0,0,0,0);

            int state = tierStates[i];

            // The disabled bit is tested before the enabled and selected bits, so a selected tier
            // that is also disabled (state 6) is drawn as disabled. Text-only mode has no case in
            // the inner switch, so disabled tiers get no styling there. With
            // allowDisabledSelection set, the disabled bit only becomes the dim flag passed to the
            // circle and badge styling.
            if (!allowDisabledSelection) {
                if ((state & 4) > 0) { // disabled
                    TierViews t = getTierViews(i);

                    switch (colorMode) {
                        // In colored mode a disabled tier becomes a filled dot: its middle circle
                        // is redrawn solid, with a transparent ring three strokes wide, and its
                        // label takes the same muted color. Basic uses a fixed disabled gray, and
                        // the other tiers use their alpha color.
                        case 0:
                            styleTierCircles(i, true);

                            int color;
                            if(i == ServiceLevel.BASIC.getValue()) {
                                color = getColor(R.color.basic_tier_gray_disabled);

                                setColorAndStroke(t.circleMiddle, color, strokeWidth * 3, transparentColor);
                                t.textView.setTextColor(color);
                                t.circleMiddle.setVisibility(View.VISIBLE);
                            } else {
                                setColorAndStroke(t.circleMiddle, t.alphaColor, strokeWidth * 3, transparentColor);
                                t.textView.setTextColor(t.alphaColor);
                                t.circleMiddle.setVisibility(View.VISIBLE);
                            }
                            break;

                        // In white mode a disabled tier shows only a translucent white middle
                        // circle and a translucent label; the bottom circle stays hidden.
                        case 1:
                            setColorAndStroke(t.circleMiddle, alphaWhiteColor, strokeWidth, transparentColor);
                            t.circleBottom.setVisibility(View.INVISIBLE);
                            t.circleMiddle.setVisibility(View.VISIBLE);
                            t.textView.setTextColor(alphaWhiteColor);
                            break;
                    }
                } else if ((state & 1) > 0) {  // enabled & not active
                    styleTierCircles(i, false);
                } else if ((state & 2) > 0) { // active
                    styleTierBadge(i, false);
                }
            } else {
                // allow disabled selection
                if ((state & 1) > 0)
                    styleTierCircles(i, (state & 4) > 0);
                else if ((state & 2) > 0)
                    styleTierBadge(i, (state & 4) > 0);
            }

            // The check mark follows selectedLevel, the level passed to drawTiers, and is skipped
            // after setShowCheckMark(false).
            if (checkMarkVisible && selectedLevel.getValue() == i) {
                final TierViews t = getTierViews(i);

                Drawable foregroundCheck = context.getResources().getDrawable(R.drawable.ic_tier_check);
                Drawable backgroundCheck = context.getResources().getDrawable(R.drawable.circle_transp_checkmark);

                switch (colorMode) {
                    case 0:
                        // With gradients on, the middle circle shows the check-mark background
                        // tinted with the tier color. The bottom circle becomes a white disc
                        // ringed with the alpha color for basic and the main color for the other
                        // tiers. Without gradients, colored mode draws no check mark.
                        if(gradientEnabled) {
                            ColorUtil.tint(backgroundCheck, whiteColor);
                            ColorUtil.tint(backgroundCheck, t.mainColor);
                            ViewUtil2.setBackground(t.circleMiddle, backgroundCheck);
                            t.circleMiddle.setVisibility(View.VISIBLE);

                            GradientDrawable gradientDrawable = new GradientDrawable();
                            gradientDrawable.setShape(GradientDrawable.OVAL);
                            gradientDrawable.setColor(whiteColor);

                            if(i == ServiceLevel.BASIC.getValue()) {
                                gradientDrawable.setStroke(strokeWidth, t.alphaColor);
                            } else {
                                gradientDrawable.setStroke(strokeWidth, t.mainColor);
                            }
                            ViewUtil2.setBackground(t.circleBottom, gradientDrawable);

                            // The selected tier's container gets left and right margins; the reset
                            // at the top of the loop zeroes them again on the next draw.
                            ViewGroup.MarginLayoutParams textContainerParams = (ViewGroup.MarginLayoutParams)t.container.getLayoutParams();
                            textContainerParams.leftMargin = getResources().getDimensionPixelOffset(R.dimen.pricing_circle_margin_leftright);
                            textContainerParams.rightMargin = getResources().getDimensionPixelOffset(R.dimen.pricing_circle_margin_leftright);
                        }

                        break;

                    case 1:
                        // In white mode a tier whose state is exactly 2 shows the white-tinted
                        // circle background directly as its top layer. Any other state, such as 6
                        // when the level is also disabled, gets the white check icon inset by
                        // activatedInset on every side.
                        if(gradientEnabled) {
                            if (tierStates[i] == 2)
                                foregroundCheck = backgroundCheck;

                            ColorUtil.tint(foregroundCheck, whiteColor);

                            LayerDrawable drawable = new LayerDrawable(new Drawable[] {
                                    foregroundCheck
                            });

                            drawable.setLayerInset(0, activatedInset, activatedInset, activatedInset, activatedInset);

                            if (tierStates[i] == 2)
                                ViewUtil2.setBackground(t.circleTop, foregroundCheck);
                            else
                                ViewUtil2.setBackground(t.circleTop, drawable);

                            t.circleTop.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Switches to text-only mode and redraws; only setColorTheme moves the view back to a circle
     * mode. The redraw happens only if an account is set.
     */
    public void showTextOnly() {
        colorMode = 2;
        refreshTiers();
    }

    /**
     * Resolves a color resource through the stored context without a theme.
     */
    public int getColor(int color) {
        //noinspection deprecation
        return context.getResources().getColor(color);
    }

    /**
     * Shared by the view itself and by its three containers and three labels. Taps on any other
     * view, including the view itself, are ignored.
     */
    private OnClickListener tierClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ServiceLevel levelClicked = null;

            if(v == basicContainer || v == basicText) {
                levelClicked = ServiceLevel.BASIC;
            } else if (v == plusContainer || v == plusText) {
                levelClicked = ServiceLevel.PLUS;
            } else if (v == premiumContainer || v == premiumText){
                levelClicked = ServiceLevel.PREMIUM;
            } else
                return;

            // A disabled tier can only be chosen when allowDisabledSelection is set; otherwise the
            // tap is dropped without any callback.
            if(allowDisabledSelection || (tierStates[levelClicked.getValue()] & 4) == 0) {
                // The state bits are updated before the redraw so the new selection is painted.
                // The redraw still takes the disabled bits and the check mark from the account's
                // level, and it is skipped when no account is set. After it, exactly one callback
                // fires for the chosen tier.
                setSelectedLevel(levelClicked);
                refreshTiers();
                if (tierSelectedListener != null) {
                    if(levelClicked == ServiceLevel.BASIC)
                        tierSelectedListener.onBasicSelected();
                    else if(levelClicked == ServiceLevel.PLUS)
                        tierSelectedListener.onPlusSelected();
                    else if(levelClicked == ServiceLevel.PREMIUM)
                        tierSelectedListener.onPremiumSelected();
                }
            }
        }
    };

    /**
     * Simulates a tap by passing the tier's container to the same listener, so the disabled check
     * and the callbacks apply exactly as for a real tap; null or any other level does nothing.
     */
    public void performTierClick(ServiceLevel levelClicked) {
        if(levelClicked == ServiceLevel.BASIC) {
            tierClickListener.onClick(basicContainer);
        } else if(levelClicked == ServiceLevel.PLUS) {
            tierClickListener.onClick(plusContainer);
        } else if(levelClicked == ServiceLevel.PREMIUM) {
            tierClickListener.onClick(premiumContainer);
        }
    }

    /**
     * Pulses the three tiers left to right, 500 ms apart. With initDelay 200 they start at 200,
     * 700 and 1200 ms, and since each pulse lasts 1500 ms they overlap.
     */
    public void animateTiers(long initDelay) {
        animateTierPulse(ServiceLevel.BASIC.getValue(), initDelay);
        animateTierPulse(ServiceLevel.PLUS.getValue(), initDelay + 500);
        animateTierPulse(ServiceLevel.PREMIUM.getValue(), initDelay + 1000);
    }

    /**
     * Receives one call per accepted selection, whether from a tap or from performTierClick.
     */
    public interface OnTierSelectedListener {
        void onBasicSelected();
        void onPlusSelected();
        void onPremiumSelected();
    }

    /**
     * getTierViews builds a new instance on every call. It holds references to the live views, so
     * styling through it changes the real views.
     */
    private class TierViews {
        public int mainColor;
        public int alphaColor;
        public View circleBottom;
        public View circleMiddle;
        public View circleTop;
        public View dotLine1;
        public View dotLine2;
        public TextView textView;
        public ViewGroup container;
    }

    /**
     * Passing the same instance again does nothing. Otherwise the redraw is posted 10 ms later
     * through HandlerUtil instead of running immediately.
     */
    public void setAccountInfo(AccountInfo2 accountInfo) {
        if (this.account == accountInfo) {
            return;
        }
        this.account = accountInfo;
        HandlerUtil.postDelayed(10, true, new Runnable() {
            @Override
            public void run() {
                refreshTiers();
            }
        });
    }

    /**
     * Takes effect on the next tap and the next draw; nothing is redrawn here.
     */
    public void setAllowDisabledSelection(boolean allowDisabledSelection) {
        this.allowDisabledSelection = allowDisabledSelection;
    }

    /**
     * Also leaves text-only mode, because colorMode is recomputed from the flag alone.
     */
    public void setColorTheme(boolean colorTheme) {
        this.colorTheme = colorTheme;
        colorMode = !colorTheme ? 1 : 0;
        refreshTiers();
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        // if there's a listener set, then also set it on all children so that clicks on them
        // are propagated up
        if(l != null) {
            // Passing null clears only this view's own listener; the containers and labels keep
            // whatever listener they had.
            ViewGroup[] viewGroups = new ViewGroup[]{
                    basicContainer,
                    plusContainer,
                    premiumContainer
            };

            for (ViewGroup viewGroup : viewGroups)
                viewGroup.setOnClickListener(l);

            TextView[] textViews = new TextView[] {
                    basicText,
                    plusText,
                    premiumText
            };

            for(TextView textView : textViews)
                textView.setOnClickListener(l);
        }
    }

    public void setOnPricingTierViewClickListener(OnTierSelectedListener tierSelectedListener) {
        this.tierSelectedListener = tierSelectedListener;
    }

    /**
     * Keeps only the disabled bit of each tier, then marks the chosen tier selected (2) and the
     * others enabled (1). For example, a tier in state 5 drops to 4, then becomes 6 if chosen or 5
     * again if not.
     */
    public void setSelectedLevel(ServiceLevel selectedLevel) {
        int i;
        for (i = ServiceLevel.BASIC.getValue(); i <= ServiceLevel.PREMIUM.getValue(); i++) {
            tierStates[i] &= 4;

            if (i == selectedLevel.getValue())
                tierStates[i] |= 2;
            else
                tierStates[i] |= 1;
        }
    }

    /**
     * Read only by drawTiers, so it takes effect on the next draw.
     */
    public void setShowCheckMark(boolean showCheckMark) {
        this.checkMarkVisible = showCheckMark;
    }

    /**
     * Used by text-only mode; switching back to another mode leaves the labels gray until
     * drawTiers recolors them.
     */
    public void setTextSectionColor() {
        basicText.setTextColor(getColor(R.color.gray_9a));
        plusText.setTextColor(getColor(R.color.gray_9a));
        premiumText.setTextColor(getColor(R.color.gray_9a));
    }
}
