/*
 * Answers the pay screen's questions about a chosen plan, keyed by two flags (yearly or monthly,
 * recurring or one-time) and often a payment way. The concrete methods start from the subclass's
 * targetSkuData(), pick the matching ServicePeriodSkuData or incentive list for the flag pair, and
 * read a price, incentive text or enable flag from it. Many of them fall back to an empty string,
 * zero, null or false when a level is missing. finalOrderTips and finalOrderExplain build
 * user-facing text from string resources, placeholder formatting and those values. Service level,
 * super-VIP status and wallet balance are read from shared account and wallet singletons.
 */
package com.evernote.paymentNew.PayTab.base.model;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import app.image.ServiceLevel;
import app.component.ComponentResolver;
import com.evernote.Evernote;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.payment.PaymentUtil;
import com.evernote.ui.new_tier.IncentiveListModel;
import com.evernote.ui.new_tier.IncentiveModel;
import com.evernote.ui.new_tier.PaymentWay;
import com.evernote.ui.new_tier.ServiceLevelSkuData;
import com.evernote.ui.new_tier.ServicePeriodSkuData;
import com.evernote.ui.new_tier.SkuRealPrice;
import com.evernote.util.LocaleUtil;
import com.obnevio.R;
import com.obnevio.wallet.WalletManager;
import com.obnevio.wallet.request.reply.model.BalanceInfo;

import cashier.PaymentInfoProvider;

@Keep
public abstract class BasePaymentInfo implements PaymentInfoProvider {
   @Override
   public int balancePayPrice(boolean yearly, boolean recurring) {
      // Takes the balancepay field of the real price for the flag pair; isBalancePayEnable
      // compares it with the wallet balance in cents, so the two are used as the same unit.
      return this.skuRealPrice(yearly, recurring).balancepay;
   }

   @Override
   public String bonusDesc(boolean yearly, boolean recurring, PaymentWay paymentWay) {
      IncentiveListModel incentiveData;
      // Picks one of four incentive lists, checking recurring first and then yearly, and asks it
      // for the bonus period text of the given payment way.
      if (recurring) {
         if (yearly) {
            incentiveData = this.targetSkuData().getRecurringYearSkuIncentiveData();
         } else {
            incentiveData = this.targetSkuData().getRecurringMonthSkuIncentiveData();
         }
      } else if (yearly) {
         incentiveData = this.targetSkuData().getOneTimeYearSkuIncentiveData();
      } else {
         incentiveData = this.targetSkuData().getOneTimeMonthSkuIncentiveData();
      }

      return incentiveData.getBonusPeriodDesc(paymentWay);
   }

   @Override
   public String creditAmount(boolean yearly, boolean recurring, PaymentWay paymentWay) {
      // An empty result here is what finalOrderTips treats as no credit to apply.
      return this.targetSkuData().getCreditAmount(yearly, recurring, paymentWay);
   }

   public String creditAmountDiscountedValue(boolean yearly, boolean recurring, PaymentWay paymentWay) {
      return this.targetSkuData().creditDiscountValue(yearly, recurring, paymentWay);
   }

   public PaymentWay defaultPaymentWay() {
      // The fallback payment way is ALI_PAY unless a subclass overrides this.
      return PaymentWay.ALI_PAY;
   }

   public String discountedValue(boolean yearly, boolean recurring, PaymentWay paymentWay) {
      IncentiveListModel incentive = null;
      ServiceLevelSkuData skuData = this.targetSkuData();
      // Every path ends in a string, never null: missing sku data, period sku or incentive list,
      // or a null discounted value, all give "".
      if (skuData == null) {
         return "";
      } else {
         String value = "";
         ServicePeriodSkuData servicePeriodSku = skuData.getServicePeriodSku(recurring, yearly);
         if (servicePeriodSku != null) {
            incentive = servicePeriodSku.incentive;
         }

         if (incentive != null) {
            value = incentive.getDiscountedValue(paymentWay);
         }

         String result = value;
         if (value == null) {
            result = "";
         }

         return result;
      }
   }

   @Override
   public String finalOrderExplain(boolean yearly, boolean recurring, PaymentWay paymentWay, String yearSkuPrice, String cycleDesc, String discountPrice) {
      Context context = Evernote.getAppContext();
      // The default cycle text is the twelve-month resource; it is replaced only for a yearly or
      // quarterly sku when cycleDesc is empty and an incentive model exists for this payment way.
      String cycle = context.getString(R.string.yx_payment_twelve_month);

      ServiceLevelSkuData skuData =  this.targetSkuData();
      boolean isQuarterlySku = false;
      ServicePeriodSkuData servicePeriodSkuData1 = null;
      if (skuData != null) {
         servicePeriodSkuData1 = skuData.getServicePeriodSku(recurring, yearly);
         if (servicePeriodSkuData1 != null && servicePeriodSkuData1.isQuarterlySku()) {
            isQuarterlySku = true;
         }
      }
      if ((yearly || isQuarterlySku) && TextUtils.isEmpty(cycleDesc) && servicePeriodSkuData1 != null ) {
         IncentiveListModel incentiveListModel = servicePeriodSkuData1.incentive;
         if (incentiveListModel != null) {
            IncentiveModel incentiveModel = incentiveListModel.findIncentiveModelByPaymentWay(paymentWay);
            if (incentiveModel != null) {
               // The month count comes from the period sku for that incentive model and is passed
               // as the format argument of the month-period resource.
               int monthCountForYearSku = servicePeriodSkuData1.getMonthCountForYearSku(incentiveModel);
               cycle = Evernote.getAppContext().getString(R.string.yx_payment_month_period, monthCountForYearSku);
            }
         }
      }
      // Opens with a full-width parenthesis and closes with an ASCII one; a non-empty cycleDesc
      // always beats the computed cycle. Example: monthly price "10", empty cycleDesc, discount
      // "5" gives "（10 * <cycle text>- 5)".
      String priceStr = new StringBuilder("（").append(this.priceStrAsMonthly(yearly, recurring, paymentWay)).append(" * ")
              .append(TextUtils.isEmpty(cycleDesc) ? cycle : cycleDesc).toString();
      if (!TextUtils.isEmpty(discountPrice)) {
         priceStr = priceStr.concat("- ").concat(discountPrice);
      }
      return priceStr.concat(")");
   }

   // 单号生成时的订阅说明文字描述
   @Override
   public String finalOrderTips(boolean yearly, boolean recurring, PaymentWay paymentWay) {
      // The text depends on three choices: empty or non-empty credit amount, recurring or not,
      // yearly or monthly. In each recurring branch the v2 resource is picked when renewal has a
      // discount, the plain one otherwise, and the nodiscount variant overrides both when the sku
      // data reports no recurring discount for this payment way.
      IncentiveModel incentiveModel;
      // The plural formatter is looked up from the app's component resolver on each call.
      PluralFormatter pluralFormatter =
              ComponentResolver.INSTANCE.getFromContext(Evernote.getAppContext(), PluralFormatterProvider.class).getFormatter();
      Context context = Evernote.getAppContext();
      String commissionText = context.getString(R.string.yx_payment_renewal_price_tips_mark_red_1);
      // The X placeholder gets text only when all-channel payment is open; otherwise it is
      // formatted with "".
      String xCommissionText = PaymentUtil.isAllChannelPaymentOpen() ? context.getString(R.string.yx_payment_renewal_x) : "";
      ServiceLevelSkuData targetSkuData = targetSkuData();
      // Returns "" before any text is built whenever the sku data, the period sku or the incentive
      // list is missing.
      if (targetSkuData() == null) {
         return "";
      }

      // 支付方式
      boolean isWx = paymentWay == PaymentWay.WX_PAY;
      // Any payment way other than WX_PAY is described with the alipay text.
      String paymentDesc = isWx ? context.getString(R.string.yx_wechat_payment_way) : context.getString(R.string.yx_alipay_payment_way);

      ServicePeriodSkuData servicePeriodSkuData = targetSkuData.getServicePeriodSku(recurring, yearly);
      if (servicePeriodSkuData == null) {
         return "";
      }
      boolean isRenewalDiscount = servicePeriodSkuData.getRenewalWithDiscount();

      String renewalPrice = targetSkuData.getServicePeriodSku(recurring, yearly).getRenewalAmount();

      IncentiveListModel incentiveListModel = targetSkuData.getIncentiveData(recurring, yearly);
      if (incentiveListModel == null) {
         return "";
      }
      // The incentive model is read straight from the wxpay or alipay field, not through
      // findIncentiveModelByPaymentWay, so every way other than WX_PAY uses the alipay entry.
      if (isWx) {
         incentiveModel = incentiveListModel.wxpay;
      }else {
         incentiveModel = incentiveListModel.alipay;
      }
      boolean isGreenFont = incentiveListModel.isIncentiveTypeBonus(incentiveModel);
      String percentSaved = "";
      if (incentiveModel != null) {
         // Chinese locales show discountedValue and others show percentSaved; a null from either
         // becomes "", so the D placeholder never gets null.
         percentSaved = LocaleUtil.isChineseLocale(context.getResources().getConfiguration().locale) ? incentiveModel.discountedValue : incentiveModel.percentSaved;
         percentSaved = percentSaved != null ? percentSaved : "";
      }
      // 周期到期日期
      String properRenewalDate = PaymentUtil.formatRenewalDate(targetSkuData.getProperRenewalDate(servicePeriodSkuData, paymentWay), context.getResources());
      // For bonus-type incentives the date is wrapped in an HTML font tag, so the result must be
      // rendered as HTML for the colour to show.
      if (isGreenFont) {
         properRenewalDate = "<font color='#2DBE60'>" + properRenewalDate + "</font>";
      }
      int properTips;
      String renewalText;

      // A non-empty credit amount switches to the upgrade-with-credit wording; creditAmount is
      // called again in that branch to fill the N placeholder.
      String creditAmount = this.creditAmount(yearly, recurring, paymentWay);
      if (TextUtils.isEmpty(creditAmount)) {
         if (recurring) {
            if (yearly) {
               if (isRenewalDiscount) {
                  properTips = R.string.yx_payment_recurring_yearly_description_v2;
               } else {
                  properTips = R.string.yx_payment_recurring_yearly_description;
               }
               if (!targetSkuData.isRecurringServicePeriodSkuDiscount(recurring, true, paymentWay)) {
                  properTips = R.string.yx_payment_recurring_yearly_nodiscount_description;
               }
            } else {
               if (isRenewalDiscount) {
                  properTips = R.string.yx_payment_recurring_monthly_description_v2;
               } else {
                  properTips = R.string.yx_payment_recurring_monthly_description;
               }
               if (!targetSkuData.isRecurringServicePeriodSkuDiscount(recurring, false, paymentWay)) {
                  properTips = R.string.yx_payment_recurring_monthly_nodiscount_description;
               }
            }

            // The v2 resources are loaded as strings and also get M (commission mark) and D
            // (percent saved); the others are formatted by resource id with only N, T, P and X.
            renewalText = isRenewalDiscount
                    ? pluralFormatter.format(context.getString(properTips), "M", commissionText, "D", percentSaved, "N", renewalPrice, "T", properRenewalDate, "P", paymentDesc, "X", xCommissionText)
                    : pluralFormatter.format(properTips, "N", renewalPrice, "T", properRenewalDate, "P", paymentDesc, "X", xCommissionText);
         } else {
            // One-time purchases without credit get a fixed description with no placeholders.
            renewalText = context.getString(R.string.yx_payment_no_recurring_description);
         }
      } else {
         // 包含剩余时间补差价逻辑
         renewalText = pluralFormatter.format(R.string.yx_payment_upgrade_with_credit_pay_description,
                 "M", String.valueOf(daysLeft()),"N", creditAmount(yearly, recurring, paymentWay),"L", getCurrentUserLevel(PaymentHelper.getAccountLevel()), "T", Evernote.getAppContext().getString(R.string.master));
         if (recurring) {
            if (yearly) {
               //  年付
               if (isRenewalDiscount) {
                  properTips = R.string.yx_payment_upgrade_with_credit_pay_yearly_description_v2;
               } else {
                  properTips = R.string.yx_payment_upgrade_with_credit_pay_yearly_description;
               }
               if (!targetSkuData.isRecurringServicePeriodSkuDiscount(recurring, true, paymentWay)) {
                  properTips = R.string.yx_payment_upgrade_with_credit_pay_yearly_nodiscount_description;
               }
            } else {
               if (isRenewalDiscount) {
                  properTips = R.string.yx_payment_upgrade_with_credit_pay_monthly_description_v2;
               } else {
                  properTips = R.string.yx_payment_upgrade_with_credit_pay_monthly_description;
               }
               if (!targetSkuData.isRecurringServicePeriodSkuDiscount(recurring, false, paymentWay)) {
                  properTips = R.string.yx_payment_upgrade_with_credit_pay_monthly_nodiscount_description;
               }
            }
            String renewalTips;
            if (isRenewalDiscount) {
               renewalTips = pluralFormatter.format(context.getString(properTips), "M",
                       commissionText, "D", percentSaved, "N", renewalPrice, "T", properRenewalDate, "P", paymentDesc, "X", xCommissionText);
            } else {
               renewalTips = pluralFormatter.format(properTips, "N", renewalPrice, "T", properRenewalDate, "P", paymentDesc, "X", xCommissionText);
            }

            // Joined with no separator, so any spacing has to come from the resources.
            renewalText = renewalText + renewalTips;
         }
      }

      return renewalText;
   }

   protected String getCurrentUserLevel(ServiceLevel serviceLevel) {
      // Super-VIP status overrides the passed level and gives the master name; PLUS, and any other
      // level that is not PREMIUM or PRO (null included), maps to the plus name.
      if (com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().isSuperVip()) {
          return Evernote.getAppContext().getString(R.string.master);
      } else if (serviceLevel == ServiceLevel.PLUS) {
         return Evernote.getAppContext().getString(R.string.plus);
      } else if (serviceLevel == ServiceLevel.PREMIUM) {
         return Evernote.getAppContext().getString(R.string.premium);
      } else if (serviceLevel == ServiceLevel.PRO) {
         return Evernote.getAppContext().getString(R.string.pro);
      } else {
         return Evernote.getAppContext().getString(R.string.plus);
      }
   }

   public boolean isAliPayVisible(boolean yearly, boolean recurring) {
      ServiceLevelSkuData skuData = this.targetSkuData();
      boolean visible = true;
      // Visible only when the alipay real price for the flag pair is above zero; for example,
      // yearly recurring with an alipay price of 0 falls through to false.
      if (yearly) {
         if (recurring ? skuData.getRecurringYearSkuRealPrice().alipay > 0 : skuData.getOneTimeYearSkuRealPrice().alipay > 0) {
            return visible;
         }
      } else if (recurring ? skuData.getRecurringMonthSkuRealPrice().alipay > 0 : skuData.getOneTimeMonthSkuRealPrice().alipay > 0) {
         return visible;
      }

      visible = false;
      return visible;
   }

   @Override
   public boolean isBalancePayEnable(boolean yearly, boolean recurring) {
      // False when no balance info is loaded; otherwise true when nonITunesBalanceInCents is at
      // least the balance-pay price, so an equal balance counts.
      BalanceInfo balanceInfo = WalletManager.getInstance().getBalanceInfo();
      boolean enable = false;
      if (balanceInfo == null) {
         return false;
      } else {
         if (WalletManager.getInstance().getBalanceInfo().nonITunesBalanceInCents >= this.balancePayPrice(yearly, recurring)) {
            enable = true;
         }

         return enable;
      }
   }

   @Override
   public boolean isBalancePayVisible(boolean yearly, boolean recurring) {
      // Visibility only needs a balancepay entry in the incentive list; whether the balance is
      // enough is decided by isBalancePayEnable.
      IncentiveListModel incentiveData = this.targetSkuData().getIncentiveData(recurring, yearly);
      boolean visible;
      if (incentiveData != null && incentiveData.balancepay != null) {
         visible = true;
      } else {
         visible = false;
      }

      return visible;
   }

   @Override
   public boolean isFinalOrderExplainVisible(boolean yearly, boolean recurring, PaymentWay paymentWay) {
      // Shown for yearly plans whatever the recurring flag or payment way.
      return yearly;
   }

   @Override
   public boolean isFinalOrderPaymentVisible(boolean yearly, boolean recurring, PaymentWay paymentWay) {
      boolean visible;
      // A missing real price also hides this, because realPriceByPaymentWay maps it to 0.
      if (this.realPriceByPaymentWay(yearly, recurring, paymentWay) != 0) {
         visible = true;
      } else {
         visible = false;
      }

      return visible;
   }

   @Override
   public boolean isMonthSkuVisible(boolean recurring, PaymentWay paymentWay) {
      boolean visible;
      // Only the recurring flag picks which month enable flag is read.
      if (recurring) {
         visible = this.targetSkuData().isRecurringMonthSkuEnable();
      } else {
         visible = this.targetSkuData().isOneTimeMonthSkuEnable();
      }

      return visible;
   }

   @Override
   public boolean isRecurringCheckOn(boolean yearly, boolean recurring) {
      boolean checkOn;
      if (yearly) {
         checkOn = this.targetSkuData().isRecurringYear();
      } else {
         checkOn = this.targetSkuData().isRecurringMonth();
      }

      return checkOn;
   }

   @Override
   public boolean isRecurringEnable(boolean yearly, boolean recurring) {
      boolean enable;
      if (yearly) {
         enable = this.targetSkuData().isRecurringYearSkuEnable();
      } else {
         enable = this.targetSkuData().isRecurringMonthSkuEnable();
      }

      return enable;
   }

   public boolean isUseCreditPlan(boolean yearly, boolean recurring) {
      // True for PREMIUM or PRO accounts picking a yearly or a recurring plan; a PLUS account, or
      // any one-time monthly plan, gives false.
      if ((PaymentHelper.getAccountLevel() == ServiceLevel.PREMIUM || PaymentHelper.getAccountLevel() == ServiceLevel.PRO) && (yearly || recurring)) {
         return true;
      }
      return false;
   }

   public boolean isWxPayVisible(boolean yearly, boolean recurring) {
      ServiceLevelSkuData skuData = this.targetSkuData();
      boolean visible = true;
      if (yearly) {
         // Same test as isAliPayVisible, using the wxpay real price.
         if (recurring ? skuData.getRecurringYearSkuRealPrice().wxpay > 0 : skuData.getOneTimeYearSkuRealPrice().wxpay > 0) {
            return visible;
         }
      } else if (recurring ? skuData.getRecurringMonthSkuRealPrice().wxpay > 0 : skuData.getOneTimeMonthSkuRealPrice().wxpay > 0) {
         return visible;
      }

      visible = false;
      return visible;
   }

   @Override
   public boolean isYearSkuVisible(boolean recurring, PaymentWay paymentWay) {
      boolean visible;
      if (recurring) {
         visible = this.targetSkuData().isRecurringYearSkuEnable();
      } else {
         visible = this.targetSkuData().isOneTimeYearSkuEnable();
      }

      return visible;
   }

   @Override
   public String monthCount(boolean yearly, boolean recurring, PaymentWay paymentWay) {
      String count = this.targetSkuData().geSkuPeriodCount(recurring, paymentWay, yearly);
      // Falls back to the twelve-month or one-month resource when the sku data gives no period
      // count.
      if (TextUtils.isEmpty(count)) {
         Context context = Evernote.getAppContext();
         int resId;
         if (yearly) {
            resId = R.string.yx_payment_twelve_month;
         } else {
            resId = R.string.yx_payment_one_month;
         }

         count = context.getString(resId);
      }

      return count;
   }

   public String monthSkuPrice(boolean recurring, PaymentWay paymentWay) {
      IncentiveListModel incentiveData;
      if (recurring) {
         incentiveData = this.targetSkuData().getRecurringMonthSkuIncentiveData();
      } else {
         incentiveData = this.targetSkuData().getOneTimeMonthSkuIncentiveData();
      }

      String discountedPrice;
      if (incentiveData != null) {
         // Prefers the incentive's discounted monthly price for this payment way; if that is
         // missing or empty, the one-time month price is used, for recurring plans too.
         discountedPrice = incentiveData.getDiscountedPriceAsMonthly(incentiveData.findIncentiveModelByPaymentWay(paymentWay));
      } else {
         discountedPrice = "";
      }

      String price = discountedPrice;
      if (TextUtils.isEmpty(discountedPrice)) {
         price = this.targetSkuData().getOneTimeMonthSkuPrice();
      }

      return price;
   }

   @Override
   public String monthSkuPromotionDesc(boolean recurring, PaymentWay paymentWay) {
      IncentiveListModel incentiveData;
      if (recurring) {
         incentiveData = this.targetSkuData().getRecurringMonthSkuIncentiveData();
      } else {
         incentiveData = this.targetSkuData().getOneTimeMonthSkuIncentiveData();
      }

      String promotionName;
      // An empty string when the chosen incentive list is missing.
      if (incentiveData != null) {
         promotionName = incentiveData.getPromotionName(paymentWay);
      } else {
         promotionName = "";
      }

      return promotionName;
   }

   public String priceStrAsMonthly(boolean yearly, boolean recurring, PaymentWay paymentWay) {
      ServiceLevelSkuData skuData = targetSkuData();
      ServicePeriodSkuData servicePeriodSkuData = null;
      if (skuData != null) {
          servicePeriodSkuData = skuData.getServicePeriodSku(recurring, yearly);
      }
      if (servicePeriodSkuData == null) {
          return "";
      }
      // Starts from priceAsMonthlyAmount and takes the incentive's discountedPriceAsMonthly
      // instead when that is non-empty; a null base with no discount returns "". finalOrderExplain
      // puts this value first in its breakdown.
      String priceStr = servicePeriodSkuData.priceAsMonthlyAmount;
      IncentiveListModel incentiveListModel = servicePeriodSkuData.incentive;
      IncentiveModel incentiveModel = null;
      if (incentiveListModel != null) {
          incentiveModel = incentiveListModel.findIncentiveModelByPaymentWay(paymentWay);
      }
      String discountedPriceAsMonthly = incentiveModel != null ? incentiveModel.discountedPriceAsMonthly : "";
      if (!TextUtils.isEmpty(discountedPriceAsMonthly)) {
          priceStr = discountedPriceAsMonthly;
      }
      if (TextUtils.isEmpty(priceStr)) {
          priceStr = "";
      }
      return priceStr;
   }

   @Override
   public int realPriceByPaymentWay(boolean yearly, boolean recurring, PaymentWay paymentWay) {
      SkuRealPrice realPrice = this.skuRealPrice(yearly, recurring);
      int price;
      // 0 here stands for a missing real price as well as a zero price.
      if (realPrice == null) {
         price = 0;
      } else {
         price = realPrice.getPriceByPaymentWay(paymentWay);
      }

      return price;
   }

   @Override
   public boolean removeSuffix(boolean yearly, boolean recurring, PaymentWay paymentWay) {
      // True for a recurring yearly multi-year selection and for any quarterly selection, both
      // judged from the selected period sku; otherwise true only when the incentive for the
      // payment way is bonus-type, and false when there is no incentive list.
      ServicePeriodSkuData selectedSkuData = this.targetSkuData().getSelectedServicePeriodSkuData();
      boolean remove = true;
      if (selectedSkuData != null && yearly && recurring && selectedSkuData.isMultiYearSku()) {
         return true;
      } else if (selectedSkuData != null && selectedSkuData.isQuarterlySku()) {
         return true;
      } else {
         IncentiveListModel incentiveData = this.targetSkuData().getIncentiveData(recurring, yearly);
         if (incentiveData == null) {
            return false;
         } else {
            if (!incentiveData.isIncentiveTypeBonus(incentiveData.findIncentiveModelByPaymentWay(paymentWay))) {
               remove = false;
            }

            return remove;
         }
      }
   }

   @Override
   public String skuCode(boolean yearly, boolean recurring) {
      // The sku data takes recurring first and yearly second, as getServicePeriodSku and
      // getIncentiveData do throughout this class.
      return this.targetSkuData().getSkuCode(recurring, yearly);
   }

   @Override
   public String skuDiscountPrice(boolean yearly, boolean recurring, PaymentWay paymentWay) {
      ServicePeriodSkuData servicePeriodSku;
      ServiceLevelSkuData skuData = this.targetSkuData();
      if (skuData != null) {
         servicePeriodSku = skuData.getServicePeriodSku(recurring, yearly);
      } else {
         servicePeriodSku = null;
      }

      // Returns null, not "", when the sku data or period sku is missing.
      if (servicePeriodSku != null) {
         return servicePeriodSku.getSkuDiscountPrice(paymentWay);
      } else {
         return null;
      }
   }

   @Override
   public String skuPrice(boolean yearly, boolean recurring, PaymentWay paymentWay) {
      // Reads the list price straight from the period sku for the flag pair.
      return this.targetSkuData().getServicePeriodSku(recurring, yearly).price;
   }

   /**
    * 通用的返回真实价格的方法
    * @return SkuRealPrice
    */
   public SkuRealPrice skuRealPrice(boolean isYear, boolean isContinue) {
      // Null when the sku data or the period sku is missing; realPriceByPaymentWay turns that into
      // 0.
      ServiceLevelSkuData skuData = targetSkuData();
      if (skuData == null) {
          return null;
      }
      ServicePeriodSkuData servicePeriodSku = skuData.getServicePeriodSku(isContinue, isYear);
      SkuRealPrice realPrice = null;
      if (servicePeriodSku != null) {
          realPrice = servicePeriodSku.realPrice;
      }
      return realPrice;
   }

   public String yearSkuPrice(boolean recurring, PaymentWay paymentWay) {
      IncentiveListModel incentiveListModel;
      if (recurring) {
          incentiveListModel = this.targetSkuData().getRecurringYearSkuIncentiveData();
      } else {
          incentiveListModel = this.targetSkuData().getOneTimeYearSkuIncentiveData();
      }
      String str = "";
      if (incentiveListModel != null) {
          // Like monthSkuPrice, but falls back to the one-time year price as a monthly amount.
          str = incentiveListModel.getDiscountedPriceAsMonthly(incentiveListModel.findIncentiveModelByPaymentWay(paymentWay));
      }
      String str2 = str;
      if (TextUtils.isEmpty(str2)) {
          return this.targetSkuData().getOneTimeYearSkuPriceAsMonthly();
      }
      return str2;
   }

   @Override
   public String yearSkuPromotionDesc(boolean recurring, PaymentWay paymentWay) {
      IncentiveListModel recurringYearSkuIncentiveData;
      if (recurring) {
          recurringYearSkuIncentiveData = this.targetSkuData().getRecurringYearSkuIncentiveData();
      } else {
          recurringYearSkuIncentiveData = this.targetSkuData().getOneTimeYearSkuIncentiveData();
      }
      if (recurringYearSkuIncentiveData != null) {
          return recurringYearSkuIncentiveData.getPromotionName(paymentWay);
      }
      return "";
   }

   public abstract String currentPayType();

   /**
    * Fills the M placeholder of the credit-upgrade text in finalOrderTips.
    */
   public abstract int daysLeft();

   public abstract boolean isCurrentRecurring();

   public abstract boolean isITunesPay();

   /**
    * Subclasses may override this to hide the pay layout for some plans; the base shows it for all
    * of them.
    */
   public boolean isPayLayoutDisplay(boolean yearly, boolean recurring) {
      return true;
   }

   @Override
   public abstract boolean isProBannerVisible();

   @Override
   public abstract boolean isSupport();

   @Override
   public abstract String proBannerContent();

   @Override
   public abstract String proBannerDeepLink();

   @Override
   public abstract String proBannerPromoContent();

   @Override
   public abstract String redemptionCode();

   /**
    * The data source for the sku-based methods above; the methods that null-check it return empty
    * values when it is null.
    */
   @Override
   public abstract ServiceLevelSkuData targetSkuData();

   @Override
   public abstract String unSupportText();
}
