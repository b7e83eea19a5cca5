/*
 * Writes a message, with an optional throwable, to an SLF4J logger looked up by name and at a
 * chosen level. The three short overloads fill in defaults and pass everything to the
 * four-argument form. That form keeps one Logger per name in a shared concurrent map. A null or
 * empty name writes nothing.
 */
package com.belvinia.log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogUtils {
	private static Map<String, Logger> LOGS = new ConcurrentHashMap<String, Logger>();

	public static enum LogFun {
		ERROR, WARN, INFO, DEBUG, TRACE
	};

	public static void writeLog(String name, String mes) {
		writeLog(name, mes, null, LogFun.INFO);
	}

	public static void writeLog(String name, String mes, LogFun logFun) {
		writeLog(name, mes, null, logFun);
	}

	/**
	 * With a throwable but no level, the message is logged at ERROR, whereas the two-argument form
	 * uses INFO.
	 */
	public static void writeLog(String name, String mes, Throwable throwable) {
		writeLog(name, mes, throwable, LogFun.ERROR);
	}

	public static void writeLog(String name, String mes, Throwable throwable,
			LogFun logFun) {

		if (null != name && name.length() > 0) {
			// The first call for a name creates the logger and caches it, and later calls reuse
			// the cached one.
			if (!LOGS.containsKey(name)) {
				LOGS.put(name, LoggerFactory.getLogger(name));
			}
			Logger logger = LOGS.get(name);
			// A null logFun is written at INFO.
			if (null == throwable) {
				if (null == logFun)
					logger.info(mes);
				else {
					switch (logFun) {
					case ERROR:
						logger.error(mes);
						break;
					case WARN:
						logger.warn(mes);
						break;
					case INFO:
						logger.info(mes);
						break;
					case DEBUG:
						logger.debug(mes);
						break;
					case TRACE:
						logger.trace(mes);
						break;
					default:
						logger.info(mes);
						break;
					}
				}
			} else {
				// Uses the same level mapping as the branch above, but passes the throwable so
				// SLF4J logs its stack trace.
				if (null == logFun)
					logger.info(mes, throwable);
				else {
					switch (logFun) {
					case ERROR:
						logger.error(mes, throwable);
						break;
					case WARN:
						logger.warn(mes, throwable);
						break;
					case INFO:
						logger.info(mes, throwable);
						break;
					case DEBUG:
						logger.debug(mes, throwable);
						break;
					case TRACE:
						logger.trace(mes, throwable);
						break;
					default:
						logger.info(mes, throwable);
						break;
					}
				}
			}
		}

	}

}
