package app.config2;

import com.evernote.Evernote;
import com.evernote.util.AccountUtils;
import com.evernote.util.HttpRequestHelper;

import java.util.Locale;
import java.util.concurrent.Callable;

import okhttp3.b0_2;
import okhttp3.r_2;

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
            r_2.a_2 builder = new r_2.a_2();
            // Must match the value isUnderChannelReview compares against.
            builder.a("versionCode", String.valueOf(2032064));
            // Language, channel and country are read fresh on each call.
            builder.a("language", Locale.getDefault().getLanguage());
            builder.a("channel", BuildInfo.from(Evernote.getAppContext()).getChannel());
            builder.a("country", Locale.getDefault().getCountry());
            // uid is sent only for a logged-in account.
            if (AccountUtils.accountManager().isLoggedIn()) {
                builder.a("uid", String.valueOf(AccountUtils.accountManager().getAccountInfo().getId()));
            }
            // path is the relative config URL built in fetchConfigFile.
            String url = ConfigManager.getServerUrl(manager).concat(this.path);
            b0_2.a_2 requestBuilder = HttpRequestHelper.createRequestBuilder(url);
            requestBuilder.g("POST", builder.c());
            ConfigManager.logger.info("ConfigManager : start to fetch config info. ".concat(String.valueOf(url)), null);
            json = HttpRequestHelper.requestForJSON(requestBuilder.b());
            ConfigManager.logger.info("ConfigManager : fetch Done. ".concat(String.valueOf(url)), null);
        } catch (Exception e) {
            ConfigManager.logger.error("ConfigManager : fetch failed!", e);
            e.printStackTrace();
        }
        return json;
    }

}
