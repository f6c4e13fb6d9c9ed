/*
 * An AttribList whose constructor always passes 2 to the parent.
 */
package com.ixvoria.display;

import fr.arnaudguyon.smartgl.opengl.AttribList;

public class UVList extends AttribList {
	
	public UVList() {
		super( 2 );
	}
	
}
