/*
 * Global mutable settings, read and written as static fields from anywhere.
 */
package com.soldalin.platform.single.util;

public class AppConfig {

	public static int layoutType;
	public static String downloadSource = "";
}
