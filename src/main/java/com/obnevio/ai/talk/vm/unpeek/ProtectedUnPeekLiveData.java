/*
 * LiveData that keeps observers from receiving values set before they registered. A shared counter
 * rises on every setValue. observe and observeForever wrap each observer together with the
 * counter's value at registration. The wrapper forwards a change only when the counter has since
 * moved past that value, and it never forwards null. Removal builds a matching wrapper and relies
 * on wrappers being equal when they wrap the same observer.
 */
package com.obnevio.ai.talk.vm.unpeek;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 防倒灌消息的LiveData
 * 本类通过version 的变化特性来防止事件倒灌
 */
public class ProtectedUnPeekLiveData<T> extends LiveData<T> {
    /**
     * Starts at -1 and rises by one on each setValue through this class.
     */
    private final AtomicInteger version = new AtomicInteger(-1);

    public ProtectedUnPeekLiveData() {
        super();
    }

    /**
     * 有初始值的LiveData
     *
     * @param value 初始值
     */
    public ProtectedUnPeekLiveData(T value) {
        super(value);
    }

    /**
     * Observer的包装类
     * 只分发注册之后设置的非空值
     */
    class ObserverWrapper implements Observer<T> {
        // 原Observer
        private final Observer<? super T> observer;
        // 注册时的version
        private int lastVersion = -1;

        /**
         * 有参构造函数
         * 接收原来的observer
         *
         * @param observer       原observer
         * @param extraLastValue 注册时的version
         */
        public ObserverWrapper(@NonNull Observer<? super T> observer, int extraLastValue) {
            this.observer = observer;
            this.lastVersion = extraLastValue;
        }

        @Override
        public boolean equals(Object obj) {
            // 相等条件1：相同地址
            if (this == obj) {
                return true;
            }

            // 相等条件2：相同类型
            if (obj == null || ObserverWrapper.class != obj.getClass()) {
                return false;
            }

            // 相等条件3：相同监听器
            ObserverWrapper that = (ObserverWrapper) obj;
            // Equality and hash depend only on the wrapped observer, so the fresh wrapper built in
            // removeObserver matches the one that was registered.
            return Objects.equals(observer, that.observer);
        }

        @Override
        public int hashCode() {
            return Objects.hash(observer);
        }

        @Override
        public void onChanged(T t) {
            // 当version不大于该监听器注册时的version
            // 则为老数据，直接过滤
            if (version.get() <= lastVersion) {
                return;
            }
            // 空值不分发
            if (t != null) {
                observer.onChanged(t);
            }
        }
    }

    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
        // 包装原来的observer
        // 将bus的全局version传递进去
        int extraLastValue = version.get();
        super.observe(owner, new ObserverWrapper(observer, extraLastValue));
    }

    @Override
    public void observeForever(@NonNull Observer<? super T> observer) {
        // 包装原来的observer
        // 将bus的全局version传递进去

        int extraLastValue = version.get();
        super.observeForever(new ObserverWrapper(observer, extraLastValue));
    }

    @Override
    public void removeObserver(@NonNull Observer<? super T> observer) {
        // 当直接注册 LiveDataBus observer时
        // 父类的removeObserver移除的只是该observer
        // 而在持续性通知的情况下需要移除由该 observer 构建的ObserverWrapper
        if (observer.getClass().isAssignableFrom(ObserverWrapper.class)) {
            super.removeObserver(observer);
        } else {
            // A plain observer is wrapped with a dummy version; only the wrapped observer counts
            // for equality, so this removes the wrapper that was registered for it.
            super.removeObserver(new ObserverWrapper(observer, -1));
        }
    }

    @Override
    protected void setValue(T value) {
        // 通知消息时，version自增
        version.getAndIncrement();
        super.setValue(value);
    }

}
