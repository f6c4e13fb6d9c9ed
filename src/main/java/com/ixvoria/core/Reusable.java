/*
 * Declares three recycler callbacks that an implementing object must provide.
 */
package com.ixvoria.core;

public interface Reusable {
    public void recycler_stack();
    public void recycler_reuse();
    public void recycler_release();
}
