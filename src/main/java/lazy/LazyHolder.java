package lazy;

/**
 * Holds one value that is made on first use: get() calls create() once, then returns the same
 * value. Safe to call from several threads.
 */
public abstract class LazyHolder<T> {

    private volatile T value;

    protected abstract T create();

    public T get() {
        T result = value;
        if (result == null) {
            synchronized (this) {
                result = value;
                if (result == null) {
                    result = create();
                    value = result;
                }
            }
        }
        return result;
    }
}
