/*
 * Declares the string name of a custom app permission.
 */
package com.mirito.qhqx;

public final class Manifest {
	
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.mirito.qhqx.permission.JPUSH_MESSAGE";
	}

}
