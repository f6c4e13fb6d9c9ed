package com.ixvoria.display;

public class VertexList extends AttribList {
	
	public VertexList() {
		// Three components per vertex: x, y and z.
		super( 3 );
	}
	
}
