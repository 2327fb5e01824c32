/*
 * Shows one payment page per PaymentArgs in a ViewPager2 with a tab strip, recoloring the title
 * bar, back button and tabs to match the selected tab's offer type. Callers build the launching
 * intent with buildPaymentIntent, which packs the args list into a bundle that onCreate reads
 * back; without that bundle the activity closes at once. Content is drawn edge to edge, and window
 * insets resize the title bar, shift the tabs and pad the root view. Activity results go to the
 * current page's fragment, and each resume asks every created fragment to continue a pending
 * WeChat payment.
 */
package com.evernote.paymentNew;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewKt;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.viewpager2.widget.ViewPager2;

import logging3.Timber;
import offer.OfferType;
import app.payment3.PaymentArgs;

import com.evernote.paymentNew.PayTab.base.BasePaymentFragment;
import com.evernote.paymentNew.PayTab.common.CommonPaymentFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.obnevio.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


public class MultiTabPaymentActivity extends EvernoteFragmentActivity implements View.OnClickListener {


    private ImageView backButton;
    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private View titleBar;
    private PaymentPagerAdapter pagerAdapter;
    /**
     * The index of the tab whose offer type sets the starting theme; the pager is not moved to
     * this index here.
     */
    public static final int INITIAL_TAB = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets content draw behind the system bars; applyWindowInsets then adds the bar sizes back
        // as a height, a margin and padding.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.multi_tab_payment_activity);
        Bundle paymentParams = getIntent().getBundleExtra("payment_bundle");

        if (paymentParams == null) {
            // error state
            finish();
            return;
        } else {
            // An unchecked cast of the serialized list that buildPaymentIntent stores under the
            // same key.
            payTabs = (List<PaymentArgs>) paymentParams.getSerializable("payment_strategy_list");
        }

        backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        titleBar = findViewById(R.id.title_bg);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);

        if (payTabs != null && payTabs.size() > 0) {
            // Themes the header from the first tab before any tab selection event fires.
            applyPageTheme(payTabs.get(INITIAL_TAB).payTabType);
        }

        ViewCompat.setOnApplyWindowInsetsListener(getRootView(), new WrappedTargetListener(this));
        WindowInsetsControllerCompat windowsInsetsController = new WindowInsetsControllerCompat(getWindow(), getRootView());
        windowsInsetsController.setAppearanceLightStatusBars(false);


        pagerAdapter = new PaymentPagerAdapter(this, payTabs);
        viewPager.setAdapter(pagerAdapter);
        // An offscreen limit equal to the page count keeps every page alive once created, so
        // getFragment can reach each one for results and resume handling.
        viewPager.setOffscreenPageLimit(payTabs.size());

        // Tab titles come from each tab's pay type
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            setTabTitle(MultiTabPaymentActivity.this, tab, position);
        });
        tabLayoutMediator.attach();

        // Re-theme the page when another tab is selected
        tabLayout.addOnTabSelectedListener(new PaymentTabSelectedListener(this));
    }

    /**
     * Labels a tab from its pay type's string resource; a position past the end of the list leaves
     * the tab untouched.
     */
    public static void setTabTitle(MultiTabPaymentActivity multiTabPaymentActivity, TabLayout.Tab tab, int position) {
        if (position < multiTabPaymentActivity.payTabs.size()) {
            int nameResId = multiTabPaymentActivity.payTabs.get(position).payTabType.res();
            String tabTitle = multiTabPaymentActivity.getString(nameResId);
            tab.setText(tabTitle);
        }
    }

    /**
     * The title bar height becomes 56dp plus the status bar's top inset, and the tab strip's top
     * margin becomes that same inset. The root view gets bottom padding equal to the navigation
     * bar's bottom inset minus its top inset. The insets are returned unconsumed.
     */
    public static WindowInsetsCompat applyWindowInsets(MultiTabPaymentActivity multiTabPaymentActivity, View v, WindowInsetsCompat windowInsets) {
        Insets systemBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars());
        Insets navigationBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars());
        int statusBarHeight = systemBarInsets.top;
        int navigationBarHeight = navigationBarInsets.bottom - navigationBarInsets.top;

        ViewKt.updateLayoutParams(multiTabPaymentActivity.titleBar, new ToolbarHeightUpdater(multiTabPaymentActivity, statusBarHeight));
        ViewKt.updateLayoutParams(multiTabPaymentActivity.tabLayout, new TopMarginUpdater(statusBarHeight));
        ViewKt.updatePadding(multiTabPaymentActivity.getRootView(), 0, 0, 0, navigationBarHeight);
        return windowInsets;
    }


    /**
     * The tab arguments in display order, shared with the tab listener and the title callback;
     * this is null if the bundle had no list.
     */
    List<PaymentArgs> payTabs;


    /**
     * A null offer type is ignored. Selected and unselected tab text use the same color, so only
     * the indicator marks the selection.
     */
    final void applyPageTheme(OfferType originalOfferType) {
        if (originalOfferType != null) {
            titleBar.setBackground(originalOfferType.getBackground());
            backButton.setColorFilter(originalOfferType.getTextColor());
            tabLayout.setTabTextColors(originalOfferType.getTextColor(), originalOfferType.getTextColor());
            tabLayout.setSelectedTabIndicatorColor(originalOfferType.getIndicatorColor());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the visible page receives the result; -1 covers the case where the pager was never
        // set up.
        int currentPosition = viewPager != null? viewPager.getCurrentItem():-1;
        if(currentPosition >= 0 && pagerAdapter!=null && currentPosition < pagerAdapter.getItemCount()){
            BasePaymentFragment f = pagerAdapter.getFragment(currentPosition);
            if(f!=null){
                f.onActivityResult(requestCode,resultCode,data);
            }
        }
    }

    public static Intent buildPaymentIntent(Context context, PaymentArgs... paymentStrategy) {
        Object fallbackClass = MultiTabPaymentActivity.class;
        Object result;
        try {
            result = MultiTabPaymentActivity.class;
        } catch (Throwable e) {
            result = e;
        }
        Throwable error = result instanceof Throwable ? (Throwable) result : null;
        if (error != null) {
            if (Timber.isLoggable(6, null)) {
                Timber.log(6, null, null, "CashierHelper targetPeanutWalnutClass throw exception:::" + error);
            }
        }
        Class activityClass = (Class) (!(result instanceof Throwable) ? result : fallbackClass);
        Intent intent = new Intent(context, activityClass);
        Bundle args = new Bundle();
        // Copies the varargs into an ArrayList, which is Serializable, and nests it in a bundle
        // under the keys that onCreate reads.
        args.putSerializable("payment_strategy_list", new ArrayList<>(Arrays.asList(paymentStrategy)));
        intent.putExtra("payment_bundle", args);
        return intent;
    }

    public static void startPayment(Context context, PaymentArgs... paymentStrategy) {
        context.startActivity(buildPaymentIntent(context, paymentStrategy));
    }

    /**
     * Builds a two-tab payment: the first tab uses the caller's offer type and promo code, and the
     * second is SUPER_VIP with its own promo code. Both tabs share the offer code.
     */
    public static Intent buildPaymentIntentWithTheme(Context context, String offerCode, String promoCode, String superVipPromoCode, OfferType currentOfferType){
        PaymentArgs.PaymentArgsBuilder membershipBuilder = new PaymentArgs.PaymentArgsBuilder();
        membershipBuilder.withPayTabType(currentOfferType);
        membershipBuilder.withPromoCode(promoCode);
        membershipBuilder.withOfferCode(offerCode);
        PaymentArgs membership = membershipBuilder.build();
        PaymentArgs.PaymentArgsBuilder superVipBuilder = new PaymentArgs.PaymentArgsBuilder();
        superVipBuilder.withPayTabType(OfferType.SUPER_VIP);
        superVipBuilder.withPromoCode(superVipPromoCode);
        superVipBuilder.withOfferCode(offerCode);
        PaymentArgs superVip = superVipBuilder.build();
        return buildPaymentIntent(context,membership,
                superVip);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn) {
            finish();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Walks every slot; pages that have not been created yet are null and are skipped.
        for (int i = 0; i < pagerAdapter.getItemCount(); i++) {
            CommonPaymentFragment paymentFragment = pagerAdapter.getFragment(i);
            if(paymentFragment!=null){
                paymentFragment.resumeWeChatPayIfPending();
            }
        }
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public void setStatusBarColor() {

        // A transparent status bar lets the themed title bar show through, while the navigation
        // bar is black.
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.BLACK);
    }
}
