/*
 * Writes log lines with a caller-location prefix, gated by the SWITCH flag, and splits long
 * messages into 2000-character chunks. Each level method builds the header from the current stack
 * and appends the message. output then cuts the text, and LogWithPriority maps the level to the
 * matching android.util.Log call.
 */
package com.zendedor.tweb.utils;

import android.app.Application;
import android.util.Log;

import java.util.Locale;

public final class LogUtil {
	public static final String TAG = "ZendeDor";
	public static final String CONNECTOR = ":<--->:";
	public static final String MATCH = "%s->%s->%d";
	/**
	 * False by default, so nothing is logged until some code sets it to true; init does not change
	 * it.
	 */
	public static boolean SWITCH = false;


	private static int LOG_MAXLENGTH = 2000;

	public static String buildHeader() {

		// Index 4 depends on exactly buildHeader and one level method sitting between the caller
		// and getStackTrace's own frames; calling buildHeader from anywhere else names a different
		// frame. The header looks like "com.a.Foo->bar->42:<--->:".
		StackTraceElement stackTraceElement = Thread
				.currentThread().getStackTrace()[4];
		return String.format(Locale.getDefault(), MATCH,
				stackTraceElement.getClassName(),
				stackTraceElement.getMethodName(),
				stackTraceElement.getLineNumber())
				+ CONNECTOR;
	}

	public static void v(Object ob) {
		if (SWITCH)
			output(buildHeader() + ob, Log.VERBOSE);
	}

	public static void d(Object ob) {
		if (SWITCH)
			output(buildHeader() + ob, Log.DEBUG);
	}

	public static void i(Object ob) {
		if (SWITCH)
			output(buildHeader() + ob, Log.INFO);
	}

	public static void w(Object ob) {
		if (SWITCH)
			output(buildHeader() + ob, Log.WARN);
	}

	public static void e(Object ob) {
		if (SWITCH)
			output(buildHeader() + ob, Log.ERROR);
	}

	private static void output(Object ob, int type) {
		try {
			// ob must be a String; otherwise the cast throws and the exception is only printed.
			int str_length = ((String) ob).length();
			int start = 0;
			int end = LOG_MAXLENGTH;
			// At most 100 chunks of 2000 chars; anything beyond is dropped. For 4500 chars:
			// ZendeDor0 gets [0,2000), ZendeDor1 gets [2000,4000), ZendeDor gets [4000,4500).
			for (int i = 0; i < 100; i++) {
				// 剩下的文本还是大于规定长度则继续重复截取并输出
				if (str_length > end) {
					LogWithPriority(TAG + i, ((String) ob).substring(start, end), type);
					start = end;
					end = end + LOG_MAXLENGTH;
				} else {
					LogWithPriority(TAG, ((String) ob).substring(start, str_length), type);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void LogWithPriority(String tag, String msg, int type) {
		switch (type) {
			// Any other priority value matches no case and logs nothing.
			case Log.VERBOSE:
				Log.v(tag, msg);
				break;
			case Log.DEBUG:
				Log.d(tag, msg);
				break;
			case Log.INFO:
				Log.i(tag, msg);
				break;
			case Log.WARN:
				Log.w(tag, msg);
				break;
			case Log.ERROR:
				Log.e(tag, msg);
				break;
		}
	}

	/**
	 * Does nothing; whether logging happens depends only on SWITCH.
	 */
	public static void init(Application application) {
	}
}
