/*
 * Callback that receives a debriefing status value once it has been set.
 */
package com.ixvoria.goodjob.debriefing;

public interface DebriefStatusSetListener
{
  public void onDebriefStatusSet(int debriefStatus);
}
