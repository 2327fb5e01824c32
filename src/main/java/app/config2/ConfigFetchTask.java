/*
 * Posts a form that describes the app build, locale, channel and, when logged in, the user id to a
 * config server path, and returns the parsed JSON reply. ConfigManager wraps this callable in a
 * Single on the io scheduler. On any failure it logs and returns null, and RxJava's
 * SingleFromCallable reports a null result as an error, so ConfigErrorListener then applies the
 * saved copy of the file.
 */
package app.config2;

import com.evernote.Evernote;
import com.evernote.util.AccountUtils;
import com.evernote.util.HttpRequestHelper;

import java.util.Locale;
import java.util.concurrent.Callable;

import okhttp3.Request;
import okhttp3.FormBody;

import org.json.JSONObject;

import buildinfo.BuildInfo;

final class ConfigFetchTask implements Callable {
    private final ConfigManager manager;
    private final String path;

    ConfigFetchTask(ConfigManager manager, String path) {
        this.manager = manager;
        this.path = path;
    }

    @Override
    public Object call() throws Exception {
        JSONObject json = null;
        try {
            FormBody.Builder builder = new FormBody.Builder();
            // This fixed versionCode is the same value isUnderChannelReview compares against.
            builder.add("versionCode", String.valueOf(2032064));
            builder.add("language", Locale.getDefault().getLanguage());
            builder.add("channel", BuildInfo.from(Evernote.getAppContext()).getChannel());
            builder.add("country", Locale.getDefault().getCountry());
            if (AccountUtils.accountManager().isLoggedIn()) {
                builder.add("uid", String.valueOf(AccountUtils.accountManager().getAccount().getUserId()));
            }
            // The path already holds the config file route and name, so it is appended to the base
            // url unchanged.
            String url = ConfigManager.getServerUrl(manager).concat(this.path);
            Request.Builder requestBuilder = HttpRequestHelper.createRequestBuilder(url);
            requestBuilder.method("POST", builder.build());
            ConfigManager.logger.info("ConfigManager : start to fetch config info. ".concat(String.valueOf(url)), null);
            // Blocking network call, which is why it runs on the io scheduler.
            json = HttpRequestHelper.requestForJSON(requestBuilder.build());
            ConfigManager.logger.info("ConfigManager : fetch Done. ".concat(String.valueOf(url)), null);
        } catch (Exception e) {
            // A failure in the network request or in JSON parsing leaves json null.
            ConfigManager.logger.error("ConfigManager : fetch failed!", e);
            e.printStackTrace();
        }
        return json;
    }

}
