package com.ixvoria.subscription.provider;

import android.text.TextUtils;

/**
 * SQL text helpers for the subscription database.
 */
@SuppressWarnings("javadoc")
public class Sql{

	public static String dropTable(String table){
		return "DROP TABLE IF EXISTS " + table;
	}

	/**
	 * Restricts a selection to one row id; the id is a number parsed from the uri.
	 */
	public static String buildIdSelection(String selection, String idColumn, long id){
		String idSelection = idColumn + "=" + id;
		if(TextUtils.isEmpty(selection)){
			return idSelection;
		}
		return idSelection + " AND (" + selection + ")";
	}
}
