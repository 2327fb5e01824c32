/*
 * Glide download listener that copies the finished splash file into the app files directory and
 * writes the request time and server image version into SplashModel's preferences. SplashModel
 * creates one per download, passing the server response, and the stored version goes out with the
 * next splash request.
 */
package com.evernote.ui.splash;

import com.evernote.util.FileUtils2;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import logging2.Logger2;
import com.evernote.util.FileUtil;
import com.evernote.util.AccountUtils;

import app.helper.ValueBuilders;

import java.io.File;

import org.json.JSONObject;

// Stores the downloaded splash image and records the request time and image version.
class SplashImageListener implements RequestListener<File> {
    final SplashModel owner;
    /**
     * Server response that started the download; only its imageVersion is read.
     */
    final JSONObject json;

    SplashImageListener(SplashModel splashModel, JSONObject jSONObject) {
        this.owner = splashModel;
        this.json = jSONObject;
    }

    /**
     * Overwrites splash_res with the downloaded file, then records the request time. If the copy
     * fails, nothing is recorded, so the next requestSplash tries again.
     */
    @Override
    public boolean onResourceReady(File file, Object obj, Target<File> target, com.bumptech.glide.load.DataSource dataSource, boolean firstResource) {
        File file2 = new File(AccountUtils.file().getFilesDir(), "splash_res");
        if (FileUtils2.copyFile(file, file2) < 0) {
            SplashModel.LOG.debug("splash_save failed :" + file2.getAbsolutePath(), null);
            // Returning true marks the resource as handled even on failure, so Glide does not pass
            // it on to the target.
            return true;
        }
        this.owner.prefs.edit().putLong("splash_latest_req_time", System.currentTimeMillis()).apply();
        if (this.json.has("imageVersion")) {
            // optInt reads the field as an int, so 3 or "3" both store "3", and a non-numeric
            // value stores "0".
            String version = String.valueOf(this.json.optInt("imageVersion"));
            String key = "splash_img_version";
            this.owner.prefs.edit().putString(key, version).apply();
        }
        Logger2 log = SplashModel.LOG;
        StringBuilder message = ValueBuilders.newBuilderFrom("splash_save :");
        String absolutePath = file2.getAbsolutePath();
        message.append(absolutePath);
        log.debug(message.toString(), null);
        return true;
    }

    @Override
    public boolean onLoadFailed(GlideException exception, Object obj, Target<File> target, boolean firstResource) {
        // Returning false lets Glide report the failure normally; no request time is stored, so
        // the next requestSplash retries.
        return false;
    }
}
