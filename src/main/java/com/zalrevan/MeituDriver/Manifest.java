/*
 * Defines the permission name required of senders of MainActivity's broadcasts.
 */
package com.zalrevan.MeituDriver;

public final class Manifest {

	public static final class permission {

		public static final String JPUSH_MESSAGE = "com.zalrevan.MeituDriver.permission.JPUSH_MESSAGE";
	}

}
