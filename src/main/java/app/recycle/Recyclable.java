package app.recycle;

/**
 * An object ObjectPool keeps for reuse: onReuse runs when obtain hands it out again, onRecycle
 * when recycle takes it back, destroy when the pool drops it. Each does nothing unless the class
 * has something to reset or free.
 */
public interface Recyclable {
    default void onReuse() {
    }

    default void onRecycle() {
    }

    default void destroy() {
    }
}
