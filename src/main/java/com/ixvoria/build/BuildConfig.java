package com.ixvoria.build;

public class BuildConfig {
	public static boolean DEBUG = false;
}
