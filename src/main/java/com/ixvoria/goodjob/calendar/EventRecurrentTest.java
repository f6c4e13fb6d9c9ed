/*
 * Declares an empty public class with no fields or methods.
 */
package com.ixvoria.goodjob.calendar;

public class EventRecurrentTest {
}
