package com.protocase.logger;

/**
 * Stand-in for the com.protocase.logger library, which no package registry serves: it keeps only
 * the two members this project calls and writes each entry as one line to standard error.
 */
public class Logger {
	private static Logger instance;

	public static synchronized Logger getInstance() {
		if (instance == null) {
			instance = new Logger();
		}
		return instance;
	}

	public synchronized void addEntry(String category, String source, String method, String message) {
		System.err.println(String.format("[%s] %s.%s: %s", category, source, method, message));
	}
}
