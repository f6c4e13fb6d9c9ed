/*
 * Empty interface with no methods, so implementing it adds no obligations.
 */
package com.ixvoria.tasks.adapter.common;

public interface ISyncer {
}
