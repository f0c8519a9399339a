/*
 * A static logger. Each level method sends the message to android.util.Log under LOG_TAG when
 * debug is on. When file writing is on, it also appends the message, with a level prefix and a GMT
 * timestamp, to "<LOG_TAG>_Log.txt" in filePath. The two outputs are independent. initLogger
 * replaces the defaults with configured values, and because all state is static, one call affects
 * every later log call in the process.
 */
package com.bririnex.phonetools;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Log {
	
	/**
	 * Set only by initLogger and read only there to load the settings.
	 */
	private static ParameterLoader pl;
	
	static String LOG_TAG = "PhoneTools";
	
	private static boolean sDebug = true;
	
	private static boolean sWriteLogToFile = false;
	
	/**
	 * Defaults to the external storage root and is read when the class loads.
	 */
	private static String filePath = Environment.getExternalStorageDirectory().getPath();

	
	/**
	 * The four settings are applied in order. If a lookup throws, the settings already applied
	 * stay, the rest keep their current values, and the error goes to the platform log.
	 */
	public static void initLogger(Context context) {
		try {
			pl = new ParameterLoaderImpl(context);
			
			setTag(pl.getString("debug_tag_name"));
			setDebug(pl.getBoolean("debug_enabled"));
			setWriteLogToFile(pl.getBoolean("debug_log_write_to_file"));
			setFilePath(pl.getString("path_to_logs_folder"));
			
		} catch (Exception e) {
			android.util.Log.e("InitLogger", "Error loading configuration params. " + e.getMessage());
		}
	}
	public static void setFilePath(String aPath) {
		filePath = aPath;
	}

	public static void setTag(String tag) {
		LOG_TAG = tag;
	}

	public static void setDebug(boolean debug) {
		sDebug = debug;
	}
	
	public static void setWriteLogToFile(boolean writeLogToFile) {
		sWriteLogToFile = writeLogToFile;
	}
	
	public static boolean isDebugEnabled() {
		return sDebug;
	}
	
	public static boolean isWriteLogToFileEnabled() {
		return sWriteLogToFile;
	}

	private enum ELogType {
		EL_ERROR,
		EL_WARN,
		EL_INFO,
		EL_DEBUG,
		EL_VERBOSE
	}
	
	/**
	 * Each level method returns 0 whatever happens, and the file append is skipped unless enabled.
	 */
	public static int d(String msg) {
		if (sDebug) {
			android.util.Log.d(LOG_TAG, formatMessage(msg));
		}
		if (sWriteLogToFile) {
			appendLog(msg, ELogType.EL_DEBUG);
		}
		return 0;
	}

	public static int e(String msg) {
		if (sDebug) {
			android.util.Log.e(LOG_TAG, formatMessage(msg));
		}
		if (sWriteLogToFile) {
			appendLog(msg, ELogType.EL_ERROR);
		}
		return 0;
	}

	public static int i(String msg) {
		if (sDebug) {
			android.util.Log.i(LOG_TAG, formatMessage(msg));
		}
		if (sWriteLogToFile) {
			appendLog(msg, ELogType.EL_INFO);
		}
		return 0;
	}

	public static int v(String msg) {
		if (sDebug) {
			android.util.Log.v(LOG_TAG, formatMessage(msg));
		}
		if (sWriteLogToFile) {
			appendLog(msg, ELogType.EL_VERBOSE);
		}
		return 0;
	}

	public static int w(String msg) {
		if (sDebug) {
			android.util.Log.w(LOG_TAG, formatMessage(msg));
		}
		if (sWriteLogToFile) {
			appendLog(msg, ELogType.EL_WARN);
		}
		return 0;
	}

	/**
	 * Returns the message unchanged, so the console and the file get the same text.
	 */
	private static String formatMessage(String msg) {
		return msg;
	}
	
	private static void appendLog(String text, ELogType aLogType)
	{
		String _title = "";
			
		switch (aLogType) {
		case EL_ERROR:
			_title = "ERROR: ";
			break;
			
		case EL_WARN:
			_title = "WARN: ";
			break;
			
		case EL_INFO:
			_title = "INFO: ";
			break;
			
		case EL_DEBUG:
			_title = "DEBUG: ";
			break;

		// EL_VERBOSE is the only value left, so it lands here.
		default:
			_title = "VERBOSE: ";
			break;
		}

		
		// The path is built from the current tag. For example, filePath "/sdcard/logs" with tag
		// "PhoneTools" gives "/sdcard/logs/PhoneTools_Log.txt". A missing folder is not created,
		// so both the create and the write fail and are only logged.
		File logFile = new File(filePath + File.separator + LOG_TAG + "_Log.txt");
		if (!logFile.exists())
		{
			try
			{
				// A false return, meaning the file appeared in the meantime, is ignored silently.
				if (logFile.createNewFile()) {
					android.util.Log.e(LOG_TAG, "no existe fichero, creado");
				}
			}
			catch (Exception e)
			{
				android.util.Log.e(LOG_TAG,e.getLocalizedMessage());
			}
		}
		// The writer is closed also when a write fails.
		try (BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true)))
		{
			// A new formatter is made for each entry, with Locale.US and GMT so that timestamps
			// don't depend on device settings.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z", Locale.US);
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			
		    // Each entry is the prefix, the message, " ----- " and the timestamp, then a blank
		    // line.
		    buf.append(_title + formatMessage(text) + " ----- " + sdf.format(new Date()));
		    buf.newLine();
		    buf.newLine();
		}
		catch (Exception e)
		{
			android.util.Log.e(LOG_TAG,e.getLocalizedMessage());
		}
	}
	
}
