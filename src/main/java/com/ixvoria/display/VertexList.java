/*
 * An AttribList whose constructor always passes 3 to the parent.
 */
package com.ixvoria.display;

import fr.arnaudguyon.smartgl.opengl.AttribList;

public class VertexList extends AttribList {
	
	public VertexList() {
		super( 3 );
	}
	
}
