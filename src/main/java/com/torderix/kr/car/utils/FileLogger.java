/*
 * Appends timestamped log lines to a file named mqttlog in a Logs folder under the app's files
 * directory. init must run first to set the folder; until then every write is dropped with an
 * error in logcat. Each logInfo call goes through the synchronized writeLog, which creates the
 * folder if it is absent, opens the file in append mode, writes one line and closes it again, so
 * no stream is held between calls.
 */
package com.torderix.kr.car.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileLogger {
    // 日志文件存储路径
    private static String logDir;
    private static String logTag = "LogToFile";

    /**
     * Shared by all writes; SimpleDateFormat is not thread-safe, so it is only used inside the
     * synchronized writeLog.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
    private static Date date = new Date();

    /**
     * 必须要初始化，例如
     * FileLogger.init(this);
     */
    public static void init(Context mContext) {
        // Calling init again replaces the folder used by later writes.
        logDir = getLogDir(mContext) + "/Logs";
    }

    /**
     * 写一个info信息
     */
    public static void logInfo(String tag, String msg) {
        writeLog('i', tag, msg);
    }

    /**
     * 将log写入文件
     *
     * @param level 日志等级
     * @param tag   标签
     * @param msg   日志信息
     */
    private static synchronized void writeLog(char level, String tag, String msg) {
        if (null == logDir) {
            Log.e(logTag, "logPath == null ，未初始化LogToFile");
            return;
        }

        String logPath = logDir +"/mqttlog";

        date = new Date();
        // One line per call: the timestamp in the pattern yyyy-MM-dd_HH-mm-ss, then the level
        // char, tag and message separated by spaces, so level 'i', tag "Net" and msg "up" give
        // "<timestamp> i Net up".
        String logContent = dateFormat.format(date) + ' ' + level + ' ' + tag + ' ' + msg + "\n";

        File floder = new File(logDir);
        if (!floder.exists()) {
            floder.mkdirs();
        }
        BufferedWriter bw = null;
        try {
            // The true flag appends; I/O failures are only printed, so a lost line never reaches
            // the caller.
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logPath, true)));
            bw.write(logContent);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != bw) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    private static String getLogDir(Context context) {
        String cachePath = null;
        // Uses app-specific external storage when it is mounted or built in (not removable),
        // otherwise internal storage.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalFilesDir(null).getPath();
        } else {
            cachePath = context.getFilesDir().getPath();
        }
        return cachePath;
    }
}
