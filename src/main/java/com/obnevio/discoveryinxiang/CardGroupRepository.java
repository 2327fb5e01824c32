/*
 * Process-wide cache of card group data keyed by card holder id, with a load state kept per id.
 * getCardGroup returns a cached group at once, or returns null and starts loadCardGroup when the
 * id has no state yet or its last load failed. loadCardGroup sends the card-holder request from
 * the io scheduler and parses the JSON reply with Gson. The observer then stores the group, marks
 * it LOADED and calls the callback. Both maps are unsynchronized HashMaps shared between
 * getCardGroup and the observer callbacks.
 */
package com.obnevio.discoveryinxiang;



import com.evernote.util.AccountUtils;
import com.google.gson.Gson;
import com.obnevio.discoveryinxiang.model.CardGroupInfo;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import app.net.callback.ResponseHandler;
import interceptor.AppEventBusHolder;
import httprequest.ApiRequest;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.observable.ObservableCreate;
import logging2.Logger2;

public class CardGroupRepository {

  protected final static Logger2 logger = Logger2.forClass(CardGroupRepository.class);
  /**
   * Loaded groups by card holder id; entries are added only in onNext and never removed.
   */
  private HashMap<Integer, CardGroupInfo> cardGroups = new HashMap<>();
  /**
   * LOADING is set when a request starts, LOADED after a group is stored, and FAILED on a request
   * error or timeout.
   */
  private HashMap<Integer, LoadState2> loadStates = new HashMap<>();

  /**
   * The instance is created when getInstance first loads this holder class, and JVM class
   * initialization runs that only once.
   */
  private static class InstanceHolder {
    private static CardGroupRepository instance = new CardGroupRepository();
  }

  private enum LoadState2 {
    LOADING, LOADED, FAILED
  }

  private CardGroupRepository() {

  }

  public static CardGroupRepository getInstance() {
    return InstanceHolder.instance;
  }

  public interface CardGroupCallback {
    void onLoaded(CardGroupInfo cardGroupInfo);
  }

  /**
   * Marks the id LOADING before sending anything, so a getCardGroup call during the request
   * returns null instead of starting a second load. The callback, if not null, runs only after a
   * successful reply.
   */
  public void loadCardGroup(int cardHolderId, CardGroupCallback callback) {
    loadStates.put(cardHolderId, LoadState2.LOADING);
    io.reactivex.ObservableOnSubscribe<CardGroupInfo> observableOnSubscribe =
        new io.reactivex.ObservableOnSubscribe<CardGroupInfo>() {
          @Override public void subscribe(io.reactivex.ObservableEmitter<CardGroupInfo> emitter)
              throws Exception {
            String serverUrl = AccountUtils.accountManager().getAccount().getAccountInfo().getServiceUrl();
            logger.info("serverUrl is " + serverUrl, null);
            String authToken;
            // If reading the token throws, the error is logged and the request is still sent, with
            // nothing after auth= in the cookie.
            try {
              authToken = AccountUtils.accountManager().getAccount().getInfo().getAuthToken();
            } catch (Exception e) {
              logger.error("Got Exception in doPost while building request", e);
              authToken = "";
            }
            ApiRequest builder = AppEventBusHolder.getInstance().newRequest();
            builder.url(serverUrl + "/third/discovery/client/restful/public/discovery/card-holder");
            builder.addParam("cardHolderId", String.valueOf(cardHolderId));
            builder.addParam("versionNumber", String.valueOf(2032064));
            builder.addParam("clientType", "4");
            builder.addHeader("Cookie", "auth=" + authToken);
            // The handler is asynchronous: the emitter is ended from onFailure or onSuccess, not
            // when subscribe returns.
            builder.execute(new ResponseHandler() {
              @Override public void onFailure(int i, String s) {
                logger.info("everhub_list_data 请求异常：" + s, null);
                // Every failure becomes an error with no message; the observer logs it and marks
                // the id FAILED.
                emitter.onError(new Throwable());
              }

              @Override public void onSuccess(int i, String s) {
                logger.info("everhub_list_data 请求结束：" + s, null);
                emitter.onNext(new Gson().fromJson(s, CardGroupInfo.class));
                emitter.onComplete();
              }
            });
          }
        };
    // The request runs on the io scheduler and replies are passed to the main thread. A request
    // with no reply within 60000 ms (60 s) ends in onError, which marks the id FAILED so that the
    // next getCardGroup call retries.
    io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableCreate<>(observableOnSubscribe))
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .timeout(60000L, TimeUnit.MILLISECONDS)
        .subscribe(new io.reactivex.Observer() {
              @Override public void onSubscribe(Disposable d) {

              }

              @Override public void onNext(Object o) {
                CardGroupInfo userHomePageInfo = (CardGroupInfo) o;
                if (userHomePageInfo == null) {
                  logger.info("obnevio_feeds onNext ：userHomePageInfo is null", null);
                } else {
                  // The group is cached and marked LOADED before the callback runs, so a callback
                  // that calls getCardGroup gets the stored group back.
                  cardGroups.put(cardHolderId, userHomePageInfo);
                  loadStates.put(cardHolderId, LoadState2.LOADED);
                  if (callback != null) {
                    callback.onLoaded(userHomePageInfo);
                  }
                  logger.info(new StringBuilder("obnevio_feeds onNext ：").append(userHomePageInfo.toString())
                      .toString(), null);
                }
              }

              @Override public void onError(Throwable error) {
                logger.info(new StringBuilder("obnevio_feeds 请求结束 onError ：").append(error.getMessage())
                    .toString(), null);
                loadStates.put(cardHolderId, LoadState2.FAILED);
              }

              @Override public void onComplete() {

              }
            });
  }

  /**
   * Example for id 7: the first call finds no state, starts a load and returns null. Calls during
   * the request see LOADING and return null. After success the cache hit returns the group. After
   * a failure the next call starts a new load with its own callback.
   */
  public CardGroupInfo getCardGroup(int cardHolderId, CardGroupCallback callback) {
    if (cardGroups.containsKey(cardHolderId)) {
      return cardGroups.get(cardHolderId);
    }
    if (loadStates.containsKey(cardHolderId)) {
      LoadState2 state = loadStates.get(cardHolderId);
      if (state == LoadState2.LOADING) {
        return null;
      } else if (state == LoadState2.LOADED) {
        return cardGroups.get(cardHolderId);
      } else if (state == LoadState2.FAILED) {
        // A failed id is retried on every call that finds it FAILED.
        loadCardGroup(cardHolderId, callback);
        return null;
      }
    } else {
      loadCardGroup(cardHolderId, callback);
    }
    return null;
	}
}
