/*
 * Holds the state, expiration date and last check date read from a subscription row and answers
 * whether the subscription counts as active, new, unknown, or expired or cancelled.
 * stateFromStatusString maps the server status strings onto State, and toString renders the state
 * with an optional formatted expiration date.
 */
package com.ixvoria.subscription.service;

import com.ixvoria.tasks.adapter.common.utils.LogUtils;
import com.ixvoria.zenday.cloud.shared.Subscription;

import java.util.Date;

public class SubscriptionStatus
{
	State state;
	Date expirationDate;
	Date lastCheckDate;

	SubscriptionStatus(State state, Date expirationDate, Date lastCheckDate)
	{
		super();
		this.state = state;
		this.expirationDate = expirationDate;
		this.lastCheckDate = lastCheckDate;
	}

	public boolean isActive()
	{
		// Still counted as active until 15 days after the expiration date
		Date currentDate = new Date(
				(new Date().getTime() - (14 * 24 * 60 * 60 * 1000L)) - (24 * 60 * 60 * 1000L)
		);
		return state == State.ACTIVE && expirationDate != null
				&& currentDate.before(expirationDate);
	}

	public boolean isUnknown()
	{
		return state == null;
	}

	public boolean isNew()
	{
		return state == State.NEW;
	}

	public Date getExpirationDate()
	{
		return expirationDate;
	}

	public Date getLastCheckDate()
	{
		return lastCheckDate;
	}

	public boolean isMarkedAsExpiredOrCancelled()
	{
		if (state == null)
			return false;
		switch (state)
		{
			case EXPIRED:
			case CANCELLED:
				return true;
		}
		return false;
	}

	/**
	 * Returns null for a null or unrecognised status string. It produces only ACTIVE, CANCELLED or
	 * EXPIRED; NEW is set only by SubscriptionService.getStatus.
	 */
	public static State stateFromStatusString(String status)
	{
		State state = null;
		if (status != null)
		{
			if (status.equals(Subscription.Status.ACTIVE))
			{
				state = State.ACTIVE;
			} else
			{
				if (status.equals(Subscription.Status.CANCELLED))
				{
					state = State.CANCELLED;
				} else
				{
					if (status.equals(Subscription.Status.EXPIRED))
					{
						state = State.EXPIRED;
					}
				}
			}
		}
		return state;
	}

	public static String statusStringFromState(State state)
	{
		return state.toString();
	}

	@Override
	public String toString()
	{
		String s;

		// The unknown (null) state is handled first because statusStringFromState calls toString
		// on the state.
		if (isUnknown())
		{
			s = "unknown";
		} else
		{
			s = statusStringFromState(state);
			if (s == null)
			{
				s = "null";
			} else
			{
				if (expirationDate != null)
				{
					s += "("
							+ LogUtils.getDateText(expirationDate.getTime())
							+ ")";
				}
			}
		}

		return s;
	}

	public enum State
	{
		ACTIVE, EXPIRED, CANCELLED, NEW,
	}
}
