/*
 * Holds one process-wide EverhubConfig and replaces it when fetchConfig gets a reply. fetchConfig
 * requests the pre-homepage endpoint on the io scheduler, parses the JSON reply with Gson and
 * swaps the config in onNext. getConfig returns whichever instance is current. Until a fetch
 * succeeds, and after a failed one, callers keep seeing the earlier config.
 */
package com.obnevio.discoveryinxiang;

import com.evernote.util.AccountUtils;

import com.google.gson.Gson;
import com.obnevio.discoveryinxiang.model.EverhubConfig;

import java.util.concurrent.TimeUnit;

import app.net.callback.ResponseHandler;
import interceptor.AppEventBusHolder;
import httprequest.ApiRequest;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.observable.ObservableCreate;

public class EverhubConfigManager {

  static class InstanceHolder {
    static EverhubConfigManager instance = new EverhubConfigManager();
  }

  /**
   * Starts as a default-constructed config and is only ever replaced by a non-null one, so
   * getConfig never returns null.
   */
  private EverhubConfig config = new EverhubConfig();

  private EverhubConfigManager() {

  }

  public static EverhubConfigManager getInstance() {
    return InstanceHolder.instance;
  }

  public EverhubConfig getConfig() {
    return config;
  }

  public void fetchConfig() {
    io.reactivex.ObservableOnSubscribe<EverhubConfig> observableOnSubscribe =
        new io.reactivex.ObservableOnSubscribe<EverhubConfig>() {
          @Override
          public void subscribe(io.reactivex.ObservableEmitter<EverhubConfig> emitter) throws Exception {
            String serverUrl = AccountUtils.accountManager().getAccount().getAccountInfo().getServiceUrl();
            ApiRequest builder = AppEventBusHolder.getInstance().newRequest();
            builder.url(serverUrl
                    + "/third/discovery/client/restful/public/v2/discovery/prehomepage");

            // A failed request emits nothing, so the chain then ends only through the 60000 ms
            // timeout, whose error is ignored below.
            builder.execute(new ResponseHandler() {

              @Override
              public void onFailure(int i, String s) {
              }

              @Override
              public void onSuccess(int i, String s) {
                emitter.onNext(new Gson().fromJson(s, EverhubConfig.class));
                emitter.onComplete();
              }
            });
          }
        };
    // The network call runs on the io scheduler, and the reply reaches onNext through the main
    // thread before the field is written.
    io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableCreate<>(observableOnSubscribe))
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .timeout(60000L, TimeUnit.MILLISECONDS)
        .subscribe(new io.reactivex.Observer() {

          @Override
          public void onComplete() {

          }

          @Override
          public void onError(Throwable throwable) {

          }

          @Override
          public void onNext(Object o) {
            EverhubConfig config = (EverhubConfig) o;
            if (config != null) {
              // Replaces the whole object, so callers holding an older getConfig result keep the
              // old values.
              EverhubConfigManager.this.config = config;
            }
          }

          @Override
          public void onSubscribe(Disposable disposable) {

          }
        });
  }

}
