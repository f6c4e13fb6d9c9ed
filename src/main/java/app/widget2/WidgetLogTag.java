/*
 * Holds the log tag registered as "Widget", used by widget action handling.
 */
package app.widget2;

import app.log.Logger;

abstract public class WidgetLogTag {
	public static final String widgetTag = Logger.registerTag("Widget");
}
