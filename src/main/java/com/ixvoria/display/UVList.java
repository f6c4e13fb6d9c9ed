package com.ixvoria.display;

public class UVList extends AttribList {
	
	public UVList() {
		// Two components per entry: u and v.
		super( 2 );
	}
	
}
