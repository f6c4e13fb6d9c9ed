/*
 * Deprecated class that declares no fields or methods.
 */
package com.ixvoria.goodjob.widget;

@Deprecated
public class MissedCallsContentObserver {
}
