/*
 * Stores the search horizon for the free-time finders and combines their results. The constructor
 * keeps DateTimeUtils.clone of the given limit, or uses now plus MAX_DELAY_IN_DAYS days when the
 * limit is null.
 */
package com.ixvoria.goodjob.tasksprovider.impl.sorter;

import com.ixvoria.goodjob.tasksprovider.utils.DateTimeUtils;

import java.util.Calendar;

/**
 * An abstract implementation of {@link FreeTimeFinder}
 *
 */
public abstract class BaseFreeTimeFinder implements FreeTimeFinder {

    Calendar maxTime;

    public BaseFreeTimeFinder(Calendar maxTime) {
        if (maxTime != null) {
            this.maxTime = DateTimeUtils.clone(maxTime);
        } else {
            this.maxTime = Calendar.getInstance();
            this.maxTime.add(Calendar.DAY_OF_YEAR, MAX_DELAY_IN_DAYS);
        }
    }

    /**
     * Merge 2 results (the greatest one incrementally wins).
     *
     * @return The merged result
     */
    public static Result mergeResults(Result a, Result b) {
        // NOT_FOUND on either side wins, OK yields b, and CHANGED stays CHANGED unless b is
        // NOT_FOUND; for example, OK merged with CHANGED gives CHANGED.
        switch (a) {
            case NOT_FOUND:
                return Result.NOT_FOUND;
            case OK:
                return b;
            case CHANGED:
                switch (b) {
                    case NOT_FOUND:
                        return Result.NOT_FOUND;
                    case OK:
                    case CHANGED:
                        return Result.CHANGED;
                }
        }
        return Result.NOT_FOUND;
    }
}
