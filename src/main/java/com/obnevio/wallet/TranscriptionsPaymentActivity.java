/*
 * Sells transcription time packets in one of two modes chosen by the enableEverCoin extra: a coin
 * mode that hands the chosen packet to WalletPaymentActivity, and a direct mode that creates an
 * order through PaymentManager and pays with WeChat or Alipay. onCreate reads the mode and offer
 * code, then requests the packet list, which populateProducts lays out as a two-column grid of at
 * most six cells. Tapping a cell moves the highlight and calls updatePurchaseText, which sets
 * selectedPacket, the value the purchase button reads. Payment results arrive through the
 * PaymentListener callbacks, where an unpaid order is polled again each second up to ten times.
 */
package com.obnevio.wallet;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;

import app.helper.CommonUtils;
import app.payment3.PaymentFlowUtils;
import httprequest.ApiRequest;
import app.net.callback.ResponseHandler;
import com.evernote.client.tracker.Tracker;
import com.evernote.payment.CommonPayedRxEvent;
import com.evernote.paymentNew.PayTab.base.BasePaymentFragment;
import com.evernote.share.ShareHelper;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.AccountUtils;
import com.evernote.util.StringUtils2;
import com.evernote.util.ToastUtils;
import com.google.gson.Gson;
import com.obnevio.R;
import com.obnevio.everheadset.ui.DialogActionListener;
import com.obnevio.wallet.request.orders.OrderWithPayInfo;
import com.obnevio.wallet.request.param.NewRequestParams;
import com.obnevio.wallet.request.param.RequestParams;
import com.obnevio.wallet.request.reply.DurationPacketListReply;
import com.obnevio.wallet.request.reply.model.DurationPacket;
import com.obnevio.wallet.request.reply.model.Order;
import com.obnevio.wallet.request.reply.model.PayInfo;
import com.obnevio.wxapi.PayResultDispatcher;
import device.DeviceInfo;
import com.obnevio.rxbus.RxBus;
import wallet.PayType;
import wallet.PaymentDismissListener;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the wallet selection and balance listener, the checked-change listener of
 * both payment radios, and the PaymentManager result listener, so all of these callbacks run on
 * this one activity.
 */
public class TranscriptionsPaymentActivity extends EvernoteFragmentActivity implements
    WalletManager.OnSelectionListener, WalletManager.OnBalanceChangedListener,
    CompoundButton.OnCheckedChangeListener, PaymentManager.PaymentListener {

  @Override
  public boolean isPinLockable() {
    return false;
  }

  @Override
  public void setStatusBarColor() {}

  @Override
  protected int getLayoutId() {
    return R.layout.transcriptions_payment;
  }

  public static final int DEFAULT_CODE = 0;
  /**
   * Shows at most two decimals and drops trailing zeros, so 2.0 prints as "2" and 1.333 as "1.33".
   */
  private final DecimalFormat decimalFormat = new DecimalFormat("#.##");
  private TextView creditText;
  private Group netErrorGroup;
  private Group contentGroup;
  private Button purchaseButton;
  private GridLayout itemGrid;
  /**
   * Holds both the product index and the grid child index, which match because cells are added in
   * product order.
   */
  private int selectedIndex;
  /**
   * Stays null until updatePurchaseText first runs, so purchase taps before the list loads are
   * ignored.
   */
  private DurationPacket selectedPacket;
  private int itemMargin;
  /**
   * Comes from the intent or the saved state; when the extra was never put, it is read back as
   * null.
   */
  public String paymentOfferCode = "";

  private Group paymentWayGroup;
  private CheckBox agreementCheckBox;
  private TextView agreementTips;
  private RadioButton wechatRadio;
  private RadioButton alipayRadio;
  /**
   * Advanced only by retryPolling and not reset in this class, so the cap of ten counts every poll
   * in the activity's life.
   */
  private int retryCount;
  /**
   * True selects coin mode: no payment radios or agreement box, a different request body, taller
   * grid rows and coin prices.
   */
  public  boolean enableEverCoin = false;
  public TextView buyEvercoinText;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    findViewById(R.id.transcription_history).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Context context = v.getContext();
        Intent intent = new Intent(context, TranscriptionHistoryActivity.class);
        intent.putExtra("extra_only_show_invalid", false);
        context.startActivity(intent);
        Tracker.trackEvent("transcriptions", "details", "click", null);
      }
    });
    creditText = findViewById(R.id.transcriptions_credit);
    netErrorGroup = findViewById(R.id.net_error_group);
    contentGroup = findViewById(R.id.content_group);
    buyEvercoinText = findViewById(R.id.transcription_pay_buy_evercoin);
    purchaseButton = findViewById(R.id.purchase_btn);
    purchaseButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (selectedPacket == null) {
          return;
        }
        DurationPacket packet = selectedPacket;
        if (enableEverCoin) {
          // Coin mode creates no order here; WalletPaymentActivity gets the product code, name and
          // offer code and handles the purchase.
          final Intent payIntent = WalletPaymentActivity.createIntent(TranscriptionsPaymentActivity.this,packet.productCode, packet.name,paymentOfferCode);
          startActivity(payIntent);
          Tracker.trackEvent("transcriptions", "quota", paymentOfferCode, null);
        } else {
          // Puts the shared dispatcher into wallet mode before the order is created; id 1 matches
          // the cancelable progress dialog built in onCreateDialog.
          PayResultDispatcher.getInstance().setWalletMode();
          betterShowDialog(1);

          final PaymentManager paymentManager = PaymentManager.getInstance();
          final String productCode = packet.productCode;
          final String offerCode = paymentOfferCode;
          final String upgradeInfo = "";
          final String trialCode = "";
          final String instrumentPolicyId = "";
          // Upgrade info, trial code and instrument policy are sent empty; the callback object
          // receives this activity.
          paymentManager.createOrder(productCode, offerCode, upgradeInfo, trialCode, instrumentPolicyId, new WalletPaymentCallback(TranscriptionsPaymentActivity.this));
        }
      }
    });
    itemGrid = findViewById(R.id.item_grid);
    itemGrid.setColumnCount(2);
    itemMargin = CommonUtils.dpToPx(this, 8f);
    if (savedInstanceState != null) {
      // After recreation the saved values win over the intent, so the mode survives a
      // configuration change.
      paymentOfferCode = savedInstanceState.getString("paymentOfferCode");
      enableEverCoin = savedInstanceState.getBoolean("enableEverCoin",false);
    } else {
      paymentOfferCode = getIntent().getStringExtra("paymentOfferCode");
      enableEverCoin = getIntent().getBooleanExtra("enableEverCoin",false);
    }
    // 请求参数取决于 enableEverCoin，需在读取之后加载
    loadDurationPackets();
    final String name = WalletManager.getInstance().getSelectedName();
    if (!StringUtils2.isEmpty(name)) {
      creditText.setText(name);
    }
    //显示支付方式微信和支付宝和评论协议。只有非coin才显示
    final boolean showPaymentWay  =  enableEverCoin ? false:true ;
    paymentWayGroup = findViewById(R.id.group_payment_way);
    agreementCheckBox = findViewById(R.id.cb_agreement);
    agreementTips = findViewById(R.id.agreement_tips);
    int visibility = showPaymentWay ? View.VISIBLE : View.GONE;
    paymentWayGroup.setVisibility(visibility);
    agreementCheckBox.setVisibility(visibility);
    // The tip starts hidden and is shown only when the agreement box is unchecked.
    agreementTips.setVisibility(View.GONE);
    if (showPaymentWay) {
      wechatRadio = findViewById(R.id.payment_cb_wechat);
      alipayRadio = findViewById(R.id.payment_cb_alipay);

      wechatRadio.setOnCheckedChangeListener(this);
      alipayRadio.setOnCheckedChangeListener(this);
      // The listener is attached first, so this default check already logs an "alipay" method
      // event.
      alipayRadio.setChecked(true);

      //无法支付的时候隐藏微信选项
      wechatRadio.setVisibility(BasePaymentFragment.isWeChatPayEnabled() ? View.VISIBLE : View.GONE);

      agreementCheckBox.setOnCheckedChangeListener((view, isChecked) -> {
        if (isChecked) {
          agreementTips.setVisibility(View.GONE);
          purchaseButton.setEnabled(true);
        } else {
          agreementTips.setVisibility(View.VISIBLE);
          purchaseButton.setEnabled(false);
        }
      });
      String agreementText = getString(R.string.wallet_terms_of_service);
      String agreementTipsText = getString(R.string.agreement_tips);
      SpannableStringBuilder checkboxSpannableString = new SpannableStringBuilder(agreementTipsText);
      ForegroundColorSpan title = new ForegroundColorSpan(
          Color.parseColor("#4A9BF7"));
      // The terms phrase is located inside the tip string so that both the color span and the
      // clickable span cover exactly that phrase.
      int start = agreementTipsText.indexOf(agreementText);
      checkboxSpannableString.setSpan(title, start, start + agreementText.length(),
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      agreementCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
      checkboxSpannableString.setSpan(new TermsClickableSpan(this), start, start + agreementText.length(),
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      agreementCheckBox.setText(checkboxSpannableString);
      // Checking the box runs the listener above, which enables the purchase button and hides the
      // tip.
      agreementCheckBox.setChecked(true);
    }

    //余额
    WalletManager.getInstance().addBalanceListener(this);
    WalletManager.getInstance().loadBalances();
    WalletManager.getInstance().addSelectionListener(this);

    findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });
    Tracker.trackEvent("transcriptions", "page", paymentOfferCode, null);
  }

  private void loadDurationPackets() {
    betterShowDialog(828);
    String authenticationToken;
    try {
      // A failed token lookup is logged and replaced by an empty token, so the request is still
      // sent.
      authenticationToken = AccountUtils.accountManager().getAccount().info()
          .getAuthToken();
    } catch (Exception e) {
      LOGGER.error("Got Exception in doPost while building request", e);
      authenticationToken = "";
    }
    String json;
    // Coin mode posts a RequestParams body and direct mode a NewRequestParams body.
    if(enableEverCoin){
      json = new Gson().toJson(new RequestParams(), RequestParams.class);
    }else{
      json = new Gson().toJson(new NewRequestParams(), NewRequestParams.class);
    }

    ApiRequest req = ShareHelper
        .createAuthRequest("auth", authenticationToken);
    req.addHeader("User-Agent", DeviceInfo.getUserAgent());
    req.setUrl(getAccount().info().getServiceUrl() + "/third/voice/api/voice/durationPacketList");
    req.setJson(true);
    req.setBody(json);
    req.execute(new ResponseHandler() {
      @Override
      public void onSuccess(int code, String result) {
        betterRemoveDialog(828);

        // The button becomes usable only once the list has arrived.
        purchaseButton.setEnabled(true);
        DurationPacketListReply reply = new Gson().fromJson(result, DurationPacketListReply.class);
        // Gson parses the reply and its data list fills the grid; an empty or null list leaves the
        // grid untouched.
        populateProducts(reply.data);
      }

      @Override
      public void onFailure(int code, String errorMsg) {
        betterRemoveDialog(828);

        // On failure the error group replaces the content group.
        netErrorGroup.setVisibility(View.VISIBLE);
        contentGroup.setVisibility(View.GONE);
      }
    });
  }

  private void populateProducts(List<DurationPacket> products) {
    if (products == null || products.isEmpty()) {
      return;
    }
    // Rounds the count up to an even number, then caps it at six cells: 3 products give
    // ceil(1.5)*2 = 4 cells in 2 rows, and 7 products give 8, capped to 6, so the seventh is never
    // shown.
    int size = Math.min((int) (Math.ceil(products.size() * 1f / 2) * 2), 6);
    int newRowCount = size / 2;
    //调整高度
    ConstraintLayout.LayoutParams paramsGrid = (ConstraintLayout.LayoutParams) itemGrid
        .getLayoutParams();
    // Rows are 100dp high in coin mode, which also shows prices, and 70dp otherwise; 2 rows in
    // coin mode give 200dp.
    paramsGrid.height = CommonUtils.dpToPx(this, enableEverCoin ? 100f : 70f) * newRowCount;
    itemGrid.setLayoutParams(paramsGrid);

    itemGrid.setRowCount(newRowCount);
    for (int i = 0; i < size; i++) {
      // An odd count leaves one empty cell, filled with a Space so the last real item keeps half
      // the width.
      if (products.size() <= i) {
        //占位填充
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        // Zero size with a weight of 1 on both specs lets all cells share the grid space equally.
        params.width = 0;
        params.height = 0;
        params.columnSpec = GridLayout.spec(i % 2, 1f);
        params.rowSpec = GridLayout.spec(i / 2, 1f);
        itemGrid.addView(new Space(this),params);
        continue;
      }
      DurationPacket dp = products.get(i);
      View item = View.inflate(this,enableEverCoin ? R.layout.transcrption_product_item : R.layout.transcrption_simple_product_item,null);
      TextView weight = item.findViewById(R.id.dur);
      TextView unit = item.findViewById(R.id.dur_unit);
      // Duration is divided by 3600 and labeled in hours: 5400 becomes "1.5".
      weight.setText(decimalFormat.format(dp.duration * 1f / 3600));
      unit.setText(R.string.hour);
      ImageView selectIcon = item.findViewById(R.id.item_selected_icon);

      // The server's selected flag sets the starting highlight; if several are flagged, the last
      // one wins.
      if(dp.selected){
        selectedIndex = i;
        applyItemStyle(true, item, weight, unit, selectIcon);
      }
      if(enableEverCoin){
        TextView realPrice = item.findViewById(R.id.real_price);
        TextView originPrice = item.findViewById(R.id.original_price);
        // Prices are divided by 100: a discountPrice of 1990 shows as "19.9" followed by the coin
        // label, and the original price is struck through.
        realPrice.setText(decimalFormat.format(dp.discountPrice * 1f / 100) + " "+getString(R.string.ever_coin) );
        originPrice.setText(getString(R.string.original_price, decimalFormat.format(dp.price * 1f / 100)+" "+getString(R.string.ever_coin)));
        originPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
      }

      GridLayout.LayoutParams params = new GridLayout.LayoutParams();
      params.width = 0;
      params.height = 0;
      params.columnSpec = GridLayout.spec(i % 2, 1f);
      params.rowSpec = GridLayout.spec(i / 2, 1f);
      params.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
      // Copies the loop index into a variable the click lambda can capture.
      int index = i;
      item.setOnClickListener(v -> {
        //当前选中
        if (selectedIndex != index) {
          setItemSelected(true, index);
          //取消上一个选中
          setItemSelected(false, selectedIndex);
          selectedIndex = index;
          updatePurchaseText(dp);
        }
      });
      itemGrid.addView(item, params);
    }
    // Labels the button for the starting selection once all cells exist.
    updatePurchaseText(products.get(selectedIndex));
  }

  private void updatePurchaseText(DurationPacket p) {
    if (p == null) {
      return;
    }
    String hour = decimalFormat.format(p.duration * 1f / 3600) + getString(R.string.hour);
    String price = decimalFormat.format(p.discountPrice * 1f / 100);
    // Coin mode names the hours bought, direct mode names the price: 5400 seconds give "1.5" plus
    // the hour label, and 1990 gives "19.9".
    String text = enableEverCoin ? getString(R.string.confirm_purchase_transcriptions, hour) : getString(R.string.confirm_direct_purchase_transcriptions, price);
    purchaseButton.setText(text);
    selectedPacket = p;
  }

  @Override
  public void onSelected(int index, String name) {
    creditText.setText(name);
    // Each wallet selection update refreshes the credit label and logs a purchase_success event
    // with the offer code.
    Tracker.trackEvent("transcriptions", "purchase_success", paymentOfferCode, null);
  }

  private void setItemSelected(boolean selected, int index) {
    // Looks up the cell by child position, which works because the grid gets exactly one child per
    // slot in index order.
    View view = itemGrid.getChildAt(index);
    TextView weight = view.findViewById(R.id.dur);
    TextView unit = view.findViewById(R.id.dur_unit);
    applyItemStyle(selected, view, weight, unit, view.findViewById(R.id.item_selected_icon));
    if (selected) {
      // Logs the selection as 1-based, so the first cell reports "1".
      Tracker.trackEvent("transcriptions", "quota", String.valueOf(index + 1), null);
    }
  }

  private void applyItemStyle(boolean selected, View item, TextView weight, TextView unit,
      ImageView selectedIcon) {
    // Background, text color and check icon are switched together so that a cell never shows a
    // mixed state.
    item.setBackgroundResource(
        selected ? R.drawable.transcription_item_bg_selected : R.drawable.transcription_item_bg);
    if (selected) {
      weight.setTextColor(Color.parseColor("#FFA500"));
      unit.setTextColor(Color.parseColor("#FFA500"));
    } else {
      weight.setTextColor(ContextCompat.getColor(this, R.color.yxcommon_day_ff333333));
      unit.setTextColor(ContextCompat.getColor(this, R.color.yxcommon_day_ff333333));
    }
    selectedIcon.setVisibility(selected ? View.VISIBLE : View.GONE);
  }

  public void createOrder(String productCode) {
    final PaymentManager paymentManager = PaymentManager.getInstance();
    final String paymentOfferCode = this.paymentOfferCode;
    // 4：微信，1：支付宝
    int payChannel = wechatRadio.isChecked() ? 4 : 1;
    paymentManager.createThirdPartyOrder(productCode, paymentOfferCode, payChannel, new PaymentManager.OrderWithPayInfoCallback() {
      @Override
      public void onSuccess(OrderWithPayInfo orderWithPayInfo) {
        // The order's pay type decides how the payInfo string is read: as a Gson PayInfo for
        // WeChat or as a JSONObject for Alipay; other types start no payment.
        PayType payType = orderWithPayInfo.order.payType;
        if(payType == PayType.WXPAY_APP){
          final PayInfo payInfo = new Gson().fromJson(orderWithPayInfo.payInfo, PayInfo.class);
          PaymentManager.getInstance().payWithWechat(TranscriptionsPaymentActivity.this, payInfo);
        } else if(payType == PayType.ALIPAY_APP){
          try {
            final JSONObject aliPayInfo = new JSONObject(orderWithPayInfo.payInfo);
            PaymentManager.getInstance().payWithAlipay(TranscriptionsPaymentActivity.this, aliPayInfo);
          } catch (JSONException e) {
            // An unparsable Alipay payload only prints its stack trace and starts no payment.
            e.printStackTrace();
          }
        }
      }

      @Override
      public void onFailure() {

      }
    });
  }

  @Override
  public void onCancel() {

  }

  @Override
  public void onPaid(Order order) {
    Intent intent = new Intent();
    // Returns the bought product code and a PAID status to the caller before finishing.
    intent.putExtra("result_production_code", selectedPacket.productCode);
    intent.putExtra("result_payment_status", "PAID");
    setResult(RESULT_OK, intent);
    finish();

    //手动弹支付成功
    WalletManager.getInstance().loadAvailableTime();
    ToastUtils.makeText(R.string.pay_success, Toast.LENGTH_LONG).show();
    RxBus.getDefault().post(new CommonPayedRxEvent(true));
  }

  // 未付款时每秒查询一次订单状态，最多 10 次
  @Override
  public void onUnpaid() {
    // Each delayed poll asks PaymentManager for the current order again; once retryCount reaches
    // 10, no further poll is posted.
    if (retryCount < 10) {
      mHandler.postDelayed(this::retryPolling, 1000L);
    }
  }

  @Override
  public void onFailed(String message) {
    // Returns early when the helper reports that it handled the message with its own toast;
    // otherwise a dialog offers customer service or cancel.
    if (PaymentFlowUtils.showPayAppMissingToast(message)) {
      return;
    }
    ENAlertDialogBuilder builder = new ENAlertDialogBuilder(this);
    builder
        .setMessage(R.string.wallet_pay_failed_content)
        .setPositiveButton(R.string.wallet_pay_failed_contact_service, new DialogActionListener(this, 3))
        .setNegativeButton(R.string.cancel, PaymentDismissListener.INSTANCE)
        .create()
        .show();
  }

  @Override
  public void onBalanceChanged(String balanceText, final String evernoteCoins) {
    boolean voicePayable = false;
    try {
      // An empty balance or one of "0" counts as not payable, while "12.5" is payable.
      voicePayable = !StringUtils2.isEmpty(balanceText) && Double.parseDouble(balanceText) > 0;
    } catch (Exception e) {
      // 余额无法解析时视为不可支付
    }
    // The pay-with-coins link appears only in direct mode and only with a positive balance.
    boolean showEvercoin = !enableEverCoin && voicePayable;
    buyEvercoinText.setVisibility(showEvercoin ? View.VISIBLE : View.GONE);
    if(showEvercoin) {
      buyEvercoinText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
      String coinText = getString(R.string.transcription_evercoin, balanceText);
      String payWithText = getString(R.string.transcription_pay_with_evercoin, coinText);
      // The green span starts where the balance text occurs and runs for the length of the whole
      // coin phrase.
      int colorStartIndex = payWithText.indexOf(balanceText);
      int colorEndIndex = colorStartIndex + coinText.length();

      SpannableStringBuilder builder = new SpannableStringBuilder(payWithText);

      // 设置字体颜色
      builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.primary_accent_green)), colorStartIndex,
          colorEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      buyEvercoinText.setText(builder);

      // The link opens a new coin-mode instance of this activity with the same offer code.
      buyEvercoinText.setOnClickListener(this::launchWithOfferCode);
    }
  }

  public void launchWithOfferCode(View v) {
    final Context context = v.getContext();
    context.startActivity(createIntent(context,paymentOfferCode,true));
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // The label comes from which button changed, and the event is logged whether the button was
    // checked or unchecked.
    Tracker.trackEvent("payment", "method", buttonView == wechatRadio ? "wechat" : "alipay", null);
  }

  public static Intent createDefaultIntent(Context context) {
    return createIntent(context,null,false);
  }

  /**
   * A null offer code leaves the extra out; the mode flag is always put.
   */
  private static Intent createIntent(Context context,String paymentOfferCode,boolean enableEverCoin) {
    Intent intent = new Intent(context, TranscriptionsPaymentActivity.class);
    if (paymentOfferCode != null) {
      intent.putExtra("paymentOfferCode", paymentOfferCode);
    }
    intent.putExtra("enableEverCoin",enableEverCoin);
    return intent;
  }
  public static void start(Context context) {
    context.startActivity(createDefaultIntent(context));
  }

  public static void startWithOfferCode(Context context, String paymentOfferCode) {
    // Starts direct mode with the given offer code.
    context.startActivity(createIntent(context,paymentOfferCode,false));
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    // Only id 1 is built here: an indeterminate dialog that closes the activity when cancelled but
    // ignores outside touches; other ids go to the superclass.
    if (id == 1) {
      ProgressDialog dialog = new ProgressDialog(this);
      dialog.setMessage(getString(R.string.loading));
      dialog.setIndeterminate(true);
      dialog.setCancelable(true);
      dialog.setCanceledOnTouchOutside(false);
      dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
          finish();
        }
      });
      return dialog;
    }
    return super.onCreateDialog(id);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Only direct mode detaches the payment listener and reloads the balance and available time.
    if (!enableEverCoin) {
      PaymentManager.getInstance().setListener(null);
      WalletManager.getInstance().loadBalances();

      //退出支付界面，刷新时长
      WalletManager.getInstance().loadAvailableTime();
    }
    WalletManager.getInstance().removeSelectionListener(this);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("paymentOfferCode", paymentOfferCode);
    outState.putBoolean("enableEverCoin", enableEverCoin);
  }

  /** The posted poll of onUnpaid, for a runnable holding the activity. */
  public static void retryPolling(TranscriptionsPaymentActivity activity) {
    // Delegates to the instance poll, which queries the order and counts the attempt.
    activity.retryPolling();
  }

  private void retryPolling() {
    // Querying comes before counting, so the tenth poll is still sent before the cap stops further
    // ones.
    PaymentManager.getInstance().queryCurrentOrder();
    retryCount++;
  }
}
