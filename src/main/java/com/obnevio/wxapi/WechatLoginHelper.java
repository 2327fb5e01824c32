/*
 * Drives third-party login and signup through WeChat: sending the SDK auth request, verifying the
 * returned code, polling QR code login status, binding accounts, and checking whether a phone
 * number can be used for signup. Each server call wraps one of the package's Callables in a
 * SingleFromCallable that runs on the io scheduler and delivers its JSON on the Android main
 * thread. verifyAuthCode writes the static sessionId on a 200 or 202 reply. The login-status, bind
 * and create-account steps read it, so verification must come first. addSignature builds the
 * reqAuth block and signature that the bind, status and verify request bodies carry.
 */
package com.obnevio.wxapi;

import device.DeviceInfo;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.evernote.android.edam.EdamEncoder;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.expungeuser.activity.ActivityContextProvider;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.landing.WechatCreateWithMobileFragment;
import com.evernote.ui.landing.WechatQrcodeActivity;
import com.evernote.util.AccountUtils;
import com.evernote.util.Base64Util;
import com.evernote.util.PhoneAccountHelper;
import com.evernote.util.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.obnevio.R;
import com.obnevio.login.LoginWechatCreateAccountActivity;

import app.auth.rpc.LoginResponse;
import app.auth.rpc.LoginStatus;

import io.reactivex.internal.operators.single.SingleFromCallable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.security.SecureRandom;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import login.tip.LoginPresenter;
import login.tip.LoginStatusCallback;
import login.tip.LoginStatusService;
import login.tip.WechatLoginPresenter;

import logging2.Logger2;

public class WechatLoginHelper extends WechatLoginPresenter {
    /**
     * Fragment given to the constructor; checkPhoneSignupStatus reports each outcome through it
     * and its landing activity.
     */
    WechatCreateWithMobileFragment fragment;
    /**
     * Session id shared across the package; it stays null until a 200 or 202 verification reply
     * sets it. LoginStatusCallable and BindUserCallable send it, and startCreateAccount passes it
     * on.
     */
    static String sessionId;
    /**
     * Set through setQrcodeActivity; pollQrcodeStatus asks it to re-register its WeChat callback
     * on a 404 and skips that step while it is null.
     */
    WechatQrcodeActivity qrcodeActivity;

    LoginStatusService loginStatusService;
    /**
     * Records whether the latest auth request came from handleExpungeLogin (true) or
     * handleLoginNormal (false).
     */
    public static boolean expungeUserFlow = false;

    /**
     * Hands the fragment to the parent presenter and also keeps it here, then creates the service
     * that checkPhoneSignupStatus queries.
     */
    public WechatLoginHelper(WechatCreateWithMobileFragment providerForFragment) {
        super(providerForFragment);
        this.fragment = providerForFragment;

        loginStatusService = new LoginStatusService();
    }

    // Exposes the inherited logger to the request callables of this package.
    static Logger2 getLogger() {
        return LoginPresenter.logger;
    }

    /**
     * Sends an SDK authorization request with the snsapi_userinfo scope and a fixed state string.
     * It returns false without sending when isWechatAvailable finds no install, in which case that
     * method has already shown a toast.
     */
    private boolean sendAuthRequest(WeChatSession context) {
        if (isWechatAvailable(context)) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_login_obnevio";
            WechatApiHolder.getApi().sendReq(req);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes a lower-cased key followed by '=' into the signing string. For a nested key it first
     * writes the lower-cased parent key and a dot, so path reqAuth with key nonce gives
     * 'reqauth.nonce='. The caller appends the value.
     */
    private static void appendParam(StringBuffer mUrl, String apiPath, String param) {
        if (TextUtils.isEmpty(apiPath)) {
            mUrl.append(param.toLowerCase());
            mUrl.append("=");
        } else {
            mUrl.append(apiPath.toLowerCase());
            mUrl.append(".");
            mUrl.append(param.toLowerCase());
            mUrl.append("=");
        }
    }

    /**
     * Builds the string to sign, sorting keys with String.compareTo (by UTF-16 code, so upper case
     * sorts before lower case) and writing no separators between pairs. A nested JSONObject
     * recurses with its own key as the prefix, so only one level of prefix is ever written.
     */
    private static void appendSignatureParams(StringBuffer sb, JSONObject jobj, String path) {
        Iterator<String> it = jobj.keys();
        Comparator<String> mapKeyComparator = new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        };
        List<String> keys = new ArrayList<>();
        while (it.hasNext()) {
            String key = it.next();

            // credential is not signed as stored; it is replaced by two entries that carry the raw
            // consumer key and secret instead of the base64 pair.
            if ("credential".equals(key)) {
                keys.add("consumerKey");
                keys.add("consumerSecret");
            } else {
                keys.add(key);
            }
        }
        // Sorting makes the string independent of JSONObject key order, so client and server can
        // build the same text.
        Collections.sort(keys, mapKeyComparator);
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            if ("consumerKey".equals(key)) {
                appendParam(sb, path, key);
                sb.append(EvernoteSession.getConsumerKey());
            } else if ("consumerSecret".equals(key)) {
                appendParam(sb, path, key);
                sb.append(EvernoteSession.getConsumerSecret());

            } else {
                Object value = jobj.opt(key);
                // Only JSONObject values recurse; any other value, arrays included, is appended
                // through its string form.
                if (value instanceof JSONObject) {
                    appendSignatureParams(sb, (JSONObject) value, key);
                } else {
                    appendParam(sb, path, key);
                    sb.append(value);
                }
            }
        }

    }

    /**
     * Puts a reqAuth object into the body holding the device id, the device description, a random
     * nonce from 0 to 999999 and the base64 'key:secret' credential. It then signs the whole body,
     * reqAuth included, and stores the encoded digest as reqAuth.signature. Callers must add their
     * own fields before calling, or those fields stay unsigned.
     */
    public static void addSignature(JSONObject jsonObject) throws JSONException {
        final JSONObject reqAuth = new JSONObject();
            reqAuth.put("deviceId", DeviceInfo.getDeviceId());
        reqAuth.put("deviceDesc", DisplayUtils.getDeviceDescription());
        reqAuth.put("nonce", new SecureRandom().nextInt(1000000));
        reqAuth.put("credential", Base64Util
                .encodeBase64(EvernoteSession.getConsumerKey() + ":" + EvernoteSession
                        .getConsumerSecret()).trim());
        jsonObject.put("reqAuth", reqAuth);

        StringBuffer sb = new StringBuffer();
        // Example: for a body holding authToken t, the string starts 'authtoken=t' and continues
        // with reqauth.consumerkey, reqauth.consumersecret, reqauth.devicedesc, reqauth.deviceid
        // and reqauth.nonce, each followed by '=' and its value. authToken sorts before reqAuth,
        // and within reqAuth consumerKey sorts before consumerSecret because K sorts before S.
        appendSignatureParams(sb, jsonObject, null);
        // The signature is put after the string is built, so it is not part of what it signs.
        // reqAuth is the same object the body already holds, so this changes the body in place.
        reqAuth.put("signature",EdamEncoder.encode(EdamEncoder.digest(sb.toString())));

    }

    /**
     * Returns a cold Single: the request runs only when subscribed, and on the subscriber's
     * thread, because no scheduler is set here.
     */
    public static io.reactivex.Single<JSONObject> checkBindStatus(String authToken) throws Exception {
        final Callable thirdPartyCall = new CheckBindStatusCallable(authToken, null);
        return io.reactivex.plugins.RxJavaPlugins
                .onAssembly(new SingleFromCallable<>(thirdPartyCall));
    }

    /**
     * Same as checkBindStatus, except the platform key is sent as well when it is non-empty.
     */
    public static io.reactivex.Single<JSONObject> checkBindStatusWithPlatform(String authToken,String platform) throws Exception {
        final Callable thirdPartyCall = new CheckBindStatusCallable(authToken, platform);
        return io.reactivex.plugins.RxJavaPlugins
                .onAssembly(new SingleFromCallable<>(thirdPartyCall));
    }

    /**
     * Base URL that every Callable here appends its endpoint path to: the service scheme plus the
     * logged-in account's service host, otherwise the bootstrap host, otherwise a fixed fallback
     * host.
     */
    public static String getHost() {
        if (com.evernote.util.AccountUtils.accountManager().isLoggedIn()) {
            return EvernoteService.getServiceScheme() +
                    AccountUtils.accountManager().getAccount().getInfo().getServiceHost();
        } else {
            final String evernoteHost = BootstrapManager.getInstance().getServiceHost();
            if (TextUtils.isEmpty(evernoteHost)) {
                return EvernoteService.getServiceScheme() + "app.notes.example";
            } else {
                return EvernoteService.getServiceScheme() + evernoteHost;
            }
        }
    }

    /**
     * Returns whether WeChat is installed and shows a toast when it is missing. The toast uses the
     * account-preference wording when the context is an EvernotePreferenceActivity.
     */
    public boolean isWechatAvailable(WeChatSession context) {
        final IWXAPI wxApi = WechatApiHolder.getApi();
        Context activity = context.getContext();
        boolean isWxInstalled = WechatApiHolder
                .isWxInstalled(wxApi, activity);
        if (!isWxInstalled) {
            if (activity instanceof EvernotePreferenceActivity) {
                ToastUtils.show(R.string.wechat_not_installed_account_preference, 1, 0);
            } else {
                ToastUtils.show(R.string.wechat_please_install, 1, 0);
            }
        }
        return isWxInstalled;
    }

    /**
     * Clears the expunge flag before sending the auth request, then hides the progress indicator
     * whether or not the request was sent.
     */
    @Override
    public void handleLoginNormal(ApiProvider provider) {
        expungeUserFlow = false;
        sendAuthRequest(provider.getProvider());
        provider.getProvider().hideProgress();
    }

    /**
     * Sets the expunge flag first; the provider must be an ActivityContextProvider, or the cast
     * throws ClassCastException.
     */
    @Override
    public void handleExpungeLogin(ApiProvider provider) {
        expungeUserFlow=true;
        ActivityContextProvider weChatExpungeSession = (ActivityContextProvider) provider;
        sendAuthRequest(weChatExpungeSession.getProvider());
        weChatExpungeSession.getProvider().hideProgress();
    }

    /**
     * Runs one login-status request and hands the raw JSON to the callback; unlike
     * pollQrcodeStatus, it does not delay or retry. Errors reaching the Single go to
     * Functions.ON_ERROR_MISSING, which passes them to RxJavaPlugins.onError.
     */
    @Override
    public void checkLoginStatus(final JsonCallback jsonCallback) {
        final Callable thirdPartyCall = new LoginStatusCallable(this);
        io.reactivex.plugins.RxJavaPlugins
                .onAssembly(new SingleFromCallable<Object>(thirdPartyCall))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer() {
                               @Override
                               public void accept(Object o) throws Exception {
                                   JSONObject jsonObject = (JSONObject) o;
                                   jsonCallback.onResult(jsonObject);
                               }
                           },
                        io.reactivex.internal.functions.Functions.ON_ERROR_MISSING);
    }

    /**
     * Routes the reply by its code field. 200 stores content.sessionId and calls onSuccess, and
     * 202 stores it and calls onUnbound. Any other code, including 0 from a failed request, shows
     * the generic failure text through onError, but only while the callback still has a context.
     */
    @Override
    public void verifyAuthCode(final WechatAuthCallback loginRepository, String account) {
        try {
            final Callable thirdPartyCall = new VerifyWechatAuthCallable(account);
            io.reactivex.plugins.RxJavaPlugins
                    .onAssembly(new SingleFromCallable<Object>(thirdPartyCall))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.functions.Consumer() {
                           @Override
                           public void accept(Object o) throws Exception {
                               JSONObject jsonObject = (JSONObject) o;
                               int code = jsonObject.optInt("code");
                               if (code == 200) {
                                   sessionId = jsonObject.optJSONObject("content").optString("sessionId");
                                   loginRepository.onSuccess(jsonObject);
                               } else if (code == 202) {
                                   sessionId = jsonObject.optJSONObject("content").optString("sessionId");
                                   loginRepository.onUnbound();
                               } else {
                                   // A 404 is also tracked as an expired session before the shared
                                   // error path runs.
                                   if (code == 404) {
                                       Tracker.trackEvent("account_login", "show_wechat_login_dialog",
                                               "session_expired", null);
                                   }
                                   if (loginRepository.getContext() != null) {
                                       loginRepository.onError(
                                               loginRepository.getContext().getString(R.string.wechat_operation_fail));
                                   }
                               }
                           }
                       },
                            io.reactivex.internal.functions.Functions.ON_ERROR_MISSING);
        } catch (Exception e) {
            // Only exceptions thrown while the chain is built and subscribed land here; a failed
            // request arrives instead as an empty reply, which the else branch above handles.
            if (loginRepository.getContext() != null) {
                loginRepository.onError(loginRepository.getContext().getString(R.string.wechat_operation_fail));
            }
            e.printStackTrace();
        }
    }

    /**
     * Binds the auth token to the stored sessionId. The callback receives the server JSON, or an
     * empty object after a failed request, on the main thread.
     */
    @Override
    public void bindUser(String authToken, final JsonCallback jsonCallback) {
        final Callable thirdPartyCall = new BindUserCallable(this, authToken);
        io.reactivex.plugins.RxJavaPlugins
                .onAssembly(new SingleFromCallable<Object>(thirdPartyCall))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer() {
                       @Override
                       public void accept(Object o) throws Exception {
                           JSONObject jsonObject = (JSONObject) o;
                           jsonCallback.onResult(jsonObject);
                       }
                   },
                        io.reactivex.internal.functions.Functions.ON_ERROR_MISSING);
    }

    /**
     * Opens the create-account screen with the current sessionId as an extra, so verifyAuthCode
     * must have stored one first. The result returns to the activity under request code 1027.
     */
    @Override
    public void startCreateAccount(Activity context) {
        String sessionId = this.sessionId;
        int requestCode = LoginWechatCreateAccountActivity.DEFAULT_REQUEST;
        Intent intent = new Intent(context, LoginWechatCreateAccountActivity.class);
        intent.putExtra("sessionId", sessionId);
        context.startActivityForResult(intent, 1027);
    }

    /**
     * For a non-empty number, shows a non-cancellable progress dialog, queries the number's login
     * status and turns the reply into one outcome on the fragment. It returns true as soon as the
     * query starts. An empty number shows the not-found error at once and returns false.
     */
    @Override
    public boolean checkPhoneSignupStatus(String phoneNumber, final Context context) {
        if (!TextUtils.isEmpty(phoneNumber)) {
            final ProgressDialog pd = new ProgressDialog(context);
            pd.setMessage(context.getResources().getString(R.string.processing));
            pd.setIndeterminate(true);
            pd.setCanceledOnTouchOutside(false);
            pd.setCancelable(false);
            pd.show();
            loginStatusService.queryLoginStatus(phoneNumber, new LoginStatusCallback() {
                @Override
                public void onLoginResponse(LoginResponse response) {
                    try {
                        // A failed dismiss is only printed, so the outcome below is still handled.
                        pd.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Starting at 2 means any status other than NOT_FOUND or PASSWORD shows the
                    // not-found error. So does a PASSWORD reply that matches no identity check.
                    // For example, an email identity whose phone checks fail gets 4 and opens
                    // dialog 985.
                    int code = 2;

                    // For NOT_FOUND: 1 when the phone can be used, 5 when it is used for 2fa,
                    // otherwise 2. For PASSWORD: 6 when the phone can be used or is used for 2fa,
                    // otherwise 3, 4 or 7 for a phone, email or username identity.
                    if (response.getLoginStatus().equals(LoginStatus.NOT_FOUND)) {
                        if (PhoneAccountHelper.hasPhoneNotFound(response)) {
                            code = 1;
                        } else if (PhoneAccountHelper.hasPhoneNotFoundTwoFactorInUse(response)) {
                            code = 5;
                        } else {
                            code = 2;
                        }

                    } else if (response.getLoginStatus().equals(LoginStatus.PASSWORD)) {

                        if (PhoneAccountHelper.hasPhoneNotFound(response) || PhoneAccountHelper.hasPhoneNotFoundTwoFactorInUse(response)) {
                            code = 6;
                        } else {
                            if (PhoneAccountHelper.isPhoneIdentity(response)) {
                                code = 3;
                            } else if (PhoneAccountHelper.isEmailIdentity(response)) {
                                code = 4;
                            } else if (PhoneAccountHelper.isUsernameIdentity(response)) {
                                code = 7;
                            }
                        }
                    }
                    // Codes 4 and 7 open the same dialog, and only 2, 5 and 6 are tracked.
                    switch (code) {
                        case 1: {
                            fragment.submitMobileNumber();
                            break;
                        }
                        case 2: {
                            fragment.getLandingActivity().showLoginError(fragment.getString(R.string.landing_not_found_mobile_phone));
                            Tracker.trackEvent("account_signup", "show_wechat_signup_dialog","invalid_phone_number", null);
                            break;
                        }
                        case 3:
                        case 4:
                        case 7:{
                            if (code == 3) {
                                fragment.getLandingActivity().betterShowDialog(984);
                            } else if (code == 4) {
                                fragment.getLandingActivity().betterShowDialog(985);
                            } else if (code == 7) {
                                fragment.getLandingActivity().betterShowDialog(985);
                            }

                            break;
                        }
                        case 6: {
                            fragment.getLandingActivity().betterShowDialog(987);
                            Tracker.trackEvent("account_signup", "show_wechat_signup_dialog","username_phone_conflict", null);
                            break;
                        }
                        case 5: {
                            fragment.getLandingActivity().betterShowDialog(986);
                            Tracker.trackEvent("account_signup", "show_wechat_signup_dialog","used_as_2fa", null);
                            break;
                        }
                        default: {
                            //nothing
                            break;
                        }

                    }

                    // Runs after whichever branch was taken.
                    fragment.getLandingActivity().hideGenericProgressDialog();


                }
            });
            return true;
        } else {
            fragment.getLandingActivity().showLoginError(fragment.getString(R.string.landing_not_found_mobile_phone));
            return false;
        }
    }

    /**
     * Runs UnbindWechatTask with the payload on the io scheduler and passes its JSON result to the
     * callback on the main thread.
     */
    @Override
    public void queryLoginInfo(String payload, final JsonCallback jsonCallback) {
        final Callable thirdPartyCall = new UnbindWechatTask(this, payload);
        io.reactivex.plugins.RxJavaPlugins
                .onAssembly(new SingleFromCallable<Object>(thirdPartyCall))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer() {
                       @Override
                       public void accept(Object o) throws Exception {
                           JSONObject jsonObject = (JSONObject) o;

                           jsonCallback.onResult(jsonObject);

                       }
                   },
                        io.reactivex.internal.functions.Functions.ON_ERROR_MISSING);
    }

    /**
     * One round of QR code login polling; the reply is held for two seconds before it reaches the
     * main thread. 202 reports failure, and 201 ends polling without calling back. 404 asks the QR
     * activity to re-register its WeChat callback. 200 starts authentication and passes
     * content.authToken to the callback. 401 and any other code, including 0 from a failed
     * request, schedule another round five seconds later.
     */
    public void pollQrcodeStatus(final WechatQrcodeActivity.WechatQrcodeCallback callback) {
        final Callable thirdPartyCall = new LoginStatusCallable(this);
        io.reactivex.plugins.RxJavaPlugins
                .onAssembly(new SingleFromCallable<Object>(thirdPartyCall))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .delay(2, TimeUnit.SECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer() {
                       @Override
                       public void accept(Object o) throws Exception {
                           JSONObject jsonObject = (JSONObject) o;

                           int code = jsonObject.optInt("code");
                           switch (code) {
                               case 202: {
                                   if (null != callback) {
                                       callback.onFailed();
                                   }

                                   break;
                               }
                               case 201: {
                                   break;
                               }
                               case 404: {
                                   WechatQrcodeActivity context = qrcodeActivity;
                                   if (null != context) {
                                       context.registerWxCallback();
                                   }
                                   break;
                               }
                               case 200: {
                                   // Authentication runs as a separate Single whose result goes
                                   // only to ResultConsumer; the token below goes to the callback
                                   // at once, without waiting for it.
                                   final Callable authenticateCall = new AuthenticateCallable(WechatLoginHelper.this, jsonObject);
                                   io.reactivex.plugins.RxJavaPlugins
                                           .onAssembly(new SingleFromCallable<Object>(authenticateCall))
                                           .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                           .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                           .subscribe(new ResultConsumer(WechatLoginHelper.this), io.reactivex.internal.functions.Functions.ON_ERROR_MISSING);
                                   String authToken = jsonObject.optJSONObject("content").optString("authToken");
                                   callback.onResult(authToken);

                                   break;
                               }
                               // 401 shares the retry path with every unlisted code.
                               case 401:
                               default:
                                   //5s重试
                                   Handler handler = new Handler();
                                   // accept runs on the main thread, so the new Handler posts to
                                   // the main looper. RetryLoginRunnable then calls
                                   // pollQrcodeStatus again, adding its own two-second delay on
                                   // top of these five seconds.
                                   handler.postDelayed(new RetryLoginRunnable(WechatLoginHelper.this, callback), 5000);
                           }
                       }
                   },
                        io.reactivex.internal.functions.Functions.ON_ERROR_MISSING);
    }

    /**
     * Must be called before a 404 reply arrives for the WeChat callback to be re-registered;
     * passing null turns that branch into a no-op.
     */
    public void setQrcodeActivity(WechatQrcodeActivity qrcodeActivity) {
        this.qrcodeActivity = qrcodeActivity;
    }


}
