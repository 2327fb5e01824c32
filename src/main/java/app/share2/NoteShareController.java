/*
 * Asks the current account's service to publish a note publicly and passes the returned link to a
 * sharing channel, or asks the service to stop public sharing. Each request is an ApiRequest built
 * on the account's service URL and tagged with the ShareNoteDialog class. Its callback hands the
 * response to a static handler, handleShareResponse or handleStopSharingResponse. The handler
 * parses the JSON body, dismisses the progress shown through the view and shows a toast. The
 * ShareDialogCallback view supplies the note guid, the share title and the flags, and it shows and
 * hides the progress UI. The activity field inherited from ShareBase is used to launch shares and
 * to read resources.
 */
package app.share2;

import app.share.ShareChannel;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;

import interceptor.AppEventBusHolder;
import httprequest.ApiRequest;
import app.net.callback.ResponseHandler;

import com.evernote.Evernote;
import com.evernote.client.EvernoteService;
import com.evernote.share.model.ShareInfo;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AccountUtils;
import com.evernote.util.StringUtils2;
import com.evernote.util.ToastUtils;
import com.obnevio.R;
import com.obnevio.mindmap.MindMapMode2;
import com.obnevio.share.dialog.ShareNoteDialog;
import com.obnevio.share.weibo.WBEntryActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

import device.DeviceInfo;
import share.ShareManager;
import share.dialog.ShareDialogCallback;

public class NoteShareController extends ShareBase implements ShareActions {

    /**
     * Source of the note guid, share title and flags, and target of
     * showProcessing/dismissProgress; a request that shows progress relies on its response handler
     * to dismiss it.
     */
    private ShareDialogCallback view;

    public NoteShareController(Activity activity, ShareDialogCallback view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void stopPublicSharing() {
        // Passes no share type and no completion callback, so the request carries no shareType
        // parameter.
        stopSharing(null, null);
    }

    @Override
    public boolean isWeChatInstalled() {
        // Asks the WeChat SDK first and falls back to a package lookup; the toast appears only
        // when both checks report WeChat missing.
        boolean isInstalled = getWxApi().isWXAppInstalled();
        if (!isInstalled) {
            isInstalled = DisplayUtils.isAppInstalled(activity, "com.tencent.mm");
        }
        if (!isInstalled) {
            ToastUtils.show(R.string.yx_payment_wechat_not_installed);
        }
        return isInstalled;
    }

    @Override
    public void stopSharing(@Nullable Integer shareType, @Nullable Runnable onStopFinished) {
        final String guid = view.getNoteGuid();

        // Returns before showProcessing, so an empty guid leaves no progress UI that would need
        // dismissing.
        if (StringUtils2.isEmpty(guid)) {
            log.error("FAILED: NoteGuid is null", null);
            return;
        }

        view.showProcessing();

        // One timestamp feeds both the token input and the timeStamp parameter, so the two stay in
        // step; e.g. guid "abc" at time 1234 gives token input "abc1234ST".
        final String timestamp = String.valueOf(System.currentTimeMillis());
        final String token = guid + timestamp + "ST";
        final String shareTokenValue = ShareManager.getInstance().generateToken(token);

        final ResponseHandler callback = new ResponseHandler() {

            @Override
            public void onFailure(final int code, final String message) {
                view.dismissProgress();
                log.error(message, null);
                ToastUtils.show(R.string.share_wechat_miniprogram_stop_public_sharing_failed);
            }

            @Override
            public void onSuccess(final int code, final String message) {
                // A transport success can still end in the failure toast;
                // handleStopSharingResponse also checks the JSON "code" field.
                handleStopSharingResponse(NoteShareController.this, code, message, onStopFinished);
            }
        };

        ApiRequest e = AppEventBusHolder.getInstance().newRequest();
        e.url(AccountUtils.accountManager().getAccount().getAccountInfo().getServiceUrl() + "/third/share/note/stopSharing");
        e.addParam("guid", guid);
        e.addParam("timeStamp", timestamp);
        e.addParam("token", shareTokenValue);
        e.addParam("userAgent", DeviceInfo.getUserAgent());
        // shareType is sent only when a caller supplies one.
        if (shareType != null) {
            e.addParam("shareType", String.valueOf(shareType));
        }
        e.tag(ShareNoteDialog.class);
        e.execute(callback);
    }

    @Override
    public void shareNote(ShareChannel platform, MindMapMode2 mindMapMode2) {
        shareNoteWithOptions(platform, mindMapMode2, null, null);
    }

    @Override
    public void shareNoteWithOptions(final ShareChannel platform, MindMapMode2 mindMapMode2,
                                     @Nullable Integer shareType, @Nullable Runnable onShareOpened) {
        view.showProcessing();

        String urlSuffix;
        // WECHAT, WECHAT_FAVORITE and MOMENTS use the V2 endpoint; every other channel, and a null
        // channel, uses the plain one.
        if (platform != null) {
            switch (platform) {
                case WECHAT:
                case WECHAT_FAVORITE:
                case MOMENTS:
                    urlSuffix = "/third/share/note/v1/shareForPublicV2";
                    break;
                default:
                    urlSuffix = "/third/share/note/v1/shareForPublic";
            }
        } else {
            urlSuffix = "/third/share/note/v1/shareForPublic";
        }
        final String reqUrl = AccountUtils.accountManager().getAccount().getAccountInfo().getServiceUrl() + urlSuffix;
        final ResponseHandler callback = new ResponseHandler() {

            @Override
            public void onFailure(final int code, final String message) {
                // Once the view's share flag is off, the response is dropped, and progress is not
                // dismissed here.
                if (!view.getShareEnabledFlag()) return;
                view.dismissProgress();
                // Picks the toast text from the message: a SocketTimeoutException name with a
                // non-200 code shows the loading string; code 0 with an UnknownHostException name
                // shows the network-error string. Otherwise the empty detail makes
                // showShareFailure fall back to the generic failure text.
                if (code != 200 && !StringUtils2.isEmpty(message) && message.contains(SocketTimeoutException.class
                        .getName())) {
                    showShareFailure(message, activity.getResources().getString(R.string
                            .processing_loading));
                } else if (code == 0 && !StringUtils2.isEmpty(message) && message.contains(UnknownHostException
                        .class.getName())) {
                    showShareFailure(message, activity.getResources().getString(R.string.net_error));
                } else {
                    showShareFailure(message, "");
                }
            }

            @Override
            public void onSuccess(int code, final String message) {
                if (!view.getShareEnabledFlag()) return;
                handleShareResponse(NoteShareController.this, platform, code, message, shareType, onShareOpened);
            }
        };

        ApiRequest e = AppEventBusHolder.getInstance().newRequest();
        e.tag(ShareNoteDialog.class);
        e.url(reqUrl);
        e.addParam("noteGuid", view.getNoteGuid());
        String ncTk = "";
        // If the session lookup throws, the request is still sent with an empty authToken.
        try {
            ncTk = EvernoteService.getSession(activity, AccountUtils.accountManager().getAccount().getAccountInfo()).getAuthenticationToken();
        } catch (Exception e2) {
            // no-op
        }
        e.addParam("authToken", ncTk);
        e.addParam("deviceId", DeviceInfo.getDeviceId());
        e.addParam("businessNoteFlag", view.isShareEnabled() ? "1" : "0");
        e.addParam("noteStoreUrl", view.getShareTitle());
        e.addParam("userAgent", DeviceInfo.getUserAgent());
        // The mind-map mode is sent as its numeric value and only when a mode is given.
        if (mindMapMode2 != null) {
            e.addParam("noteMode", String.valueOf(mindMapMode2.getValue()));
        }
        if (shareType != null) {
            e.addParam("shareType", String.valueOf(shareType));
        }
        e.execute(callback);
    }

    @Override
    public boolean isQqInstalled() {
        // QQ is checked only through a package lookup; unlike WeChat, there is no SDK check.
        boolean isInstalled = DisplayUtils.isAppInstalled(this.activity, "com.tencent.mobileqq");
        if (!isInstalled) {
            ToastUtils.show(R.string.qq_not_installed);
        }
        return isInstalled;
    }

    /**
     * Logs the message. It shows a long toast with the detail, or with the generic failure string
     * when the detail is empty.
     */
    private void showShareFailure(final String message, final String detail) {
        try {
            log.error("FAILED: StatusCode is  " + message, null);
        } catch (final Exception e) {
            log.error(e, null);
        }
        final Activity act = activity;

        // Responses arrive asynchronously, so the toast is skipped once the activity is gone or
        // destroyed.
        if (act == null || act.isDestroyed()) {
            return;
        }

        final String content = StringUtils2.isEmpty(detail) ? act.getResources()
                .getString(R.string.share_wechat_miniprogram_failed) : detail;

        ToastUtils.show(content, Toast.LENGTH_LONG);
    }

    /**
     * Success needs HTTP 200 and a JSON "code" field whose optString is "200", so a numeric 200 in
     * the body also matches. onStopFinished runs before the success toast. Every other outcome,
     * including malformed JSON, ends in the failure toast, after progress is dismissed first.
     */
    static void handleStopSharingResponse(NoteShareController controller, int code, String msg, Runnable onStopFinished) {
        controller.view.dismissProgress();

        if (code == 200) {
            try {
                JSONObject j = new JSONObject(msg);

                if (j.has("code") && String.valueOf(200).equals(j.optString("code"))) {
                    if (onStopFinished != null) {
                        onStopFinished.run();
                    }
                    ToastUtils.show(R.string.share_wechat_miniprogram_stop_public_sharing_success);
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        ToastUtils.show(R.string.share_wechat_miniprogram_stop_public_sharing_failed);
    }

    /**
     * Shares only when HTTP code is 200, body "code" is "200" and content "status" is "1". With a
     * channel it launches the share; without one it copies the link. Other outcomes dismiss
     * progress and show a server message or the generic failure toast.
     */
    static void handleShareResponse(NoteShareController controller, final ShareChannel platform,
                                    int code, final String message, Integer shareType, Runnable onShareOpened) {
        if (code == 200) {
            try {
                final JSONObject jsonObject = new JSONObject(message);
                final JSONObject contentJsonObject = jsonObject.optJSONObject("content");
                final String mCode = jsonObject.optString("code");
                if (mCode.equals(String.valueOf(200))) {
                    if (contentJsonObject.has("status") && contentJsonObject.optString("status").equals("1")) {
                        final String mTitle = contentJsonObject.optString("title");
                        final String mDes = contentJsonObject.optString("summary");
                        final String mTargetUrl = contentJsonObject.optString("targetUrl");
                        if (platform != null) {
                            final ShareInfo shareInfo = new ShareInfo(mTitle, mDes, mTargetUrl);
                            // The template flag is set only on shareInfo, which reaches Weibo and
                            // the other channels; the WECHAT branch builds its own ShareInfo.
                            if (shareType != null && shareType == 44) {
                                shareInfo.isTemplateShare = true;
                            }
                            // Weibo opens its own entry activity. WECHAT gets a fixed description
                            // in place of the server summary, plus thumbnail bytes. Other channels
                            // go through ShareManager with the server's title, summary and link.
                            if (platform == ShareChannel.WEIBO) {
                                WBEntryActivity.invoke(controller.activity, shareInfo);
                            } else if (platform == ShareChannel.WECHAT) {
                                final ShareInfo info = new ShareInfo(mTitle,
                                        "\u6765\u81ea\u793a\u4f8b\u5e94\u7528\u7684\u5206\u4eab", mTargetUrl);
                                info.thumbData = controller.getThumbnailBytes();
                                ShareManager.getInstance().share(controller.activity, platform, info);
                            } else {
                                ShareManager.getInstance().share(controller.activity, platform, shareInfo);
                            }
                            // The callback runs after the share has been launched, before progress
                            // is dismissed.
                            if (onShareOpened != null) {
                                onShareOpened.run();
                            }
                            controller.view.dismissProgress();
                            return;
                        }
                        // Without a target platform the share link is copied to the clipboard
                        try {
                            final ClipboardManager cm = (ClipboardManager) controller.activity.getSystemService(Context.CLIPBOARD_SERVICE);
                            final ClipData cd = ClipData.newPlainText("Label", mTargetUrl);
                            cm.setPrimaryClip(cd);
                            ToastUtils.show(R.string.copy_url);
                        } catch (final Exception e2) {
                            // A clipboard failure is only logged; progress is still dismissed and
                            // onShareOpened still runs.
                            log.error(e2, null);
                        }
                        controller.view.dismissProgress();
                        if (onShareOpened != null) {
                            onShareOpened.run();
                        }
                        return;
                    }
                    // The message inside "content" takes precedence over the top-level one; if
                    // both are empty, only the progress is dismissed.
                    if (contentJsonObject.has("message") && !TextUtils.isEmpty(contentJsonObject.optString("message"))) {
                        controller.showShareFailure("", contentJsonObject.optString("message"));
                    } else if (!TextUtils.isEmpty(jsonObject.optString("message"))) {
                        controller.showShareFailure("", jsonObject.optString("message"));
                    }
                    controller.view.dismissProgress();
                    return;
                }
                // Execution then continues into the generic failure toast below, so a server
                // message is followed by that toast.
                if (!TextUtils.isEmpty(jsonObject.optString("message"))) {
                    controller.showShareFailure("", jsonObject.optString("message"));
                }
            } catch (final JSONException e) {
                // A body that is not valid JSON is logged and ends in the generic failure toast.
                log.error(e, null);
            }
            controller.view.dismissProgress();
            controller.showShareFailure("", "");
        } else {
            controller.view.dismissProgress();
            controller.showShareFailure("", "");
        }

    }

    /**
     * Decodes the default drawable and checks its raw pixel byte count, not its encoded size,
     * against 32 KB. A 200x200 ARGB_8888 bitmap is 160,000 bytes, above 32,768, so it is scaled to
     * 180x144. It is then encoded as PNG, for which the quality value is ignored. Returns null if
     * encoding throws.
     */
    public byte[] getThumbnailBytes() {
        final Bitmap origin = BitmapFactory.decodeResource(Evernote.getAppContext().getResources(), R.drawable.share_wechat_default);
        Bitmap bitmap = origin;
        if (bitmap.getByteCount() > 32 * 1024) {
            bitmap = Bitmap.createScaledBitmap(origin, 180, 144, true);
        }

        ByteArrayOutputStream output = null;
        try {
            output = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            return output.toByteArray();
        } catch (Exception e) {
            log.error("Bitmap to byte array got exception: " + e, null);
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    log.error("Close output stream got exception: " + e, null);
                }
            }
        }
        return null;
    }
}
