/*
 * Immutable wrapper around one int index.
 */
package app.calendar.month;

public final class IndexHolder {

	public final int index;

	public IndexHolder(int index) {
		this.index = index;
	}

}
