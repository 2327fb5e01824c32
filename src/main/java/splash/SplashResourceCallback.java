/*
 * Glide listener that copies a finished download into the file getSplashBitmap reads. On success
 * it stores the request time, for requestSplash's throttle, and the server's image version, sent
 * back on the next request, in the model's prefs.
 */
package splash;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.evernote.util.AccountUtils;
import com.evernote.util.FileUtils2;

import java.io.File;

import org.json.JSONObject;

class SplashResourceCallback implements RequestListener<File> {

    final SplashModel model;
    final String fileName;
    final JSONObject splashData;

    SplashResourceCallback(SplashModel model,
                           String fileName, JSONObject splashData) {
        this.model = model;
        this.fileName = fileName;
        this.splashData = splashData;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
        // No request time is recorded on failure, so the next requestSplash call is not throttled.
        return false;
    }

    @Override
    public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
        File file = new File(AccountUtils.file().getDir(), fileName);
        // Copies from Glide's cache file into the account directory under the name chosen by the
        // caller.
        FileUtils2.copyFile(resource, file);
        this.model.prefs.edit().putLong("splash_latest_req_time", System.currentTimeMillis()).apply();
        if (splashData.has("imageVersion")) {
            // optInt yields 0 when the value is not numeric, and the number is stored as a string
            // because the request reads it with getString.
            int version = splashData.optInt("imageVersion");
            this.model.prefs.edit().putString("splash_img_version", String.valueOf(version)).apply();
        }
        SplashModel.logger.debug("splash_save :" + file.getAbsolutePath(), null);
        // Returning true tells Glide the result was handled here, so the target itself is not
        // notified.
        return true;
    }
}
