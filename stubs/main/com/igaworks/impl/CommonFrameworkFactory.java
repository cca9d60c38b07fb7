/*
 * Stand-in for the ad SDK maker's common-framework factory (outside code of an ad service, not
 * rebuilt): one framework per app.
 */
package com.igaworks.impl;

public class CommonFrameworkFactory {
	private static final CommonFrameworkImpl framework = new CommonFrameworkImpl();

	public static CommonFrameworkImpl getCommonFramework() {
		return framework;
	}
}
