/*
 * Pool record for one class: the class, matched by identity; its fixed capacity; and the stack of
 * idle instances.
 */
package app.pool;

import java.util.Vector;

public final class PoolEntry{
    public Class clazz;
    public int capacity;
    public Vector items;
}
