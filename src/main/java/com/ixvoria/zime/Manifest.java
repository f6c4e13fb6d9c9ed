/*
 * Holds permission name strings as constants, so code can use them without repeating the literals.
 */
package com.ixvoria.zime;

public final class Manifest
{
  public static final class permission
  {
    public static final String C2D_MESSAGE = "com.ixvoria.zime.permission.C2D_MESSAGE";
    public static final String MANAGE_TASKS = "com.ixvoria.permission.MANAGE_TASKS";
    public static final String MAPS_RECEIVE = "com.ixvoria.zime.permission.MAPS_RECEIVE";
  }
}
