/*
 * Holds one Pool entry: the exact class and two integer keys it is matched on, the stack capacity,
 * and the stacked instances.
 */
package com.ixvoria.goodjob;

import com.ixvoria.core.Reusable;

import java.util.Vector;

class ClassInfo
{
    ClassInfo(Class<? extends Reusable> clazz, int dim1, int dim2, int maxObjects)
    {
        mClass = clazz;
        mDim1 = dim1;
        mDim2 = dim2;
        mMaxObjects = maxObjects;
    }

    Class<? extends Reusable> mClass;
    int mDim1;
    int mDim2;
    int mMaxObjects;
    Vector<Reusable> mObjects;
}
