/*
 * Declares no members; the class body is empty.
 */
package com.ixvoria.lib.tasksprovider.ui.utils;

public class ArrayUtils {
}
