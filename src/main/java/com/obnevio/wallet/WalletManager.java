/*
 * Caches wallet data fetched from the service in a singleton: balances keyed by the current
 * account's user id, account info, the passcode setting, an RSA public key and a selected
 * duration. Each load method sends one request with the current account's token and, on success,
 * replaces its cached value; failures are ignored and leave the old value. Balance and selection
 * changes fan out to registered listeners with formatted text, and getters read the cache for the
 * account current at call time. rsaEncrypt depends on an earlier successful loadRsaKey.
 */
package com.obnevio.wallet;

import android.util.Base64;

import com.evernote.share.ShareHelper;
import com.evernote.util.AccountUtils;
import com.google.gson.Gson;
import com.obnevio.wallet.request.param.RequestParams;
import com.obnevio.wallet.request.reply.GetAvailableTimeReply;
import com.obnevio.wallet.request.reply.GetBalanceReply;
import com.obnevio.wallet.request.reply.account.GetAccountInfoReply;
import com.obnevio.wallet.request.reply.account.GetRsaPrivateKeyReply;
import com.obnevio.wallet.request.reply.account.GetTradePasscodeSettingReply;
import com.obnevio.wallet.request.reply.model.AccountInfo;
import com.obnevio.wallet.request.reply.model.BalanceInfo;
import com.obnevio.wallet.request.reply.model.ClientType;
import com.obnevio.wallet.request.reply.model.RsaPrivateKey;

import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

import device.DeviceInfo;
import app.net.callback.ResponseHandler;
import interceptor.AppEventBusHolder;
import httprequest.ApiRequest;
import httprequest.ApiRequest;
import wallet.OrderFormatter;

/*
 * Holds wallet state (balances, account info, RSA key, available time) shared by the wallet screens.
 * */
public class WalletManager {

    /**
     * Replaced by each successful loadAccountInfo; null until then, which isSetupIncomplete treats
     * as incomplete.
     */
    private GetAccountInfoReply accountInfoReply;
    /**
     * Only its publicKey and expireTime, compared as epoch milliseconds with
     * System.currentTimeMillis, are read here; null until loadRsaKey succeeds.
     */
    private RsaPrivateKey rsaPrivateKey;
    /**
     * Boxed so null can mean not yet loaded; callers must check for null before unboxing.
     */
    private Boolean tradePasscodeEnabled;
    /**
     * Duplicates are refused by equals in the add methods, and null entries are skipped when
     * notifying.
     */
    private List<OnBalanceChangedListener> balanceListeners = new ArrayList<>();
    private List<OnSelectionListener> selectionListeners = new ArrayList<>();
    /**
     * Keyed by user id so each account's balance is kept apart and getters read the entry for the
     * account current at call time.
     */
    private Map<Integer, BalanceInfo> balanceInfos = new HashMap<>();
    /**
     * Minus one means nothing selected, for which getSelectedName returns an empty string.
     */
    private int selected = -1;
    /**
     * Always two decimals, e.g. 12.5 formats as 12.50.
     */
    private DecimalFormat moneyFormat = new DecimalFormat("0.00");

    private WalletManager() {
    }

    public static WalletManager getInstance() {
        return InstanceHolder.sInstance;
    }

    public void addBalanceListener(OnBalanceChangedListener listener) {
        if (!balanceListeners.contains(listener)) {
            balanceListeners.add(listener);
        }
    }

    public void addSelectionListener(OnSelectionListener listener) {
        if (!selectionListeners.contains(listener)) {
            selectionListeners.add(listener);
        }
    }

    public Boolean getTradePasscodeEnabled() {
        return tradePasscodeEnabled;
    }

    /**
     * Fetches balances and routes them through updateBalance, so balance listeners fire; failures
     * and empty bodies leave the cache unchanged.
     */
    public void loadBalances() {
        String authToken = "";
        try {
            authToken = AccountUtils.accountManager().getCurrentAccount().getInfo().getAuthToken();
        } catch (Exception e) {
        }

        ApiRequest builder = AppEventBusHolder.getInstance().get();
        builder.addHeader("auth-token", authToken);
        builder.addHeader("User-Agent", DeviceInfo.getUserAgent());
        builder.url(AccountUtils.accountManager().getCurrentAccount().getInfo().getServiceUrl() + "/third/wallet/balances/v1");
        builder.addParam("clientType", String.valueOf(3));
        builder.execute(new ResponseHandler() {

            @Override
            public void onFailure(int statusCode, String responseBody) {

            }

            @Override
            public void onSuccess(int statusCode, String responseBody) {

                GetBalanceReply balanceReply = new Gson().fromJson(responseBody, GetBalanceReply.class);

                if (balanceReply == null) {
                    return;
                }

                updateBalance(balanceReply.balanceInfo);
            }
        });
    }

    /**
     * Posts an empty RequestParams body; the reply's data becomes the selection through
     * setSelected, which notifies selection listeners.
     */
    public void loadAvailableTime() {
        String authToken = "";
        try {
            authToken = AccountUtils.accountManager().getCurrentAccount().getInfo().getAuthToken();
        } catch (Exception e) {
        }

        ApiRequest request = ShareHelper.createAuthRequest("auth", authToken);
        request.addHeader("User-Agent", DeviceInfo.getUserAgent());
        request.url(AccountUtils.accountManager().getCurrentAccount().getInfo().getServiceUrl() + "/third/voice/api/voice/getAvailableTime");
        request.json(true);
        request.body(new Gson().toJson(new RequestParams(), RequestParams.class));
        request.execute(new ResponseHandler() {
            @Override
            public void onFailure(int statusCode, String responseBody) {

            }

            @Override
            public void onSuccess(int statusCode, String responseBody) {

                GetAvailableTimeReply availableTimeReply = new Gson().fromJson(responseBody, GetAvailableTimeReply.class);

                if (availableTimeReply == null) {
                    return;
                }

                setSelected(availableTimeReply.data);
            }
        });
    }

    /**
     * Formats the stored value with OrderFormatter.formatDuration once something is selected.
     */
    public String getSelectedName() {
        if (selected == -1) {
            return "";
        }

        return OrderFormatter.formatDuration(selected);
    }

    public GetAccountInfoReply getAccountInfoReply() {
        return accountInfoReply;
    }

    /**
     * Converts cents to units, e.g. 2550 cents gives 25.5; returns 0 when no balance is cached for
     * the current user. It uses totalBalanceInCents, while getFormattedBalance uses
     * nonITunesBalanceInCents.
     */
    public float getTotalBalance() {
        if (balanceInfos.get(AccountUtils.accountManager().getCurrentAccount().getUserId()) == null) {
            return 0;
        }
        return balanceInfos.get(AccountUtils.accountManager().getCurrentAccount().getUserId()).totalBalanceInCents * 1.0f / 100;
    }

    /**
     * Formats nonITunesBalanceInCents as money, e.g. 1999 becomes 19.99; the dashed placeholder is
     * returned until a balance for the current user is cached.
     */
    public String getFormattedBalance() {
        if (balanceInfos.get(AccountUtils.accountManager().getCurrentAccount().getUserId()) == null) {
            return "- - - -";
        }

        return moneyFormat.format(balanceInfos.get(AccountUtils.accountManager().getCurrentAccount().getUserId()).nonITunesBalanceInCents * 1.0f / 100);
    }

    /**
     * Returns null when nothing is cached for the current user.
     */
    public BalanceInfo getBalanceInfo() {
        return balanceInfos.get(AccountUtils.accountManager().getCurrentAccount().getUserId());
    }

    /**
     * Skips the request while the cached key has not expired, e.g. with expireTime still 1000 ms
     * ahead it returns at once; once that time is reached it fetches again. A non-null reply
     * replaces the key even when its rsakey is null.
     */
    public void loadRsaKey() {

        if (rsaPrivateKey != null && System.currentTimeMillis() < rsaPrivateKey.expireTime) {
            return;
        }

        String authToken = "";
        try {
            authToken = AccountUtils.accountManager().getCurrentAccount().getInfo().getAuthToken();
        } catch (Exception e) {
        }


        ApiRequest builder = AppEventBusHolder.getInstance().get();
        builder.addHeader("auth-token", authToken);
        builder.addHeader("User-Agent", DeviceInfo.getUserAgent());
        builder.url(AccountUtils.accountManager().getCurrentAccount().getInfo().getServiceUrl() + "/third/wallet/accounts/v1/rsa/key");
        builder.execute(new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String responseBody) {

                GetRsaPrivateKeyReply reply = new Gson().fromJson(responseBody, GetRsaPrivateKeyReply.class);

                if (reply == null) {
                    return;
                }

                rsaPrivateKey = reply.rsakey;
            }

            @Override
            public void onFailure(int statusCode, String responseBody) {

            }
        });
    }

    /**
     * Stores the server's passcode flag; until a reply arrives the getter returns null.
     */
    public void loadPasscodeSetting() {
        String authToken = "";
        try {
            authToken = AccountUtils.accountManager().getCurrentAccount().getInfo().getAuthToken();
        } catch (Exception e) {
        }

        ApiRequest builder = AppEventBusHolder.getInstance().get();
        builder.addHeader("auth-token", authToken);
        builder.url(AccountUtils.accountManager().getCurrentAccount().getInfo().getServiceUrl() + "/third/wallet/accounts/v1/password");
        builder.execute(new ResponseHandler() {
            @Override
            public void onFailure(int statusCode, String responseBody) {

            }

            @Override
            public void onSuccess(int statusCode, String responseBody) {

                GetTradePasscodeSettingReply response = new Gson().fromJson(responseBody, GetTradePasscodeSettingReply.class);

                if (response == null) {
                    return;
                }

                tradePasscodeEnabled = response.enableTradePasscode;
            }
        });
    }

    /**
     * Reports incomplete unless account info is loaded and all four flags, cell phone, trade
     * passcode, WeChat binding and two-step, are true; a missing reply or account counts as
     * incomplete.
     */
    public boolean isSetupIncomplete() {

        if (accountInfoReply != null) {
            AccountInfo accountInfo = accountInfoReply.account;

            if (accountInfo != null) {

                return !(accountInfo.bindCellPhone && accountInfo.bindTradePasscode && accountInfo.bindWechat && accountInfo.enable2Step);
            }
        }

        return true;
    }

    /**
     * Falls back to UNDEFINED when no balance is cached for the current user.
     */
    public ClientType getPreviousPayClient() {
        if (balanceInfos.get(AccountUtils.accountManager().getCurrentAccount().getUserId()) == null) {
            return ClientType.UNDEFINED;
        }

        return balanceInfos.get(AccountUtils.accountManager().getCurrentAccount().getUserId()).previousPayClient;
    }

    /**
     * Assigns the parsed reply directly, so an empty body resets the cached info to null.
     */
    public void loadAccountInfo() {
        String authToken = "";
        try {
            authToken = AccountUtils.accountManager().getCurrentAccount().getInfo().getAuthToken();
        } catch (Exception e) {
        }

        ApiRequest builder = AppEventBusHolder.getInstance().get();
        builder.addHeader("auth-token", authToken);
        builder.addHeader("User-Agent", DeviceInfo.getUserAgent());
        builder.url(AccountUtils.accountManager().getCurrentAccount().getInfo().getServiceUrl() + "/third/wallet/accounts/v1");
        builder.execute(new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String responseBody) {

                accountInfoReply = new Gson().fromJson(responseBody, GetAccountInfoReply.class);
            }

            @Override
            public void onFailure(int statusCode, String responseBody) {

            }
        });
    }

    public void removeBalanceListener(OnBalanceChangedListener listener) {
        balanceListeners.remove(listener);
    }

    public void removeSelectionListener(OnSelectionListener listener) {
        selectionListeners.remove(listener);
    }

    /**
     * Encrypts with the cached public key: Base64-decoded X.509 key, RSA with PKCS#1 v1.5 padding,
     * UTF-8 plaintext and Base64 output. That padding limits plaintext to the key size in bytes
     * minus 11, e.g. 245 bytes for a 2048-bit key; longer input throws. Returns an empty string
     * when no key is cached or any step fails, so callers must check for it.
     */
    public String rsaEncrypt(String plainText) {

        if (rsaPrivateKey == null) {
            return "";
        }

        String publicKeyString = rsaPrivateKey.publicKey;
        String base64Result = "";

        RSAPublicKey publicKey;
        Cipher cipher;

        try {
            byte[] publicKeyRawBytes = Base64.decode(publicKeyString, Base64.DEFAULT);
            KeyFactory kf = KeyFactory.getInstance("RSA");
            publicKey = (RSAPublicKey) kf.generatePublic(new X509EncodedKeySpec(publicKeyRawBytes));

            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            byte[] encryptedBytes = cipher.doFinal(plainText.getBytes("UTF-8"));

            // Base64.DEFAULT wraps lines at 76 characters and appends a newline, so the result
            // contains line breaks.
            String encodedEncryptedText = Base64.encodeToString(encryptedBytes, Base64.DEFAULT);

            base64Result = encodedEncryptedText;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return base64Result;
    }

    /**
     * Stores info before notifying because getFormattedBalance reads it back from the map; info
     * must be non-null whenever a listener is registered, since its balanceUnit is read for each
     * one.
     */
    public void updateBalance(BalanceInfo info) {
        balanceInfos.put(AccountUtils.accountManager().getCurrentAccount().getUserId(), info);
        for (OnBalanceChangedListener listener : balanceListeners) {
            if (listener != null) {
                listener.onBalanceChanged(getFormattedBalance(), info.balanceUnit);
            }
        }
    }

    /**
     * Stores the value, then sends each listener both the raw value and its formatted duration.
     */
    public void setSelected(int selected) {
        this.selected = selected;
        for (OnSelectionListener listener : selectionListeners) {
            if (listener != null) {
                listener.onSelected(this.selected, OrderFormatter.formatDuration(selected));
            }
        }
    }

    public int getSelected() {
        return selected;
    }

    public interface OnBalanceChangedListener {
        void onBalanceChanged(String formattedBalance, String balanceUnit);
    }

    public interface OnSelectionListener {
        void onSelected(int position, String selectedText);
    }

    /**
     * Lazy holder: the instance is built on the first getInstance call.
     */
    private static class InstanceHolder {
        private static WalletManager sInstance = new WalletManager();
    }
}
