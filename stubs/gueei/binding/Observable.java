package gueei.binding;

/**
 * Stand-in for android-binding's Observable: a typed value that Binder reads when it binds a
 * layout.
 */
public class Observable<T> {
    private T value;

    public Observable(Class<T> type) {
    }

    /**
     * Unlike android-binding, notifies nobody.
     */
    public void set(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }
}
