/*
 * Writes leveled log lines to android.util.Log, reached through reflection, and prefixes each line
 * with a method name and line number from the current stack trace. Every public method checks the
 * configured level against its threshold, then funnels into callLogger, which is synchronized and
 * splits long messages. The level is read lazily from a resource once and can be replaced with
 * setLogLevel.
 */
package com.evririo.android.library.log;

import com.evririo.android.ireward24.App;
import com.evririo.android.ireward24.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Levels: 1 error, 2 warn, 3 info, 4 debug, 5 verbose. The default level is
 * read from the loggerLevel integer resource.
 */
public class Logger {

	private static final String DEFAULT_TAG = "LOGGER";

	private static Integer logLevel = null;

	/**
	 * Index into Thread.getStackTrace() of the frame whose method and line go into the prefix, so
	 * adding a wrapper layer changes which frame is reported.
	 */
	private static int depth = 5;

	/**
	 * Static synchronized, sharing the class lock with callLogger, so other threads cannot log
	 * while depth is temporarily 6.
	 */
	public static synchronized void logCall() {
		int tempDepth = depth;
		// The deeper frame (logCall's caller) applies only to this one d call and is restored afterwards.
		depth = 6;
		d("<----------- CALLED! -----------");
		depth = tempDepth;
	}

	public static void t(Object message) {
		t(DEFAULT_TAG, message);
	}

	/**
	 * Verbose output through Log.v, written only when the level is 5 or more.
	 */
	public static void t(Object tag, Object message) {
		if (Logger.getLogLevel() >= 5) {
			callLogger("v", toString(tag), toString(message));
		}
	}

	public static void d(Object message) {
		d(DEFAULT_TAG, message);
	}

	public static void d(Object tag, Object message) {
		if (Logger.getLogLevel() >= 4) {
			callLogger("d", toString(tag), toString(message));
		}
	}

	public static void i(Object message) {
		i(DEFAULT_TAG, message);
	}

	public static void i(Object tag, Object message) {
		if (Logger.getLogLevel() >= 3) {
			callLogger("i", toString(tag), toString(message));
		}
	}

	public static void w(Object message) {
		w(DEFAULT_TAG, message);
	}

	public static void w(Object tag, Object message) {
		if (Logger.getLogLevel() >= 2) {
			callLogger("w", toString(tag), toString(message));
		}
	}

	public static void e(Object message) {
		e(DEFAULT_TAG, message);
	}

	public static void e(Object tag, Object message) {
		if (Logger.getLogLevel() >= 1) {
			callLogger("e", toString(tag), toString(message));
		}
	}

	public static void e(Object message, Throwable throwable) {
		if (Logger.getLogLevel() >= 1) {
			e(DEFAULT_TAG, message, throwable);
		}
	}

	/**
	 * The stack trace goes to standard error only at level 2 or higher, while the message itself
	 * needs only level 1.
	 */
	public static void e(Object tag, Object message, Throwable throwable) {
		if (Logger.getLogLevel() >= 2) {
			throwable.printStackTrace();
		}

		if (Logger.getLogLevel() >= 1) {
			e(tag, message);
		}
	}

	/**
	 * Null becomes an empty string, so a tag or message is never passed to Log as null.
	 */
	private static String toString(Object object) {
		String result = "";

		if (object != null) {
			result = object.toString();
		}

		return result;
	}

	/**
	 * Parsing happens whatever the level. Valid JSON is logged at info level with an empty tag and
	 * an indent of two spaces, and invalid JSON only prints its exception.
	 */
	public static void logJson(String jsonString) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonString);
			if (Logger.getLogLevel() >= 3) {
				callLogger("i", "", jsonObject.toString(2));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private static synchronized void callLogger(String methodName, String tag, String message) {
		if (message == null) {
			message = "";
		}

		Method logMethod;
		try {

			String trace = getTrace(Thread.currentThread().getStackTrace());
			if (trace.startsWith("Logger|"))
				trace = "";
			// android.util.Log is called reflectively; long messages are split into 3000-char chunks
			if (message.length() > 3000) {
				Class<?> androidLogClass = Class.forName("android.util.Log");
				logMethod = androidLogClass.getMethod(methodName, String.class,
						String.class);
				logMethod.invoke(null, tag, trace + message.substring(0, 3000));
				// Recursion sends the remainder, so a 7000-character message goes out as chunks of
				// 3000, 3000 and 1000, each with its own trace prefix.
				callLogger(methodName, tag, message.substring(3000));
			} else {
				Class<?> androidLogClass = Class.forName("android.util.Log");
				logMethod = androidLogClass.getMethod(methodName, String.class,
						String.class);
				logMethod.invoke(null, tag, trace + message);
			}

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds the prefix |method|line| from the frame at index depth.
	 */
	public static String getTrace(StackTraceElement[] ste) {
		return "|" + getMethodName(ste) + "|" + getLineNumber(ste) + "|";
	}

	public static String getClassPackage(StackTraceElement[] ste) {
		return ste[depth].getClassName();
	}

	public static String getMethodName(StackTraceElement[] ste) {
		return ste[depth].getMethodName();
	}

	public static int getLineNumber(StackTraceElement[] ste) {
		return ste[depth].getLineNumber();
	}

	/**
	 * The first call reads the loggerLevel resource through the application context, and setting
	 * null with setLogLevel makes the next call read it again.
	 */
	public static Integer getLogLevel() {
		if (logLevel == null) {
			logLevel = App.getAppCtx().getResources()
					.getInteger(R.integer.loggerLevel);
		}
		return logLevel;
	}

	public static void setLogLevel(Integer logLevel) {
		Logger.logLevel = logLevel;
	}
}
