/*
 * Holds the custom C2D_MESSAGE permission name as a string constant.
 */
package de.pritanix;

public final class Manifest

{
	public static final class permission {
		public static final String C2D_MESSAGE = "de.pritanix.permission.C2D_MESSAGE";
	}
}
