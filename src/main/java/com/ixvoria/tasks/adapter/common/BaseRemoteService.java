/*
 * Base for remote services that holds a remote call counter, read and written only through a plain
 * getter and setter.
 */
package com.ixvoria.tasks.adapter.common;

public abstract class BaseRemoteService implements IRemoteService
{
    protected int statRemoteCalls;
    
    public int getStatRemoteCalls()
    {
        return statRemoteCalls;
    }
    
    public void setStatRemoteCalls(int statRemoteCalls)
    {
        this.statRemoteCalls = statRemoteCalls;
    }
}
