/*
 * Supplies the splash bitmap and keeps its download cache current. getSplashBitmap returns a
 * previously downloaded image file or a bundled drawable, picked by mode (0 l, 1 xl, 2 xxl), and
 * records which one in usingLocalResource. requestSplash skips the network if a request time was
 * recorded recently. Otherwise it posts device and account data and passes each returned image URL
 * to Glide. SplashResourceCallback copies the downloaded file into the cache and writes the
 * request time and image version back into the same prefs.
 */
package splash;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.client.BootstrapConfig;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AccountUtils;
import com.evernote.util.HttpRequestHelper;
import com.evernote.util.TimeUtils;
import com.obnevio.R;
import com.obnevio.ai.AiFeatureGate;
import com.obnevio.privacy.PrivacyPolicy;
import com.obnevio.utils.FoldScreenUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.observable.ObservableCreate;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;

import logging2.Logger2;

import app.config2.ConfigManager;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Request;

import org.json.JSONObject;

import device.DeviceInfo;

import buildinfo.BuildInfo;

class SplashModel {
    static final Logger2 logger = Logger2.forClass(SplashModel.class);

    /**
     * Shared with SplashResourceCallback, which writes splash_latest_req_time and
     * splash_img_version here after a download.
     */
    SharedPreferences prefs = AppPreferences.getPreferencesByName("SplashModel");

    /**
     * Set by each getSplashBitmap call and read afterwards by the presenter to choose the scaling
     * style.
     */
    private boolean usingLocalResource = false;

    public SplashModel() {
    }

    public boolean isUsingLocalResource() {
        return usingLocalResource;
    }

    /**
     * Reads and updates launch-tracking prefs on every call. Any mode outside 0..2 is treated as
     * 0.
     */
    public Bitmap getSplashBitmap(int mode) {
        File file;
        boolean forceUseLocalImage = false;// 默认先使用网络下发图片
        boolean latestAppVersion;
        // True only on the first call while the stored value is below 2032064; the new value is
        // stored at once. With the stored default 0, the first launch passes this check and later
        // launches do not.
        if (prefs.getInt("splash_app_version_check", 0) < 2032064) {
            prefs.edit().putInt("splash_app_version_check", 2032064).apply();
            latestAppVersion = true;
        } else {
            latestAppVersion = false;
        }
        // The config value is in hours. The default 72 gives 72*3600*1000 = 259,200,000 ms, so the
        // bundled image is forced when the previous launch is older than that. This must run
        // before the launch time is overwritten below.
        if (latestAppVersion && System.currentTimeMillis() - prefs.getLong("splash_latest_launch_time", 0) > ConfigManager
                .getInstance()
                .getValue("splash_force_local_res", Integer.valueOf(72)).intValue() * 3600L * 1000L) {
            forceUseLocalImage = true;
        }
        // On this channel, without the AI feature enabled, the bundled image is always used and
        // downloaded files are ignored.
        if (AiFeatureGate.INSTANCE.isHuaweiChannel() && !AiFeatureGate.INSTANCE.isHuaweiChannelAiEnabled()){
            forceUseLocalImage=true;
        }

        // Stored after the comparison above, so the gap is always measured against the previous
        // launch.
        prefs.edit().putLong("splash_latest_launch_time", System.currentTimeMillis()).apply();
        //获取缓存用的file
        if (FoldScreenUtils.isFoldDevice()) {
            // Fold devices keep one cached file per mode, matching the three downloads
            // requestSplash starts for them. Other devices read a single file that holds only
            // their own mode's size.
            switch (mode) {
                case 0:
                    logger.debug("splash getCachedResFile l", null);
                    file = new File(AccountUtils.file().getDir(), "splash_l_res");
                    break;
                case 1:
                    logger.debug("splash getCachedResFile xl", null);
                    file = new File(AccountUtils.file().getDir(), "splash_xl_res");
                    break;
                case 2:
                    logger.debug("splash getCachedResFile xxl", null);
                    file = new File(AccountUtils.file().getDir(), "splash_xxl_res");
                    break;
                default:
                    logger.debug("splash getCachedResFile l", null);
                    file = new File(AccountUtils.file().getDir(), "splash_l_res");
                    break;
            }
        } else {
            file = new File(AccountUtils.file().getDir(), "splash_res");
        }

        // Falls back to the bundled drawable when forced or when nothing has been downloaded yet.
        if (forceUseLocalImage || !file.exists()) {
            usingLocalResource = true;
            int res;
            switch (mode) {
                case 0://默认
                    res = R.drawable.local_res_l;
                    break;
                case 1:
                    res = R.drawable.local_res_xl;
                    break;
                case 2:
                    res = R.drawable.local_res_xxl;
                    break;
                default:
                    res = R.drawable.local_res_l;
            }
            return BitmapFactory.decodeResource(Evernote.getAppContext().getResources(), res);
        } else {
            usingLocalResource = false;
            // BitmapFactory returns null if the file cannot be decoded.
            return BitmapFactory.decodeFile(file.getPath());
        }
    }

    /**
     * Request the splash resource from network
     */
    public void requestSplash(final int mode) {
        // Throttle: returns early when the stored time is on the same day and less than 21,600,000
        // ms (6 hours) old. A request stored at 09:00 blocks calls until 15:00.
        long lastTime = prefs.getLong("splash_latest_req_time", 0);
        if (TimeUtils.isSameDay(lastTime) && (System.currentTimeMillis() - lastTime) < 21600000L) {
            return;
        }
        logger.info("SplashModel : start to request splash resource.", null);
        // The emission comes from apply, which performs the blocking HTTP call.
        ObservableOnSubscribe<JSONObject> observableOnSub = SplashModel.this::apply;
        // subscribeOn(io) runs apply off the caller's thread, and observeOn(io) also keeps onNext
        // and the file deletions off the main thread.
        RxJavaPlugins.onAssembly(new ObservableCreate<>(observableOnSub))
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Observer<JSONObject>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        if (TextUtils.isEmpty(jsonObject.toString())) {
                            return;
                        }
                        //三个尺寸的地址都为空时才记录请求时间
                        boolean noImageUrl = true;
                        // isClear 1 deletes every cached splash file, so getSplashBitmap falls
                        // back to drawables. It also records the request time to start the
                        // throttle.
                        int isClear = jsonObject.optInt("isClear", 0);
                        if (isClear == 1) {
                            //服务器返回 isClear == 1，需要清除file
                            prefs.edit().putLong("splash_latest_req_time", System.currentTimeMillis()).apply();
                            File file;
                            if (FoldScreenUtils.isFoldDevice()) {
                                file = new File(AccountUtils.file().getDir(), "splash_l_res");
                                if (file.exists()) {
                                    file.delete();
                                }
                                file = new File(AccountUtils.file().getDir(), "splash_xl_res");
                                if (file.exists()) {
                                    file.delete();
                                }

                                file = new File(AccountUtils.file().getDir(), "splash_xxl_res");
                                if (file.exists()) {
                                    file.delete();
                                }
                            } else {
                                file = new File(AccountUtils.file().getDir(), "splash_res");
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                            return;
                        }

                        // If imageUrl is absent, no request time is recorded, so the next call is
                        // not throttled.
                        JSONObject imageUrlJson = jsonObject.optJSONObject("imageUrl");
                        if (imageUrlJson != null) {
                            // Fold devices download every size present because the file read later
                            // depends on the current mode.
                            if (FoldScreenUtils.isFoldDevice()) {
                                String url_l = imageUrlJson.optString("l");
                                String url_xl = imageUrlJson.optString("xl");
                                String url_xxl = imageUrlJson.optString("xxl");

                                if (!TextUtils.isEmpty(url_l)) {
                                    //l
                                    downloadAdResource(SplashModel.this, url_l, "splash_l_res", jsonObject);
                                    noImageUrl = false;
                                }

                                if (!TextUtils.isEmpty(url_xl)) {
                                    downloadAdResource(SplashModel.this, url_xl, "splash_xl_res", jsonObject);
                                    noImageUrl = false;
                                }

                                if (!TextUtils.isEmpty(url_xxl)) {
                                    downloadAdResource(SplashModel.this, url_xxl, "splash_xxl_res", jsonObject);
                                    noImageUrl = false;
                                }

                                if (noImageUrl) {
                                    prefs.edit().putLong("splash_latest_req_time", System.currentTimeMillis()).apply();
                                }
                            } else {
                                // Other devices fetch only the size for their own mode, and it
                                // always lands in the same file.
                                String url;
                                switch (mode) {
                                    case 0:
                                        url = imageUrlJson.optString("l");
                                        break;
                                    case 1:
                                        url = imageUrlJson.optString("xl");
                                        break;
                                    case 2:
                                        url = imageUrlJson.optString("xxl");
                                        break;
                                    default:
                                        url = imageUrlJson.optString("l");
                                }
                                if (TextUtils.isEmpty(url)) {
                                    prefs.edit().putLong("splash_latest_req_time", System.currentTimeMillis()).apply();
                                    return;
                                }
                                // The request time for this path is written only by
                                // SplashResourceCallback on success, so a failed download leaves
                                // the next call unthrottled.
                                downloadAdResource(SplashModel.this, url, "splash_res", jsonObject);
                            }
                        }
                    }

                    // Errors end here silently. This includes exceptions thrown by apply before
                    // its try block, such as a failing json.put, and no request time is recorded.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Builds and sends the POST for splash data, then emits the parsed JSON once.
     */
    private void apply(ObservableEmitter<JSONObject> observableEmitter) throws Exception {
        String serverUrl;
        if (com.evernote.util.AccountUtils.accountManager().isLoggedIn()) {
            serverUrl = com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getServiceUrl();
        } else {
            serverUrl = BootstrapConfig.getInstance().getServerUrl();
        }
        // An empty server URL from either source falls back to a fixed default host.
        if (TextUtils.isEmpty(serverUrl)) {
            serverUrl = "https://app.example";
        }

        logger.info("serverUrl is " + serverUrl, null);
        String url = serverUrl + "/third/marketing/getSplashScreen";
        Request.Builder builder = HttpRequestHelper.createRequestBuilder(url);
        JSONObject json = new JSONObject();
        json.put("clientType", "android");
        // The real device id is sent only when PrivacyPolicy.shouldShowUpdateNotice() is true.
        // Otherwise a timestamp-based placeholder is sent instead.
        if (PrivacyPolicy.shouldShowUpdateNotice()) {
            json.put("deviceIdentifier", DeviceInfo.getDeviceId());
        } else {
            json.put("deviceIdentifier", "NO-ID:" + System.currentTimeMillis());
        }
        json.put("userAgent", DeviceInfo.getUserAgent());
        // The version last saved by SplashResourceCallback, or "0" before any download.
        json.put("imageVersion", prefs.getString("splash_img_version", "0"));
        json.put("channel", BuildInfo.getInstance(Evernote.getAppContext()).getChannel());
        json.put("appVersion", "10.8.89");
        // The string "null" is sent when there is no active account or no auth token, so the
        // fields are always present.
        if (AccountUtils.accountManager().hasActiveAccount()) {
            String auth = com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getAuthToken();
            if (!TextUtils.isEmpty(auth)) {
                json.put("auth", auth);
            } else {
                json.put("auth", "null");
            }
            json.put("userId", String.valueOf(AccountUtils.accountManager().getAccount().getUserInfo().getUserId()));
        } else {
            json.put("auth", "null");
            json.put("userId", "null");
        }

        builder.method("POST", RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString()));
        // A failed request is caught here. Neither onNext nor onComplete is emitted, so the
        // observer does nothing and no request time is recorded.
        try {
            JSONObject result = HttpRequestHelper.requestForJSON(builder.build());
            observableEmitter.onNext(result);
            observableEmitter.onComplete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Glide downloads the URL into its own cache. submit() starts the work in the background, and
     * the listener copies the file to fileName when it is ready.
     */
    static void downloadAdResource(SplashModel instance, String url, final String fileName, final JSONObject jsonObject) {
        logger.debug("splash downloadAdResource res file name:" + fileName, null);
        Glide.with(Evernote.getAppContext()).downloadOnly().load(url).listener(new SplashResourceCallback(instance, fileName, jsonObject)).submit();
    }
}
