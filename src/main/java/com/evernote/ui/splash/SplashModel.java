/*
 * Picks the splash bitmap to show and refreshes the downloaded one from the server.
 * loadSplashBitmap prefers the downloaded file and falls back to a bundled drawable chosen by
 * screen type; requestSplash posts device and account details to the splash endpoint, then deletes
 * the file, records the attempt, or starts a Glide download whose SplashImageListener writes the
 * file. Both share the "SplashModel" preferences holding launch time, request time, app version
 * code and image version.
 */
package com.evernote.ui.splash;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.bumptech.glide.RequestBuilder;
import com.evernote.AppPreferences;
import com.evernote.Evernote;
import buildinfo.BuildInfo;
import com.evernote.client.BootstrapConfig;
import app.config2.ConfigManager;
import logging2.Logger2;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AccountUtils;
import com.evernote.util.HttpRequestHelper;
import com.evernote.util.TimeUtils;
import device.DeviceInfo;
import com.obnevio.R;

import app.helper.ValueBuilders;

import java.io.File;

import org.json.JSONObject;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

class SplashModel {
    static final Logger2 LOG = Logger2.forClass(SplashModel.class);
    SharedPreferences prefs = AppPreferences.getPreferencesByName("SplashModel");

    public SplashModel() {
    }

    public Bitmap loadSplashBitmap(int screenType) {
        boolean forceLocal = false;
        boolean versionUpdated = false;
        try {
            PackageInfo packageInfo = Evernote.getAppContext().getPackageManager().getPackageInfo(Evernote.getAppContext().getPackageName(), 0);
            // The stored code starts at 0, so a first launch counts as an update just like a real
            // upgrade; a missing package leaves versionUpdated false.
            if (this.prefs.getInt("splash_app_version_check", 0) < packageInfo.versionCode) {
                this.prefs.edit().putInt("splash_app_version_check", packageInfo.versionCode).apply();
                versionUpdated = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // After an app update, use the bundled image if the last launch is older than the configured number of hours.
        if (versionUpdated && System.currentTimeMillis() - this.prefs.getLong("splash_latest_launch_time", 0L) > ((long) ConfigManager.getInstance().getValue("splash_force_local_res", Integer.valueOf(72)).intValue()) * 3600000) {
            forceLocal = true;
        }
        this.prefs.edit().putLong("splash_latest_launch_time", System.currentTimeMillis()).apply();
        File file = new File(AccountUtils.file().getFilesDir(), "splash_res");
        // forceLocal only skips the file for this call without deleting it, so the next launch
        // with no version change shows the downloaded image again; decodeFile returns null if the
        // file cannot be decoded.
        if (!forceLocal && file.exists()) {
            return BitmapFactory.decodeFile(file.getPath());
        }
        int resId = R.drawable.local_res_l;
        // Same mapping as the URL choice in requestSplash: 1 picks xl, 2 picks xxl, any other
        // value the default.
        if (screenType == 1) {
            resId = R.drawable.local_res_xl;
        } else if (screenType == 2) {
            resId = R.drawable.local_res_xxl;
        }
        return BitmapFactory.decodeResource(Evernote.getAppContext().getResources(), resId);
    }

    public void requestSplash(final int appType) {
        long lastRequestTime = this.prefs.getLong("splash_latest_req_time", 0L);
        // Skip when the last request is recent enough.
        if (TimeUtils.isSameDay(lastRequestTime) && System.currentTimeMillis() - lastRequestTime < 21600000) {
            return;
        }
        LOG.info("SplashModel : start to request splash resource.", null);
        Observable.create(new ObservableOnSubscribe<JSONObject>() {
            @Override
            public void subscribe(ObservableEmitter<JSONObject> emitter) throws Exception {
                String serverUrl;
                // A valid account's service URL comes first, then the bootstrap config, then a
                // fixed default when both are empty.
                if (AccountUtils.accountManager().getAccount().isValid()) {
                    serverUrl = AccountUtils.accountManager().getAccount().getAccountInfo().getServiceUrl();
                } else {
                    serverUrl = BootstrapConfig.getInstance().getServiceUrl();
                }
                if (TextUtils.isEmpty(serverUrl)) {
                    serverUrl = "https://app.notes.example";
                }
                SplashModel.LOG.info("serverUrl is " + serverUrl, null);
                Request.Builder requestBuilder = HttpRequestHelper.createRequestBuilder(serverUrl + "/third/marketing/getSplashScreen");
                JSONObject params = ValueBuilders.createJsonObject("clientType", "android");
                params.put("deviceIdentifier", DeviceInfo.getDeviceId());
                params.put("userAgent", DeviceInfo.getUserAgent());
                // Sends the version stored by SplashImageListener, or "0" when none has been
                // saved.
                params.put("imageVersion", SplashModel.this.prefs.getString("splash_img_version", "0"));
                params.put("channel", BuildInfo.getInstance(Evernote.getAppContext()).getChannel());
                try {
                    params.put("appVersion", Evernote.getAppContext().getPackageManager().getPackageInfo(Evernote.getAppContext().getPackageName(), 0).versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // Logged-out users and accounts without a token send the literal string "null"
                // rather than leaving the fields out.
                if (AccountUtils.accountManager().isLoggedIn()) {
                    String authToken = AccountUtils.accountManager().getAccount().getInfo().getAuthToken();
                    if (!TextUtils.isEmpty(authToken)) {
                        params.put("auth", authToken);
                    } else {
                        params.put("auth", "null");
                    }
                    params.put("userId", String.valueOf(AccountUtils.accountManager().getAccount().getInfo().getUserId()));
                } else {
                    params.put("auth", "null");
                    params.put("userId", "null");
                }
                requestBuilder.method("POST", RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString()));
                try {
                    Request request = requestBuilder.build();
                    JSONObject response = HttpRequestHelper.requestForJSON(request);
                    emitter.onNext(response);
                    emitter.onComplete();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new Observer<JSONObject>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable throwable) {
            }

            @Override
            public void onNext(JSONObject response) {
                if (TextUtils.isEmpty(response.toString())) {
                    return;
                }
                // isClear == 1 removes the downloaded image so loadSplashBitmap falls back to the
                // bundled drawable, and records the request time to hold off the next request.
                if (response.optInt("isClear", 0) == 1) {
                    SplashModel.this.prefs.edit().putLong("splash_latest_req_time", System.currentTimeMillis()).apply();
                    File file = new File(AccountUtils.file().getFilesDir(), "splash_res");
                    if (file.exists()) {
                        file.delete();
                        return;
                    }
                    return;
                }
                JSONObject imageUrls = response.optJSONObject("imageUrl");
                if (imageUrls != null) {
                    int i = appType;
                    String imageUrl = i == 1 ? imageUrls.optString("xl") : i == 2 ? imageUrls.optString("xxl") : imageUrls.optString("l");
                    // No URL for this screen type still counts as a finished request; a missing
                    // imageUrl object records nothing, so the next call asks again.
                    if (TextUtils.isEmpty(imageUrl)) {
                        SplashModel.this.prefs.edit().putLong("splash_latest_req_time", System.currentTimeMillis()).apply();
                    } else {
                        RequestBuilder<File> glideRequest = com.bumptech.glide.Glide.with(Evernote.getAppContext()).asFile();
                        glideRequest.load(imageUrl);
                        glideRequest.listener(new SplashImageListener(SplashModel.this, response));
                        // submit() downloads without a view; the listener copies the file and
                        // stores the request time only if the copy succeeds.
                        glideRequest.submit();
                    }
                }
            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
            }
        });
    }
}
