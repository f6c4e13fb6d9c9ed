package com.ixvoria.tasks.adapter.common;

/**
 * statistics for all syncers
 */
public class	SyncerStat {

	/**
	 * These fields start null; this class never creates the Stat objects.
	 */
	public	Stat accounts;

	public	Stat tasklists;

	public Stat tasks;

}
