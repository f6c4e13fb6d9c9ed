/*
 * Declares an empty interface with no methods, usable only as a type.
 */
package com.ixvoria.tasks.adapter.common;

public interface ILocalTask {
}
