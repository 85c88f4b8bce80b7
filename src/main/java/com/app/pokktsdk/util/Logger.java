/*
 * Gates Android logcat output and a copy in a text file behind one static switch set by
 * setShouldLog, which also stores the context used to find the file. Each level method, and
 * printStackTrace, first appends a timestamped entry to the file and then writes to logcat under a
 * fixed tag. The file is found lazily on the first write and cached in a static field that
 * exportLog shares. exportLog lets the user pick a folder and copies that cached file there.
 */
package com.app.pokktsdk.util;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Print log to file by set command context and shouldLog to true
 */
public class Logger {

  private static boolean shouldLog = false;
  private static Context context;
  private static String packageName = "";
  /**
   * Stays null after a failed lookup, so each later write tries to find the file again.
   */
  private static File logFile;
  private static String TAG = "[TELLALIN-LOG]";

  /**
   * A null context changes only the switch and keeps any earlier context and package name, so
   * logging can be toggled without a context.
   */
  public static void setShouldLog(Context mContext, boolean value) {
    shouldLog = value;
    if (mContext != null) {
      context = mContext;
      packageName = context.getPackageName();
    }
  }

  public static boolean getShouldLog() {
    return shouldLog;
  }

  /**
   * Each level method does nothing while the switch is off and writes to the file before logcat;
   * the five differ only in logcat priority.
   */
  public static void v(String msg) {
    if (shouldLog) {
      saveToFile(msg);
      Log.v(TAG, msg);
    }
  }

  public static void e(String msg) {
    if (shouldLog) {
      saveToFile(msg);
      Log.e(TAG, msg);
    }
  }

  public static void d(String msg) {
    if (shouldLog) {
      saveToFile(msg);
      Log.d(TAG, msg);
    }
  }

  public static void i(String msg) {
    if (shouldLog) {
      saveToFile(msg);
      Log.i(TAG, msg);
    }
  }

  public static void w(String msg) {
    if (shouldLog) {
      saveToFile(msg);
      Log.w(TAG, msg);
    }
  }

  /**
   * Build a string of the custom message followed by the stack trace
   *
   * @param message custom message
   * @param e the throwable whose stack trace is appended
   */
  public static String buildExceptionString(String message, Throwable e){
    StringWriter stringWriter = new StringWriter();
    // The message has no separator after it, so the trace follows on the same line, e.g. "Failed"
    // then "java.io.IOException: ...".
    stringWriter.write(message);
    PrintWriter printWriter = new PrintWriter(stringWriter);
    e.printStackTrace(printWriter);
    return stringWriter.toString();
  }

  /**
   * Print stack trace as error
   *
   * @param e the throwable to log
   */
  public static void printStackTrace(Throwable e) {
    // With an empty message, the file entry holds only the trace.
    printStackTrace("", e);
  }

  public static void printStackTrace(String message, Throwable e) {
    if (shouldLog) {
      saveToFile(buildExceptionString(message, e));
      Log.e(TAG, message, e);
    }
  }

  public static void showToast(Context context, String message) {
    if (shouldLog) {
      Toast.makeText(context, message, Toast.LENGTH_LONG)
          .show();
    }
  }

  private static File getLogFile(Context context) throws IOException{
    File myFile = null;
    try {
      boolean fileExists;
      if (AndroidDeviceInfo.isExternalStorageWritable(context)) {
        // External storage is preferred whenever it is writable; the app's internal files
        // directory is the fallback.
        myFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/pokktlogs.txt");
      } else if (context != null) {
        myFile = new File(context.getFilesDir().getAbsolutePath() + "/pokktlogs.txt");
      }
      // check if file exists or create it...
      fileExists = myFile.exists();
      if (!fileExists) {
        boolean fileCreated = myFile.createNewFile();
        // A false result gives null, which saveToFile reports and then retries on its next call.
        if (!fileCreated) {
          myFile = null;
        }
      }
    } catch (Exception e) {
      Log.e(TAG, e.getMessage(), e);
    }
    return myFile;
  }

  private static void saveToFile(String data) {
    BufferedWriter writer = null;
    try {
      // get File...
      if (logFile == null) {
        logFile = getLogFile(context);
      }
      // if File is available write...
      if (logFile != null) {
        // Append mode keeps earlier entries.
        writer = new BufferedWriter(new FileWriter(logFile, true));
        // Each entry is epoch milliseconds, the package name and the message, followed by a blank
        // line that separates entries.
        writer.write(System.currentTimeMillis() + " " + packageName + " " + data);
        writer.newLine();
        writer.newLine();
        writer.flush();
        writer.close();
      } else {
        Log.e(TAG, "Could not log to file with debug on");
      }
    } catch (Exception e) {
      Log.e(TAG, "Could not log to file with debug on", e);
    } finally {
      if (writer != null) {
        try {
          writer.close();
        } catch (IOException e) {
          Log.e(TAG, "Could not close file writer with debug on", e);
        }
      }
    }
  }

  public static void exportLog(Activity context) {
    if (context == null) {
      Log.d(TAG, "Null context");
    } else if (!AndroidDeviceInfo.isExternalStorageWritable(context)) {
      Log.d(TAG, "Unable To Write To External Storage. No Permission.");
    } else {
      if (logFile == null) {
        try {
          logFile = getLogFile(context);
        } catch (IOException e) {
          Log.e(TAG, "Could not export log to file with debug on", e);
        }
      }
      if (logFile == null) {
        Log.e(TAG, "Could not export log as log file is not initialized yet !!");
      } else {
        FolderChooser folderChooserDialog = new FolderChooser(context, new FolderChooser.Callback() {
          @Override
          public void onFolderSelected(String selectedFolder) {
            Log.d(TAG, selectedFolder);
            // The copy is made only here, after the user picks a folder and TellalinUtils.hasValue
            // accepts it. It goes to pokktlogs.txt inside that folder, which is created first when
            // missing. A failed creation ends the callback without copying.
            if (TellalinUtils.hasValue(selectedFolder)) {
              File targetFile = new File(selectedFolder + "/" + "pokktlogs.txt");
              try {
                if (!targetFile.exists()) {
                  boolean fileCreated = targetFile.createNewFile();
                  if (!fileCreated) {
                    Log.e(TAG, "Could not create target file.. choose a different folder.");
                    return;
                  }
                }
              } catch (IOException e) {
                Log.e(TAG, "Could not create target file.. choose a different folder.", e);
                return;
              }
              if (targetFile.exists()) {
                FileUtils.copyFile(logFile, targetFile);
              } else {
                Log.d(TAG, "Failed to copy log file");
              }
            } else {
              Log.d(TAG, "Invalid chosen directory");
            }
          }
        });
        folderChooserDialog.chooseFolder();
      }
    }
  }
}
