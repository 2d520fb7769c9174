/*
 * Lazily created singleton that forwards internal error messages, tagged with the object or class
 * they came from, to the toolkit's LogUtil error output.
 */
package com.ixnotec.speechkit;

import com.ixnotec.dragon.toolkit.log.util.LogUtil;

/**
 * Logs internal errors of the SpeechKit
 *
 */
class ErrorLogger {

	private static ErrorLogger instance = null;
	
	public static ErrorLogger getInstance() {
		if (instance == null) {
			instance = new ErrorLogger();
		}
		return instance;
	}
	
	private ErrorLogger() {
	}

	public void logError(Object origin, String errorMessage) {
		LogUtil.error(origin, errorMessage);
	}
	
}
