/*
 * Implements the AtomicHelper operations on Future and Waiter fields through field updaters
 * supplied by the caller, one per field. putThread and putNext use lazySet, an ordered write that
 * other threads may see later than a volatile store. The three cas methods retry compareAndSet as
 * long as the field still holds the expected reference. So a failed attempt while the field is
 * unchanged is retried rather than reported, and false means another value really replaced expect.
 */
package util.concurrent.atomic;

import app.ui.AtomicHelper;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class SafeAtomicHelper extends AtomicHelper {
    public final AtomicReferenceFieldUpdater<Waiter, Thread> threadUpdater;
    public final AtomicReferenceFieldUpdater<Waiter, Waiter> nextUpdater;
    public final AtomicReferenceFieldUpdater<Future, Waiter> waitersUpdater;
    public final AtomicReferenceFieldUpdater<Future, Listeners> listenersUpdater;
    public final AtomicReferenceFieldUpdater<Future, Object> valueUpdater;

    /**
     * The updaters already resolved their fields when they were built; this constructor only
     * stores them.
     */
    public SafeAtomicHelper(AtomicReferenceFieldUpdater<Waiter, Thread> threadUpdater, AtomicReferenceFieldUpdater<Waiter, Waiter> nextUpdater, AtomicReferenceFieldUpdater<Future, Waiter> waitersUpdater, AtomicReferenceFieldUpdater<Future, Listeners> listenersUpdater, AtomicReferenceFieldUpdater<Future, Object> valueUpdater) {
        this.threadUpdater = threadUpdater;
        this.nextUpdater = nextUpdater;
        this.waitersUpdater = waitersUpdater;
        this.listenersUpdater = listenersUpdater;
        this.valueUpdater = valueUpdater;
    }

    @Override
    public void putThread(Waiter waiter, Thread thread) {
        threadUpdater.lazySet(waiter, thread);
    }

    @Override
    public void putNext(Waiter waiter, Waiter next) {
        nextUpdater.lazySet(waiter, next);
    }

    @Override
    public boolean casWaiters(Future future, Waiter expect, Waiter update) {
        do {
            if(waitersUpdater.compareAndSet(future, expect, update)) {
                return true;
            }
        } while(waitersUpdater.get(future) == expect);

        return false;
    }

    // swaps the expected listeners for the tombstone marker
    @Override
    public boolean casListeners(Future future, Listeners expect) {
        do {
            // On success the field holds TOMBSTONE, so a later call with the same non-TOMBSTONE
            // expect returns false; if expect is TOMBSTONE itself, the swap succeeds and changes
            // nothing.
            if(listenersUpdater.compareAndSet(future, expect, Listeners.TOMBSTONE)) {
                return true;
            }
        } while(listenersUpdater.get(future) == expect);

        return false;
    }

    @Override
    public boolean casValue(Future future, Object expect, Object update) {
        do {
            if(valueUpdater.compareAndSet(future, expect, update)) {
                return true;
            }
        } while(valueUpdater.get(future) == expect);

        return false;
    }


}
