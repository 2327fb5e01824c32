/*
 * Shows the payment screen for a web-started purchase. When the view is created it shows a
 * cancelable loading dialog and posts a JSON request to the account's service URL, with a
 * NewPaymentWebCallback bound to this fragment. applyPaymentInfo stores the returned SKU and tier
 * data, removes the dialog and refreshes the view. Each view refresh path first finishes the host
 * activity when SKU or tier data is missing.
 */
package com.evernote.payment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.ui.new_tier.PaymentInfoModel;
import com.evernote.ui.new_tier.ServiceLevelSkuDataExKt;
import com.google.gson.Gson;
import com.obnevio.R;

import app.component.ComponentResolver;
import device.DeviceInfo;
import interceptor.AppEventBusHolder;
import httprequest.ApiRequest;
import app.image.ServiceLevel;

import java.util.Objects;

public class NewPaymentFromWebFragment extends NewPaymentFragment {

    /** Holds the error page NewPaymentWebCallback shows when the payment data cannot be loaded. */
    ViewGroup errorPageContainer;

    /**
     * refreshView, reloadView, updateView and showView all run the data check before delegating.
     * The parent method still runs after the check, even when the activity was just finished.
     */
    @Override
    protected void refreshView() {
        finishIfDataMissing();
        super.refreshView();
    }

    @Override
    protected void reloadView() {
        finishIfDataMissing();
        super.reloadView();
    }

    @Override
    protected void updateView() {
        finishIfDataMissing();
        super.updateView();
    }

    @Override
    protected void showView() {
        finishIfDataMissing();
        super.showView();
    }

    /**
     * Finishes only when a host activity exists; with no host, missing data is left unhandled.
     */
    private void finishIfDataMissing() {
        // 数据缺失就finish
        if ((skuData == null || tierData == null)
                && getHostActivity() != null) {
            getHostActivity().finish();
        }
    }

    /**
     * Falls back to an empty string when there are no arguments or no paymentOfferCode entry.
     */
    private String getOfferCode() {
        if (getArguments() != null) {
            return getArguments().getString("paymentOfferCode", "");
        }
        return "";
    }

    @Nullable
    @Override
    public Dialog buildDialog(int dialogId) {
        if (mActivity == null) {
            return super.buildDialog(dialogId);
        }

        switch (dialogId) {
            // 7051 is the loading dialog id that getDialogId also returns. Cancelling the dialog,
            // for example with back, finishes the activity, while a touch outside it does not
            // dismiss it.
            case 7051: {
                ProgressDialog dialog = new ProgressDialog(mActivity);
                dialog.setMessage(getString(R.string.loading));
                dialog.setIndeterminate(true);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finishActivity();
                    }
                });
                return dialog;
            }
            default:
                return super.buildDialog(dialogId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_payment_fragment, container, false);
        // The error page container is looked up here so that it is ready once the request callback
        // runs.
        errorPageContainer = (ViewGroup) rootView.findViewById(R.id.payment_error_page_container);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bd = getArguments();

        offerCode = getOfferCode();

        // 获取会员类型
        setServiceLevel((ServiceLevel) bd.getSerializable("servicelevel"));

        initViews();

        fragmentHolder = new NewPaymentFragmentHolder(this);

        ComponentResolver.INSTANCE.getFromFragment(this, PluralFormatterProvider.class).getFormatter();

        // The loading dialog stays up until applyPaymentInfo removes it or the user cancels it.
        betterShowDialog(7051);

        final TierDataRequestParams params = new TierDataRequestParams();

        // The request body carries the current account's auth token, the offer code, the promo
        // code from the arguments (empty when absent) and version 4, serialized as JSON with Gson.
        params.mAuth = com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getAuthToken();
        params.offer = getOfferCode();
        params.promoCode = "";
        if (getArguments() != null) {
            params.promoCode = getArguments().getString("promo_code", "");
        }
        params.version = 4;


        Log.d("LoadAndroidDisplayData", "请求LoadAndroidDisplayData数据  ");
        
        ApiRequest request = AppEventBusHolder.getInstance().post();
        // The endpoint is the account's service URL plus a fixed path, sent as JSON with the
        // device user agent.
        request.url(getAccount().getAccountInfo().getServiceUrl() + "/third/payment/LoadAndroidDisplayData/version");
        request.json(true);
        request.addHeader("User-Agent", DeviceInfo.getUserAgent());
        request.body(new Gson().toJson(params, TierDataRequestParams.class));
        request.execute(new NewPaymentWebCallback(this));
    }

    @Override
    protected void refreshData2() {
        initViews();
        super.refreshData2();
    }

    @Override
    public int getDialogId() {
        return 7051;
    }

    /**
     * Does nothing when data is null, which leaves the loading dialog on screen. skuData is chosen
     * by the fragment's service level and, when found, gets that level's cashier type; tierData is
     * copied as is.
     */
    static void applyPaymentInfo(NewPaymentFromWebFragment fragment, PaymentInfoModel data) {
        Objects.requireNonNull(fragment);
        if (data != null) {
            fragment.skuData = data.getServiceLevelSkuData(fragment.getServiceLevel());
            if (fragment.skuData != null) {
                fragment.skuData.cashierType = data.getCashierType(fragment.getServiceLevel());
            }
            ServiceLevelSkuDataExKt.initServiceLevelSkuData(fragment.skuData);

            fragment.tierData = data.tierData;

            fragment.betterRemoveDialog(7051);

            // Shows the view through the holder's fragment, then finishes if either field is still
            // null. It then runs the parent's refreshView directly, skipping this class's own
            // check, and finally calls onPaymentInfoApplied.
            fragment.fragmentHolder.fragment.showView();
            fragment.finishIfDataMissing();
            fragment.superRefreshView();
            fragment.onPaymentInfoApplied();
        }
    }

    // Runs the parent's refreshView without this class's data check
    private void superRefreshView() {
        super.refreshView();
    }
}
