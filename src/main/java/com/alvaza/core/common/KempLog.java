/*
 * Filters Android log output by a static level and can also append timestamped lines to a log file
 * on external storage. Each of d, v, i, w and e prints only when the configured level is at or
 * below its own: debug builds use LogLevel_All and print everything, while other builds use
 * LogLevel_Info and drop d and v. File output ignores the level; startFileWrite opens the file,
 * writeFile appends only while it is open, and stopFileWrite closes it.
 */
package com.alvaza.core.common;

import android.os.Environment;
import android.util.Log;

import com.alvaza.core.BuildConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class KempLog {

    public static final int LogLevel_All			= 0;
    public static final int LogLevel_Verbose		= 1;
    public static final int LogLevel_Debug			= 2;
    public static final int LogLevel_Info			= 3;
    public static final int LogLevel_Warning		= 4;
    public static final int LogLevel_Error			= 5;

    /**
     * Example: in a release build the level is 3, so d checks 3 > 2 and returns without printing,
     * while e checks 3 > 5 and prints.
     */
    private static int	LogLevel					= BuildConfig.DEBUG ?
                                                          LogLevel_All : LogLevel_Info;

    private static final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss" );
    private static FileOutputStream mFileOutputStream = null;

    public static void startFileWrite() {
        try {
            // Opens the file in append mode; if the Kemp directory does not exist, the open fails,
            // the stream stays null and writeFile writes nothing.
            mFileOutputStream = new FileOutputStream(new File(Environment.getExternalStorageDirectory().getPath() + "/Kemp/Kemp.log"), true);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void stopFileWrite() {
        try {
            if(mFileOutputStream != null) {
                mFileOutputStream.close();
                mFileOutputStream = null;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void writeFile(String msg) {
        if(mFileOutputStream != null) {
            try {
                // Locking on the shared formatter serializes both the date formatting, which
                // SimpleDateFormat does not make thread-safe, and the write, so lines from
                // different threads do not interleave.
                synchronized (mFormat) {
                    // Position 3 skips getTraceString, writeFile and writeFile's caller, so the
                    // tag names the method one level above the code that called writeFile.
                    mFileOutputStream.write((mFormat.format(new Date()) + "\t" + getTraceString(3) + msg + "\n").getBytes());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * Frame 0 is this method and frame 1 its caller, so index 2 names the caller's caller. The
	 * class is cut to its simple name, e.g. com.alvaza.core.common.Popup becomes Popup, which
	 * gives "[Popup.method.line] ".
	 */
	public static String getTraceString() {
		Exception e = new Exception();
		StackTraceElement ste = e.getStackTrace()[2];
		String cls = ste.getClassName();
		String[] ar = cls.split("\\.");
		cls = ar[ar.length-1];
		String method = ste.getMethodName();
		int line = ste.getLineNumber();
		return "[" + cls + "." + method + "." + line + "] ";
	}

	public static String getTraceString(int pos) {
		Exception e = new Exception();
		StackTraceElement ste = e.getStackTrace()[pos];
		String cls = ste.getClassName();
		String[] ar = cls.split("\\.");
		cls = ar[ar.length-1];
		String method = ste.getMethodName();
		int line = ste.getLineNumber();
		return "[" + cls + "." + method + "." + line + "] ";
	}

	public static void d(String tag, String msg) {
		if(LogLevel > LogLevel_Debug) return;
		Log.d(tag, msg);
	}
	
	public static void i(String tag, String msg) {		
		if(LogLevel > LogLevel_Info) return;
		Log.i(tag, msg);
	}
			
	public static void v(String tag, String msg) {
		if(LogLevel > LogLevel_Verbose) return;
		Log.v(tag, msg);
	}
	
	public static void w(String tag, String msg) {
		if(LogLevel > LogLevel_Warning) return;
		Log.w(tag, msg);
	}
	
	public static void e(String tag, String msg) {
		if(LogLevel > LogLevel_Error) return;
		Log.e(tag, msg);
	}
}
