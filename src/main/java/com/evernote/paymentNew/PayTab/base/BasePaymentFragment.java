/*
 * Drives an abstract cashier screen where the user picks a subscription SKU and a payment method,
 * then places and pays for an order. onViewCreated binds every view, builds a payment-method
 * policy snapshot for policy scenes, and calls init, which wires listeners and the SKU list. SKU
 * taps, year/month clicks and checkbox changes all feed back into applyPaymentPolicy and
 * onPaymentStateChanged, sharing the initialized, previousSku and updatingChecks state. Paying
 * runs submitPayment, then createOrder, then an optional wallet password activity, then
 * startOrderPayment, which hands the third-party pay info to the matching PaymentManager call.
 * Several paths cast this to CommonPaymentFragment, so concrete subclasses must extend it.
 */
package com.evernote.paymentNew.PayTab.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cashier.CashierView;
import cashier.PaymentInfoProvider;
import cashier.SkuClickCallback;

import com.evernote.payment.PaymentMethodCloudControl;
import com.evernote.payment.PaymentMethodPolicy;
import com.evernote.payment.PaymentMethodResolver;
import com.evernote.payment.PaymentScene;
import com.evernote.payment.PaymentUtil;
import com.evernote.payment.ViVoDialog;
import com.evernote.payment.WxPaymentChecker;
import com.evernote.paymentNew.BaseSkuListAdapter;
import com.evernote.paymentNew.PayTab.abs.AbsPaymentFragment;
import com.evernote.paymentNew.PayTab.common.CommonPaymentFragment;
import com.evernote.paymentNew.PayTab.userBusiness.ResPackPaymentFragment;
import com.evernote.paymentNew.PayTab.userBusiness.aiPack.AiPaymentFragment;
import com.evernote.paymentNew.PayTab.userBusiness.superVip.SuperVipPaymentFragment;
import com.evernote.paymentNew.SkuListAdapter;
import com.evernote.ui.new_tier.PaymentWay;
import com.evernote.ui.new_tier.ServiceLevelSkuData;
import com.evernote.ui.new_tier.ServicePeriodListSkuData;
import com.evernote.ui.new_tier.ServicePeriodSkuData;
import com.google.gson.Gson;
import com.obnevio.R;
import com.obnevio.wallet.PaymentManager;
import com.obnevio.wallet.WalletManager;
import com.obnevio.wallet.WalletPasswordVerificationActivity;
import com.obnevio.wallet.request.orders.OrderResult;
import com.obnevio.wallet.request.orders.OrderWithPayInfo;
import com.obnevio.wallet.request.reply.model.PayInfo;

import app.config2.ConfigManager;
import deeplink.DeepLinkHelper;
import app.ui.listeners.ActivityCallbackAdapter;
import app.payment3.PaymentFlowUtils;
import app.helper.CommonUtils;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

import wallet.PayType;

/**
 * Base for the cashier fragments; it is itself the click listener, checked-change listener,
 * cashier view, SKU click callback and payment listener for the views it binds. Subclasses supply
 * onPaymentStateChanged and onOrderFinished.
 */
public abstract class BasePaymentFragment extends AbsPaymentFragment
        implements CompoundButton.OnCheckedChangeListener, CashierView, SkuClickCallback, PaymentManager.PaymentListener {
    public static final int DEFAULT_INT_VALUE = 0;

    protected LinearLayout productBundleContainer;
    protected View yearSku;
    protected View monthSku;
    protected RecyclerView skuRecyclerView;
    protected RelativeLayout skuScrollbarContainer;
    protected CardView skuScrollbar;
    protected FrameLayout viewContainer;
    protected View needPayLayout;

    protected RadioButton alipayRadio;
    protected RadioButton wechatRadio;

    protected View recurringLayout;
    private View recurringAgreement;
    protected CheckBox recurringCheckBox;
    protected View recurringCheckboxCover;

    protected RadioButton balanceRadio;
    protected TextView balanceText;
    protected TextView balanceCost;
    protected TextView balanceDesc;

    private TextView yearMonthlyPrice;
    private TextView yearDiscount;
    protected View yearLayout;

    private TextView monthMonthlyPrice;
    private TextView monthDiscount;
    protected View monthLayout;

    private TextView monthNumberYear;
    private TextView monthNumberMonth;

    protected ViewStub promoBannerStub;

    protected TextView finalOrderPrice;
    protected TextView finalOrderCoupon;
    protected TextView finalOrderExplain;
    protected TextView finalTip; // 支付方式/自动续费 描述
    protected Button paymentButton;

    protected CheckBox agreeCheckBox;

    /**
     * Source of SKU data and prices; many methods return early or fall back to zero when it is
     * null, but updateFinalOrderTips dereferences it directly.
     */
    protected PaymentInfoProvider skuProvider;

    protected BaseSkuListAdapter skuAdapter;

    /**
     * Per-view policy snapshot, set only in policy scenes; when null, applyPaymentPolicy does
     * nothing, so non-policy cashiers keep their own radio logic.
     */
    private PaymentMethodResolver paymentPolicy;
    /**
     * True once a policy has been applied for this view; it makes isSkuChanged return false before
     * the first application and lets later applications keep the user's current choice.
     */
    private boolean initialized;
    /**
     * Set while applyPaymentPolicy toggles the payment radios so onCheckedChanged ignores those
     * programmatic changes instead of logging them or rerunning the SKU logic.
     */
    private boolean updatingChecks;
    /**
     * SKU code passed to the last applyPaymentPolicy call; compared against the current code to
     * decide whether the default payment method must be forced again.
     */
    @Nullable
    private String previousSku;

    /**
     * A SKU counts as changed only after initialization, so the first policy pass is never forced;
     * TextUtils.equals treats two nulls as equal.
     */
    private boolean isSkuChanged(@Nullable String currentSku) {
        return initialized && !TextUtils.equals(previousSku, currentSku);
    }

    /**
     * 应用 SKU 选择状态
     */
    public static void applySkuSelection(BasePaymentFragment fragment,
                                         int position, boolean isYearSegment, boolean isYearSku,
                                         ServiceLevelSkuData uiSku, ServicePeriodSkuData newSku) {
        // Computed before anything below runs, because the recurring checkbox change can re-enter
        // onCheckedChanged and apply the policy, which overwrites previousSku and would hide the
        // change.
        boolean skuChanged = fragment.isSkuChanged(newSku.skuCode);
        // Outside policy scenes, a SKU that WxPaymentChecker rejects cannot keep WeChat selected,
        // so the selection moves to Alipay before the adapter and button are refreshed.
        if (!fragment.isPolicyScene()
                && !WxPaymentChecker.Companion.obtainInstance().isSkuAllowed(newSku.skuCode)
                && fragment.wechatRadio.isChecked()) {
            fragment.alipayRadio.setChecked(true);
            fragment.wechatRadio.setChecked(false);
        }

        // 通过 SkuListAdapter 切换选中状态并获取更新后的最新数据
        if (fragment.skuProvider != null) {
            // Fetches the provider's latest level data so the adapter rebuilds its selection from
            // fresh prices while still getting the previous uiSku to compare against.
            ServiceLevelSkuData newUiSku = fragment.skuProvider.targetSkuData();

            // 选中点击的 SKU
            fragment.skuAdapter.buildServiceLevelSku(isYearSegment, isYearSku, newUiSku, uiSku);
            // 更新底部支付按钮
            fragment.updatePaymentHint();
        }

        // Recurring is preselected for multi-year SKUs and for the year segment, and cleared
        // otherwise; a state change here fires onCheckedChanged for the checkbox.
        boolean goRecurring = false;
        if (newSku.isMultiYearSku() || isYearSegment) {
            goRecurring = true;
        }
        fragment.recurringCheckBox.setChecked(goRecurring);

        // 更新按年/月切换UI
        if (fragment.yearSku != null) {
            // Only the year/month toggle matching isYearSku is selected; each select method also
            // clears the other toggle and calls onSelectionChanged.
            if (isYearSku) {
                fragment.selectYearSku();
            }
        }
        if (fragment.monthSku != null) {
            if (!isYearSku) {
                fragment.selectMonthSku();
            }
        }

        // The policy is applied after the year/month and recurring state are settled, because
        // getCurrentSkuCode reads both when the SKU list is hidden.
        if (fragment.isPolicyScene()) {
            fragment.applyPaymentPolicyForSku(fragment.getCurrentSkuCode(), skuChanged);
        }

        // 更新底部支付区样式
        boolean isAutoRecurringCheck = false;
        // Always passes false here, so subclasses repaint the payment area without treating the
        // change as an automatic recurring check.
        fragment.onPaymentStateChanged(isAutoRecurringCheck);
    }

    /**
     * Used by the adapter's selection listener in policy scenes; balance counts as allowed only
     * when its radio is both visible and enabled, and the SKU is never treated as changed.
     */
    static void applyBalanceSkuPolicy(BasePaymentFragment fragment, String skuCode) {
        fragment.applyPaymentPolicy(skuCode,
                fragment.balanceRadio != null && fragment.balanceRadio.getVisibility() == View.VISIBLE && fragment.balanceRadio.isEnabled(),
                false);
    }

    /**
     * Picks the payment method for skuCode and applies it to the radios. Example: after
     * initialization, with the SKU unchanged and an enabled, checked balance radio, the target
     * stays BALANCE_PAY; if the SKU changed, preserveInitialized is false and the policy chooses,
     * typically its default.
     */
    private void applyPaymentPolicy(@Nullable String skuCode, boolean balanceEnabled, boolean skuChanged) {
        if (paymentPolicy == null || alipayRadio == null || wechatRadio == null) {
            return;
        }

        // The resolver turns the SKU into visibility flags for Alipay and WeChat plus the payment
        // method to select.
        PaymentMethodPolicy policy = paymentPolicy.resolve(skuCode);
        PaymentWay current = getPaymentWay();
        boolean preserveInitialized = initialized && !skuChanged;
        boolean preserveBalance = preserveInitialized && balanceEnabled
                && current == PaymentWay.BALANCE_PAY
                && balanceRadio != null
                && balanceRadio.isChecked();
        PaymentWay target = preserveBalance
                ? PaymentWay.BALANCE_PAY
                : policy.resolvePayment(current, preserveInitialized);

        LOGGER.info("[PaymentMethodCloudControl] apply policy cashier=" + getClass().getSimpleName()
                + " sku=" + skuCode
                + " previousSku=" + previousSku
                + " initialized=" + initialized
                + " forceDefault=" + skuChanged
                + " current=" + current
                + " allowBalance=" + balanceEnabled
                + " preserveBalance=" + preserveBalance
                + " showAliPay=" + policy.getShowAliPay()
                + " showWeChat=" + policy.getShowWeChatPay()
                + " default=" + policy.getDefaultPayment()
                + " selected=" + target, null);

        // Suppresses onCheckedChanged for the radios during the toggles; the finally block
        // guarantees the flag is cleared even if a view call throws.
        updatingChecks = true;
        try {
            alipayRadio.setVisibility(policy.getShowAliPay() ? View.VISIBLE : View.GONE);
            wechatRadio.setVisibility(policy.getShowWeChatPay() ? View.VISIBLE : View.GONE);

            // Only WeChat or Alipay are checked here; a BALANCE_PAY or other target leaves the
            // radios as they are, which is how a preserved balance choice survives.
            if (target == PaymentWay.WX_PAY) {
                wechatRadio.setChecked(true);
            } else if (target == PaymentWay.ALI_PAY) {
                alipayRadio.setChecked(true);
            }
        } finally {
            updatingChecks = false;
        }

        // Recorded after the radios are set, so later isSkuChanged calls compare against the SKU
        // this policy was applied for.
        initialized = true;
        previousSku = skuCode;

        // The adapter is told the final method so its displayed prices match the selected payment
        // way.
        if (skuAdapter != null) {
            skuAdapter.setPaymentWay(target);
        }
    }

    private void applyPaymentPolicyForSku(@Nullable String skuCode, boolean skuChanged) {
        applyPaymentPolicy(skuCode,
                balanceRadio != null && balanceRadio.getVisibility() == View.VISIBLE && balanceRadio.isEnabled(),
                skuChanged);
    }

    /**
     * Returns the SKU code the order would use: the adapter's selection when the SKU list is
     * shown, otherwise the provider's code for the current recurring and year choices, otherwise
     * null.
     */
    @Nullable
    private String getCurrentSkuCode() {
        if (skuRecyclerView != null && skuRecyclerView.getVisibility() == View.VISIBLE && skuAdapter != null) {
            ServicePeriodSkuData selectedSku = skuAdapter.getSelectedSku();
            if (selectedSku != null) {
                return selectedSku.skuCode;
            }
        }

        if (skuProvider != null && skuProvider.targetSkuData() != null) {
            return skuProvider.targetSkuData().getSkuCode(isRecurringChecked(), isYearSelected());
        }

        return null;
    }

    public static boolean isWeChatPayEnabled() {
        // Read from remote config and defaults to false when the key is absent; it controls WeChat
        // visibility only outside policy scenes.
        return ConfigManager.getInstance().getValue("showWeChatPay", Boolean.FALSE).booleanValue();
    }

    /**
     * 发起订单支付
     */
    private void startOrderPayment(String orderNumber) {
        // Creates the third-party order for an existing order number using the offer code and
        // getPayType, then dispatches on the pay type the server returned, not on the local
        // radios.
        PaymentManager.getInstance().createThirdPartyOrder(orderNumber, ((CommonPaymentFragment) this).getOfferCode(), getPayType(), new PaymentManager.OrderWithPayInfoCallback() {
            @Override
            public void onSuccess(OrderWithPayInfo result) {
                PayType payType = result.order.payType;
                if (payType == PayType.WXPAY_APP || payType == PayType.WXPAY_APP_RECURRING) {
                    // The WeChat app flow needs the pay info as a PayInfo object, while the other
                    // flows take it as a raw JSONObject.
                    PayInfo payInfo2 = new Gson().fromJson(result.payInfo, PayInfo.class);
                    PaymentManager.getInstance().payWithWechat(getHostActivity(), payInfo2);
                } else if (payType == PayType.WXPAY_PAY_WITH_WXAPY_APP_SIGN) {
                    try {
                        PaymentManager.getInstance().payWithWechatContract(getHostActivity(), new JSONObject(result.payInfo));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                } else if (payType == PayType.ALIPAY_APP) {
                    try {
                        PaymentManager.getInstance().payWithAlipay(getHostActivity(), new JSONObject(result.payInfo));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                } else if (payType == PayType.ALIPAY_APP_RECURRING || payType == PayType.BALANCE_PAY_WITH_ALIPAY_APP_SIGN) {
                    try {
                        PaymentManager.getInstance().payWithAlipayQr(getHostActivity(), new JSONObject(result.payInfo));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                } else if (payType == PayType.BALANCE_NON_ITUNES) {
                    // Balance payment needs only the order number, so the pay info string is not
                    // parsed.
                    PaymentManager.getInstance().payWithBalance(orderNumber);
                }
            }

            @Override
            public void onFailure() {
                // On failure the order progress dialog is removed and the subclass is notified so
                // it can reset its UI.
                betterRemoveDialog(7052);
                onOrderFinished();
            }
        });
    }

    /**
     * The checked state is set before the enabled state, so even a disabled checkbox ends up with
     * the requested value.
     */
    public void setRecurringState(boolean isEnable, boolean isChecked) {
        recurringCheckBox.setChecked(isChecked);
        recurringCheckBox.setEnabled(isEnable);
    }

    /**
     * 刷新 SKU 视图
     */
    public void refreshSkuUi(boolean isYearSku) {
        // Pushes the current payment way and the provider's level data into the adapter, then
        // updates the scrollbar, which depends on how many SKU cards now fit.
        if (skuProvider != null) {
            ServiceLevelSkuData serviceLevelSku = skuProvider.targetSkuData();

            if (skuAdapter != null) {
                skuAdapter.setPaymentWay(getPaymentWay());

                if (isYearSku) {
                    skuAdapter.setServiceLevelSku(serviceLevelSku);
                } else {
                    skuAdapter.setServiceLevelSku(serviceLevelSku);
                }
            }
        }

        // 会员卡片 Scrollbar 显示情况
        PaymentUtil.updateScrollbarVisibility(mActivity, skuRecyclerView, skuScrollbarContainer);
    }

    public void setYearMonthlyPrice(String monthlyPrice) {
        // An empty price keeps the text already shown, while setYearDiscount hides its view
        // instead.
        if (!TextUtils.isEmpty(monthlyPrice)) {
            yearMonthlyPrice.setText(monthlyPrice);
        }
    }

    public void setYearDiscount(String discount) {
        if (TextUtils.isEmpty(discount)) {
            yearDiscount.setVisibility(View.GONE);
        } else {
            yearDiscount.setVisibility(View.VISIBLE);
            yearDiscount.setText(discount);
        }
    }

    public void updateYearLayoutVisibility(boolean isVisible) {
        // In single-SKU mode the year card is always hidden; otherwise it shows only for non-basic
        // users and when the caller asks for it.
        if (isSingleSkuMode()) {
            yearLayout.setVisibility(View.GONE);
        } else {
            yearLayout.setVisibility(!PaymentFlowUtils.isBasicUser() && isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 设置包年月数
     */
    public void setYearMonthNumber(String monthNumberYearText) {
        // The text is treated as HTML, so callers can pass markup for styled month counts.
        monthNumberYear.setText(Html.fromHtml(monthNumberYearText));
    }

    public void updateBalanceCost(boolean visibility, int costFen) {
        if (!visibility) {
            balanceCost.setVisibility(View.GONE);
            balanceDesc.setVisibility(View.GONE);
        } else {
            balanceCost.setVisibility(View.VISIBLE);

            // Converts fen to yuan with float division; for example 1500 fen gives 15.0 and 1999
            // gives 19.99, formatted by String.valueOf rather than to two decimals.
            String yuanText = String.valueOf(1.0f * costFen / 100);
            String balanceCostText = getString(R.string.pay_by_balance_cost, yuanText);

            balanceCost.setText(Html.fromHtml(balanceCostText));
            // The balance description shows only when balance is the chosen method and recurring
            // is checked.
            boolean isBalanceRecurring = balanceRadio.isChecked() && isRecurringChecked();
            balanceDesc.setVisibility(isBalanceRecurring ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Despite the name, this drives finalOrderExplain; finalOrderCoupon is not touched.
     */
    public void setFinalOrderCoupon(boolean isVisible, String couponText) {
        finalOrderExplain.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        finalOrderExplain.setText(couponText);
    }

    /**
     * 更新实付金额
     */
    public void updateFinalPrice(boolean isNormal, boolean needHideSuffix, int priceFen) {
        if (isNormal) {
            finalOrderPrice.setVisibility(View.VISIBLE);

            DecimalFormat df = new DecimalFormat("0.00");

            float realPrice = 1.0f * priceFen / 100;
            // Negative or NaN results are clamped to zero so the label never shows a negative
            // price.
            if (realPrice < 0.0f || Float.isNaN(realPrice)) {
                realPrice = 0.0f;
            }

            String realMoney = df.format(realPrice);
            String suffix = "";
            if (!needHideSuffix) {
                suffix = isYearSelected() ? getString(R.string.suffix_per_year) : getString(R.string.suffix_per_month);
            }

            finalOrderPrice.setText(
                    new StringBuilder().append('￥').append(realMoney).append(suffix).toString());

            // Only the visible-price path refreshes the payment method area; hiding the price
            // leaves it as it is.
            refreshPaymentUi();
        } else {
            finalOrderPrice.setVisibility(View.GONE);
        }
    }

    /**
     * 更新 自动续费支付描述
     */
    protected void updateFinalOrderTips() {
        // When PaymentUtil decides the recurring checkbox applies, the tip is built locally from
        // the no-recurring text and the checkbox state; otherwise the provider's renewal text is
        // sent to the CommonPaymentFragment subclass.
        if (PaymentUtil.shouldShowRecurringCheckbox(skuProvider.targetSkuData(), getPaymentWay(), getFinalPrice())) {
            if (finalTip != null) {
                finalTip.setText(PaymentUtil.buildPaymentTip(
                        mActivity,
                        getString(R.string.yx_payment_no_recurring_description),
                        isRecurringChecked()
                ));
            }
        } else {
            String tip = skuProvider.finalOrderTips(isYearSelected(), isRecurringChecked(), getPaymentWay());
            ((CommonPaymentFragment) this).updateRenewalPriceText(tip);
        }
    }

    /**
     * 切换 SKU 后更新支付区状态
     */
    protected void updatePaymentHint() {
        // Recomputes the confirm button and recurring row from the provider's SKU, the chosen
        // payment way and the current final price.
        if (skuProvider != null) {
            PaymentUtil.updateConfirmButton(
                    mActivity,
                    skuProvider.targetSkuData(),
                    recurringLayout,
                    paymentButton,
                    getPaymentWay(),
                    getFinalPrice());
        }
    }

    /**
     * 同步 SKU (包年/包月) 选中UI
     */
    protected void syncSkuSelectionView() {
        // 切换包年/包月 SKU 选中
        if (skuProvider == null) {
            return;
        }
        ServiceLevelSkuData serviceLevelSku = skuProvider.targetSkuData();
        if (serviceLevelSku == null) {
            return;
        }

        ServicePeriodSkuData servicePeriodSku = serviceLevelSku.getSelectedServicePeriodSkuData();
        if (servicePeriodSku == null) {
            return;
        }
        if (servicePeriodSku.isYearSku()) {
            selectYearSku();
        } else {
            selectMonthSku();
        }
    }

    /**
     * 切换年/月 SKU 选中状态
     */
    protected void selectYearSku() {
        // Selection is only toggled when it differs, and the hook onSelectionChanged runs
        // afterwards either way.
        if (yearSku != null && !yearSku.isSelected()) {
            yearSku.setSelected(true);
        }
        if (monthSku != null && monthSku.isSelected()) {
            monthSku.setSelected(false);
        }

        onSelectionChanged();
    }

    /**
     * Subclasses call this when balance availability changes; it reapplies the policy without
     * treating the SKU as changed, so an existing choice is kept.
     */
    protected void refreshPaymentPolicy(boolean balanceEnabled) {
        if (!isPolicyScene()) {
            return;
        }
        applyPaymentPolicy(getCurrentSkuCode(), balanceEnabled, false);
    }

    protected void submitPayment() {
        if (isPolicyScene()) {
            // In policy scenes the full choice is logged before ordering for cloud-control
            // tracing.
            LOGGER.info("[PaymentMethodCloudControl] submit payment cashier=" + getClass()
                    .getSimpleName() + " sku=" + getCurrentSkuCode() + " payment=" + getPaymentWay() + " payType="
                    + getPayType() + " recurring=" + isRecurringChecked(), null);
        }
        // The order progress dialog stays up until startOrderPayment fails, the password activity
        // is cancelled, or onActivityResult removes it.
        betterShowDialog(7052);
        CommonPaymentFragment fragment = (CommonPaymentFragment) this;
        // Requires this to be a CommonPaymentFragment; the SKU, offer and redemption codes all
        // come from that subclass.
        PaymentManager.getInstance().createOrder(fragment.getSkuCode2(), fragment.getOfferCode(), fragment.getRedemptionCode(), null, null,
                new PaymentManager.OrderResultCallback() {
                    @Override
                    public void onSuccess(OrderResult result) {
                        if (null != result.order && !TextUtils.isEmpty(result.order.orderNumber)) {
                            // 余额支付
                            if (getPaymentWay() == PaymentWay.BALANCE_PAY) {
                                // With balance payment and a trade passcode enabled, the order
                                // number goes to the password activity with request code 1;
                                // onActivityResult then resumes payment with the returned order
                                // number.
                                if (WalletManager.getInstance().getTradePasscodeEnabled() != null
                                        && WalletManager.getInstance().getTradePasscodeEnabled()) {
                                    WalletPasswordVerificationActivity.start(getHostActivity(), 1,
                                            result.order.orderNumber);
                                } else {
                                    startOrderPayment(result.order.orderNumber);
                                }
                            } else {
                                startOrderPayment(result.order.orderNumber);
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                        betterRemoveDialog(7052);
                    }
                });
    }

    /**
     * Subclasses return true to show one SKU in the list layout, which hides the year/month cards
     * and restyles the recycler view.
     */
    public boolean isSingleSkuMode() {
        return false;
    }

    /**
     * SKU List 公共 Divider
     */
    public RecyclerView.ItemDecoration createSkuItemDecoration() {
        // Gives every card the same left margin and adds that margin on the right of the last card
        // only. Example: with three items, position 2 gets equal left and right insets and
        // positions 0 and 1 get left only.
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                       @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                int currPosition = parent.getChildAdapterPosition(view);
                int rightPadding = 0;
                int itemCount = state.getItemCount();
                int marginLeftWidth = getResources().getDimensionPixelSize(R.dimen.item_sku_margin_left_width_for_free);

                // The itemCount check guards against an empty state; getChildAdapterPosition may
                // also return NO_POSITION, which never matches the last index.
                if (itemCount > 0 && currPosition == itemCount - 1) {
                    rightPadding = marginLeftWidth;
                }

                outRect.set(marginLeftWidth, 0, rightPadding, 0);
            }
        };
    }

    /**
     * 可子类复写
     */
    public LinearLayoutManager createSkuLayoutManager() {
        // A horizontal, non-reversed list by default.
        return new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
    }

    /**
     * 可子类复写
     */
    public BaseSkuListAdapter createSkuAdapter() {
        // Subclasses override this to supply a custom adapter; setupSkuList calls it each time the
        // list is set up.
        return new SkuListAdapter(this, mActivity);
    }

    @Override
    public Dialog buildDialog(int id) {
        if (mActivity != null) {
            switch (id) {
                // The loading dialog finishes the host activity when cancelled, while the order
                // query dialog below simply closes; neither closes on an outside touch.
                case 7051:
                    ProgressDialog progressDialog = new ProgressDialog(mActivity);
                    progressDialog.setMessage(getString(R.string.loading));
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(true);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setOnCancelListener(
                            new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    finishActivity();
                                }
                            });
                    return progressDialog;
                case 7052:
                    ProgressDialog progressDialog1 = new ProgressDialog(mActivity);
                    progressDialog1.setMessage(getString(R.string.order_query_tip));
                    progressDialog1.setIndeterminate(true);
                    progressDialog1.setCancelable(true);
                    progressDialog1.setCanceledOnTouchOutside(false);
                    return progressDialog1;
                default:
                    return super.buildDialog(id);
            }
        }

        // Without an activity no dialog can be built here, so the request goes to the parent.
        return super.buildDialog(id);
    }

    /**
     * Called after SKU, payment method or recurring changes so subclasses can redraw the payment
     * area; the flag tells whether recurring was checked automatically.
     */
    protected abstract void onPaymentStateChanged(boolean isAutoRecurringCheck);

    /**
     * 第三方下单失败后回调
     */
    protected abstract void onOrderFinished();

    /**
     * 获取实付费用
     */
    protected float getFinalPrice() {
        if (skuProvider == null) {
            return 0f;
        }
        return skuProvider.realPriceByPaymentWay(isYearSelected(), isRecurringChecked(), getPaymentWay()) * 1.0f / 100;
    }

    /**
     * 初始化 Sku
     */
    protected void setupSkuList() {
        if (mActivity == null) {
            return;
        }

        // Basic users, single-SKU mode and the vivo channel use the scrolling list; other users
        // see the two fixed year/month cards.
        if (PaymentFlowUtils.isBasicUser() || isSingleSkuMode() || PaymentFlowUtils.isVivoChannel()) {
            skuRecyclerView.setVisibility(View.VISIBLE);
            yearLayout.setVisibility(View.GONE);
            monthLayout.setVisibility(View.GONE);
        } else {
            skuRecyclerView.setVisibility(View.GONE);
            yearLayout.setVisibility(View.VISIBLE);
            monthLayout.setVisibility(View.VISIBLE);
        }
        if (skuScrollbarContainer != null) {
            skuScrollbarContainer.setVisibility(isBalanceHidden() ? View.GONE : View.VISIBLE);
        }

        LinearLayoutManager layoutManager = createSkuLayoutManager();
        skuRecyclerView.setHasFixedSize(true);
        skuRecyclerView.setNestedScrollingEnabled(false);
        skuRecyclerView.setLayoutManager(layoutManager);

        // Existing decorations are removed before one is added so repeated setup does not stack
        // margins.
        if (skuRecyclerView.getItemDecorationCount() > 0) {
            for (int index = 0; index < skuRecyclerView.getItemDecorationCount(); index++) {
                skuRecyclerView.removeItemDecorationAt(index);
            }
        }
        skuRecyclerView.addItemDecoration(createSkuItemDecoration());
        if (isSingleSkuMode()) {
            // The rectangular white background and bottom-less padding apply only when the user is
            // neither basic nor on the vivo channel.
            boolean showRectBackground = !(PaymentFlowUtils.isBasicUser() || PaymentFlowUtils.isVivoChannel());

            ViewGroup.LayoutParams layoutParams = skuRecyclerView.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            skuRecyclerView.setLayoutParams(layoutParams);

            // 设置固定上下边距
            int padding = CommonUtils.dpToPx(mActivity, 10f);
            skuRecyclerView.setPadding(0, padding, 0, showRectBackground ? 0 : padding);
            skuRecyclerView.setBackgroundResource(showRectBackground ? R.color.yxcommon_day_ffffff :
                    R.color.yxcommon_day_fff3f3f3_2);
        }

        skuAdapter = createSkuAdapter();
        skuAdapter.setSelectionListener(new BaseSkuListAdapter.SelectionListener() {
            @Override
            public void onSkuSelected(@Nullable ServicePeriodSkuData sku) {
                // Each selection makes the recurring checkbox and agreement visible again, then
                // either defers to the policy or applies the WeChat rules below.
                if (sku == null) {
                    return;
                }
                LOGGER.error("onSkuChanged " + sku.skuCode, null);
                recurringCheckBox.setVisibility(View.VISIBLE);
                recurringAgreement.setVisibility(View.VISIBLE);
                if (isPolicyScene()) {
                    applyBalanceSkuPolicy(BasePaymentFragment.this, sku.skuCode);
                    return;
                }
                // If the recurring version of the chosen SKU is not allowed for WeChat while
                // WeChat is checked, recurring is unchecked and hidden along with its agreement.
                if (skuAdapter.getServiceLevelSku() != null) {
                    ServicePeriodSkuData recurringSku = skuAdapter.getServiceLevelSku().findRecurringSku(sku);
                    if (recurringSku != null
                            && !WxPaymentChecker.Companion.obtainInstance().isSkuAllowed(recurringSku.skuCode)
                            && wechatRadio.isChecked()) {
                        recurringCheckBox.setChecked(false);
                        recurringCheckBox.setVisibility(View.GONE);
                        recurringAgreement.setVisibility(View.GONE);
                    }
                }

                // WeChat is hidden for SKUs it does not allow, and Alipay becomes the selected
                // method.
                if (WxPaymentChecker.Companion.obtainInstance().isSkuAllowed(sku.skuCode)) {
                    wechatRadio.setVisibility(View.VISIBLE);
                } else {
                    wechatRadio.setVisibility(View.GONE);
                    alipayRadio.setChecked(true);
                }
            }
        });

        skuRecyclerView.setAdapter(skuAdapter);
        skuAdapter.setListener(new ActivityCallbackAdapter(this));

        // The scrollbar color follows the subclass: one color for AI, one for resource packs and
        // one for every other cashier.
        int skuBgColor;
        if (this instanceof AiPaymentFragment) {
            skuBgColor = R.color.color_sku_bg_walnut;
        } else if (this instanceof ResPackPaymentFragment) {
            skuBgColor = R.color.color_sku_bg_peanut;
        } else {
            skuBgColor = R.color.color_sku_bg_svip;
        }
        // 配置 SkuList Scrollbar
        PaymentUtil.initSkuListScrollbar(
                mActivity,
                skuRecyclerView,
                skuScrollbarContainer,
                skuScrollbar,
                skuBgColor
        );
    }

    public boolean isRecurringAgreementHidden() {
        return recurringAgreement.getVisibility() == View.GONE;
    }

    protected boolean isBalanceHidden() {
        // The balance area and the SKU scrollbar are hidden for paid users outside the vivo
        // channel.
        return PaymentFlowUtils.isNotBasicUser() && !PaymentFlowUtils.isVivoChannel();
    }

    protected boolean isPolicyScene() {
        // Only the AI and super VIP cashiers use cloud-controlled payment policies; everything
        // else uses the WeChat checker rules.
        return this instanceof AiPaymentFragment || this instanceof SuperVipPaymentFragment;
    }

    public boolean isRecurringChecked() {
        return recurringCheckBox != null && recurringCheckBox.isChecked();
    }

    /**
     * Must run after onViewCreated has bound the views, since every field here is dereferenced
     * without null checks.
     */
    protected void init() {
        // 初始化 SKU 列表
        setupSkuList();

        paymentButton.setOnClickListener(this);

        yearSku.setOnClickListener(this);
        monthSku.setOnClickListener(this);

        recurringCheckBox.setOnCheckedChangeListener(this);
        recurringAgreement.setOnClickListener(this);

        alipayRadio.setOnCheckedChangeListener(this);
        wechatRadio.setOnCheckedChangeListener(this);
        balanceRadio.setOnCheckedChangeListener(this);

        // 定制化 UI
        yearSku.setBackgroundResource(getSelectorDrawableRes());
        monthSku.setBackgroundResource(getSelectorDrawableRes());
        paymentButton.setBackgroundColor(getBackgroundColor());
        paymentButton.setTextColor(getButtonTextColor());
        // Policy scenes start with WeChat hidden and let applyPaymentPolicy decide; other cashiers
        // follow the remote showWeChatPay flag.
        if (isPolicyScene()) {
            wechatRadio.setVisibility(View.GONE);
        } else {
            wechatRadio.setVisibility(isWeChatPayEnabled() ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isYearSelected() {
        return yearSku != null && yearSku.isSelected();
    }

    /**
     * 切换月份 SKU 状态
     */
    protected void selectMonthSku() {
        if (monthSku != null && !monthSku.isSelected()) {
            monthSku.setSelected(true);
        }
        if (yearSku != null && yearSku.isSelected()) {
            yearSku.setSelected(false);
        }

        onSelectionChanged();
    }

    protected void onSelectionChanged() {
    }

    protected void onRecurringCheckChanged(CompoundButton buttonView, boolean isChecked) {
    }

    /**
     * Maps recurring and the checked radio to a pay type code, checking WeChat, then Alipay, then
     * balance; with no radio checked it falls back to the balance types, recurring or not.
     */
    public int getPayType() {
        if (recurringCheckBox.isChecked()) {
            if (wechatRadio.isChecked()) {
                return PayType.WXPAY_APP_RECURRING.payType();
            } else if (alipayRadio.isChecked()) {
                return PayType.ALIPAY_APP_RECURRING.payType();
            } else if (balanceRadio.isChecked()) {
                return PayType.BALANCE_PAY_WITH_ALIPAY_APP_SIGN.payType();
            } else {
                return PayType.BALANCE_PAY_WITH_ALIPAY_APP_SIGN.payType();
            }
        }

        if (wechatRadio.isChecked()) {
            return PayType.WXPAY_APP.payType();
        } else if (alipayRadio.isChecked()) {
            return PayType.ALIPAY_APP.payType();
        } else if (balanceRadio.isChecked()) {
            return PayType.BALANCE_NON_ITUNES.payType();
        } else {
            return PayType.BALANCE_NON_ITUNES.payType();
        }
    }

    /**
     * Checks WeChat before Alipay before balance, so if more than one radio were checked WeChat
     * wins; none checked gives UNKNOWN.
     */
    public PaymentWay getPaymentWay() {
        if (wechatRadio.isChecked()) {
            return PaymentWay.WX_PAY;
        } else if (alipayRadio.isChecked()) {
            return PaymentWay.ALI_PAY;
        } else if (balanceRadio.isChecked()) {
            return PaymentWay.BALANCE_PAY;
        } else {
            return PaymentWay.UNKNOWN;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result for request code 1006 triggers an order status query, through the
        // account-scoped manager for super VIP and through the offer code otherwise.
        if (resultCode == Activity.RESULT_CANCELED && requestCode == 1006) {
            if (this instanceof SuperVipPaymentFragment) {
                com.evernote.payment.PaymentManager.getInstance(getAccount().getAccountInfo()).queryCurrentOrder();
            } else {
                PaymentManager.getInstance().queryOrderWithOffer(((CommonPaymentFragment) this).getOfferCode());
            }
        } else if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                startOrderPayment(data.getStringExtra("ORDER_NUMBER"));
            } else {
                betterRemoveDialog(7052);
            }
        } else {
            // Any other result closes the order dialog if it is still showing.
            if (isDialogShowing(7052)) {
                betterRemoveDialog(7052);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Radio changes made inside applyPaymentPolicy are ignored entirely, so they neither rerun
        // the logic below nor notify subclasses.
        if (updatingChecks && (buttonView == alipayRadio || buttonView == wechatRadio || buttonView == balanceRadio)) {
            return;
        }

        if (isPolicyScene() && isChecked && (buttonView == alipayRadio || buttonView == wechatRadio || buttonView == balanceRadio)) {
            LOGGER.info("[PaymentMethodCloudControl] user selected payment cashier=" + getClass()
                    .getSimpleName() + " sku=" + getCurrentSkuCode() + " payment=" + getPaymentWay(), null);
        }

        // Toggling recurring rebuilds the adapter's SKU from the recurring or one-off list,
        // resyncs the year/month toggles and, in policy scenes, reapplies the policy for the new
        // SKU code.
        if (buttonView == recurringCheckBox && skuAdapter != null && skuProvider != null) {
            ServiceLevelSkuData serviceLevelSkuData = skuProvider.targetSkuData();
            ServicePeriodListSkuData servicePeriodList = serviceLevelSkuData.recurring;
            // When a multi-year recurring SKU is selected, recurring cannot be turned off:
            // subclasses are told of the change and the box is checked again. The re-check fires
            // this listener once more with isChecked true, and setChecked on an already checked
            // box fires nothing further.
            if (servicePeriodList == null || servicePeriodList.getSelectedForMultiYearSku() == null) {
                skuAdapter.resolveServiceLevelSku(isChecked, serviceLevelSkuData);
                syncSkuSelectionView();
                if (isPolicyScene()) {
                    String currentSkuCode = getCurrentSkuCode();
                    applyPaymentPolicyForSku(currentSkuCode, isSkuChanged(currentSkuCode));
                }
            } else {
                onRecurringCheckChanged(buttonView, isChecked);
                recurringCheckBox.setChecked(true);
                return;
            }
        } else if (!isPolicyScene() && buttonView == wechatRadio && skuAdapter != null) {
            ServicePeriodSkuData selectedSku = skuAdapter.getSelectedSku();
            if (selectedSku != null && isChecked && !WxPaymentChecker.Companion.obtainInstance().isSkuAllowed(selectedSku.skuCode)) {
                skuAdapter.refreshSelection();
                return;
            }
        }

        // Every change that reaches here notifies subclasses and then repaints the payment state.
        onRecurringCheckChanged(buttonView, isChecked);

        onPaymentStateChanged(false);
    }

    @Override
    public void onClick(View v) {
        if (skuProvider == null) {
            return;
        }

        // When the recurring checkbox applies and the agreement box is unchecked, a confirmation
        // dialog is shown instead of paying; otherwise the order is submitted at once.
        if (v.getId() == R.id.payment_button) {
            int color;
            if (this instanceof AiPaymentFragment) {
                color = R.color.color_sku_bg_walnut;
            } else if (this instanceof ResPackPaymentFragment) {
                color = R.color.bg_color_cashier_confirm_pay_for_peanut;
            } else {
                color = R.color.bg_color_cashier_confirm_pay_for_svip;
            }

            if (PaymentUtil.shouldShowRecurringCheckbox(skuProvider.targetSkuData(), getPaymentWay(), getFinalPrice())) {
                // 用户已同意协议
                if (agreeCheckBox != null && agreeCheckBox.isChecked()) {
                    submitPayment();
                } else {
                    new ViVoDialog(mActivity, color, new BasePaymentFragmentAction(this)).show();
                }
            } else {
                submitPayment();
            }
        } else if (v.getId() == R.id.payment_recurring_agreement) {
            // Opens the commercial terms in a browser through an ACTION_VIEW intent.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.notes.example/legal/commercial_terms.php")));
        } else {
            boolean show = false;
            // Clicking a toggle that is already selected returns early, so neither the policy nor
            // onPaymentStateChanged runs again.
            if (v.getId() == R.id.sku_by_year) {
                if (yearSku.isSelected()) {
                    return;
                }

                selectYearSku();
                show = true;
            } else if (v.getId() == R.id.sku_by_month) {
                if (monthSku.isSelected()) {
                    return;
                }

                selectMonthSku();
                show = true;
            }

            if (show) {
                // After a year/month switch the SKU code may differ, so the policy is reapplied
                // and forced to its default when it did.
                if (isPolicyScene()) {
                    String currentSkuCode = getCurrentSkuCode();
                    applyPaymentPolicyForSku(currentSkuCode, isSkuChanged(currentSkuCode));
                }
            }

            // Reached for every other clicked view too, which still triggers a payment area
            // refresh.
            onPaymentStateChanged(false);
        }
    }

    @Override
    public void onDestroyView() {
        paymentPolicy = null;
        initialized = false;
        updatingChecks = false;
        previousSku = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewContainer = view.findViewById(R.id.viewContainer);
        yearLayout = view.findViewById(R.id.sku_by_year_layout);
        monthLayout = view.findViewById(R.id.sku_by_month_layout);

        yearSku = view.findViewById(R.id.sku_by_year);
        monthSku = view.findViewById(R.id.sku_by_month);

        skuRecyclerView = view.findViewById(R.id.sku_recycler_view);
        skuScrollbarContainer = view.findViewById(R.id.sku_list_scrollbar_container);
        skuScrollbar = view.findViewById(R.id.sku_list_scrollbar);

        yearMonthlyPrice = view.findViewById(R.id.monthly_price_year);
        monthMonthlyPrice = view.findViewById(R.id.monthly_price_month);

        monthNumberYear = view.findViewById(R.id.month_number_year);
        monthNumberMonth = view.findViewById(R.id.month_number_month);

        yearDiscount = view.findViewById(R.id.payment_year_discount);
        monthDiscount = view.findViewById(R.id.payment_month_discount);
        recurringLayout = view.findViewById(R.id.payment_recurring_layout);
        recurringAgreement = view.findViewById(R.id.payment_recurring_agreement);
        recurringCheckBox = view.findViewById(R.id.payment_recurring_checkbox);
        recurringCheckboxCover = view.findViewById(R.id.payment_recurring_checkbox_cover);
        productBundleContainer = view.findViewById(R.id.product_bundle_container);
        needPayLayout = view.findViewById(R.id.payment_need_pay_layout);

        alipayRadio = view.findViewById(R.id.payment_cb_alipay);
        wechatRadio = view.findViewById(R.id.payment_cb_wechat);
        balanceRadio = view.findViewById(R.id.payment_cb_balance);
        balanceText = view.findViewById(R.id.balance);
        balanceCost = view.findViewById(R.id.balance_cost);
        balanceDesc = view.findViewById(R.id.balance_desc);
        promoBannerStub = view.findViewById(R.id.promo_banner_stub);

        finalOrderPrice = view.findViewById(R.id.payment_final_order);
        finalOrderCoupon = view.findViewById(R.id.payment_final_order_coupon);
        finalOrderExplain = view.findViewById(R.id.payment_final_order_explain);

        // The price and explanation text colors follow the subclass, matching the SKU colors
        // chosen in setupSkuList.
        if (this instanceof AiPaymentFragment) {
            finalOrderPrice.setTextColor(getResources().getColor(R.color.color_sku_bg_walnut));
            finalOrderExplain.setTextColor(getResources().getColor(R.color.color_sku_bg_walnut));
        } else if (this instanceof ResPackPaymentFragment) {
            finalOrderPrice.setTextColor(getResources().getColor(R.color.color_sku_bg_peanut));
            finalOrderExplain.setTextColor(getResources().getColor(R.color.color_sku_bg_peanut));
        } else {
            finalOrderPrice.setTextColor(getResources().getColor(R.color.payment_svip_explain_color));
            finalOrderExplain.setTextColor(getResources().getColor(R.color.payment_svip_explain_color));
        }

        finalTip = view.findViewById(R.id.payment_final_tip);
        // LinkMovementMethod makes links inside the recurring tip text clickable.
        finalTip.setMovementMethod(LinkMovementMethod.getInstance());

        TextView noNeedPayTip = view.findViewById(R.id.payment_no_need_pay_tip);

        paymentButton = view.findViewById(R.id.payment_button);
        agreeCheckBox = view.findViewById(R.id.payment_checkbox_agree);

        if (!isPolicyScene()) {
            paymentPolicy = null;
        } else {
            // AI cashiers use the AI scene; other policy cashiers use FREE for basic users and
            // PAID otherwise, with Alipay as the fallback method.
            PaymentScene scene = this instanceof AiPaymentFragment
                    ? PaymentScene.AI
                    : PaymentFlowUtils.isBasicUser() ? PaymentScene.FREE : PaymentScene.PAID;
            paymentPolicy = PaymentMethodCloudControl.createSnapshot(scene, PaymentWay.ALI_PAY);
            // Resetting here makes the first policy application after view creation choose the
            // default method instead of keeping stale choices.
            initialized = false;
            previousSku = null;
            LOGGER.info("[PaymentMethodCloudControl] cashier initialized cashier=" + getClass()
                    .getSimpleName() + " scene=" + scene + " freeUser=" + PaymentFlowUtils.isBasicUser(), null);
        }

        // Runs last because it relies on every view above being bound.
        init();
    }

    /**
     * 刷新支付方式视图
     */
    protected void refreshPaymentUi() {
        float realPayMoney = getFinalPrice();
        PaymentWay paymentWay = getPaymentWay();

        LOGGER.error("refreshWechatPaymentUI() finalPrice=" + realPayMoney, null);
        boolean needUpdate = PaymentUtil.shouldShowPaymentHint(paymentWay, realPayMoney);
        if (recurringLayout != null) {
            recurringLayout.setVisibility(needUpdate ? View.GONE : View.VISIBLE);
        }
        // 更新 自动续费支付描述
        updateFinalOrderTips();
    }

    public void scrollToSku(int skuPosition) {
        // Only basic users see the scrolling list here, and a negative position means there is no
        // SKU to scroll to.
        if (PaymentFlowUtils.isBasicUser() && skuPosition > -1) {
            if (skuRecyclerView != null) {
                skuRecyclerView.smoothScrollToPosition(skuPosition);
            }
        }
    }

    public void setBalanceEnabled(boolean isEnable) {
        if (isEnable) {
            balanceRadio.setEnabled(true);
            balanceText.setTextColor(Color.parseColor("#ff333333"));
            balanceRadio.setTextColor(getResources().getColor(R.color.payment_balance_order));
        } else {
            balanceRadio.setEnabled(false);
            balanceText.setTextColor(Color.parseColor("#BDBDBD"));
            balanceRadio.setTextColor(Color.parseColor("#BDBDBD"));
            // Disabling balance while it is selected moves the choice to Alipay; that check fires
            // onCheckedChanged like a user change.
            if (balanceRadio.isChecked()) {
                alipayRadio.setChecked(true);
            }
        }
    }

    public void setBalanceVisible(boolean isVisible) {
        if (isVisible) {
            balanceRadio.setVisibility(View.VISIBLE);
            balanceText.setVisibility(View.VISIBLE);

            // The balance text is updated only when both the formatted amount and the balance info
            // exist; otherwise the previous text stays.
            if (!TextUtils.isEmpty(WalletManager.getInstance().getFormattedBalance())
                    && WalletManager.getInstance().getBalanceInfo() != null) {
                String balanceDesc = WalletManager.getInstance().getFormattedBalance() + " " + getString(
                        R.string.ever_coin);
                balanceText.setText(balanceDesc);
            }
        } else {
            balanceRadio.setVisibility(View.GONE);
            balanceText.setVisibility(View.GONE);
        }
    }

    public void setMonthMonthlyPrice(String monthlyPrice) {
        if (!TextUtils.isEmpty(monthlyPrice)) {
            monthMonthlyPrice.setText(monthlyPrice);
        }
    }

    public void setMonthDiscount(String discount) {
        if (TextUtils.isEmpty(discount)) {
            monthDiscount.setVisibility(View.GONE);
        } else {
            monthDiscount.setVisibility(View.VISIBLE);
            monthDiscount.setText(discount);
        }
    }

    public void updateMonthLayoutVisibility(boolean isVisible) {
        if (isSingleSkuMode()) {
            monthLayout.setVisibility(View.GONE);
        } else {
            // Follows the same rules as the year card: hidden in single-SKU mode and shown only
            // for non-basic users on request.
            monthLayout.setVisibility(!PaymentFlowUtils.isBasicUser() && isVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void setMonthNumberMonth(String monthNumberMonthText) {
        // The text is treated as HTML, as with the year month count.
        monthNumberMonth.setText(Html.fromHtml(monthNumberMonthText));
    }

    public void showPromoBanner(
            boolean visible,
            String content,
            String tag,
            final String url) {
        // A ViewStub leaves its parent once inflated, so the null-parent check makes the banner
        // inflate at most once; later calls return without updating it.
        if (!visible || promoBannerStub == null || promoBannerStub.getParent() == null) {
            return;
        }

        View promoBannerView = promoBannerStub.inflate();
        TextView tagView = promoBannerView.findViewById(R.id.promo_banner_tag);
        TextView contentView = promoBannerView.findViewById(R.id.promo_banner_content);
        if (!TextUtils.isEmpty(tag)) {
            tagView.setText(tag);
        }
        if (!TextUtils.isEmpty(content)) {
            // Content gets a trailing arrow marker; an empty tag or content keeps the layout's
            // default text.
            contentView.setText(content + " > ");
        }

        // 设置跳转事件
        if (!TextUtils.isEmpty(url) && DeepLinkHelper.isDeepLinkSupported(url)) {
            promoBannerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(DeepLinkHelper.getIntentForDeepLink(getAccount(), getContext(), url));
                }
            });
        }
    }

    public void setRecurringEnabled(boolean flag) {
        recurringCheckBox.setEnabled(flag);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_payment_fragment;
    }

}
