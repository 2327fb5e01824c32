/*
 * Makes postValue and setValue public so any caller can publish values, keeping the parent's rule
 * that observers see only values set after they registered and never null.
 */
package com.obnevio.ai.talk.vm.unpeek;

/**
 * 可公开设置值的 ProtectedUnPeekLiveData
 */
public class UnPeekLiveData<T> extends ProtectedUnPeekLiveData<T> {

    public UnPeekLiveData() {
        super();
    }

    /**
     * 有初始值的LiveData
     *
     * @param value value
     */
    public UnPeekLiveData(T value) {
        super(value);
    }

    /**
     * 空值不会分发给观察者
     *
     * @param value value
     */
    @Override
    public void postValue(T value) {
        super.postValue(value);
    }

    @Override
    public void setValue(T value) {
        super.setValue(value);
    }
}
