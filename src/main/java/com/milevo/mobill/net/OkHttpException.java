/*
 * Checked exception whose wrapping constructor keeps the cause's message but drops the cause.
 */
package com.milevo.mobill.net;

public class OkHttpException extends Exception {
	private static final long serialVersionUID = 1L;

	OkHttpException(String message) {
		super(message);
	}

	OkHttpException(Exception e) {
		super(e.getMessage());
	}
}
