/*
 * Shows four account tier sections and marks every tier below the account's service level as
 * disabled in a per-level bit array, so those tiers are dimmed and ignore taps. drawTiers turns
 * that array into label colors, icon alpha, section backgrounds, alpha and elevation.
 * setSelectedLevel and the shared click listener set the checked and enabled bits for a tapped
 * tier, then redraw and notify an OnPricingTierViewClickListener. Indexes into levelFlags are
 * ServiceLevel.getValue() results, so each value used must be below 6.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evernote.android.font.EvernoteFont;
import com.evernote.client.Account2;
import com.evernote.client.AccountInfo2;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.util.DisplayUtil;
import com.evernote.util.HandlerUtil;
import com.evernote.util.LocaleUtils2;
import com.evernote.util.ViewUtil2;
import com.obnevio.R;

import app.image.ServiceLevel;

import logging2.Logger2;

/**
 * Account tier picker showing the basic, plus, premium and pro sections.
 */
public class RedesignPricingTierView extends RelativeLayout {

    private static final Logger2 LOG = Logger2.forTag("RedesignPricingTierView");

    public interface OnPricingTierViewClickListener {
        public void onBasicClicked();
        public void onPlusClicked();
        public void onPremiumClicked();
        public void onProClicked();
    }

    private AccountInfo2 accountInfo;

    private Context context;

    public ViewGroup basicSection;
    public ViewGroup plusSection;
    public ViewGroup premiumSection;
    public ViewGroup proSection;

    protected TextView basicText;

    protected TextView plusText;

    protected TextView premiumText;

    protected TextView proText;

    private DisplayMetrics displayMetrics;

    private ViewGroup rootView;

    private int basicAlphaColor;

    private int plusAlphaColor;

    private int premiumAlphaColor;

    private int proAlphaColor;

    private ServiceLevel selectedLevel;

    protected OnPricingTierViewClickListener listener;

    protected boolean allowDisabledSelection = false;

    /**
     * One entry per ServiceLevel value, holding the FLAG_ bits below; the initial entries hold
     * only FLAG_ENABLE or nothing, so no tier starts checked or disabled.
     */
    protected int[] levelFlags = new int[]{
            0,
            1,
            1,
            1,
            0,
            1,
    };

    protected static final int FLAG_ENABLE = 0x01;
    protected static final int FLAG_CHECKED = 0x02;
    protected static final int FLAG_DISABLED = 0x04;

    public int getColorRes(int id)
    {
        return context.getResources().getColor(id);
    }
    protected ImageView basicAccountIcon;
    protected ImageView plusAccountIcon;
    protected ImageView premiumAccountIcon;
    protected ImageView proAccountIcon;

    protected ImageView basicSelectIcon;
    protected ImageView plusSelectIcon;
    protected ImageView premiumSelectIcon;
    protected ImageView proSelectIcon;

    public RedesignPricingTierView(Context context) {
        this(context, null);
    }

    public RedesignPricingTierView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public RedesignPricingTierView(Context context,
                                   AttributeSet attrs,
                                   int defStyle) {
    	super(context, attrs, defStyle);

        EvernoteFont fontLight = EvernoteFont.ROBOTO_REGULAR;
        EvernoteFont fontBold = EvernoteFont.ROBOTO_MEDIUM;
        selectedLevel = ServiceLevel.BASIC;

        ServiceLevel.PRO.getValue();

        // store a context for later
        this.context = context;

        // the activity context needed for account data
        if (context instanceof EvernotePreferenceActivity) {
            EvernotePreferenceActivity activity = (EvernotePreferenceActivity) context;
            Account2 account = activity.getAccount();
            if (account != null) {
                accountInfo = account.getAccountInfo();
            }

        }

        final int baseGrayColor = getColorRes(R.color.basic_tier_gray);
        basicAlphaColor = getColorRes(R.color.basic_tier_gray_alpha);

        final int basePlusColor = getColorRes(R.color.plus_tier_blue);
        plusAlphaColor = getColorRes(R.color.plus_tier_blue_alpha);

        final int basePremiumColor = getColorRes(R.color.premium_tier_green);
        premiumAlphaColor = getColorRes(R.color.premium_tier_green_alpha);

        final int baseProColor = getColorRes(R.color.pro_tier_ship_gray);
        proAlphaColor = getColorRes(R.color.pro_tier_ship_gray_alpha);

        displayMetrics = new DisplayMetrics();
        DisplayUtil.getWindowManager(this.context).getDefaultDisplay().getMetrics(displayMetrics);

        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent, so the layout params of the XML root are not applied; the
        // view is added at the end of the constructor with full width and wrap-content height.
        rootView = (ViewGroup) inflater.inflate(R.layout.redesign_pricing_tiers_map, null);
        basicSection = (ViewGroup) rootView.findViewById(R.id.redesign_section_basic);
        plusSection = (ViewGroup) rootView.findViewById(R.id.redesign_section_plus);
        premiumSection = (ViewGroup) rootView.findViewById(R.id.redesign_section_premium);
        proSection = (ViewGroup) rootView.findViewById(R.id.redesign_section_pro);

        basicText = (TextView) rootView.findViewById(R.id.redesign_basic_text);
        plusText = (TextView) rootView.findViewById(R.id.redesign_plus_text);
        premiumText = (TextView) rootView.findViewById(R.id.redesign_premium_text);
        proText = (TextView) rootView.findViewById(R.id.redesign_pro_text);

        basicAccountIcon = (ImageView) rootView.findViewById(R.id.redesign_basic_icon_account);
        plusAccountIcon = (ImageView) rootView.findViewById(R.id.redesign_plus_icon_account);
        premiumAccountIcon = (ImageView) rootView.findViewById(R.id.redesign_premium_icon_account);
        proAccountIcon = (ImageView) rootView.findViewById(R.id.redesign_pro_icon_account);

        basicSelectIcon = (ImageView) rootView.findViewById(R.id.redesign_basic_icon_select);
        plusSelectIcon = (ImageView) rootView.findViewById(R.id.redesign_plus_icon_select);
        premiumSelectIcon = (ImageView) rootView.findViewById(R.id.redesign_premium_icon_select);
        proSelectIcon = (ImageView) rootView.findViewById(R.id.redesign_pro_icon_select);

        // The pro section is hidden with GONE, taking no space, unless isChinaAccount() returns true.
        if (com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().isChinaAccount()) {
            proSection.setVisibility(View.VISIBLE);
        } else {
            proSection.setVisibility(View.GONE);
        }

        // Goes through the override below, which also installs the listener on each of the four
        // sections, so a tap on a section reaches tierClickListener with that section as v.
        setOnClickListener(tierClickListener);

        // Drawn before the content is added; without account info this returns at once.
        drawTiers();

        final LayoutParams lp =
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(rootView, lp);

    }

    private class TierViews {
        TextView label;
        int           alphaColor;
        ImageView selectIcon;
        ImageView accountIcon;
    }

    /**
     * Maps a ServiceLevel value to that tier's views and alpha color; any other value, such as the
     * business level, yields an object with null views and alpha color 0.
     */
    private TierViews findTierViews(int tierLevel) {
        final TierViews views = new TierViews();
        if (tierLevel == ServiceLevel.BASIC.getValue()) {
            ServiceLevel.BASIC.name();

            views.alphaColor = basicAlphaColor;
            views.label = basicText;
            views.selectIcon = basicSelectIcon;
            views.accountIcon = basicAccountIcon;
        } else if (tierLevel == ServiceLevel.PLUS.getValue()) {
            ServiceLevel.PLUS.name();
            views.alphaColor = plusAlphaColor;
            views.label = plusText;
            views.selectIcon = plusSelectIcon;
            views.accountIcon = plusAccountIcon;
        } else if (tierLevel == ServiceLevel.PREMIUM.getValue()) {
            ServiceLevel.PREMIUM.name();
            views.alphaColor = premiumAlphaColor;
            views.label = premiumText;
            views.selectIcon = premiumSelectIcon;
            views.accountIcon = premiumAccountIcon;
        } else if (tierLevel == ServiceLevel.PRO.getValue()) {
            ServiceLevel.PRO.name();
            views.alphaColor = proAlphaColor;
            views.label = proText;
            views.selectIcon = proSelectIcon;
            views.accountIcon = proAccountIcon;
        }
        return views;
    }

    private void setTierDimmed(int tier, boolean dim) {
        final TierViews tierViews = findTierViews(tier);
        // 0.54 alpha dims both icons; false makes them fully opaque again.
        tierViews.selectIcon.setAlpha(dim ? 0.54f: 1.0f);
        tierViews.accountIcon.setAlpha(dim ? 0.54f : 1.0f);
    }

    /**
     * Sets an oval background with a stroke on a view.
     * 
     * @param v
     *            view you're working on
     * @param color
     *            color for the circle
     * @param strokeWidth
     *            width of the circle stroke
     * @param strokeColor
     *            color of the stroke
     */
    public static void setColorAndStroke(View v, int color, int strokeWidth, int strokeColor) {
        // A new oval drawable is built on each call, so views never share one background instance.
        final GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        drawable.setStroke(strokeWidth, strokeColor);

        ViewUtil2.setBackground(v, drawable);
    }

    public void drawTiers() {

        // Returns in the layout editor preview, where no account data exists.
        if (isInEditMode()) {
            return;
        }
        if (accountInfo == null) {
            return;
        }

        // The account's level replaces selectedLevel on every redraw, so the highlighted section
        // and select icons follow the account, while a tapped tier is carried only by its flag
        // bits.
        final ServiceLevel serverLevel = accountInfo.getServiceLevel();

        if (isInEditMode())
        {
            return;
        }

        if (rootView == null) {
            LOG.warn("drawTiers - mRootView is null; aborting!", null);
            return;
        }

        selectedLevel = serverLevel;

        // Disable the tiers below the selected level
        for (int i = ServiceLevel.BASIC.getValue(); i < selectedLevel.getValue(); ++i)
        {
            // Each level with a lower value than the account level gets FLAG_DISABLED; for
            // example, with an account level of value 2, entries 0 and 1 are disabled and the next
            // loop clears entries 2 to 5.
            levelFlags[i] = levelFlags[i] | FLAG_DISABLED; // disable tier view
        }

        // Enable the selected tier and the ones above it
        for (int i = selectedLevel.getValue(); i < levelFlags.length; ++i)
        {
            // Clearing the bit at the account level and above undoes disabling left from an
            // earlier, higher level.
            levelFlags[i] &= ~FLAG_DISABLED; // enable tier view
        }

        /*
         * The following loop translates the previously set levelFlags[] array values into text label color and
         * icon alpha settings for each the tier sections.
         */
        for (int tierDraw = ServiceLevel.BASIC.getValue(); tierDraw <= ServiceLevel.PRO.getValue(); ++tierDraw) {
            // The business level has no section here, so its entry is skipped.
            if (tierDraw == ServiceLevel.BUSINESS.getValue()) {
                continue;
            }

            int mask = levelFlags[tierDraw];

            if (allowDisabledSelection == false) {
                // Order matters: a disabled tier is handled first whatever its other bits, and the
                // checked branch is reached only when FLAG_ENABLE is clear. setSelectedLevel
                // leaves a tapped tier at mask 0x02, which is undimmed, and other tiers at 0x01,
                // which are left unchanged.
                if ((mask & FLAG_DISABLED) > 0) // tier is not selectable, dim the text and icons
                {
                    final TierViews tierViews = findTierViews(tierDraw);

                    if (tierDraw == ServiceLevel.BASIC.getValue()) { // tier is basic
                        // The basic tier uses its own disabled gray instead of its alpha color.
                        tierViews.label.setTextColor(getColorRes(R.color.basic_tier_gray_disabled));
                    } else {
                        tierViews.label.setTextColor(tierViews.alphaColor);
                    }

                    tierViews.selectIcon.setAlpha(0.54f);
                    tierViews.accountIcon.setAlpha(0.54f);

                } else if ((mask & FLAG_ENABLE) > 0) // Tier is enabled
                {
                    // nothing to do for enabled tiers
                } else if ((mask & FLAG_CHECKED) > 0) // selected tier, make the icons alpha full
                {
                    setTierDimmed(tierDraw, false);
                }
            } else {
                // With disabled tiers selectable, only a checked tier without FLAG_ENABLE is
                // redrawn, dimmed if it is also disabled: mask 0x06 gives 0.54 alpha, mask 0x02
                // full alpha.
                if ((mask & FLAG_ENABLE) <= 0 && (mask & FLAG_CHECKED) > 0) { // selected tier, dimmed only if disabled
                    setTierDimmed(tierDraw, (mask & FLAG_DISABLED) > 0);
                }
            }
        }

        // Highlight the background of the selected section.
        final int basicIconResource = selectedLevel == ServiceLevel.BASIC ? R.drawable.redesign_settings_section_bg_basic : R.drawable.redesign_settings_section_bg;
        final int plusIconResource = selectedLevel == ServiceLevel.PLUS ? R.drawable.redesign_settings_section_bg_plus : R.drawable.redesign_settings_section_bg;
        final int premiumIconResource = selectedLevel == ServiceLevel.PREMIUM ? R.drawable.redesign_settings_section_bg_premium : R.drawable.redesign_settings_section_bg;
        final int proIconResource = selectedLevel == ServiceLevel.PRO ? R.drawable.redesign_settings_section_bg_pro : R.drawable.redesign_settings_section_bg;

        // set the section backgrounds
        basicSection.setBackgroundResource(basicIconResource);
        plusSection.setBackgroundResource(plusIconResource);
        premiumSection.setBackgroundResource(premiumIconResource);
        proSection.setBackgroundResource(proIconResource);

        // set the section alpha to the non-selected look
        basicSection.setAlpha(0.5f);
        plusSection.setAlpha(0.5f);
        premiumSection.setAlpha(0.5f);
        proSection.setAlpha(0.5f);

        // All four sections are reset to half alpha and zero elevation first, and the switch then
        // raises only the selected one to full alpha and elevation 10, so an earlier selection
        // never stays highlighted.
        basicSection.setElevation(0f);
        plusSection.setElevation(0f);
        premiumSection.setElevation(0f);
        proSection.setElevation(0f);

        // Adjust the section of the selected item
        switch (selectedLevel) {
            case BASIC: {
                basicSection.setAlpha(1f);
                basicSection.setElevation(10f);
                break;
            }

            case PLUS: {
                plusSection.setAlpha(1f);
                plusSection.setElevation(10f);
                break;
            }

            case PREMIUM: {
                premiumSection.setAlpha(1f);
                premiumSection.setElevation(10f);
                break;
            }

            case PRO: {
                proSection.setAlpha(1f);
                proSection.setElevation(10f);
                break;
            }

            // BUSINESS has no section, so every section stays at half alpha.
            case BUSINESS:
            default: {
                // no-op
                break;
            }
        }

        basicSelectIcon.setImageResource(selectedLevel == ServiceLevel.BASIC ? R.drawable.ic_account_basic_selected : R.drawable.ic_account_basic_unselect);
        plusSelectIcon.setImageResource(selectedLevel == ServiceLevel.PLUS ? R.drawable.ic_account_plus_selected : R.drawable.ic_account_plus_unselect);
        premiumSelectIcon.setImageResource(selectedLevel == ServiceLevel.PREMIUM ? R.drawable.ic_account_premium_selected : R.drawable.ic_account_premium_unselect);
        proSelectIcon.setImageResource(selectedLevel == ServiceLevel.PRO ? R.drawable.ic_account_pro_selected : R.drawable.ic_account_pro_unselect);

        // smaller label text for some locales
        final int size = (LocaleUtils2.isCompactLocale()? 10 : 12);
        // 10 dip for compact locales, otherwise 12.
        basicText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        plusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        premiumText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        proText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    /*
     * Overrides the label colors of the tier sections.
     */
    public void setTextSectionColor() {
        // The next drawTiers sets label colors again for disabled tiers, replacing these; enabled
        // tiers keep them.
        basicText.setTextColor(getColorRes(R.color.gray_9a));
        plusText.setTextColor(getColorRes(R.color.gray_9a));
        premiumText.setTextColor(getColorRes(R.color.gray_9a));
        proText.setTextColor(getColorRes(R.color.pro_light_gold));
    }

    /**
     * Sets the account info and redraws the tiers if it changed.
     * 
     * @param ai
     *            account info
     */
    public void setAccountInfo(AccountInfo2 ai) {

        // Reference comparison: passing the same object again does nothing, even if its contents
        // changed.
        if (accountInfo == ai) {
            return;
        }

        accountInfo = ai;

        // Redraw after a short delay.
        HandlerUtil.postDelayed(10L, true, new Runnable() {
            @Override
            public void run()
            {
                // The redraw runs 10 ms after setAccountInfo returns, not within the call.
                drawTiers();
            }
        });
    }

    // click listeners for the pricing tiers
    private final OnClickListener tierClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            ServiceLevel tier = null;

            // Sections are matched by reference; a tap on the outer view, which also gets this
            // listener, leaves tier null and does nothing.
            if (v == basicSection) {
                tier = ServiceLevel.BASIC;
            } else if (v == plusSection) {
                tier = ServiceLevel.PLUS;
            } else if (v == premiumSection) {
                tier = ServiceLevel.PREMIUM;
            } else if (v == proSection) {
                tier = ServiceLevel.PRO;
            }

            if (tier != null) {
                // Taps on disabled tiers are ignored unless setAllowDisabledSelection(true) was
                // called.
                if ((allowDisabledSelection == false) && ((levelFlags[tier.getValue()] & FLAG_DISABLED) > 0)) {
                    return;
                }

                // Flags change before the redraw so the tapped tier is drawn as checked, and the
                // listener is called after both.
                setSelectedLevel(tier);
                drawTiers();

                if (listener != null) {
                    if (tier == ServiceLevel.BASIC) {
                        listener.onBasicClicked();
                    } else if (tier == ServiceLevel.PLUS) {
                        listener.onPlusClicked();
                    } else if (tier == ServiceLevel.PREMIUM) {
                        listener.onPremiumClicked();
                    } else if (tier == ServiceLevel.PRO) {
                        listener.onProClicked();
                    }
                }
            }
        }
    };

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);

        // A null listener is only set on the outer view; the sections keep the one they had.
        if (l != null) {
            for (View v : new View[] {
                    basicSection, plusSection, premiumSection, proSection
            }) {
                v.setOnClickListener(l);
            }
        }
    }

    /**
     * Takes effect on the next drawTiers and the next tap.
     */
    public void setAllowDisabledSelection(boolean enabled) {
        allowDisabledSelection = enabled;
    }

    public void setOnPricingTierViewClickListener(OnPricingTierViewClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedLevel(ServiceLevel tier) {
        for (int idx = ServiceLevel.BASIC.getValue(); idx <= ServiceLevel.PRO.getValue(); ++idx) {
            if (idx == ServiceLevel.BUSINESS.getValue()) {
                continue;
            }

            // turn off checked and enabled flags
            levelFlags[idx] &= FLAG_DISABLED;

            // The mask above keeps only FLAG_DISABLED, so the disabled state survives while the
            // checked and enabled bits are rebuilt: 0x05 becomes 0x04, then 0x06 for the tapped
            // tier or 0x05 for the others.
            if (idx == tier.getValue()) {
                levelFlags[idx] |= FLAG_CHECKED;
            } else {
                levelFlags[idx] |= FLAG_ENABLE;
            }
        }
    }
}
