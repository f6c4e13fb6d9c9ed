/*
 * Checked exception that carries only a text message, handed to Exception.
 */
package com.ixvoria.zime.googlecalendar;

public class DateException extends Exception {

	private static final long serialVersionUID = -714727677085750628L;

	public DateException(String message)
	{
		super(message);
	}
}
