/*
 * Connects SplashModel to a SplashView. The constructor picks an image size mode from the device
 * shape. loadSplash decodes the bitmap on an io thread and delivers it to the view on the main
 * thread. refreshSplash asks the model to fetch newer images for later launches. setView must be
 * called before a load completes, and clearView stops pending delivery.
 */
package splash;

import android.graphics.Bitmap;

import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.TabletUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.single.SingleFromCallable;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.Callable;

import logging2.Logger2;

public class SplashPresenter {
    protected static final Logger2 logger = Logger2.forClass(SplashPresenter.class);
    public static boolean debugEnabled = false;

    public int mode;
    private SplashModel model = new SplashModel();
    private SplashView view;
    private Disposable disposable;
    private Bitmap bitmap;

    /**
     * Tablets get mode 2. For phones, 1080/2340 ≈ 0.46 is below 0.51 and gets mode 1, while
     * 1080/1920 = 0.5625 gets mode 0.
     */
    public SplashPresenter() {
        if(TabletUtils.isTablet()){
            //Pad端
            mode = 2;
        }else{
            //判断手机端，按宽高比例判断
            if((float) DisplayUtils.getScreenWidth() / DisplayUtils.getScreenHeight() < 0.51f){
                //全面屏，用XL
                mode = 1;
            }else {
                //非全面屏，用L
                mode = 0;
            }
        }
    }

    public void setView(SplashView view) {
        this.view = view;
    }

    /**
     * The pending load is disposed before the view is dropped, so the success callback does not
     * run against a null view.
     */
    public void clearView() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        view = null;
    }

    public void loadSplash() {
        // Cancels any earlier load so only the latest result reaches the view.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        Callable<Bitmap> callable = () -> {
            // The decoded bitmap is kept in the field, so repeat loads skip the model.
            // usingLocalResource then still reflects the first decode.
            if (bitmap == null) {
                long startLoadImage = System.currentTimeMillis();
                bitmap = model.getSplashBitmap(mode);
                logger.info("splash_time 加载图片时间 " + (System.currentTimeMillis() - startLoadImage), null);
            }
            return bitmap;
        };

        // The callable runs on an io thread. The view is touched only on the main thread, and
        // errors are only logged.
        disposable = RxJavaPlugins.onAssembly(new SingleFromCallable<>(callable))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(rx.android.AndroidSchedulers.mainThread())
                .subscribe(bitmap -> {
                    // Scaling style is set before the bitmap is shown: bundled drawables use
                    // center-inside.
                    view.setCenterInside(model.isUsingLocalResource());
                    view.showSplashBitmap(bitmap);
                }, throwable -> logger.error(throwable.getMessage(), null));


    }

    /**
     * Only refreshes the cached files and request prefs. The bitmap already held here is not
     * replaced.
     */
    public void refreshSplash() {
        model.requestSplash(mode);
    }
}
