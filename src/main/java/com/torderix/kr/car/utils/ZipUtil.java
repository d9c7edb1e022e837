/*
 * Extracts every entry of a zip archive, read with the Apache tools zip classes, into an output
 * folder and returns the paths written. Entries are handled one at a time: the target path is
 * built and checked to stay inside the folder, its parent directories are created, directory
 * entries are skipped and file entries are copied in 1 KB chunks.
 */
package com.torderix.kr.car.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class ZipUtil {

    /**
     * 解压zip
     *
     * @param filePath   zip文件路径
     * @param OutputPath 输出文件夹
     */
    public static List<String> unzip(File filePath, String OutputPath) throws IOException {
        //如果目标目录不存在，则创建
        File destDir = new File(OutputPath);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        // Gets every entry's path, directory entries included, in archive order.
        List<String> list = new ArrayList<>();
        ZipFile zipFile = new ZipFile(filePath);
        for (@SuppressWarnings("unchecked")
             Enumeration<ZipEntry> entries = zipFile.getEntries(); entries.hasMoreElements(); ) {
            ZipEntry entry = entries.nextElement();
            String zipEntryName = entry.getName();
            InputStream in = zipFile.getInputStream(entry);
            //指定解压后的文件夹+当前zip文件的名称
            String outPath = (OutputPath + "/" + zipEntryName).replaceAll("\\\\", "/");
            // an entry may not leave the output folder
            if (!new File(outPath).getCanonicalPath().startsWith(destDir.getCanonicalPath() + File.separator)) {
                // Entry "../x" gives out/../x, whose canonical path lies beside out, so extraction
                // stops and both the stream and archive are closed before throwing.
                in.close();
                zipFile.close();
                throw new IOException("zip entry outside the output folder: " + zipEntryName);
            }
            list.add(outPath);
            //判断路径是否存在,不存在则创建文件路径
            File file = new File(outPath.substring(0, outPath.lastIndexOf('/')));
            if (!file.exists()) {
                file.mkdirs();
            }
            //判断文件全路径是否为文件夹,如果是上面已经创建,不需要解压
            if (new File(outPath).isDirectory()) {
                in.close();
                continue;
            }

            System.out.println(outPath);

            OutputStream out = new FileOutputStream(outPath);
            byte[] buf1 = new byte[1024];
            int len;
            while ((len = in.read(buf1)) > 0) {
                out.write(buf1, 0, len);
            }
            in.close();
            out.close();
        }
        zipFile.close();
        System.out.println("******************解压完毕********************");
        return list;
    }

    /**
     * 解压zip
     *
     * @param filePath   zip文件路径
     * @param OutputPath 输出文件夹
     */
    public static void unzip(String filePath, String OutputPath) throws IOException {
        ZipUtil.unzip(new File(filePath), OutputPath);
    }
}
