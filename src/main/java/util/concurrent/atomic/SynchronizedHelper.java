/*
 * Performs the same AtomicHelper operations with plain field access. Each compare-and-set stays
 * atomic by holding the target Future's monitor across both the compare and the write. putThread
 * and putNext write without locking, so their visibility depends on how the fields are declared or
 * on later synchronization.
 */
package util.concurrent.atomic;

import app.ui.AtomicHelper;

public final class SynchronizedHelper extends AtomicHelper {
    public SynchronizedHelper() {
    }

    @Override
    public void putThread(Waiter waiter, Thread thread) {
        waiter.thread = thread;
    }

    @Override
    public void putNext(Waiter waiter, Waiter next) {
        waiter.next = next;
    }

    @Override
    public boolean casWaiters(Future future, Waiter expect, Waiter update) {
        synchronized(future) {
            // A single reference check with no retry is enough, since the lock shuts out other
            // callers that also lock this future.
            if(future.waiters == expect) {
                future.waiters = update;
                return true;
            } else {
                return false;
            }
        }
    }

    // swaps the expected listeners for the tombstone marker
    @Override
    public boolean casListeners(Future future, Listeners expect) {
        synchronized(future) {
            // If expect is TOMBSTONE, this succeeds and leaves the field unchanged; otherwise
            // later calls with the same expect fail.
            if(future.listeners == expect) {
                future.listeners = Listeners.TOMBSTONE;
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public boolean casValue(Future future, Object expect, Object update) {
        synchronized(future) {
            if(future.value == expect) {
                future.value = update;
                return true;
            } else {
                return false;
            }
        }
    }


}
