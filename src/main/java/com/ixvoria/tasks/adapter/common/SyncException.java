/*
 * Checked exception for sync failures. Its ErrorTag decides how getMessage builds the text: from
 * the cause's message, from a fixed version text, or from the given message with a fallback.
 */
package com.ixvoria.tasks.adapter.common;

public class SyncException extends Exception {
	private static final long serialVersionUID = 1L;

	public static enum ErrorTag {
		VERSION,
		EXCEPTION,
		UNKNOWN
	}

	ErrorTag tag;

	public SyncException(ErrorTag tag) {
		super();
		this.tag = tag;
	}

	public SyncException(String message) {
		super(message);
		tag = ErrorTag.UNKNOWN;
	}

	protected SyncException(Exception cause) {
		super(cause);
		tag = ErrorTag.EXCEPTION;
	}

	/**
	 * Returns the argument itself when it is already a SyncException, so it is not wrapped twice;
	 * any other exception is wrapped with the EXCEPTION tag.
	 */
	public static SyncException newSyncException(Exception cause) {
		return (cause instanceof SyncException ? (SyncException) cause
				: new SyncException(cause));
	}

	@Override
	public String getMessage() {
		String message;
		switch (tag) {
		case EXCEPTION:
			message = getCause().getLocalizedMessage();
			break;
		case VERSION:
			message = "TasksProvider version not supported";
			break;
		default:
			// Covers UNKNOWN; when the exception was built from a tag alone there is no message,
			// so the fallback text is used.
			message = super.getMessage();
			if (message == null) {
				message = "An unexpected error occured";
			}
			break;
		}
		return message;
	}

}
