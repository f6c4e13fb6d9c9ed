/*
 * Callback through which a timeline view passes its newly selected index.
 */
package com.ixvoria.zime.intro;

interface IntroSelectionListener
{
	void onSelectionChanged(int newSelection);
}
