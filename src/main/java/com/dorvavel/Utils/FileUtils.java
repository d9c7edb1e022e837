/*
 * Keeps two text files at the external storage root, or in the download cache directory when no
 * external storage is mounted: configure.txt, which writeConfig replaces and readConfig reads
 * back, and log_my.txt, which writeLog extends. All writes go through appendToFile, and every I/O
 * error is printed and swallowed rather than thrown.
 */
package com.dorvavel.Utils;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtils {

    /**
     * Only ensures configure.txt and its parent directories exist; an existing file is left
     * untouched.
     */
    public static void createConfigFile(){
        String filePath = "";
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {// 判断是否插入SD卡
            filePath = Environment.getExternalStorageDirectory().toString();// 获取根目录
        } else {
            // The fallback directory is chosen on each call, so the file can end up in either
            // location.
            filePath = Environment.getDownloadCacheDirectory().toString();
        }

        filePath = filePath + File.separator + "configure.txt";
        File file = null;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                // 获取完整的文件夹路径
                String fileTotalPath = file.getParent();
                File fileTotal = new File(fileTotalPath);
                fileTotal.mkdirs();
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 向文件中追加内容
     */
    public static void appendToFile(File fileName, String content) {
        FileWriter writer = null;
        try {
            // 打开一个写文件器，构造函数中的第二个参数true表示以追加形式写文件
            writer = new FileWriter(fileName, true);
            // The line break precedes the content, so every file written this way starts with an
            // empty line, and writeConfig("a") leaves "\r\na".
            writer.write("\r\n");
            writer.write(content);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing in finally releases the file even when a write fails.
                if (writer != null)
                    writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void writeConfig(String data) {
        String filePath = "";
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {// 判断是否插入SD卡
            filePath = Environment.getExternalStorageDirectory().toString();// 获取根目录
        } else {
            filePath = Environment.getDownloadCacheDirectory().toString();
        }

        filePath = filePath + File.separator + "configure.txt";
        File file = null;
        try {
            file = new File(filePath);
            // Deleting first turns the append below into a full replacement of the previous
            // configuration.
            file.delete();
            if (!file.exists()) {
                // 获取完整的文件夹路径
                String fileTotalPath = file.getParent();
                File fileTotal = new File(fileTotalPath);
                fileTotal.mkdirs();
                file.createNewFile();
            }
            appendToFile(file,data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String readConfig(){

        String result = "";
        try {
            // Reads only from the external storage root, without the download-cache fallback the
            // writers use.
            File readFilePath = new File(Environment.getExternalStorageDirectory(),
                    "configure.txt");
            BufferedReader reader = new BufferedReader(new FileReader(
                    readFilePath));
            StringBuffer sb = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined without separators, so the leading empty line disappears and
                // multi-line data comes back concatenated; a missing file returns an empty string.
                sb.append(line);
            }
            reader.close();

            result = sb.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return  result;
    }

    public static void writeLog(String data) {
        String filePath = "";
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {// 判断是否插入SD卡
            filePath = Environment.getExternalStorageDirectory().toString();// 获取根目录
        } else {
            filePath = Environment.getDownloadCacheDirectory().toString();
        }

        filePath = filePath + File.separator + "log_my"+".txt";
        File file = null;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                // 获取完整的文件夹路径
                String fileTotalPath = file.getParent();
                File fileTotal = new File(fileTotalPath);
                fileTotal.mkdirs();
                file.createNewFile();
                // The version header is written only when the log file is first created, ahead of
                // the first entry.
                appendToFile(file,"SDK版本:V1.0.7.3");
            }
            appendToFile(file,data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
