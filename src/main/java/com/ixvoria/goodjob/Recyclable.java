package com.ixvoria.goodjob;

/**
 * Declares two no-argument callbacks, one for reuse and one for release.
 */
public interface Recyclable
{
    void onReused();

    void onReleased();
}
