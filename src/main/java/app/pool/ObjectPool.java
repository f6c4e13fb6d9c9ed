/*
 * Pools recyclable timeline objects by concrete class in a global Vector of PoolEntry records, and
 * the lock on that Vector guards all access. obtain pops the most recently recycled instance of
 * the requested class and calls onReuse on it, or else constructs one of five known classes.
 * recycle pushes an object back and calls onRecycle, or calls destroy when that class's entry is
 * full. clearPool destroys every pooled object and removes all entries.
 */
package app.pool;

import app.recycle.Recyclable;
import app.timeline.TimeGridObject;
import app.timeline2.MarkSprite;
import app.timeline2.ShapeSprite;
import app.timeline2.TextSprite;
import calendar.TimeCursor;

import java.util.Vector;

public abstract class ObjectPool {
    public static final Vector pool = new Vector();

    /**
     * Classes are matched by identity, so an instance of a subclass is never returned for its
     * parent class. Taking the last item makes each entry last-in, first-out. A class outside the
     * five handled below gets null when it has no pooled instance.
     */
    @SuppressWarnings("unchecked")
    public static <T> T obtain(final Class<T> clazz) {
        //从对象池里查找
        if (pool != null) {
            synchronized (pool) {
                for (int x = 0, sx = pool.size(); x < sx; x++) {
                    final PoolEntry entry = (PoolEntry) pool.get(x);
                    if (entry.clazz == clazz) {
                        final Vector items = entry.items;
                        final int idx = items.size() - 1;
                        if (idx >= 0) {
                            final Recyclable recyclable = (Recyclable) items.get(idx);

                            recyclable.onReuse();

                            items.remove(idx);
                            return (T) recyclable;
                        }
                    }
                }
            }
        }
        //创建
        if (clazz == TimeCursor.class) {
            TimeCursor cursor = new TimeCursor();
            // Only a newly created TimeCursor gets updateDerivedFields here; one taken from
            // the pool is returned as it was recycled.
            cursor.updateDerivedFields();
            return (T) cursor;
        } else if (clazz == TimeGridObject.class) {
            return (T) new TimeGridObject();
        } else if (clazz == ShapeSprite.class) {
            return (T) new ShapeSprite();
        } else if (clazz == TextSprite.class) {
            return (T) new TextSprite();
        } else if (clazz == MarkSprite.class) {
            return (T) new MarkSprite();
        }
        return null;
    }

    public static void recycle(Recyclable recyclable) {
        if (recyclable == null)
            return;
        //全局查找
        synchronized (pool) {
            for (int x = 0, sx = pool.size(); x < sx; x++) {
                PoolEntry entry = (PoolEntry) pool.get(x);
                if (entry.clazz == recyclable.getClass()) {
                    // When the entry is full, its items stay as they are and the extra object is
                    // destroyed, so an entry never grows past its capacity.
                    if (entry.items.size() < entry.capacity) {
                        entry.items.add(recyclable);
                        recyclable.onRecycle();
                    } else {
                        recyclable.destroy();
                    }
                    return;
                }
            }
            // no entry for this class yet: create one with a per-class capacity
            int capacity = 3;
            // The first recycled object of a class creates that class's entry, and the capacity is
            // fixed at that point. For example, the first TextSprite creates an entry with
            // capacity 10, so a TextSprite recycled while ten are already pooled is destroyed.
            Class clazz = recyclable.getClass();

            // Capacity per class: TimeCursor 40, TextSprite 10, every other class 3.
            if (clazz == TimeGridObject.class) {
                // keeps the default capacity
            } else if (recyclable.getClass() == TimeCursor.class) {
                capacity = 40;
            } else if (recyclable.getClass() == ShapeSprite.class) {
                // keeps the default capacity
            } else if (recyclable.getClass() == TextSprite.class) {
                capacity = 10;
            } else if (recyclable.getClass() == MarkSprite.class) {
                // keeps the default capacity
            }
            PoolEntry entry = new PoolEntry();
            entry.clazz = recyclable.getClass();
            entry.capacity = capacity;
            entry.items = new Vector(capacity);
            entry.items.add(recyclable);
            recyclable.onRecycle();

            pool.add(entry);
        }
    }

    /**
     * Destroys the items from the front of each entry and removes each one after its destroy call,
     * then drops the entry. Objects already handed out by obtain are not touched.
     */
    public static void clearPool() {
        synchronized (pool) {
            while (pool.size() > 0) {
                PoolEntry entry = (PoolEntry) pool.firstElement();
                while (entry.items.size() > 0) {
                    ((Recyclable) entry.items.firstElement()).destroy();
                    entry.items.remove(0);
                }
                pool.remove(0);
            }
        }
    }

}
