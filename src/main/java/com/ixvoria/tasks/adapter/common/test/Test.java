/*
 * Holds three fixed string values for an account type, an account name and a sync ID.
 */
package com.ixvoria.tasks.adapter.common.test;

public class Test {
    public static final String ACCOUNT_TYPE = "test_type_com.ixvoria.tasks.test.account_type";
    public static final String ACCOUNT_NAME = "test_name";
    public static final String SYNC_ID = "com.ixvoria.tasks.test.sync_id";
}
