package com.evernote.ui.splash;

import com.bumptech.glide.load.p.r_2;
import com.bumptech.glide.o.f_2;
import com.bumptech.glide.o.j.j_2;
import com.evernote.shared.base.core.log.Logger;
import com.evernote.util.FileUtil;
import com.evernote.util.Global;

import app.helper.ValueBuilders;

import java.io.File;

import org.json.JSONObject;

// Stores the downloaded splash image and records the request time and image version.
class SplashImageListener implements f_2<File> {
    final SplashModel owner;
    final JSONObject json;

    SplashImageListener(SplashModel splashModel, JSONObject jSONObject) {
        this.owner = splashModel;
        this.json = jSONObject;
    }

    /**
     * Overwrites splash_res with the downloaded file, then records the request time. The copy
     * result is not checked.
     */
    @Override
    public boolean f(File file, Object obj, j_2<File> target, com.bumptech.glide.load.a dataSource, boolean firstResource) {
        File file2 = new File(Global.file().getFilesDir(), "splash_res");
        FileUtil.copyFile(file, file2);
        this.owner.prefs.edit().putLong("splash_latest_req_time", System.currentTimeMillis()).apply();
        // optInt returns 0 for a value that is not numeric, which stores "0".
        if (this.json.has("imageVersion")) {
            String version = String.valueOf(this.json.optInt("imageVersion"));
            String key = "splash_img_version";
            this.owner.prefs.edit().putString(key, version).apply();
        }
        Logger log = SplashModel.LOG;
        StringBuilder message = ValueBuilders.newBuilderFrom("splash_save :");
        String absolutePath = file2.getAbsolutePath();
        message.append(absolutePath);
        log.debug(message.toString(), null);
        return true;
    }

    /**
     * A failed download writes no request time, so the next requestSplash tries again.
     */
    @Override
    public boolean d(r_2 exception, Object obj, j_2<File> target, boolean firstResource) {
        return false;
    }
}
