/*
 * Draws four pricing tiers (basic, plus, premium, pro) as stacked circle views with labels and
 * connecting line segments, and turns taps into a tier selection. The constructor inflates one of
 * three layouts chosen by the host activity's plan variant, caches the child views and colors, and
 * reads three boolean style attributes that choose a circle look (mode 0) or a subway look (mode
 * 1). Selection state lives in the tierStates bit array, indexed by ServiceLevel value. drawTiers
 * sets the disabled bit below a given level, then repaints every tier from its bits through
 * getTierViews, applyTierColors, applyCircleColors and setSubwayStyle, and adds the check mark. A
 * tap passes through tierClickListener, which filters tiers by the paywall flags and disabled
 * bits, rewrites the bits with setSelectedLevel, redraws through refresh and then notifies the
 * PricingTierViewClickListener.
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
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evernote.android.font.EvernoteFont;
import com.evernote.client.Account2;
import com.evernote.client.AccountInfo2;
import com.evernote.task.util.AndroidUtils;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.util.ColorUtil;
import com.evernote.util.DisplayUtil;
import com.evernote.util.HandlerUtil;
import com.evernote.util.LocaleUtils2;
import com.evernote.util.ViewUtil2;
import com.obnevio.R;
import com.obnevio.abtest.PlanType;

import app.image.ServiceLevel;

import logging2.Logger2;
import android.animation.AnimatorListenerAdapter;

/**
 * Shows the pricing tiers as circles with their names below.
 */
@SuppressWarnings("UnusedDeclaration")
public class NewPricingTierView extends RelativeLayout {
    /**
     * Written to only when drawTiers finds no inflated root view.
     */
    private static final Logger2 LOG = Logger2.forTag("NewPricingTierView");

    /**
     * Constructor context, used for every resource, color and layout-inflater lookup in this view.
     */
    private Context context;
    /**
     * Supplies the service level that refresh() draws. It stays null unless the host is an
     * EvernotePreferenceActivity with an account or setAccountInfo provides one, and while it is
     * null refresh() draws nothing.
     */
    private AccountInfo2 accountInfo;

    /**
     * Applied only when the custom font attribute is on: the medium face marks the label of a tier
     * that is selected and not disabled, and the regular face is used for the rest.
     */
    private EvernoteFont regularFont = EvernoteFont.ROBOTO_REGULAR;
    private EvernoteFont mediumFont = EvernoteFont.ROBOTO_MEDIUM;

    /**
     * When true, disabled tiers can be tapped and are drawn through the normal enabled or checked
     * paths, with the disabled bit only dimming them.
     */
    protected boolean allowDisabledSelection = false;

    private boolean showCheckMark = true;

    /**
     * When set, taps on BASIC and PLUS are ignored, and the subway look dims circles and those
     * labels.
     */
    private boolean fromMindMapPaywall = false;

    /**
     * Like the mind map flag, but taps on PREMIUM are ignored as well and its label is dimmed too.
     */
    private boolean fromOutlinePaywall = false;

    /**
     * Level last passed to drawTiers. The check mark is drawn on this tier, which need not be the
     * tier carrying the 0x2 bit in tierStates.
     */
    private ServiceLevel selectedLevel = ServiceLevel.BASIC;

    // Per tier flags: 0x1 enabled, 0x2 selected, 0x4 disabled
    protected int[] tierStates = new int[]{
            0,  //0: not shown
            1,  //1: BASIC
            1,  //2: PLUS
            1, //3: PREMIUM
            0,  //4: BUSINESS (not shown)
            1};  //5: PRO

    /**
     * Optional callback. It is told which tier a tap selected, after the view has already redrawn.
     */
    protected PricingTierViewClickListener clickListener;

    public interface PricingTierViewClickListener {
        void onPremiumClick();
        void onBasicClick();
        void onPlusClick();
        void onProClick();
    }

    /**
     * Plan variant read from a TierCarouselOpaqueActivity host. PLAN_B and PLAN_C pick alternate
     * layouts; any other value, or null, picks the default layout.
     */
    private PlanType abTestPlan;

    /**
     * Resolved once in the constructor. Each tier has a solid color for outlines and labels and an
     * alpha variant used mostly when drawing disabled tiers.
     */
    private int activeColor;
    private int whiteAlphaColor;
    private int transparentColor;     // transparent
    private int basicColor;
    private int basicAlphaColor;
    private int plusColor;
    private int plusAlphaColor;
    private int premiumColor;
    private int premiumAlphaColor;
    private int proColor;
    private int proAlphaColor;
    /**
     * Fills the PRO top dot and the PRO label in the subway look.
     */
    private int goldColor;

    /**
     * Circle outline width in whole pixels. Disabled dots use three times this value.
     */
    private int strokeWidth;
    /**
     * Inset, on every side, of the plain check mark inside the top circle in subway mode.
     */
    private int activatedInset;
    private DisplayMetrics displayMetrics;

    // END OF THE COLORS

    //
    // section of view objects
    //

    // Root view
    private ViewGroup rootView;

    // Circle section (top-half)
    public ViewGroup tiersCircleSection;

    // Basic tier views
    private View basicCircleBottom;
    /**
     * Each tier has three stacked circle views. Bottom and middle form the ring in
     * applyTierColors, while the top one carries the pulse animation, the filled dot of
     * applyCircleColors and the subway-mode check mark.
     */
    private View basicCircleMiddle;
    private View basicCircleTop;
    protected TextView basicText;
    protected ViewGroup basicContainer;

    // Plus tier views
    private View plusCircleBottom;
    private View plusCircleMiddle;
    private View plusCircleTop;
    protected TextView plusText;
    protected ViewGroup plusContainer;

    // Premium tier views
    private View premiumCircleBottom;
    private View premiumCircleMiddle;
    private View premiumCircleTop;
    protected TextView premiumText;
    protected ViewGroup premiumContainer;

    // Pro tier views
    private View proCircleBottom;
    private View proCircleMiddle;
    private View proCircleTop;
    protected TextView proText;
    protected ViewGroup proContainer;

    // Text section (bottom-half)
    public ViewGroup textSection;

    // Subway line views
    private View subwayLinePlus1;
    /**
     * Two half-lines lead into each tier from PLUS on. setSubwayStyle colors them from the
     * previous tier's color to this tier's; BASIC has none.
     */
    private View subwayLinePlus2;
    private View subwayLinePremium1;
    private View subwayLinePremium2;
    private View subwayLinePro1;
    private View subwayLinePro2;

    /**
     * These three values come from the styled attributes read in the constructor.
     */
    private boolean customFontEnabled;
    private boolean colorTheme;
    private boolean circleStrokeEnabled;
    /**
     * Set from colorTheme: true gives 0 and false gives 1.
     */
    private int colorThemeMode;                 // 0:circle     1:subway    2:text only, circles hidden

    //
    // end of the section of view objects
    //

    public NewPricingTierView(Context context) {
        this(context, null);
    }

    public NewPricingTierView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewPricingTierView(Context context, AttributeSet attrs, int defStyle) {
        // Order matters here: colors, sizes and views must be cached before refresh() draws with
        // them, and the root is added to this layout only after that first draw.
        super(context, attrs, defStyle);
        ServiceLevel.PRO.getValue();
        this.context = context;

        // abtest settings
        if (context instanceof EvernotePreferenceActivity) {
            // Only a preference-activity host can supply an account here; otherwise accountInfo
            // stays null until setAccountInfo is called.
            final Account2 account = ((EvernotePreferenceActivity) context).getAccount();
            if (account != null) {
                accountInfo = account.getAccountInfo();
            }
        }
        if (context instanceof NewTierCarouselActivity.TierCarouselOpaqueActivity) {
            abTestPlan = ((NewTierCarouselActivity.TierCarouselOpaqueActivity) context).getPlanVariant();
        }
        // end abtest code

        // Initialize all the colors from the colors.xml file
        activeColor = getColorRes(R.color.yxcommon_day_ffffff);
        whiteAlphaColor = getColorRes(R.color.white_alpha);
        transparentColor = getColorRes(R.color.transparent);
        basicColor = getColorRes(R.color.basic_tier_gray);
        basicAlphaColor = getColorRes(R.color.basic_tier_gray_alpha);
        plusColor = getColorRes(R.color.plus_tier_blue);
        plusAlphaColor = getColorRes(R.color.plus_tier_blue_alpha);
        premiumColor = getColorRes(R.color.premium_tier_green);
        premiumAlphaColor = getColorRes(R.color.premium_tier_green_alpha);
        proColor = getColorRes(R.color.pro_tier_ship_gray);
        proAlphaColor = getColorRes(R.color.pro_tier_ship_gray_alpha);
        goldColor = getColorRes(R.color.pro_light_gold);

        // getDimensionPixelOffset truncates the dimension to whole pixels.
        strokeWidth = context.getResources().getDimensionPixelOffset(R.dimen.pricing_stroke_width);
        activatedInset = context.getResources().getDimensionPixelOffset(R.dimen.pricing_activated_state_inner_bounds);
        displayMetrics = new DisplayMetrics();
        DisplayUtil.getWindowManager(context).getDefaultDisplay().getMetrics(displayMetrics);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is chosen by plan variant. Any id missing from the inflated layout leaves the
        // matching field below null.
        if (PlanType.PLAN_B == abTestPlan) {
            rootView = (ViewGroup) inflater.inflate(R.layout.new_pricing_tiers_map_no_premium, null);
        } else if (PlanType.PLAN_C == abTestPlan) {
            rootView = (ViewGroup) inflater.inflate(R.layout.new_pricing_tiers_map_no_plus, null);
        } else {
            rootView = (ViewGroup) inflater.inflate(R.layout.new_pricing_tiers_map, null);
        }

        // circle section views
        tiersCircleSection = (ViewGroup) rootView.findViewById(R.id.tiers_circle_section);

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

        premiumCircleBottom = rootView.findViewById(R.id.premium_circle_bottom);
        premiumCircleMiddle = rootView.findViewById(R.id.premium_circle_middle);
        premiumCircleTop = rootView.findViewById(R.id.premium_circle_top);
        premiumText = (TextView) rootView.findViewById(R.id.premium_text);
        premiumContainer = (ViewGroup) rootView.findViewById(R.id.premium_container);

        proCircleBottom = rootView.findViewById(R.id.pro_circle_bottom);
        proCircleMiddle = rootView.findViewById(R.id.pro_circle_middle);
        proCircleTop = rootView.findViewById(R.id.pro_circle_top);
        proText = (TextView) rootView.findViewById(R.id.pro_text);
        proContainer = (ViewGroup) rootView.findViewById(R.id.pro_container);

        // findViewById returns null for ids that are not in the inflated layout, so each label is
        // checked. Sizes are 15 sp when LocaleUtils2.isChineseMainland() is true and 12 sp
        // otherwise.
        TextView[] texts = new TextView[] {
                basicText,
                plusText,
                premiumText,
                proText
        };
        for (TextView text : texts) {
            if (text != null) {
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, LocaleUtils2.isChineseMainland() ? 15 : 12);
            }
        }

        // text section views
        textSection = (ViewGroup) rootView.findViewById(R.id.text_section);

        subwayLinePlus1 = rootView.findViewById(R.id.subway_line_plus1);
        subwayLinePlus2 = rootView.findViewById(R.id.subway_line_plus2);
        subwayLinePremium1 = rootView.findViewById(R.id.subway_line_premium1);
        subwayLinePremium2 = rootView.findViewById(R.id.subway_line_premium2);
        subwayLinePro1 = rootView.findViewById(R.id.subway_line_pro1);
        subwayLinePro2 = rootView.findViewById(R.id.subway_line_pro2);

        // This goes through the overridden setOnClickListener, so tierClickListener also lands on
        // all eight tier containers and labels.
        setOnClickListener(tierClickListener);

        // Indices follow the order of AndroidUtils.levelAttrs: 0 is custom font (default false), 1
        // is circle stroke (default true) and 2 is color theme (default true). The TypedArray is
        // recycled once read.
        TypedArray a = context.obtainStyledAttributes(attrs, AndroidUtils.levelAttrs);
        customFontEnabled = a.getBoolean(0, false);
        colorTheme = a.getBoolean(2, true);
        circleStrokeEnabled = a.getBoolean(1, true);
        colorThemeMode = colorTheme ? 0 : 1;
        a.recycle();

        // Draws before the root is attached, using any account found above; with no account
        // nothing is drawn yet.
        refresh();
        addView(rootView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Bundles one tier's colors and views so the drawing code can handle the four tiers the same
     * way. For BASIC the subway fields stay null.
     */
    private class TierViewHolder {
        public int color;
        public int alphaColor;
        public View circleBottom;
        public View circleMiddle;
        public View circleTop;
        public View subwayLine1;
        public View subwayLine2;
        public TextView text;
        public ViewGroup container;
    }

    /**
     * Maps a ServiceLevel value to that tier's views and builds a new holder on each call. A value
     * matching none of the four tiers, such as BUSINESS, returns a holder whose fields are all
     * null or zero.
     */
    private TierViewHolder getTierViews(final int viewIndex) {
        final TierViewHolder tier = new TierViewHolder();
        if (viewIndex == ServiceLevel.BASIC.getValue()) {
            ServiceLevel.BASIC.name();
            tier.color = basicColor;
            tier.alphaColor = basicAlphaColor;
            tier.circleBottom = basicCircleBottom;
            tier.circleMiddle = basicCircleMiddle;
            tier.circleTop = basicCircleTop;
            tier.text = basicText;
            tier.container = basicContainer;
        } else if (viewIndex == ServiceLevel.PLUS.getValue()) {
            ServiceLevel.PLUS.name();
            tier.color = plusColor;
            tier.alphaColor = plusAlphaColor;
            tier.circleBottom = plusCircleBottom;
            tier.circleMiddle = plusCircleMiddle;
            tier.circleTop = plusCircleTop;
            tier.subwayLine1 = subwayLinePlus1;
            tier.subwayLine2 = subwayLinePlus2;
            tier.text = plusText;
            tier.container = plusContainer;
        } else if (viewIndex == ServiceLevel.PREMIUM.getValue()) {
            ServiceLevel.PREMIUM.name();
            tier.color = premiumColor;
            tier.alphaColor = premiumAlphaColor;
            tier.circleBottom = premiumCircleBottom;
            tier.circleMiddle = premiumCircleMiddle;
            tier.circleTop = premiumCircleTop;
            tier.subwayLine1 = subwayLinePremium1;
            tier.subwayLine2 = subwayLinePremium2;
            tier.text = premiumText;
            tier.container = premiumContainer;
        } else if (viewIndex == ServiceLevel.PRO.getValue()) {
            ServiceLevel.PRO.name();
            tier.color = proColor;
            tier.alphaColor = proAlphaColor;
            tier.circleBottom = proCircleBottom;
            tier.circleMiddle = proCircleMiddle;
            tier.circleTop = proCircleTop;
            tier.subwayLine1 = subwayLinePro1;
            tier.subwayLine2 = subwayLinePro2;
            tier.text = proText;
            tier.container = proContainer;
        }
        return tier;
    }

    /**
     * Draws the circles of a tier for the current color theme mode.
     */
    private void applyTierColors(final int viewIndex, final boolean disabled) {
        // Mode 0 draws a ring: the bottom circle has the active color as both fill and outline (or
        // transparent when strokes are off), and the middle circle has the same fill with the tier
        // color as its outline; the label and lines then take tier colors. Mode 1 draws only an
        // active-color outline and dims it to 0.54 alpha when the tier is disabled or the view was
        // opened from either paywall. Mode 2 changes nothing.
        final TierViewHolder tier = getTierViews(viewIndex);

        if (colorThemeMode == 0) {
            // circle mode
            if (circleStrokeEnabled) {
                setColorAndStroke(tier.circleBottom, activeColor, strokeWidth, activeColor);
                setColorAndStroke(tier.circleMiddle, activeColor, strokeWidth, tier.color);
            } else {
                setColorAndStroke(tier.circleBottom, transparentColor, strokeWidth, transparentColor);
                setColorAndStroke(tier.circleMiddle, transparentColor, strokeWidth, tier.color);
            }
            tier.circleBottom.setVisibility(VISIBLE);
            tier.circleMiddle.setVisibility(VISIBLE);
            tier.text.setTextColor(tier.color);
            // Passes 0.5 as the blend ratio for the gradient midpoint.
            setSubwayStyle(viewIndex, tier, 0.5f);
        } else if (colorThemeMode == 1) {
            // subway mode
            setColorAndStroke(tier.circleBottom, transparentColor, strokeWidth, transparentColor);
            setColorAndStroke(tier.circleMiddle, transparentColor, strokeWidth, activeColor);
            tier.circleBottom.setVisibility(VISIBLE);
            tier.circleMiddle.setVisibility(VISIBLE);
            if (disabled) {
                tier.circleBottom.setAlpha(0.54f);
                tier.circleMiddle.setAlpha(0.54f);
            } else if (fromMindMapPaywall) {
                tier.circleBottom.setAlpha(0.54f);
                tier.circleMiddle.setAlpha(0.54f);
            } else if (fromOutlinePaywall) {
                tier.circleBottom.setAlpha(0.54f);
                tier.circleMiddle.setAlpha(0.54f);
            } else {
                tier.circleBottom.setAlpha(1f);
                tier.circleMiddle.setAlpha(1f);
            }
        }
    }

    // Fills the subway lines before a tier with a gradient from the previous tier's color.
    private void setSubwayStyle(final int viewIndex, TierViewHolder tier, float ratio) {
        // Skipped for BASIC, whose holder has no lines. For PRO (5), the index before it is 4,
        // which is BUSINESS, so it steps back to 3 and blends from the PREMIUM color. For PLUS it
        // blends from BASIC's alpha color, or from the disabled gradient gray with ratio 0.4 when
        // BASIC carries the disabled bit.
        if (tier.subwayLine1 != null && tier.subwayLine2 != null) {
            final int lightgray;
            final int gold = tier.color;

            final int previousViewIndex = (viewIndex - 1 == ServiceLevel.BUSINESS.getValue()) ? viewIndex - 2 : viewIndex - 1;
            if (previousViewIndex == ServiceLevel.BASIC.getValue()) {
                final boolean prevTierDisabled = (tierStates[previousViewIndex] & 0x4) > 0;
                if (prevTierDisabled) {
                    lightgray = getColorRes(R.color.basic_tier_gray_disabled_gradient);
                    ratio = 0.4f;
                } else {
                    lightgray = getTierViews(previousViewIndex).alphaColor;
                }
            } else {
                lightgray = getTierViews(previousViewIndex).color;
            }

            // The blended midpoint ends line one and starts line two, so the two half-lines read
            // as one continuous gradient from the previous tier's color to this tier's.
            final int middleOfGradient = ColorUtil.blend(lightgray, gold, ratio);

            GradientDrawable drawable1 = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{lightgray, middleOfGradient});
            GradientDrawable drawable2 = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{middleOfGradient, gold});
            ViewUtil2.setBackground(tier.subwayLine1, drawable1);
            ViewUtil2.setBackground(tier.subwayLine2, drawable2);
        }
    }

    /**
     * Draws a tier flagged as selected: the ring from applyTierColors, plus, in subway mode, a
     * filled top dot. The dot is gold for PRO and the active color for the others, and is dimmed
     * to 0.54 when greyed. In mode 0 the result matches an unselected tier.
     */
    private void applyCircleColors(final int viewIndex, final boolean greyed) {
        final TierViewHolder tier = getTierViews(viewIndex);
        applyTierColors(viewIndex, greyed);
        if (colorThemeMode == 1) {
            proText.setTextColor((viewIndex == ServiceLevel.PRO.getValue()) ? goldColor : activeColor);
            int goldReally = (viewIndex == ServiceLevel.PRO.getValue()) ? goldColor : activeColor;

            GradientDrawable circleDrawable1 = new GradientDrawable();
            circleDrawable1.setShape(GradientDrawable.OVAL);
            circleDrawable1.setColor(goldReally);
            ViewUtil2.setBackground(tier.circleTop, circleDrawable1);

            tier.circleTop.setVisibility(VISIBLE);
            if (greyed) {
                tier.circleTop.setAlpha(0.54f);
            } else {
                tier.circleTop.setAlpha(1f);
            }
        }
    }


    /**
     * Fades the top circle in to half opacity over 750 ms after startDelay, then fades it out to
     * zero over another 750 ms. Any running animation is cancelled first so repeated calls restart
     * cleanly. Afterwards the circle stays VISIBLE at alpha 0.
     */
    private void animateTierPulse(final int index, long startDelay) {
        final TierViewHolder tier = getTierViews(index);
        tier.circleTop.animate().cancel();
        tier.circleTop.setVisibility(VISIBLE);
        setColorAndStroke(tier.circleTop, activeColor, strokeWidth, activeColor);
        tier.circleTop.setAlpha(0f);

        tier.circleTop.animate()
                .alpha(0.5f)
                .setDuration(750)
                .setStartDelay(startDelay)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // ViewPropertyAnimator keeps its listener and start delay for later
                        // animations, so both are reset here. Without clearing the listener, the
                        // end of the fade-out would call this method again and the pulse would
                        // loop.
                        tier.circleTop.animate()
                                .setListener(null)
                                .setStartDelay(0)
                                .alpha(0f)
                                .setDuration(750)
                                .start();
                    }

                }).start();
    }

    /**
     * Replaces the view's background with a new oval. GradientDrawable insets the oval by half the
     * stroke width, so a transparent stroke still shrinks the visible fill.
     */
    @SuppressWarnings("ResourceAsColor")
    public static void setColorAndStroke(View view, int fillColor, int strokeWeight, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(fillColor);
        drawable.setStroke(strokeWeight, strokeColor);
        ViewUtil2.setBackground(view, drawable);
    }

    /**
     * Redraws from the account's service level. It does nothing in the layout editor or without
     * account info, so bits changed by setSelectedLevel stay undrawn until a later draw.
     */
    public void refresh() {
        if (isInEditMode()) {
            return;
        }
        if (accountInfo != null) {
            drawTiers(accountInfo.getServiceLevel());
        }
    }

    /**
     * @param maxServiceLevel The user's current service level; lower tiers are drawn as disabled.
     */
    public void drawTiers(final ServiceLevel maxServiceLevel) {
        // The steps run in this order: store the level, rewrite the disabled bits, style the
        // labels for the color mode, then redraw each tier from its bits and add the check mark.
        if (isInEditMode()) {
            return;
        }
        if (rootView == null) {
            LOG.warn("drawTiers - mRootView is null; aborting!", null);
            return;
        }

        // Example: for PREMIUM (3), the loops below set bit 0x4 on indexes 1 and 2 and clear it on
        // 3 to 5. The enabled and selected bits are left alone, so a tier can be disabled and
        // selected at once, which is value 6.
        selectedLevel = maxServiceLevel;

        // tiers below the current level are disabled
        for (int i = ServiceLevel.BASIC.getValue(); i < selectedLevel.getValue(); i++) {
            tierStates[i] |= 0x4; // disabled flag
        }
        for (int i = selectedLevel.getValue(); i < tierStates.length; i++) {
            tierStates[i] &= ~0x4; // removes the disabled flag
        }

        // textViews[i] lines up with tierStates[i + 1] because of the null placeholder at the
        // BUSINESS slot. Only the value 2, selected and not disabled, gets the medium face.
        if (customFontEnabled) {
            TextView[] textViews = new TextView[] {
                    basicText,
                    plusText,
                    premiumText,
                    null,
                    proText };
            for (int i = 0; i < textViews.length; i++) {
                if (textViews[i] != null) {
                    if (tierStates[i + 1] == 2) { // checked
                        textViews[i].setTypeface(mediumFont.getTypeface(getContext()));
                    } else {
                        textViews[i].setTypeface(regularFont.getTypeface(getContext()));
                    }
                }
            }
        }

        // These are base label colors; the per-tier loop below may overwrite them, since
        // applyTierColors and the disabled branch also set label colors.
        if(colorThemeMode == 0) {
            basicText.setTextColor(basicColor);
            plusText.setTextColor(plusColor);
            premiumText.setTextColor(premiumColor);
            proText.setTextColor(proColor);
        } else if(colorThemeMode == 1) {
            // From either paywall the lower labels are dimmed. The outline paywall dims PREMIUM as
            // well, matching the tiers each paywall refuses on tap.
            if (fromMindMapPaywall || fromOutlinePaywall) {
                basicText.setTextColor(whiteAlphaColor);
                plusText.setTextColor(whiteAlphaColor);
                if (fromOutlinePaywall) {
                    premiumText.setTextColor(whiteAlphaColor);
                } else {
                    premiumText.setTextColor(activeColor);
                }
            } else {
                basicText.setTextColor(activeColor);
                plusText.setTextColor(activeColor);
                premiumText.setTextColor(activeColor);
            }

            proText.setTextColor(activeColor);

            // Subway mode thins all six lines and paints them a flat whiteAlphaColor. Mode 1 never
            // calls setSubwayStyle, so no gradient replaces these colors.
            int height = context.getResources().getDimensionPixelOffset(R.dimen.pricing_tier_line_height_thin);
            subwayLinePlus1.getLayoutParams().height = height;
            subwayLinePlus1.setBackgroundColor(whiteAlphaColor);
            subwayLinePlus2.getLayoutParams().height = height;
            subwayLinePlus2.setBackgroundColor(whiteAlphaColor);
            subwayLinePremium1.getLayoutParams().height = height;
            subwayLinePremium1.setBackgroundColor(whiteAlphaColor);
            subwayLinePremium2.getLayoutParams().height = height;
            subwayLinePremium2.setBackgroundColor(whiteAlphaColor);
            subwayLinePro1.getLayoutParams().height = height;
            subwayLinePro1.setBackgroundColor(whiteAlphaColor);
            subwayLinePro2.getLayoutParams().height = height;
            subwayLinePro2.setBackgroundColor(whiteAlphaColor);
        } else if (colorThemeMode == 2) {
            // Text-only mode: gray labels with a gold PRO label, tier containers removed, and the
            // circle row made INVISIBLE so that it still holds its space.
            setTextSectionColor();
            basicContainer.setVisibility(View.GONE);
            plusContainer.setVisibility(View.GONE);
            premiumContainer.setVisibility(View.GONE);
            proContainer.setVisibility(View.GONE);
            tiersCircleSection.setVisibility(INVISIBLE);
        }

        // Draw the tiers, based on the tierStates.
        for (int level = ServiceLevel.BASIC.getValue(); level <= ServiceLevel.PRO.getValue(); level++) {
            if (level == ServiceLevel.BUSINESS.getValue()) {
                // skip Business
                continue;
            }
            // Every circle is hidden and every container margin is zeroed first, so nothing from
            // an earlier draw survives; the branches below turn back on only what the tier's bits
            // call for.
            final TierViewHolder tier = getTierViews(level);
            tier.circleBottom.setVisibility(INVISIBLE);
            tier.circleMiddle.setVisibility(INVISIBLE);
            tier.circleTop.setVisibility(INVISIBLE);

            final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) tier.container.getLayoutParams();
            lp.setMargins(0,0,0,0);

            final int state = tierStates[level];
            // With disabled selection off, the disabled bit is checked before the others, so a
            // disabled tier flagged as selected (6) is still drawn as disabled.
            if (!allowDisabledSelection) {
                // preferred settings
                if ((state & 0x4) > 0) { // disabled
                    final TierViewHolder tier2 = getTierViews(level);
                    if (colorThemeMode == 0) {
                        // The ring is drawn first, then its middle circle is replaced by a filled
                        // dot whose triple-width transparent outline pulls the fill inward. BASIC
                        // uses its own disabled gray; the other tiers use their alpha color.
                        applyTierColors(level, true);

                        if (level == ServiceLevel.BASIC.getValue()) {
                            int grayColor = getColorRes(R.color.basic_tier_gray_disabled);
                            setColorAndStroke(tier2.circleMiddle, grayColor, strokeWidth * 3, transparentColor);
                            tier2.text.setTextColor(grayColor);
                        } else {
                            setColorAndStroke(tier2.circleMiddle, tier2.alphaColor, strokeWidth * 3, transparentColor);
                            tier2.text.setTextColor(tier2.alphaColor);
                        }

                        tier2.circleMiddle.setVisibility(VISIBLE);
                    } else if (colorThemeMode == 1) {
                        // Subway mode shows only a filled whiteAlphaColor middle dot and a label
                        // in the same color.
                        setColorAndStroke(tier2.circleMiddle, whiteAlphaColor, strokeWidth, transparentColor);
                        tier2.circleBottom.setVisibility(INVISIBLE);
                        tier2.circleMiddle.setVisibility(VISIBLE);

                        tier2.text.setTextColor(whiteAlphaColor);
                    }
                } else if ((state & 0x1) > 0) { // enabled but unchecked
                    applyTierColors(level, false);
                } else if ((state & 0x2) > 0) { // enabled and checked
                    applyCircleColors(level, false);
                }
            } else {
                // disabled tiers may be selected too
                if ((state & 0x1) > 0) { // enabled but unchecked
                    // Here the disabled bit only dims, and the enabled or selected bit picks the
                    // look, so values 5 and 6 draw like 1 and 2, at 0.54 alpha in subway mode.
                    applyTierColors(level, (state & 0x4) > 0);
                } else if ((state & 0x2) > 0) { // checked
                    applyCircleColors(level, (state & 0x4) > 0);
                }
            }

            // The check mark follows selectedLevel, the level this call received, not the 0x2 bit
            // that a tap sets.
            if (showCheckMark && selectedLevel.getValue() == level) {
                final TierViewHolder tier2 = getTierViews(level);

                final Drawable checkMark = context.getResources().getDrawable(R.drawable.ic_tier_check);
                final Drawable circleCheckMark = context.getResources().getDrawable(R.drawable.circle_transp_checkmark);

                if (colorThemeMode == 0) {
                    // With the stroke attribute off, mode 0 draws no check mark at all.
                    if (circleStrokeEnabled) {
                        ColorUtil.tint(circleCheckMark, activeColor);
                        ColorUtil.tint(circleCheckMark, tier2.color);

                        ViewUtil2.setBackground(tier2.circleMiddle, circleCheckMark);
                        tier2.circleMiddle.setVisibility(VISIBLE);

                        // Under the check mark the bottom circle becomes an active-color disc with
                        // a tier-colored border; BASIC's border uses its alpha color.
                        GradientDrawable circleDrawable = new GradientDrawable();
                        circleDrawable.setShape(GradientDrawable.OVAL);
                        circleDrawable.setColor(activeColor);
                        if (level == ServiceLevel.BASIC.getValue()) {
                            circleDrawable.setStroke(strokeWidth, tier2.alphaColor); // circle border color
                        } else {
                            circleDrawable.setStroke(strokeWidth, tier2.color); // circle border color
                        }
                        ViewUtil2.setBackground(tier2.circleBottom, circleDrawable);

                        // Side margins are set only on the checked tier, because the loop zeroed
                        // every margin before.
                        ViewGroup.MarginLayoutParams container = (ViewGroup.MarginLayoutParams) tier2.container.getLayoutParams();
                        container.leftMargin = getResources().getDimensionPixelOffset(R.dimen.pricing_circle_margin_leftright);
                        container.rightMargin = getResources().getDimensionPixelOffset(R.dimen.pricing_circle_margin_leftright);
                    }
                } else if (colorThemeMode == 1) {
                    if (circleStrokeEnabled) {
                        final Drawable chosen;
                        if (tierStates[level] == 2) {  // selected and not disabled: circled check mark
                            chosen = circleCheckMark;
                        } else {
                            chosen = checkMark;
                        }

                        if (fromMindMapPaywall) {
                            ColorUtil.tint(chosen, whiteAlphaColor);
                        } else if (fromOutlinePaywall){
                            ColorUtil.tint(chosen, whiteAlphaColor);
                        } else {
                            ColorUtil.tint(chosen, activeColor);
                        }

                        // The plain check mark is wrapped so that it sits activatedInset pixels in
                        // from each edge of the top circle, while the circled variant fills the
                        // circle with no inset.
                        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{chosen});

                        layerDrawable.setLayerInset(0, activatedInset, activatedInset, activatedInset, activatedInset);

                        if(tierStates[level] == 2) { // the circled check mark is drawn without inset
                            ViewUtil2.setBackground(tier2.circleTop, chosen);
                        } else {
                            ViewUtil2.setBackground(tier2.circleTop, layerDrawable);
                        }

                        tier2.circleTop.setVisibility(VISIBLE);
                    }
                }
            }
        }
    }
    /**
     * Resolves a color resource through the constructor context; Resources.getColor(int) applies
     * no theme.
     */
    public int getColorRes(int id) {
        return context.getResources().getColor(id);
    }

    /**
     * Maps the tapped container or label to a tier, and ignores taps on anything else, this view
     * included. Paywall flags then drop lower tiers, and disabled tiers are dropped unless
     * allowDisabledSelection is on. Accepted taps rewrite the bits and redraw before clickListener
     * runs, so the callback sees the updated view.
     */
    private View.OnClickListener tierClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            final ServiceLevel selection;

            if (v == basicContainer || v == basicText) {
                selection = ServiceLevel.BASIC;
            } else if (v == plusContainer || v == plusText) {
                selection = ServiceLevel.PLUS;
            } else if (v == premiumContainer || v == premiumText) {
                selection = ServiceLevel.PREMIUM;
            } else if (v == proContainer || v == proText) {
                selection = ServiceLevel.PRO;
            } else {
                return;
            }
            // the mind map and outline paywalls only accept higher tiers
            if (fromMindMapPaywall) {
                if (selection == ServiceLevel.BASIC) {
                    return;
                } else if (selection == ServiceLevel.PLUS) {
                    return;
                }
            }
            if (fromOutlinePaywall) {
                if (selection == ServiceLevel.BASIC) {
                    return;
                } else if (selection == ServiceLevel.PLUS) {
                    return;
                } else if (selection == ServiceLevel.PREMIUM) {
                    return;
                }
            }
            // Example: after drawTiers(PREMIUM), PLUS carries bit 0x4, so a tap on it is dropped,
            // while a tap on PRO is accepted.
            if (allowDisabledSelection || (tierStates[selection.getValue()] & 0x4) == 0) {
                setSelectedLevel(selection);
                refresh();

                if (clickListener != null) {
                    if (selection == ServiceLevel.BASIC) {
                        clickListener.onBasicClick();
                    } else if (selection == ServiceLevel.PLUS) {
                        clickListener.onPlusClick();
                    } else if (selection == ServiceLevel.PREMIUM) {
                        clickListener.onPremiumClick();
                    } else if (selection == ServiceLevel.PRO) {
                        clickListener.onProClick();
                    }
                }
            }
        }
    };

    /**
     * Selects a tier from code by replaying a tap on its container, so the paywall and disabled
     * filtering and the callback all apply. BUSINESS or null selects nothing.
     */
    public void onTierClicked(ServiceLevel selection) {

        if (selection == ServiceLevel.BASIC) {
            tierClickListener.onClick(basicContainer);
        } else if (selection == ServiceLevel.PLUS) {
            tierClickListener.onClick(plusContainer);
        } else if (selection == ServiceLevel.PREMIUM) {
            tierClickListener.onClick(premiumContainer);
        } else if (selection == ServiceLevel.PRO) {
            tierClickListener.onClick(proContainer);
        }
    }

    /**
     * Pulses the four tiers left to right, 500 ms apart. With startDelay 200 they start at 200,
     * 700, 1200 and 1700 ms; each lasts 1500 ms, so the last one ends 3200 ms after the call.
     */
    public void animateTiers(long startDelay) {
        animateTierPulse(ServiceLevel.BASIC.getValue(), startDelay);
        animateTierPulse(ServiceLevel.PLUS.getValue(), startDelay + 500);
        animateTierPulse(ServiceLevel.PREMIUM.getValue(), startDelay + 1000);
        animateTierPulse(ServiceLevel.PRO.getValue(), startDelay + 1500);
    }

    //
    // Public API
    //

    public void setAccountInfo(final AccountInfo2 accountInfo2) {
        // The same instance needs no redraw. For a new one, the redraw is posted through
        // HandlerUtil with a 10 ms delay instead of running right away.
        if (accountInfo == accountInfo2) {
            return;
        }
        accountInfo = accountInfo2;

        HandlerUtil.postDelayed(10L, true, new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    /**
     * Takes effect on the next tap and the next draw; nothing is redrawn here.
     */
    public void setAllowDisabledSelection(boolean allow) {
        allowDisabledSelection = allow;
    }

    /**
     * true selects the circle look (mode 0) and false the subway look (mode 1), and the view
     * redraws at once.
     */
    public void setColorTheme(boolean value) {
        colorTheme = value;
        colorThemeMode = colorTheme ? 0 : 1;
        refresh();
    }

    /**
     * Filters the next tap at once, but the dimming shows only after the next draw.
     */
    public void setFromMindMapPaywall(boolean value) {
        fromMindMapPaywall = value;
    }

    public void setFromOutlinePaywall(boolean value) {
        fromOutlinePaywall = value;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // The same listener goes on all eight tier containers and labels, so a tap anywhere on a
        // tier reaches it. Passing null clears only this view's own listener and leaves the
        // children's listeners in place.
        super.setOnClickListener(listener);

        if (listener != null) {
            View[] views = new View[] {
                    basicContainer,
                    plusContainer,
                    premiumContainer,
                    proContainer,
                    basicText,
                    plusText,
                    premiumText,
                    proText };
            for (View view : views) {
                view.setOnClickListener(listener);
            }
        }
    }

    /**
     * Shows the tiers without taking taps: the containers and labels lose their listener and stop
     * being clickable. A selection made in code (onTierClicked) still goes through.
     */
    public void setReadOnlyMode() {
        View[] views = new View[] {
                basicContainer,
                plusContainer,
                premiumContainer,
                proContainer,
                basicText,
                plusText,
                premiumText,
                proText };
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(null);
                view.setClickable(false);
            }
        }
        super.setOnClickListener(null);
        setClickable(false);
    }

    /**
     * Replaces any earlier callback. With null, taps still select and redraw but notify nobody.
     */
    public void setOnPricingTierViewClickListener(PricingTierViewClickListener listener) {
        clickListener = listener;
    }

    /**
     * Example: selecting PLUS while BASIC is disabled leaves BASIC at 5, PLUS at 2, and PREMIUM
     * and PRO at 1; BUSINESS is untouched. Only the bits change, so callers redraw afterwards.
     */
    public void setSelectedLevel(ServiceLevel selection) {
        for (int i = ServiceLevel.BASIC.getValue(); i <= ServiceLevel.PRO.getValue(); i++) {
            if (i == ServiceLevel.BUSINESS.getValue()) {
                // skip Business
                continue;
            }
            tierStates[i] &= 0x4; // keeps the disabled flag (and accordingly removes the enabled and selected flags)
            if (i == selection.getValue()) {
                tierStates[i] |= 0x2; // selected flag
            } else {
                tierStates[i] |= 0x1; // enabled flag
            }
        }
    }

    /**
     * Read only while drawing, so the change shows on the next draw.
     */
    public void setShowCheckMark(boolean show) {
        showCheckMark = show;
    }

    /**
     * Used by the text-only mode: gray labels, with PRO in pro_light_gold, the same resource as
     * goldColor.
     */
    public void setTextSectionColor() {
        basicText.setTextColor(getColorRes(R.color.gray_9a));
        plusText.setTextColor(getColorRes(R.color.gray_9a));
        premiumText.setTextColor(getColorRes(R.color.gray_9a));
        proText.setTextColor(getColorRes(R.color.pro_light_gold));
    }
}
