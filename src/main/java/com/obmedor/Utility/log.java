/*
 * Wraps android Log with one fixed tag and converts int and double values to strings. It can also
 * append timestamped lines to the private file "log.txt" and replay that file to the debug log
 * line by line.
 */
package com.obmedor.Utility;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;

public class log {
	private static final String TAG	= "ObmedorUtility";
	private static final int Type_I	= 0;
	private static final int Type_D	= 1;
	
	/**
	 * Any type code other than Type_I or Type_D is silently dropped.
	 */
	private static void logt(int type, String msg){
		switch (type) {
		case	Type_I:
			Log.i(TAG, msg);
			break;

		case	Type_D:
			Log.d(TAG, msg);
			break;
			
		default:
			break;
		}
	}

	private static void logt(int type, int msg){
		// Concatenation with "" gives the decimal text, so 3 becomes "3" and 2.5 becomes "2.5".
		logt(type, msg+"");
	}
	private static void logt(int type, double msg){
		logt(type, msg+"");
	}
	
	public static void d(int msg){
		logt(Type_D, msg);
	}
	public static void d(double msg){
		logt(Type_D, msg);
	}
	public static void d(String msg){
		logt(Type_D, msg);
	}
	public static void i(int msg){
		logt(Type_I, msg);
	}
	public static void i(double msg){
		logt(Type_I, msg);
	}
	public static void i(String msg){
		logt(Type_I, msg);
	}

	public static void wirte(Context context, String msg) {
		FileOutputStream openFileOutput;
		try {
			try {
				openFileOutput = context.openFileOutput("log.txt",
						Context.MODE_APPEND);
			} catch (FileNotFoundException e) {
				// Reached only if opening with MODE_APPEND throws FileNotFoundException.
				openFileOutput = context.openFileOutput("log.txt",
						Context.MODE_WORLD_WRITEABLE);
			}

			OutputStreamWriter out = new OutputStreamWriter(openFileOutput);

			// The prefix holds the month/day, the 24-hour time from kk:mm:ss, and then " : ".
			String msg_print = DateFormat.format("MM/dd kk:mm:ss : ",
					System.currentTimeMillis()).toString();

			out.write(msg_print + msg + "\n");
			out.flush();
			out.close();
			// The message is echoed to the info log only after the file write has succeeded.
			i(msg);
		} catch (Exception e) {
		}
	}
	public static void show(Context context) {
		try {
			FileInputStream inputStream = context.openFileInput("log.txt");
			InputStreamReader in = new InputStreamReader(inputStream);
			LineNumberReader reader = new LineNumberReader(in);
			String str;
			do {
				// readLine returns null at end of file, which ends the loop; each line read is
				// logged at debug level.
				str = reader.readLine();
				if (str != null) {
					d(str);
				}
			} while (str != null);
			reader.close();
		} catch (Exception e) {
		}
	}
}
