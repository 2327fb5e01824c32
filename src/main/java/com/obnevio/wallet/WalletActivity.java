package com.obnevio.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.tracker.Tracker;
import com.evernote.share.ShareHelper;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.AccountUtils;
import com.google.gson.Gson;
import com.obnevio.R;
import com.obnevio.wallet.request.orders.ListOrdersReply;
import com.obnevio.wallet.request.param.ListOrdersRequest;

import app.net.callback.ResponseHandler;
import device.DeviceInfo;
import httprequest.ApiRequest;

/**
 * The wallet's home screen (Mine's wallet row, the transcription history's wallet link): the
 * balance, top-up, the transcription time, the payment security settings and the latest orders.
 * Once the root is measured (WalletLayoutListener) the list gets the height left below the header,
 * the progress dialog (828) shows, and the balance and the first page of orders load; the first
 * page is handed on to WalletOrderHistoryActivity by "all records".
 */
public class WalletActivity extends EvernoteFragmentActivity implements View.OnClickListener,
        WalletManager.OnBalanceChangedListener {

    private static final String EXTRA_SHOW_TRANSCRIPTIONS = "EXTRA_SHOW_TRANSCRIPTIONS";
    private static final int DIALOG_ID_LOADING = 828;
    private static final int FIRST_PAGE_SIZE = 10;

    /** Read by WalletLayoutListener once the root is laid out. */
    View rootLayout;
    /** The root's height less the 108dp header, set by WalletLayoutListener; 0 before. */
    int availableHeight;

    private TextView balanceText;
    private TextView balanceUnitText;
    private RecyclerView recordsList;
    private WalletItemAdapter recordsAdapter;
    /** The first page of orders, handed on to WalletOrderHistoryActivity; null until loaded. */
    private ListOrdersReply firstPage;

    /**
     * @param showTranscriptions false when opened from the transcription history, which the
     *                           transcription row would only open again
     */
    public static void start(Context context, boolean showTranscriptions) {
        Intent intent = new Intent(context, WalletActivity.class);
        intent.putExtra(EXTRA_SHOW_TRANSCRIPTIONS, showTranscriptions);
        context.startActivity(intent);
        Tracker.trackEvent("wallet", "entrance", showTranscriptions ? "mine" : "transcription_history", null);
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wallet;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootLayout = findViewById(R.id.wallet_root);
        balanceText = findViewById(R.id.wallet_balance);
        balanceUnitText = findViewById(R.id.wallet_balance_unit);
        recordsList = findViewById(R.id.wallet_records);

        findViewById(R.id.wallet_back).setOnClickListener(this);
        findViewById(R.id.wallet_recharge).setOnClickListener(this);
        findViewById(R.id.wallet_security).setOnClickListener(this);
        findViewById(R.id.wallet_all_records).setOnClickListener(this);
        View transcriptions = findViewById(R.id.wallet_transcriptions);
        transcriptions.setOnClickListener(this);
        transcriptions.setVisibility(getIntent().getBooleanExtra(EXTRA_SHOW_TRANSCRIPTIONS, true) ? View.VISIBLE : View.GONE);

        recordsList.setLayoutManager(new LinearLayoutManager(this));
        recordsAdapter = new WalletItemAdapter();
        recordsList.setAdapter(recordsAdapter);

        // Shows what is cached until the reply of loadBalances arrives.
        balanceText.setText(WalletManager.getInstance().getFormattedBalance());
        if (WalletManager.getInstance().getBalanceInfo() != null) {
            balanceUnitText.setText(WalletManager.getInstance().getBalanceInfo().balanceUnit);
        }
        WalletManager.getInstance().addBalanceListener(this);

        rootLayout.getViewTreeObserver().addOnPreDrawListener(new WalletLayoutListener(this));
    }

    @Override
    protected void onDestroy() {
        WalletManager.getInstance().removeBalanceListener(this);
        super.onDestroy();
    }

    /** Called by WalletLayoutListener once availableHeight is known and dialog 828 shows. */
    void onContentMeasured() {
        ViewGroup.LayoutParams params = recordsList.getLayoutParams();
        params.height = Math.max(0, availableHeight - recordsList.getTop());
        recordsList.setLayoutParams(params);

        WalletManager.getInstance().loadBalances();
        loadFirstPage();
    }

    private void loadFirstPage() {
        // If the account lookup throws, the request still goes out with an empty token, as
        // WalletOrderHistoryActivity does.
        String authToken = "";
        try {
            authToken = AccountUtils.accountManager().getAccount().getInfo().getAuthToken();
        } catch (Exception e) {
            Log.e("WalletActivity", "no auth token for the orders request", e);
        }

        ListOrdersRequest payload = new ListOrdersRequest();
        payload.commonParams.pageNumber = 1;
        payload.commonParams.pageSize = FIRST_PAGE_SIZE;

        ApiRequest request = ShareHelper.createAuthRequest("auth-token", authToken);
        request.addHeader("User-Agent", DeviceInfo.getUserAgent());
        request.setUrl(getAccount().getInfo().getServiceUrl() + "/third/wallet/orders/v1/list");
        request.setJson(true);
        request.setBody(new Gson().toJson(payload, ListOrdersRequest.class));
        request.execute(new ResponseHandler() {
            @Override
            public void onFailure(int statusCode, String responseBody) {
                if (isFinishing()) {
                    return;
                }
                betterRemoveDialog(DIALOG_ID_LOADING);
            }

            @Override
            public void onSuccess(int statusCode, String responseBody) {
                if (isFinishing()) {
                    return;
                }
                betterRemoveDialog(DIALOG_ID_LOADING);
                ListOrdersReply reply = new Gson().fromJson(responseBody, ListOrdersReply.class);
                if (reply == null || reply.orders == null) {
                    return;
                }
                firstPage = reply;
                int shown = recordsAdapter.getItemCount();
                recordsAdapter.addItems(reply.orders, WalletItemAdapter.TYPE_ORDER);
                recordsAdapter.notifyItemRangeInserted(shown, reply.orders.size());
            }
        });
    }

    @Override
    public void onBalanceChanged(String formattedBalance, String balanceUnit) {
        balanceText.setText(formattedBalance);
        balanceUnitText.setText(balanceUnit);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.wallet_back) {
            onBackPressed();
        } else if (id == R.id.wallet_recharge) {
            startActivity(WalletRechargeActivity.createIntent(this, null, false));
        } else if (id == R.id.wallet_transcriptions) {
            startActivity(new Intent(this, TranscriptionHistoryActivity.class));
        } else if (id == R.id.wallet_security) {
            startActivity(new Intent(this, WalletSecuritySettingActivity.class));
        } else if (id == R.id.wallet_all_records) {
            // The next pages load as WalletOrderHistoryActivity scrolls; an unloaded first page
            // lets it start from its own first request.
            WalletOrderHistoryActivity.start(this, firstPage);
        }
    }
}
