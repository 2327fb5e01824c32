/*
 * Static helpers for the login flow: they gate a screen on login, create an account from a session
 * id, build the phone-number management page, check identity or mobile verification, and show
 * login, unbind and bind-mobile dialogs. createUser and both verification checks do their network
 * work on the RxJava io scheduler. They hand results back on the main thread through the
 * CreateUserCallback or VerificationCallback interface declared here. createUser and
 * buildPhoneNumberIntent take their host from the logged-in account's service URL, else from
 * BootstrapConfig, with a fixed host when both are empty. The class holds no state beyond the
 * static logger, and methods that need the account read it from the account manager when they run.
 */
package com.obnevio.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;

import com.evernote.Evernote;
import com.evernote.client.AccountInfo2;
import com.evernote.client.BootstrapConfig;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.WebActivity;
import com.evernote.ui.avatar.AvatarImageFetcher;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.landing.LandingActivityV7;
import com.evernote.util.AccountUtils;
import com.evernote.util.EmailConfirmationUtil;
import com.evernote.util.HttpRequestHelper;
import com.evernote.util.ToastUtils;
import com.obnevio.R;
import com.obnevio.wxapi.WechatLoginHelper;

import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.observable.ObservableCreate;
import io.reactivex.internal.operators.single.SingleFromCallable;

import java.util.Locale;
import java.util.concurrent.Callable;

import io.reactivex.functions.Consumer;

import logging2.Logger2;

import okhttp3.MediaType;

import org.json.JSONObject;

import buildinfo.BuildInfo;

public class LoginHelper {

    /**
     * Log lines from the two verification checks' error handlers carry AvatarImageFetcher's simple
     * name as their tag.
     */
    protected static final Logger2 logger = Logger2.forTag(AvatarImageFetcher.class.getSimpleName());

    /**
     * For each check, at most one of these runs, on the main thread. Neither runs when the user
     * fetch fails or when an email verification screen is launched instead.
     */
    public interface VerificationCallback {
        void onVerified();

        void onUnverified();
    }

    /**
     * True when the account the intent names (else the active account) is logged in. Otherwise
     * opens the landing screen for result with requestCode and returns false; a screen started
     * from another app passes its intent along in EXTRA_PRESERVED_INTENT, so that the landing
     * screen opens it once the user has logged in.
     */
    public static boolean isLoginSatisfied(Activity activity, int requestCode, boolean invokedFromThirdParty, Intent intent) {
        if (AccountUtils.accountManager().getAccountFromIntentOrActive(intent).isLoggedIn()) {
            return true;
        }
        Intent loginIntent = new Intent(activity, LandingActivityV7.class);
        // With a null intent there is nothing to preserve, so the landing screen then opens with
        // no extra.
        if (invokedFromThirdParty && intent != null) {
            loginIntent.putExtra("EXTRA_PRESERVED_INTENT", intent);
        }
        activity.startActivityForResult(loginIntent, requestCode);
        return false;
    }

    /**
     * Both methods run on the main thread, after the progress dialog has been dismissed if it
     * could be.
     */
    public interface CreateUserCallback {
        void onSuccess(JSONObject result);

        void onFailure(final Exception exception);
    }

    /**
     * Shows a blocking progress dialog, POSTs the session id and referral code on the io
     * scheduler, then reports the parsed JSON response or the failure to callback on the main
     * thread.
     */
    public static void createUser(Activity activity, String sessionId, CreateUserCallback callback) {
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(Evernote.getAppContext().getString(R.string.processing));
        progressDialog.setIndeterminate(true);
        // Touches outside the dialog leave it up, so it stays until the request finishes.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        Callable callable = new Callable() {
            @Override
            @RequiresApi(api = 26)
            public Object call() throws Exception {
                String host;
                // This asks the manager itself whether anyone is logged in, while
                // buildPhoneNumberIntent asks the current account.
                if (com.evernote.util.AccountUtils.accountManager().isLoggedIn()) {
                    host = com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getServiceUrl();
                } else {
                    host = BootstrapConfig.getInstance().getServiceUrl();
                }

                // Covers both a missing account URL and an empty bootstrap URL.
                if (TextUtils.isEmpty(host)) {
                    host = "https://app.example";
                }
                okhttp3.Request.Builder request = HttpRequestHelper.createRequestBuilder(host + "/third/auth/v1/createUser");

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("sessionId", sessionId);

                // add referral code
                String referralCode = BuildInfo.getInstance(activity).getReferralCode();
                // The referral code is put as returned, so a null value simply leaves the key out
                // of the JSON object.
                jsonObject.put("referralCode", referralCode);

                // addSignature runs after both fields are put and before the object is serialized,
                // so whatever it adds to jsonObject ends up in the request body.
                WechatLoginHelper.addSignature(jsonObject);
                request.method("POST", okhttp3.RequestBody.create(MediaType.get("application/json; charset=utf-8"), jsonObject.toString()));

                return HttpRequestHelper.requestForJSON(request.build());
            }
        };

        // The raw Callable and Consumer types carry the response as Object, which is why accept
        // casts it back to JSONObject.
        io.reactivex.plugins.RxJavaPlugins.onAssembly(new SingleFromCallable(callable))
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new Consumer() {
                            @Override
                            public void accept(Object o) throws Exception {
                                JSONObject object = (JSONObject) o;
                                // Dismissing is skipped once the activity is destroyed or the
                                // dialog is already gone, so no dismiss is attempted on a window
                                // that no longer exists; the callback still runs either way.
                                if (activity != null && !activity.isDestroyed() && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                callback.onSuccess(object);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                if (activity != null && !activity.isDestroyed() && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                // An Error or other non-Exception Throwable is wrapped, so
                                // onFailure always receives an Exception.
                                callback.onFailure(throwable instanceof Exception ? (Exception) throwable : new Exception(throwable));
                            }
                        });
    }

    public static Intent buildPhoneNumberIntent(Context context, String from) {
        // The event is recorded each time the intent is built, whether or not it is ever started.
        Tracker.trackEvent("manage_phone_number", "success_adding_phone_number", "", null);
        String host;
        if (AccountUtils.accountManager().getAccount().isLoggedIn()) {
            host = AccountUtils.accountManager().getAccount().getAccountInfo().getServiceUrl();
        } else {
            host = BootstrapConfig.getInstance().getServiceUrl();
        }
        if (TextUtils.isEmpty(host)) {
            host = "https://app.example";
        }
        String uri;
        // Example: with a default locale language of "en" and from "ocr", uri becomes host +
        // "/embedded-web/web/phonenumber-management?lang=en&platform=android&from=ocr".
        String string = host + "/embedded-web/web/phonenumber-management?lang=%s&platform=android";
        uri = String.format(string, Locale.getDefault().getLanguage());
        // An empty or null from adds no parameter to the URL but is still passed on to
        // createBindPhoneIntent.
        if (!TextUtils.isEmpty(from)) {
            StringBuilder builder = new StringBuilder().append(uri);
            uri = builder.append(String.format("&from=%s", from)).toString();
        }
        return WebActivity.createBindPhoneIntent(
            context,
            Uri.parse(uri),
            from
        );
    }

    public static void checkIdentityVerified(Activity context, VerificationCallback callback) {
        /*
         * If this check is off, check the mailbox instead.
         * When the mailbox does not pass the verification, jump to the mailbox verification page.
         */
        if (!com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().isChinaAccount()) {
            // onVerified fires only when this returns false. When it returns true, neither
            // callback runs.
            if (!EmailConfirmationUtil.launchEmailVerificationIfNecessary(context, AccountUtils.accountManager().getAccount())) {
                callback.onVerified();
            }
            return;
        }
        // Runs on the io thread. It fetches the user from the user store with the current auth
        // token and emits its identity-verified flag once. An exception thrown here reaches
        // onError instead.
        ObservableOnSubscribe<Boolean> source = emitter -> {
            AccountInfo2 account = com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo();
            emitter.onNext(EvernoteService.getSession(Evernote.getAppContext(), account).getUserStoreClient().getUser(account.getAuthToken()).isIdentityVerified());
        };
        io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableCreate<>(source))
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Boolean>() {
                            @Override
                            public void onError(Throwable e) {
                                // A failed fetch only logs and shows a network-error toast; the
                                // caller hears nothing back.
                                logger.error("error fetching user info, " + e, null);
                                ToastUtils.show(R.string.net_error);
                            }

                            @Override
                            public void onNext(Boolean aBoolean) {
                                if (aBoolean.booleanValue()) {
                                    callback.onVerified();
                                } else {
                                    callback.onUnverified();
                                }
                            }

                            @Override
                            public void onComplete() {
                            }

                            @Override
                            public void onSubscribe(Disposable disposable) {
                            }
                        });
    }

    /**
     * Same flow as checkIdentityVerified, except the final decision also needs a phone number on
     * the account.
     */
    public static void checkMobileVerified(Activity context, VerificationCallback callback) {
        /*
         * If this check is off, check the mailbox instead.
         * When the mailbox does not pass the verification, jump to the mailbox verification page.
         */
        if (!com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().isChinaAccount()) {
            if (!EmailConfirmationUtil.launchEmailVerificationIfNecessary(context, AccountUtils.accountManager().getAccount())) {
                callback.onVerified();
            }
            return;
        }
        ObservableOnSubscribe<Boolean> source = emitter -> {
            AccountInfo2 account = com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo();
            // This fetches the same identity-verified flag; the phone test is added in onNext.
            emitter.onNext(EvernoteService.getSession(Evernote.getAppContext(), account).getUserStoreClient().getUser(account.getAuthToken()).isIdentityVerified());
        };
        io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableCreate<>(source))
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Boolean>() {
                            @Override
                            public void onError(Throwable e) {
                                logger.error(new StringBuilder("##### isMobileVerified e = ").append(e.getMessage()).toString(), null);
                                ToastUtils.show(R.string.net_error);
                            }

                            @Override
                            public void onNext(Boolean aBoolean) {
                                // The phone number comes from the locally held account info, read
                                // on the main thread when the result arrives, and not from the
                                // fetched user.
                                String phone = AccountUtils.accountManager().getAccount().getAccountInfo().getPhoneNumber();
                                // Verified needs both a true flag and a non-empty phone number. A
                                // verified user without a stored phone still gets onUnverified.
                                if (aBoolean.booleanValue() && !TextUtils.isEmpty(phone)) {
                                    callback.onVerified();
                                } else {
                                    callback.onUnverified();
                                }
                            }

                            @Override
                            public void onComplete() {
                            }

                            @Override
                            public void onSubscribe(Disposable disposable) {
                            }
                        });
    }

    /**
     * Shows the login-error dialog. On a LandingActivityV7, OK then acts like the action bar's
     * home icon; on any other context it only dismisses.
     */
    public static void showLoginError(final Context context) {
        ENAlertDialogBuilder builder = new ENAlertDialogBuilder(context);
        builder.setTitle(R.string.login_error);
        builder.setMessage(R.string.wechat_operation_fail);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (context instanceof LandingActivityV7) {
                    ((LandingActivityV7) context).onActionBarHomeIconClicked();
                }
            }
        });
        builder.show();
    }

    /**
     * Same dialog as showLoginError, but on a LandingActivityV7, OK sends the screen back to its
     * default page.
     */
    public static void showLoginErrorAndReturn(final Context context) {
        ENAlertDialogBuilder builder = new ENAlertDialogBuilder(context);
        builder.setTitle(R.string.login_error);
        builder.setMessage(R.string.wechat_operation_fail);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (context instanceof LandingActivityV7) {
                    ((LandingActivityV7) context).resetToDefaultPage();
                }
            }
        });
        builder.show();
    }

    public static void showUnbindFailedDialog(Context context) {
        // A framework AlertDialog with a single negative button whose only action is to dismiss.
        // BUTTON_NEGATIVE is the shared DialogInterface constant, so using it through the androidx
        // class gives the same value.
        android.app.AlertDialog dialogConfirmBack = new android.app.AlertDialog.Builder(context).create();
        dialogConfirmBack.setTitle(context.getResources().getString(R.string.ctdid_unbind_failed));
        dialogConfirmBack.setMessage(context.getResources().getString(R.string.ctdid_unbind_refuse));
        dialogConfirmBack.setButton(AlertDialog.BUTTON_NEGATIVE, context.getResources().getString(R.string.ctdid_i_know), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogConfirmBack.show();
    }

    /**
     * The number passed to LoginBindMobileDialog selects its variant. 3 is shared with
     * showRebindMobileDialog, so the two show the same dialog.
     */
    public static void showEverHubBindMobileDialog(Activity activity) {
        LoginBindMobileDialog dialog = new LoginBindMobileDialog(activity, 5);
        dialog.show();
    }

    public static void showOcrBindMobileDialog(Activity activity) {
        LoginBindMobileDialog dialog = new LoginBindMobileDialog(activity, 3);
        dialog.show();
    }

    /**
     * This passes 0. The other entry points pass 1, 2, 3 or 5.
     */
    public static void showDefaultBindMobileDialog(Activity activity) {
        LoginBindMobileDialog addMobileDialog = new LoginBindMobileDialog(activity, 0);
        addMobileDialog.show();
    }

    public static void showNotebookShareBindMobileDialog(Activity activity) {
        LoginBindMobileDialog addMobileDialog = new LoginBindMobileDialog(activity, 2);
        addMobileDialog.show();
    }

    /**
     * Passes 3, the same value as showOcrBindMobileDialog.
     */
    public static void showRebindMobileDialog(Activity activity) {
        LoginBindMobileDialog reBindMobileDialog = new LoginBindMobileDialog(activity, 3);
        reBindMobileDialog.show();
    }

    public static void showWorkChatBindMobileDialog(Activity activity) {
        LoginBindMobileDialog addMobileDialog = new LoginBindMobileDialog(activity, 1);
        addMobileDialog.show();
    }

    public static void showMobileOptFailDialog(Context context) {
        // The same single-button, dismiss-only dialog as showUnbindFailedDialog, with its own
        // title, message and button text.
        android.app.AlertDialog dialogConfirmBack = new android.app.AlertDialog.Builder(context).create();
        dialogConfirmBack.setTitle(context.getResources().getString(R.string.mobile_get_opt_fail_title));
        dialogConfirmBack.setMessage(context.getResources().getString(R.string.wechat_unbind_refuse));
        dialogConfirmBack.setButton(AlertDialog.BUTTON_NEGATIVE, context.getResources().getString(R.string.reset_password_ok_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogConfirmBack.show();
    }

    public static void startPhoneNumberManagement(Activity activity, String from) {
        // The result comes back to this activity's onActivityResult under request code 1001.
        activity.startActivityForResult(buildPhoneNumberIntent(activity, from), 1001);
    }
}
