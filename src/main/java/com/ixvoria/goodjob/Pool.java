/*
 * Keeps per-class stacks of Reusable instances so callers can take one back instead of
 * constructing a new one. Entries in sClasses are matched on exact class identity plus two integer
 * keys, and the public methods always pass 0 and 0 for those keys. getObject pops the most
 * recently stacked instance or falls back to a class-specific factory. recycleObject stacks an
 * instance until its class's capacity is reached and releases it otherwise. releaseResources
 * empties everything, and all access to sClasses and its stacks happens while holding the sClasses
 * lock.
 */
package com.ixvoria.goodjob;

import com.ixvoria.core.Reusable;
import com.ixvoria.goodjob.calendar.TimeCursor;
import com.ixvoria.goodjob.display.Day3D;
import com.ixvoria.goodjob.display.sprite.Sprite3DFace;
import com.ixvoria.goodjob.display.sprite.Sprite3DFixed;
import com.ixvoria.goodjob.display.sprite.Sprite3DScrollable;

import java.util.Vector;

public class Pool
{
    /**
     * One entry per class and key pair, added by recycleObject, so a class has no entry until its
     * first instance is recycled.
     */
    private static final Vector<ClassInfo> sClasses = new Vector<ClassInfo>();
    /**
     * Capacity for a class with no specific limit below; each limit caps how many instances one
     * entry keeps.
     */
    private static final int MAXOBJECTS_DEFAULT = 3;
    private static final int MAXOBJECTS_DAY3D = 3;
    private static final int MAXOBJECTS_TIMECURSOR = 40;
    private static final int MAXOBJECTS_SPRITE3DFACE = 10;
    private static final int MAXOBJECTS_SPRITE3DFIXED = 3;
    private static final int MAXOBJECTS_SPRITE3DSCROLLABLE = 3;

    @SuppressWarnings("unchecked")
    public static <T extends Reusable> T getObject(Class<T> clazz)
    {
        // An unknown class yields null here rather than an exception.
        return (T) getObject(clazz, 0, 0);
    }

    private static Object getObject(Class<? extends Reusable> clazz, int dim1, int dim2)
    {
        if (sClasses != null)
        {
            synchronized (sClasses)
            {
                int classSize = sClasses.size();
                for (int i = 0; i < classSize; i++)
                {
                    ClassInfo ci = sClasses.get(i);
                    // Reference comparison on the class, so an entry serves only that exact class
                    // and not its subclasses.
                    if (ci.mClass == clazz && ci.mDim1 == dim1 && ci.mDim2 == dim2)
                    {
                        Vector<Reusable> objects = ci.mObjects;
                        // Taking the last index makes the pool a stack. The index is -1 when the
                        // entry exists but is empty; the search then finds nothing and falls
                        // through to creation.
                        int index = objects.size() - 1;
                        if (index >= 0)
                        {
                            // instance available in the pool
                            Reusable obj = ci.mObjects.get(index);

                            // The instance is told it is being reused before it leaves the pool,
                            // while the lock is still held.
                            obj.recycler_reuse();
                            objects.remove(index);

                            return obj;
                        }
                    }
                }
            }
        }

        // instance not present in the pool -> create & return it
        if (clazz == TimeCursor.class)
        {
            // Creation runs outside the lock; each known class has its own static factory,
            // selected by exact class identity.
            return TimeCursor.recycler_create();
        }
        else if (clazz == Day3D.class)
        {
            return Day3D.recycler_create();
        }
        else if (clazz == Sprite3DFixed.class)
        {
            return Sprite3DFixed.recycler_create();
        }
        else if (clazz == Sprite3DFace.class)
        {
            return Sprite3DFace.recycler_create();
        }
        else if (clazz == Sprite3DScrollable.class)
        {
            return Sprite3DScrollable.recycler_create();
        }

        // An unknown class only produces an ASSERT debug log and a null result.
        Debug.assertMessage("unknown class");
        return null;
    }

    public static void recycleObject(Reusable obj)
    {
        recycleObject(obj, 0, 0);
    }

    private static void recycleObject(Reusable obj, int dim1, int dim2)
    {
        // Null input is ignored, so callers can recycle without checking for null first.
        if (obj == null)
        {
            return;
        }

        synchronized (sClasses)
        {
            // Store the object in the pool: get the correct vector
            // Find if correct vector has been created (can be empty)
            int classSize = sClasses.size();
            for (int i = 0; i < classSize; i++)
            {
                ClassInfo ci = sClasses.get(i);
                // Matched on the instance's runtime class, the same identity test that getObject
                // applies to the requested class.
                if (ci.mClass == obj.getClass() && ci.mDim1 == dim1 && ci.mDim2 == dim2)
                {
                    // Stack the object if the pool isn't full, release it otherwise
                    if (ci.mObjects.size() < ci.mMaxObjects)
                    {
                        // Below capacity the instance is kept and told it has been stacked. At
                        // capacity, for example an 11th Sprite3DFace against a limit of 10, it is
                        // released instead and not kept.
                        ci.mObjects.add(obj);

                        obj.recycler_stack();
                    }
                    else
                    {
                        obj.recycler_release();
                    }

                    return;
                }
            }

            // Vector didn't exist : create one
            int maxObjects = MAXOBJECTS_DEFAULT;
            // The first recycled instance of a class decides the entry's capacity: TimeCursor
            // keeps up to 40, Sprite3DFace 10, and the others 3.
            if (obj.getClass() == Day3D.class)
            {
                maxObjects = MAXOBJECTS_DAY3D;
            }
            else if (obj.getClass() == TimeCursor.class)
            {
                maxObjects = MAXOBJECTS_TIMECURSOR;
            }
            else if (obj.getClass() == Sprite3DFixed.class)
            {
                maxObjects = MAXOBJECTS_SPRITE3DFIXED;
            }
            else if (obj.getClass() == Sprite3DFace.class)
            {
                maxObjects = MAXOBJECTS_SPRITE3DFACE;
            }
            else if (obj.getClass() == Sprite3DScrollable.class)
            {
                maxObjects = MAXOBJECTS_SPRITE3DSCROLLABLE;
            }
            else
            {
                // An unknown class still gets an entry, with the default capacity of 3, after the
                // debug message.
                Debug.assertMessage("unknown class");
            }

            ClassInfo ci = new ClassInfo(obj.getClass(), dim1, dim2, maxObjects);

            // Presized to the capacity; the first instance is then stacked exactly as in the
            // branch above.
            ci.mObjects = new Vector<Reusable>(maxObjects);
            ci.mObjects.add(obj);

            obj.recycler_stack();

            sClasses.add(ci);
        }
    }

    // Destroy instances stored in the pool
    public static void releaseResources()
    {
        if (Debug.isLoggableDebug(Debug.LogType.ACTIVITY))
        {
            Debug.log(Debug.LogType.ACTIVITY, "Pool.releaseResources");
        }
        synchronized (sClasses)
        {
            while (sClasses.size() > 0)
            {
                // Entries and their instances are removed from the front one by one, and each
                // instance is released before removal; afterwards getObject falls back to the
                // factories until objects are recycled again.
                ClassInfo ci = sClasses.firstElement();
                while (ci.mObjects.size() > 0)
                {
                    Reusable obj = ci.mObjects.firstElement();
                    obj.recycler_release();
                    ci.mObjects.remove(0);
                }
                sClasses.remove(0);
            }
        }
    }
}
