/*
 * A ParametricCurve that adds nothing to the base class.
 */
package app.timeline;

import app.geometry.ViewConfig;

public final class SimpleCurve extends ParametricCurve
{
	public SimpleCurve( ViewConfig viewConfig )
	{
		super( viewConfig );
	}
}
