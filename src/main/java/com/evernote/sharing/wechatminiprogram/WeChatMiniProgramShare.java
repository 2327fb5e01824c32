/*
 * Shares a note to WeChat as a mini program card. share() confirms WeChat is installed and calls
 * requestPreShare, which shows a progress dialog and posts the note's identifiers to the preShare
 * endpoint. handlePreShareResponse then retries every 5 seconds while the status is 6, for up to
 * 60 seconds. For other non-1 statuses it shows the server message; otherwise it loads a thumbnail
 * and calls sendToWeChat. Replies are handled only while the progress dialog is showing.
 * checkPhoneBinding is a separate check.
 */
package com.evernote.sharing.wechatminiprogram;

import device.DeviceInfo;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.evernote.Evernote;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.BootstrapSession;
import com.evernote.client.analytics.AnalyticsTracker;
import app.auth.rpc.LoginResponse;
import app.auth.rpc.IdentityType;
import logging2.Logger2;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.util.AccountUtils;
import com.evernote.util.LocaleUtil;
import com.evernote.util.StringUtils2;
import com.evernote.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.internal.Primitives;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obnevio.R;

import app.helper.ValueBuilders;

import interceptor.AppEventBusHolder;
import app.net.callback.ResponseHandler;
import httprequest.ApiRequest;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Locale;

import kotlin.Pair;

public class WeChatMiniProgramShare {
    /**
     * Exception class names matched against failure messages in onFailure to choose which toast to
     * show.
     */
    private static final String socketTimeoutName = SocketTimeoutException.class.getName();
    private static final String unknownHostName = UnknownHostException.class.getName();
    protected static final Logger2 logger;
    /**
     * Cast to Activity in several methods, so a context that is not an Activity throws
     * ClassCastException there.
     */
    Context context ;
    /**
     * Created on the first status-6 reply and cleared by unregister; it holds the activity only
     * weakly, so a queued retry does not keep the activity alive.
     */
    WeakActivityHandler handler;
    /**
     * Created by share() and used only for the install check; sendToWeChat creates its own
     * instance.
     */
    private IWXAPI wxApi;
    /**
     * Built once in requestPreShare and reused; whether it is showing decides whether network
     * replies are still handled.
     */
    private ProgressDialog progressDialog;

    private String noteGuid;
    private boolean businessNote = false;
    private String noteStoreUrl;
    /**
     * Time of the first status-6 reply in the current attempt, with 0 meaning no retry window is
     * open; share() resets it so each attempt gets its own 60-second limit.
     */
    private long firstRetryTime = 0;

    static {
        String simpleName = WeChatMiniProgramShare.class.getSimpleName();
        logger = Logger2.forTag(simpleName);
    }

    public WeChatMiniProgramShare(Context context, String noteGuid, boolean businessNote, String noteStoreUrl) {
        this.context = context;
        this.noteGuid = noteGuid;
        this.businessNote = businessNote;
        // A null or empty store URL falls back to the active account's note store URL.
        this.noteStoreUrl = TextUtils.isEmpty(noteStoreUrl) ? AccountUtils.accountManager().getActiveAccount().getInfo().getNoteStoreUrl() : noteStoreUrl;
    }

    /**
     * Reports through the callback, on the main thread, whether the active account has a
     * phone-number identity. Bootstrap info comes from the cached wrapper, or from a fetch on the
     * io scheduler when no wrapper is cached; a null fetch result becomes a NullPointerException
     * error. Errors are only logged, and the callback is not called.
     */
    public void checkPhoneBinding(final PhoneBindingCallback callback) {
        BootstrapSession.BootstrapInfoResult bootstrapAccount = BootstrapManager.getInstance().getBootstrapWrapper();
        (bootstrapAccount != null
                ? Single.just(bootstrapAccount)
                : EvernoteService.fetchBootstrapInfo(Evernote.getAppContext(), null, null)
                        .subscribeOn(Schedulers.io())
                        .flatMap(p -> {
                            BootstrapSession.BootstrapInfoResult bsAcc = (BootstrapSession.BootstrapInfoResult) ((Pair) p).getFirst();
                            if (bsAcc != null) {
                                return Single.just(bsAcc);
                            } else {
                                return Single.error(new NullPointerException());
                            }
                        }))
                .flatMap(bootstrap -> {
                    String phone = AccountUtils.accountManager().getActiveAccount().getInfo().getPhoneNumber();
                    // The phone number is tried first, and the email only when there is no phone;
                    // with neither, this preset IllegalStateException reaches the error handler.
                    Single<LoginResponse> singleVerifyIn = Single.error(new IllegalStateException("no phone number or email"));
                    if (!TextUtils.isEmpty(phone)) {
                        singleVerifyIn = bootstrap.checkEmailExists(phone);
                    } else {
                        String email = AccountUtils.accountManager().getActiveAccount().getInfo().getEmail();
                        if (!TextUtils.isEmpty(email)) {
                            singleVerifyIn = bootstrap.checkEmailExists(email);
                        }
                    }
                    return singleVerifyIn;

                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // When the response has no identities, neither callback runs. Otherwise one
                    // PHONE_NUMBER entry anywhere in the list gives onPhoneBound, and a list
                    // without one gives onPhoneNotBound.
                    if (response != null && response.getIdentityInfo() != null && response.getIdentityInfo().getIdentities() != null && response.getIdentityInfo().getIdentities().size() > 0) {
                        boolean isBindingPhone = false;
                        for (int i = 0; i < response.getIdentityInfo().getIdentities().size(); i++) {
                            if (response.getIdentityInfo().getIdentities().get(i).getType() == IdentityType.PHONE_NUMBER) {
                                isBindingPhone = true;
                            }
                        }
                        if (isBindingPhone) {
                            callback.onPhoneBound();
                        } else {
                            callback.onPhoneNotBound();
                        }
                    }
                }, error -> logger.error("checkPhoneBinding failed: " + error, null));
    }

    /**
     * Sends or repeats the pre-share request; RetryPreShareRunnable calls it again for status 6.
     * An empty note guid fails at once with the network-error toast.
     */
    final void requestPreShare() {
        if (StringUtils2.isEmpty(noteGuid)) {
            showError("FAILED: NoteGuid is null", context.getResources().getString(R.string.net_error));
            return;
        }
        if (context != null && !((Activity) context).isDestroyed()) {
            try {
                // Showing the dialog only if it is hidden keeps one dialog on screen across
                // retries; an error while showing it is logged, and the request is still sent.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage(context.getString(R.string.processing));
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setOnCancelListener(new ProgressCancelListener(this));
                }
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } catch (Exception e) {
                logger.error(e, null);
            }

        }
        // Stays empty if the session lookup throws, and the request is still sent with this empty
        // value.
        String authToken = "";
        try {
            EvernoteSession evernoteService = EvernoteService.getInstance(context, AccountUtils.accountManager().getActiveAccount().getInfo());
            authToken = evernoteService.getAuthenticationToken();
        } catch (Exception e) {
        }
        // The request is tagged with this object so unregister can cancel it; businessNoteFlag is
        // sent as "1" or "0".
        AppEventBusHolder.getInstance().newRequest().url(AccountUtils.accountManager().getActiveAccount().getInfo().getServiceUrl() + "/third/share/note/v1/preShare").addParam("authToken", authToken).addParam("noteGuid", noteGuid).addParam("userAgent", DeviceInfo.getUserAgent()).addParam("deviceId", DeviceInfo.getDeviceId()).addParam("businessNoteFlag", businessNote ? "1" : "0").addParam("noteStoreUrl", noteStoreUrl).tag(this).execute(new ResponseHandler() {
            @Override
            public void onSuccess(int status, String response) {
                // A reply is parsed and handled only while the progress dialog is showing, so
                // replies that arrive after the dialog has closed are ignored.
                if (progressDialog != null && progressDialog.isShowing()) {
                    WeChatMiniProgramShare.this.handlePreShareResponse(Primitives.wrap(WeChatMiniProgramPreShareBean.class).cast(new Gson().fromJson(response, WeChatMiniProgramPreShareBean.class)));
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMessage) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    // Example: status 0 with "java.net.UnknownHostException: ..." fails the
                    // timeout test, then fails the second test because the status is 0 and the
                    // name is present, and shows net_error. A timeout message with a non-200
                    // status shows processing_loading. Anything else gets the generic failure
                    // toast.
                    if (statusCode != 200 && !StringUtils2.isEmpty(errorMessage) && errorMessage.contains(socketTimeoutName)) {
                        showError(errorMessage, context.getResources().getString(R.string.processing_loading));
                    } else if (statusCode != 0 || StringUtils2.isEmpty(errorMessage) || !errorMessage.contains(unknownHostName)) {
                        reportFailure(errorMessage);
                    } else {
                        showError(errorMessage, context.getResources().getString(R.string.net_error));
                    }
                }
            }
        });
    }

    /**
     * Does nothing once the activity is destroyed. Status 6 schedules a retry, and any status
     * other than 1 shows the server message and closes progress. Status 1 sends the card, using
     * the default thumbnail when sharePic is empty and otherwise the image Glide loads.
     */
    void handlePreShareResponse(WeChatMiniProgramPreShareBean response) {
        if (context != null && !((Activity) context).isDestroyed()) {
            if(response != null && response.content != null){
                if (response.content.status == 6) {
                    if (firstRetryTime == 0) {
                        firstRetryTime = System.currentTimeMillis();
                    }
                    // Example: the first status-6 reply at time T opens the window. Each later one
                    // schedules another try 5000 ms out, until a status-6 reply arrives more than
                    // 60000 ms after T, which shows the message and stops.
                    if (System.currentTimeMillis() - firstRetryTime > 60000) {
                        showMessage(response, "");
                        dismissProgress();
                        return;
                    }
                    if (handler == null) {
                        handler = new WeakActivityHandler((Activity) context);
                    }

                    handler.postDelayed(new RetryPreShareRunnable(this), 5000);
                } else if (response.content.status != 1) {
                    showMessage(response, "");
                    dismissProgress();
                } else if (StringUtils2.isEmpty(response.content.sharePic)) {
                    dismissProgress();
                    sendToWeChat(response, loadDefaultThumbnail());
                } else {
                    // Progress stays visible until ThumbnailTarget receives the image or the
                    // failure, then closes it and sends the card.
                    Glide.with(context).load(response.content.sharePic).into(new ThumbnailTarget(this, response));
                }
            }else{
                showError("response is null", "");
            }
        }
    }

    /**
     * Passing an empty message makes showError use the generic share-failed text.
     */
    void reportFailure(String errorMessage) {
        showError(errorMessage, "");
    }

    /**
     * Closes progress and logs text, then toasts message, using the generic failure string when
     * message is empty; the toast is skipped once the activity is destroyed.
     */
    private void showError(String text, String message) {
        try {
            dismissProgress();
            logger.error("FAILED: StatusCode is  " + text, null);
        } catch (Exception e) {
            logger.error(e, null);
        }
        if (context != null && !((Activity) context).isDestroyed()) {
            if (StringUtils2.isEmpty(message)) {
                message = context.getResources().getString(R.string.share_wechat_miniprogram_failed);
            }
            ToastUtils.show(message, 1);
        }
    }

    /**
     * Does nothing off the main thread, so the dialog stays open when called from another thread;
     * errors from dismiss are logged, not thrown.
     */
    final void dismissProgress() {
        try {
            if (Looper.myLooper() == Looper.getMainLooper() && progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            logger.error(e, null);
        }
    }

    /**
     * Uses message for a Chinese locale and enMessage otherwise. When the chosen field is empty it
     * falls back to showError, where an empty defMessage becomes the generic failure text.
     */
    private void showMessage(WeChatMiniProgramPreShareBean response, String defMessage) {
        Locale locale = context.getResources().getConfiguration().locale;
        if (LocaleUtil.isChineseLocale(locale)) {
            if (response == null || response.content == null || StringUtils2.isEmpty(response.content.message)) {
                showError("response.content.message is null", defMessage);
            } else {
                ToastUtils.show(response.content.message, 1);
            }
        } else if (response == null || response.content == null || StringUtils2.isEmpty(response.content.enMessage)) {
            showError("response.content.enMessage is null", defMessage);
        } else {
            ToastUtils.show(response.content.enMessage, 1);
        }
    }

    /**
     * Encodes the bundled default image as PNG bytes; ThumbnailTarget also uses it when the
     * fetched image is too large or fails to load.
     */
    final byte[] loadDefaultThumbnail() {
        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_wechatminiprogram_default);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Builds a mini program object from the reply's content fields, wraps it with title,
     * description and thumbnail, and sends it to a chat session scene. A null reply only shows the
     * failure toast. handlePreShareResponse calls this only after checking that content is
     * non-null.
     */
    final void sendToWeChat(WeChatMiniProgramPreShareBean response, byte[] thumbBytes) {
        if (response == null) {
            ToastUtils.show(context.getResources().getString(R.string.share_wechat_miniprogram_failed), 1);
        } else {
            WXMiniProgramObject miniProgram = new WXMiniProgramObject();
            miniProgram.webpageUrl = response.content.webPageUrl;
            miniProgram.miniprogramType = response.content.miniProgramType;
            miniProgram.userName = response.content.miniAppId;
            miniProgram.path = response.content.sharePath;
            WXMediaMessage msg = new WXMediaMessage(miniProgram);
            msg.title = response.content.title;
            msg.description = response.content.description;
            msg.thumbData = thumbBytes;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "yxbj_wechat_mini_program_share_transaction";
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
            api.sendReq(req);
        }
    }

    /**
     * Tries the SDK install check first and then scans installed packages for the WeChat package
     * name; either one passing is enough to start the request. Without WeChat a not-installed
     * toast is shown. The click is logged to analytics in both cases.
     */
    public void share() {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        }

        boolean isWXAppInstalled;
        isWXAppInstalled = wxApi.isWXAppInstalled();
        if (!isWXAppInstalled) {
            final PackageManager pm = context.getPackageManager();
            List<PackageInfo> packageInfoList = pm.getInstalledPackages(0);

            if (packageInfoList != null) {
                for (int i = 0; i < packageInfoList.size(); i++) {
                    PackageInfo packageInfo = packageInfoList.get(i);
                    if ("com.tencent.mm".equalsIgnoreCase(packageInfo.packageName)) {
                        isWXAppInstalled = true;
                        break;
                    }
                }
            }
        }

        if (!isWXAppInstalled) {
            ToastUtils.show(R.string.yx_payment_wechat_not_installed);
        } else {
            //Reset retry time when user share again.
            firstRetryTime = 0;
            requestPreShare();
        }
        AnalyticsTracker.logEvent("note_share", "click_note_share_wechat", "", null);
    }

    /**
     * Cancels requests tagged with this object and drops queued retries; the handler is nulled so
     * a later status-6 reply creates a new one.
     */
    public void unregister() {
        AppEventBusHolder.getInstance().cancelTag(this);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Handler that holds its activity only through a WeakReference; RetryPreShareRunnable reads
     * activityRef and skips the retry once the activity is gone.
     */
    static class WeakActivityHandler extends Handler {
        WeakReference<Activity> activityRef;

        WeakActivityHandler(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }
    }

}
