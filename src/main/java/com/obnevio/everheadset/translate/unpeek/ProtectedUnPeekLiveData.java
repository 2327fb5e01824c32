/*
 * Keeps observers from receiving a value that was set before they subscribed. A shared counter
 * rises on every setValue. Each observer is wrapped together with the counter value at
 * registration, and the wrapper forwards only once the counter has passed that value, never
 * forwarding null.
 */
package com.obnevio.everheadset.translate.unpeek;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 这个LiveData继承自{@link LiveData}，{@link #setValue(Object)}方法对于外观是受保护的，对于类是公开的
 */
public class ProtectedUnPeekLiveData<T> extends LiveData<T> {

    /**
     * Starts at -1, and the value-taking constructor does not raise it, so an initial value is
     * never delivered. Example: after two setValue calls it is 1; a new observer captures 1, drops
     * the replayed current value, and receives the next value when the counter reaches 2.
     */
    private final AtomicInteger version = new AtomicInteger(-1);

    class VersionedObserver implements Observer<T> {

        private final Observer<? super T> observer;

        /**
         * 在原本的LiveData中封装一个新增的版本标识符.使用版本标识符来区分旧数据和新数据.
         */
        private int version = -1;

        public VersionedObserver(@NonNull Observer<? super T> observer, int version) {
            this.observer = observer;
            this.version = version;
        }

        @Override
        public boolean equals(Object obj) {
            if(this == obj) return true;

            if(obj == null || VersionedObserver.class != obj.getClass()) {
                return false;
            }

            VersionedObserver other = (VersionedObserver) obj;
            // Equality and hash ignore the captured version, so removeObserver can build a fresh
            // wrapper that matches the registered one.
            return Objects.equals(observer, other.observer);
        }

        @Override
        public int hashCode() {
            return Objects.hash(observer);
        }

        @Override
        public void onChanged(T t) {

            // The captured version never changes, so once one newer value passes, every later
            // non-null value passes too.
            if (ProtectedUnPeekLiveData.this.version.get() > version) {//只有新的数据才允许发射
                if(t != null) {//null 不会发给观察者
                    observer.onChanged(t);
                }
            }
        }
    }

    /**
     * 清除当前数据
     */
    public void clearValue() {
        // Skips the version bump, and because null is filtered, clearing reaches no observer.
        super.setValue(null);
    }


    public ProtectedUnPeekLiveData(T t) {
        super(t);
    }

    public ProtectedUnPeekLiveData() {
        super();
    }

    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
        int currentVersion = version.get();
        super.observe(owner, new VersionedObserver(observer, currentVersion));
    }

    @Override
    public void observeForever(@NonNull Observer<? super T> observer) {
        int currentVersion = version.get();
        super.observeForever(new VersionedObserver(observer, currentVersion));
    }

    /**
     * 因为observe中,不是对于传给进去的observer进行监听的,而是包装了一层,所以要判断一下是否注册了
     */
    @Override
    public void removeObserver(@NonNull Observer<? super T> observer) {
        // Only a VersionedObserver passes this check; any other observer is wrapped with version
        // -1 so that equals finds its registered wrapper.
        if(observer.getClass().isAssignableFrom(VersionedObserver.class)) {
            super.removeObserver(observer);
        } else {
            super.removeObserver(new VersionedObserver(observer, -1));
        }
    }

    /**
     * 非外观公开,而是对类公开
     */
    @Override
    protected void setValue(T value) {
        version.getAndIncrement();//版本号加一,允许发射
        super.setValue(value);
    }

}
