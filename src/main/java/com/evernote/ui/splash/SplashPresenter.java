/*
 * Loads the splash bitmap off the main thread and hands it to the registered callback on the main
 * thread, and forwards background refresh requests to SplashModel. The screen type chosen once in
 * the constructor drives both the bundled drawable and the image URL the model picks. The loaded
 * bitmap is kept for the life of the presenter.
 */
package com.evernote.ui.splash;

import android.graphics.Bitmap;

import logging2.Logger2;
import com.evernote.ui.HomeActivity;
import com.evernote.ui.helper.DisplayUtils;

import app.helper.ValueBuilders;

import java.util.concurrent.Callable;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;

public class SplashPresenter {
    protected static final Logger2 LOG = Logger2.forClass(SplashPresenter.class);
    public static boolean enabled = false;
    private SplashCallback callback;
    private Bitmap bitmap;
    private SplashModel model = new SplashModel();
    public int screenType;

    public SplashPresenter() {
        if (DisplayUtils.isTablet()) {
            // Tablets get 2; phones narrower than 0.51 width to height get 1, e.g. 1080x2340 is
            // about 0.46, while 1080x1920 is 0.5625 and gets 0.
            this.screenType = 2;
        } else if (((float) DisplayUtils.getScreenWidth()) / DisplayUtils.getScreenHeight() < 0.51f) {
            this.screenType = 1;
        } else {
            this.screenType = 0;
        }
    }

    public void setCallback(SplashCallback callback) {
        this.callback = callback;
    }

    public void clearCallback() {
        this.callback = null;
    }

    public void loadBitmap() {
        Single.fromCallable(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                // Loaded only once, so the model's launch-time bookkeeping also runs once per
                // presenter.
                if (SplashPresenter.this.bitmap == null) {
                    long startTime = System.currentTimeMillis();
                    SplashPresenter splashPresenter = SplashPresenter.this;
                    splashPresenter.bitmap = splashPresenter.model.loadSplashBitmap(SplashPresenter.this.screenType);
                    Logger2 logger = SplashPresenter.LOG;
                    StringBuilder message = ValueBuilders.newBuilderFrom("splash_time 加载图片时间 ");
                    message.append(System.currentTimeMillis() - startTime);
                    logger.info(message.toString(), null);
                }
                // If the model returns null, Single.fromCallable signals an error instead of a
                // value and the error consumer only logs it.
                return SplashPresenter.this.bitmap;
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<Bitmap>() {
            @Override
            public void accept(Bitmap bitmap) throws Exception {
                // A cleared callback drops the result, so calling clearCallback before the screen
                // goes away stops delivery.
                if (SplashPresenter.this.callback != null) {
                    ((HomeActivity) SplashPresenter.this.callback).showSplashImage(bitmap);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                SplashPresenter.LOG.error(throwable.getMessage(), null);
            }
        });
    }

    public void requestSplash() {
        this.model.requestSplash(this.screenType);
    }
}
