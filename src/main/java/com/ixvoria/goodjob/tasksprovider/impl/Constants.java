/*
 * Shared constants: the provider version, durations in milliseconds (ONE_DAY = 24 × 60 × 60 × 1000
 * = 86,400,000), and Long.MIN_VALUE as the marker for an invalid date.
 */
package com.ixvoria.goodjob.tasksprovider.impl;

import com.ixvoria.goodjob.tasksprovider.TasksProviderVersion;

interface Constants {
    public static final int VERSION = TasksProviderVersion.VERSION_7;

    public static final long ONE_SECOND = 1000;
    public static final long ONE_MINUTE = 60*ONE_SECOND;
    public static final long ONE_HOUR = 60*ONE_MINUTE;
    public static final long ONE_DAY = 24*ONE_HOUR;

    public static final long DATE_INVALID = Long.MIN_VALUE;
}
