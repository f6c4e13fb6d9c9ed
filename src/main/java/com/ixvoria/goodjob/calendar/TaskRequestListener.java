/*
 * Single callback telling a listener that a task event request has finished.
 */
package com.ixvoria.goodjob.calendar;

public interface TaskRequestListener {
    void onTaskEventRequestFinished();
}
