/*
 * Static file helpers for an Android app: reading and writing text, bytes and streams; copying,
 * comparing and deleting folder trees; taking path strings apart and joining them; and a user-data
 * backup. The writeFile and copyFile methods first create parent folders through makeDirs, which
 * relies on getFolderName's trailing-separator rule. The backup runs copyDataFolder, then
 * isValidPath, then four copyList migrations, each setting a static flag through its callback, and
 * then startCompression only when all four flags are true. deleteDir and clearDirStake share a
 * static stack and a set of stacked folders, so those calls work from one common to-do list. Error
 * handling differs by method: some rethrow as RuntimeException, some print the error and return
 * false, "" or partial results.
 */
package com.lanmerel.femv2.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.lanmerel.femv2.common.AppFolderDef;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import org.apache.commons.codec.binary.Base64;

public class FileUtils {

    /**
     * LIFO work list of absolute paths used by deleteDir and clearDirStake. Each popped entry is
     * handled in a new recursive deleteDir call, so recursion depth grows with the number of
     * entries. Because the list is static, any entries still on it when one chain stops are
     * handled by the next deleteDir chain.
     */
    private static Stack<String> stack = new Stack<>();

    /**
     * The directories deleteDir has stacked below their children; when one comes back it is
     * deleted without stacking its children again, so a child that cannot be deleted ends there.
     */
    private static Set<String> stackedDirs = new HashSet<>();

    /**
     * Receives a status string. deleteDirectory passes "" on success and "err" on failure;
     * copyList passes "ok" or "fail".
     */
    public interface FileOperateCallback {
        void result(String re);
    }
    public static final String FILE_EXTENSION_SEPARATOR = ".";
    public static final String TAG = "FileUtils";
    /**
     * These four flags are set to false at the start of copyDataFolder. Each becomes true when its
     * copyList callback reports "ok", and together they decide whether startCompression runs.
     */
    public static boolean isCopyAtmatchFinish = false;
    public static boolean isCopyICFinish = false;
    public static boolean isCopySpfunFinish = false;
    public static boolean isCopyJsFilesFinsh = false;

    /**
     * copyFiles matches these path fragments: a regular file whose path contains any of the three
     * strings is not copied. Folders on such paths are still created and walked.
     */
    public static final String copyTargetPathLogs = "aliyun/logs";
    public static final String copyTargetPathData = "aliyun/data";

    public static final String copyTargetPath_using = "aliyun/.using";


    /**
     * The unit index steps once per three decimal digits, and the value is divided by a power of
     * 1024. For example, 2048 gives log10 of 3.31, divided by 3 is 1.10, so index 1, and 2048/1024
     * prints "2.00 KB". Zero and negative sizes use index 0 and print the raw value in B.
     */
    public static String convertFileSize(long size) {
        String[] units = {"B", "KB", "MB", "GB", "TB", "PB", "EB"};
        double value = size;
        int unitIndex = size > 0 ? (int) (Math.log10(value) / 3.0) : 0;

        return String.format("%.2f %s", Double.valueOf(value / Math.pow(1024.0, unitIndex)), units[unitIndex]);
    }

    /**
     *  从fileOrPath中 获取路径，exlasTileNames不用删除掉  其他以及里面的文件夹  删除掉
     * @param fileOrPath
     * @param exlasTileNames 文件名
     */
    public static void deleteDoNotSaveFolder(String fileOrPath, String... exlasTileNames){
        if(TextUtils.isEmpty(fileOrPath)){
            return;
        }
        File dir = new File(fileOrPath);
        // Delegates to deleteFile(File, String...). That method keeps subdirectories matching the
        // names and clears everything else directly inside the folder; the folder itself is never
        // removed.
        deleteFile(dir, exlasTileNames);

    }

    /**
     * 删除，
     * @param dir
     * @param exlasTileNames 文件名
     */
    public static void deleteFile(File dir, String... exlasTileNames){
        // Only the direct children of dir are checked. Every regular file is deleted. A
        // subdirectory goes through deleteDir unless its path contains the first or the second
        // exclusion name; names after the second are not checked. With no exclusion names, every
        // subdirectory is removed. Any exception ends the loop quietly.
        try {
            if (dir == null || !dir.exists()) {
                return;
            }

            File[] files = dir.listFiles();
            if (files == null) {
                return;
            }
            for (File file : files) {
                if (file.isFile()) {
                    // The result of delete is ignored, so a file that cannot be removed stays and
                    // the loop goes on.
                    file.delete();
                } else if (file.isDirectory()) {
                    // Matching is by substring on the full path, not by name equality. With the
                    // exclusion "data", a child named "mydata2" is also kept.
                    if(dir.isDirectory() && (exlasTileNames.length < 1 || !file.getPath().contains(exlasTileNames[0]))) {
                        if(dir.isDirectory() && (exlasTileNames.length < 2 || !file.getPath().contains(exlasTileNames[1])))
                        {
                            FileUtils.deleteDir(file.getPath());
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    public static boolean copyFileDocuments(String strFolder, String strTargetFolder) {

        // Only an empty target path gives false. Otherwise true is returned once copyFiles returns
        // or throws, and the boolean from copyFiles is not passed on.
        try {
            /*1.判断目标文件夹是否为空*/
            if (StringUtils.isEmpty(strTargetFolder)) {
                return false;
            }

            File fileBase = new File(strFolder);
            File fileTarget = new File(strTargetFolder);
            copyFiles(fileBase, fileTarget);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }


    /**
     *  如果目标文件存在 但内容不同  则复制sourceDir覆盖目标文件。  如果有不存在的文件 则复制
     * @param sourceDir
     * @param destDir
     * @return
     */
    public static boolean copyFiles(File sourceDir, File destDir){

        // Walks the source tree depth-first, mirroring each subdirectory under destDir. Regular
        // files are copied when missing from the target or different in content. Any exception
        // ends the walk with false, including one from iterating a null listing of a missing or
        // unreadable source. Files already copied stay in place.
        try {
            for (final File file : sourceDir.listFiles()){
                if (file.isDirectory()){
                    final File newFile = new File(destDir.getPath() + File.separator + file.getName());
                    if (!newFile.exists()){
                        newFile.mkdir();
                    }
                    copyFiles(file, newFile);
                }else {

                    if (file.getPath().trim().contains(FileUtils.copyTargetPathLogs)
                            || file.getPath().trim().contains(FileUtils.copyTargetPathData)
                            || file.getPath().trim().contains(FileUtils.copyTargetPath_using)) {
                        continue;
                    } else {
                        File targetFile = new File(destDir.getPath() + File.separator + file.getName());
                        if (!targetFile.exists()){

                            copyFile(file.getPath(), targetFile.getPath());
                        } else {
                            // For an existing target, isSameContent compares length, content type
                            // and MD5. Only a target that differs is deleted and copied again, so
                            // unchanged targets are not rewritten.
                            boolean isSameOldNewFile = isSameContent(file,targetFile);

                            if(!isSameOldNewFile){
                                targetFile.delete();
                                copyFile(file.getPath(), targetFile.getPath());
                            }

                        }
                    }
                }

            }

        } catch (Exception e) {
            return false;
        }
        return true;

    }

    public static boolean isSameContent(File file1, File file2){

        // Equal File objects have the same abstract path, so no reading is needed.
        if(file1.equals(file2)){
            return true;
        }

        // A length mismatch rules out equal content cheaply, before any hashing.
        if(file1.length() != file2.length()){
            return false;
        }

        try {
            // Both paths are probed for a content type, and different types count as different
            // content. TextUtils.equals treats two null types as equal. A probe that throws
            // IOException is only printed, and the MD5 comparison below still decides.
            String type1 = Files.probeContentType(Paths.get(file1.getPath()));
            String type2 = Files.probeContentType(Paths.get(file2.getPath()));

            if(!TextUtils.equals(type1, type2)){
                return false;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Equal MD5 hex strings are taken to mean equal content.
        String md5file1 = getMD5Checksum(file1);
        String md5file2 = getMD5Checksum(file2);

        if(!md5file1.equals(md5file2)){
            return false;
        }

        return true;
    }

    /**
     * Hashes the file in 1024-byte chunks and returns the MD5 as 32 lowercase hex digits. If
     * opening or reading fails, the error is printed, and the digest covers only the bytes read
     * before the failure.
     */
    private static String getMD5Checksum(File file){
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
            //Get file input stream for reading the file content
            FileInputStream fis = new FileInputStream(file);

            byte[] dataBytes = new byte[1024];

            int bytesRead = 0;
            //byte = -1 : end of file.
            while ((bytesRead = fis.read(dataBytes)) != -1) {
                // 更新
                md.update(dataBytes, 0, bytesRead);
            }

            // 关闭流
            fis.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        byte[] mdbytes = null;

        mdbytes = md.digest();

        //convert the mdbytes array into hex format
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < mdbytes.length; i++) {
            // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1, which
            // keeps the zero pad. For example, byte 0x0A gives 10+256=266, "10a", then "0a". Byte
            // 0xFF (-1 as a Java byte) gives 255+256=511, "1ff", then "ff".
            sb.append(Integer.toString((mdbytes[i] & 0xff) + 0x100, 16).substring(1));
        }

        return sb.toString();

    }

    /***
     * 读取文本文件中的内容
     *
     * @param strFilePath
     *            文件路径
     * @return
     */
    public static String readTxtFile(String strFilePath) {
        // Returns "" for a directory, and whatever was read before an error.
        return readTxtFile(new File(strFilePath));
    }

    /***
     * 读取文本文件中的内容
     *
     * @param file
     *            文件
     * @return
     */
    public static String readTxtFile(File file) {
        StringBuilder result = new StringBuilder();
        try {
            // 构造一个BufferedReader类来读取文件
            if(!file.isDirectory())
            {
                // Decodes with the platform default charset, unlike readFile, which takes an
                // encoding name.
                InputStream instream = new FileInputStream(file);// 以字节流的形式打开文件
                InputStreamReader inputreader = new InputStreamReader(instream);// 以流为参数来构造一个InputStreamReader
                BufferedReader buffreader = new BufferedReader(inputreader);

                // 读取文件中的内容
                String line;
                // 分行读取
                while ((line = buffreader.readLine()) != null) {
                    // Lines are joined with "\r\n", with no separator after the last line. A
                    // separator is added only once result already holds text, so blank lines at
                    // the very start are dropped: lines "", "", "a" read as "a".
                    if (!result.toString().equals("")) {
                        result.append("\r\n");
                    }
                    result.append(line);
                }
                instream.close();// 关闭输入流
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        // A missing file gives "" after the FileNotFoundException is printed.
        return result.toString();
    }

    /**
     * Uses the same line joining as the File overload. A null stream gives null instead of "". The
     * caller's stream is closed in finally even after a read error, so it cannot be reused.
     */
    public static String readTxtFile(InputStream instream) {
        if (instream == null) {
            return null;
        }

        StringBuilder result = new StringBuilder();
        InputStreamReader inputreader = null;
        try {
            inputreader = new InputStreamReader(instream);// 以流为参数来构造一个InputStreamReader
            BufferedReader buffreader = new BufferedReader(inputreader);

            // 读取文件中的内容
            String line;
            // 分行读取
            while ((line = buffreader.readLine()) != null) {
                if (!result.toString().equals("")) {
                    result.append("\r\n");
                }
                result.append(line);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputreader != null) {
                    inputreader.close();// 关闭输入流
                }
                instream.close();// 关闭输入流
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return result.toString();
    }

    /**
     * 读取
     *
     * @param strPath
     * @return
     */
    public static StringBuilder readFile(String strPath, String encoding) {
        // Unlike the readTxtFile methods, a path that is not a regular file returns null, and read
        // errors are rethrown as RuntimeException. An unknown encoding name raises
        // UnsupportedEncodingException, which is an IOException, so it is wrapped the same way.
        File file = new File(strPath);
        StringBuilder result = new StringBuilder("");
        if (!file.isFile()) {
            return null;
        }
        BufferedReader reader = null;
        try {

            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), encoding));
            String line;
            while ((line = reader.readLine()) != null) {
                // Same "\r\n" joining rule as readTxtFile, so blank lines at the very start are
                // dropped.
                if (!result.toString().equals("")) {

                    result.append("\r\n");
                }
                result.append(line);
            }
            // Setting reader to null after the normal close tells the finally block there is
            // nothing left to close. The writers and readFileToList use the same pattern.
            reader.close();
            reader = null;
        } catch (IOException ex) {

            throw new RuntimeException("IOException occurred. ", ex);

        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {

                    throw new RuntimeException("IOException occurred. ", ex);
                }
            }
        }
        return result;
    }

    /**
     * 写入文件
     *
     * @return 是否写入成功：true/false
     */
    public static boolean writeFile(String strPath, String strContent, boolean bAppend) {
        // Empty content returns false without touching the file. This overload therefore never
        // creates an empty file or truncates an existing one to zero length.
        if (StringUtils.isEmpty(strContent)) {
            return false;
        }

        if (StringUtils.isEmpty(strPath)) {
            return false;
        }

        FileWriter fw = null;
        try {
            // makeDirs creates the parent folder taken from the path text, and its result is
            // ignored. Any real problem shows up when FileWriter opens the file, as an IOException
            // rethrown unchecked.
            makeDirs(strPath);
            // true means: append!
            fw = new FileWriter(strPath, bAppend);
            fw.write(strContent);
            fw.close();
            fw = null;
        } catch (IOException ex) {
            throw new RuntimeException("IOException occurred. ", ex);
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException ex) {
                    throw new RuntimeException("IOException occurred. ", ex);
                }
            }
        }

        return true;
    }

    /**
     * Items are separated by "\r\n", with none after the last. When appending, the first item
     * follows the existing content directly with no separator. An empty list, as judged by
     * ListUtils.isEmpty, returns false and leaves the file untouched.
     */
    public static boolean writeFile(String fileName, List<String> list, boolean append) {
        if (ListUtils.isEmpty(list)) {
            return false;
        }
        FileWriter fw = null;
        try {
            makeDirs(fileName);
            fw = new FileWriter(fileName, append);
            int index = 0;
            for (String str : list) {
                // index++ > 0 is false only for the first item, so separators go between items and
                // never before the first.
                if (index++ > 0) {
                    fw.write("\r\n");
                }
                fw.write(str);

            }
            fw.close();
            fw = null;
        } catch (IOException ex) {
            throw new RuntimeException("IOException occurred. ", ex);
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException ex) {
                    throw new RuntimeException("IOException occurred. ", ex);
                }
            }
        }

        return true;
    }

    /**
     * 写入文件
     *
     * @return 是否写入成功：true/false
     */
    public static boolean writeFile(String fileName, String strContent) {
        // Overwrites any existing file instead of appending.
        return writeFile(fileName, strContent, false);
    }

    public static boolean writeFile(String fileName, List<String> list) {

        return writeFile(fileName, list, false);
    }

    public static boolean writeFile(String fileName, InputStream content) {
        return writeFile(fileName, content, false);
    }

    /**
     * 把流写入文件<br>
     * 不自动加换行符
     *
     * @param fileName 文件名，采用绝对路径
     * @param content  文本内容输入流
     * @param bAppend  如果文件已经存在，是否追加
     * @return 是否写入成功：true/false
     */
    public static boolean writeFile(String fileName, InputStream content,
                                    boolean bAppend) {
        File file = null;
        if (fileName != null) {
            file = new File(fileName);
        }
        return writeFile(file, content, bAppend);
    }

    public static boolean writeFile(File file, InputStream content) {
        return writeFile(file, content, false);
    }

    /**
     * 把流写入文件<br>
     * 不自动加换行符
     *
     * @param bAppend 如果文件已经存在，是否追加
     * @return 是否写入成功：true/false
     */
    public static boolean writeFile(File file, InputStream content,
                                    boolean bAppend) {
        // Copies the stream in 1024-byte chunks, then closes both the output and content, so the
        // caller's stream is used up. FileNotFoundException and other IOExceptions are rethrown as
        // RuntimeException with their own messages.
        OutputStream out = null;

        byte[] buffer = new byte[1024];
        int rLength;

        try {
            // Parent folders are created from the absolute path first, so a target in a missing
            // folder can still be opened.
            makeDirs(file.getAbsolutePath());
            out = new FileOutputStream(file, bAppend);
            while ((rLength = content.read(buffer)) != -1) {
                out.write(buffer, 0, rLength);
            }

            out.flush();
            out.close();
            out = null;

            // content is set to null after closing so the finally block skips it, as out is above.
            content.close();
            content = null;

        } catch (FileNotFoundException ex) {
            throw new RuntimeException("FileNotFoundException occurred. ", ex);
        } catch (IOException ex) {
            throw new RuntimeException("IOException occurred. ", ex);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (content != null) {
                    content.close();
                }
            } catch (IOException ex) {
                throw new RuntimeException("IOException occurred. ", ex);
            }
        }
        return true;
    }

    /**
     * Unlike the other copy methods, any failure is reported through callback.onCopyFailed instead
     * of an exception or a return value. callback may be null for a silent copy. The output
     * overwrites newFile, and its folders are created first.
     */
    public static void copyFile(InputStream inStream, File newFile, FileCallback callback) {
        int byteSum = 0;
        OutputStream out = null;
        try {
            //创建文件
            makeDirs(newFile.getAbsolutePath());
            out = new FileOutputStream(newFile);
            byte[] buffer = new byte[1024 * 4];
            int length;
            // available() is taken as the total. The percentage math assumes it equals the full
            // number of bytes still to read.
            int size = inStream.available();
            if (callback != null)
                callback.onCopyStart(size);
            while ((length = inStream.read(buffer)) != -1) {
                byteSum += length;
                out.write(buffer, 0, length);
                if (callback != null)
                    callback.onCopyPercentage((int) (100.0f * byteSum / size + 0.5f), byteSum);
            }
            out.flush();
            if (callback != null)
                callback.onCopyFinish();
        } catch (Exception e) {
            if (callback != null)
                callback.onCopyFailed();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                // Both streams are owned and closed by this method.
                if (inStream != null) {
                    inStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * copyFile(InputStream, File, FileCallback) makes these calls in order: onCopyStart once with
     * the total from available(), then onCopyPercentage after each 4 KB chunk with the percent and
     * bytes so far, then onCopyFinish. On any exception it calls onCopyFailed instead. That can
     * come without onCopyStart if the output cannot be opened.
     */
    public interface FileCallback {
        void onCopyStart(int total);

        void onCopyPercentage(int percentage, int size);

        void onCopyFailed();

        void onCopyFinish();
    }

    /**
     * 复制文件从一个地方到另一个地方。
     *
     * @param strFileSource 原始文件名
     * @param strFileTarget 目标文件名
     * @return 是否复制成功：true/false
     */
    public static boolean copyFile(String strFileSource, String strFileTarget) {
        // A missing source throws unchecked instead of returning false. Otherwise writeFile
        // overwrites the target, creates its folders, and closes the source stream.
        InputStream instream = null;
        try {
            instream = new FileInputStream(strFileSource);
        } catch (FileNotFoundException ex) {
            throw new RuntimeException("FileNotFoundException occurred. ", ex);
        }

        return writeFile(strFileTarget, instream);
    }

    /**
     * 将原始文件夹的所有文件拷贝到目标文件夹里面
     *
     * @param strFromFileName 原文件夹
     * @param strToFileName   目标文件夹
     * @return 是否复制成功：true/false
     */
    public static boolean copyDir(String strFromFileName, String strToFileName) {
        // Recurses into subdirectories and stops at the first copy that returns false, leaving
        // what was already copied. The target folder is made with mkdir, one level only; copyFile
        // creates any deeper missing parents through makeDirs.
        if (StringUtils.isEmpty(strFromFileName)) {
            return false;
        }
        if (StringUtils.isEmpty(strToFileName)) {
            return false;
        }
        // list() gives bare names, not paths, so each is joined with combinePath before use.
        String[] list = new File(strFromFileName).list();

        // 创建文件夹

        if (!new File(strToFileName).exists()) {

            new File(strToFileName).mkdir();
        }

        File fInput;

        for (String aList : list) {
            fInput = new File(combinePath(strFromFileName, aList));
            if (fInput.isDirectory()) {
                if (!copyDir(fInput.getAbsolutePath(), combinePath(strToFileName,
                        aList))) {
                    return false;
                }
            } else {
                if (!copyFile(fInput.getAbsolutePath(),
                        combinePath(strToFileName, aList))) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Same contract as readFile, but each line becomes one list element with its line terminator
     * removed. A non-file path returns null, and an empty file gives an empty list.
     */
    public static List<String> readFileToList(String fileName, String encoding) {
        File file = new File(fileName);
        List<String> result = new ArrayList<>();
        if (!file.isFile()) {
            return null;
        }
        BufferedReader reader = null;
        try {

            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), encoding));
            String line;
            while ((line = reader.readLine()) != null) {
                result.add(line);
            }
            reader.close();
            reader = null;
        } catch (IOException ex) {

            throw new RuntimeException("IOException occurred. ", ex);

        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {

                    throw new RuntimeException("IOException occurred. ", ex);
                }
            }
        }
        return result;
    }

    /**
     * 取得文件名，不包括路经和扩展名
     *
     * @param strPath 文件路径
     * @return the file name without extension
     */
    public static String getFileNameWithoutExtension(String strPath) {
        if (StringUtils.isEmpty(strPath)) {
            return strPath;
        }

        // Examples: "/a/b.txt" gives "b", "b.txt" gives "b", and "/a/b" gives "b". "/a.d/b" gives
        // "b" because the last dot comes before the last separator and belongs to a folder name.
        // Only the last dot counts, so "x.tar.gz" gives "x.tar".
        int nDotPos = strPath.lastIndexOf(FILE_EXTENSION_SEPARATOR);
        int nSlashPos = strPath.lastIndexOf(File.separator);

        if (nSlashPos == -1) {
            if (nDotPos == -1) {
                return strPath;
            }
            return strPath.substring(0, nDotPos);
        }

        if (nDotPos == -1) {
            return strPath.substring(nSlashPos + 1);
        }

        if (nSlashPos < nDotPos) {
            return strPath.substring(nSlashPos + 1, nDotPos);
        }
        return strPath.substring(nSlashPos + 1);
    }

    /**
     * 取文件名<br>
     * 包括文件名和扩展名，但不包括路径名
     *
     * @param strPath 文件路径
     * @return the file name
     */
    public static String getFileName(String strPath) {
        if (StringUtils.isEmpty(strPath)) {
            return strPath;
        }

        // Returns everything after the last separator. A trailing separator gives "", so "/a/b/"
        // gives "".
        int nSlashPos = strPath.lastIndexOf(File.separator);
        if (nSlashPos != -1) {
            return strPath.substring(nSlashPos + 1);
        }
        return strPath;
    }

    /**
     * 取文件目录名<br>
     *
     * @param strPath 文件路径
     * @return the folder name
     */
    public static String getFolderName(String strPath) {
        if (StringUtils.isEmpty(strPath)) {
            return strPath;
        }

        // Keeps the trailing separator: "/a/b.txt" gives "/a/", and "/a/b/" comes back whole as
        // "/a/b/". A bare name with no separator gives "", which makeDirs treats as nothing to
        // create.
        int nSlashPos = strPath.lastIndexOf(File.separator);

        if (nSlashPos == -1) {
            return "";
        }
        return strPath.substring(0, nSlashPos) + File.separator;
    }

    /**
     * 取文件的扩展名<br>
     *
     * @param strPath 文件路径
     * @return the file extension
     */
    public static String getFileExtension(String strPath) {
        if (StringUtils.isBlank(strPath)) {
            return strPath;
        }

        // Returns the text after the last dot, without the dot: "/a/b.txt" gives "txt". A dot
        // before the last separator, as in "/a.d/b", or no dot at all gives "". A blank string is
        // returned unchanged.
        int nDotPos = strPath.lastIndexOf(FILE_EXTENSION_SEPARATOR);
        int nSlashPos = strPath.lastIndexOf(File.separator);

        if (nDotPos == -1) {
            return "";
        }
        if (nSlashPos >= nDotPos) {
            return "";
        }
        return strPath.substring(nDotPos + 1);
    }

    /**
     * 生成目录<br>
     *
     * @param strPath 路径
     * @return 是否创建成功：true/false
     */
    public static boolean makeDirs(String strPath) {
        // Works on the folder part only, so pass a file path or a folder path ending in a
        // separator. "/a/b/c.txt" creates "/a/b/", while "/a/b" creates only "/a/". Returns false
        // when the path has no separator at all.
        String strFolder = getFolderName(strPath);
        if (StringUtils.isEmpty(strFolder)) {
            return false;
        }

        File folder = new File(strFolder);

        // 文件夹已存在或创建成功时返回true
        return (folder.exists() && folder.isDirectory()) || folder.mkdirs();
    }

    /**
     * 生成目录<br>
     *
     * @param strPath 路径
     * @return 是否创建成功：true/false
     */
    public static boolean makeFolders(String strPath) {
        // Same trailing-separator rule as makeDirs.
        return makeDirs(strPath);
    }

    /**
     * 判断文件是否存在<br>
     *
     * @param strFile 文件路径
     * @return 是否存在：true/false
     */
    public static boolean isFileExist(String strFile) {
        if (StringUtils.isBlank(strFile)) {
            return false;
        }

        File file = new File(strFile);

        // Directories give false; only regular files count.
        return file.exists() && file.isFile();
    }

    /**
     * 判断目录是否存在<br>
     *
     * @param strPath 目录路径
     * @return 是否存在：true/false
     */
    public static boolean isFolderExist(String strPath) {
        if (StringUtils.isBlank(strPath)) {
            return false;
        }

        File dir = new File(strPath);
        return dir.exists() && dir.isDirectory();
    }

    /**
     * 删除文件<br>
     *
     * @param strFileName 文件名
     * @return 是否成功：true/false
     */
    public static boolean deleteFile(String strFileName) {
        // A blank path or a path that does not exist counts as success. Directories are emptied
        // depth-first and then removed. The first entry that cannot be deleted stops the walk with
        // false, and the remaining entries stay.
        if (StringUtils.isBlank(strFileName)) {
            return true;
        }

        File file = new File(strFileName);

        if (!file.exists()) {
            return true;
        }
        if (file.isFile())
            return file.delete();
        else {
            for (File files : file.listFiles()) {
                if (files.isFile()) {
                    if (!files.delete())
                        return false;
                } else {
                    if (!deleteFile(files.getAbsolutePath()))
                        return false;
                }
            }
            return file.delete();
        }
    }

    /**
     * 删除文件夹
     *
     * @param fileConfig 文件
     * @param callback   回调
     */
    public static void deleteDirectory(File fileConfig, final FileOperateCallback callback) {
        // callback must be non-null. It gets "" when deleteDirectory reports success and "err"
        // otherwise.
        if (deleteDirectory(fileConfig)) {
            callback.result("");
        } else {
            callback.result("err");
        }

    }

    /**
     * 删除文件夹
     *
     * @param file
     * @return 是否删除成功
     */
    public static boolean deleteDirectory(File file) {
        // Unlike deleteFile(String), failures on children are not checked: every child is tried.
        // The result only says whether the final delete of file itself succeeded, and that delete
        // fails if anything is left inside. A regular file has a null listing and is deleted
        // directly.
        try {
            // A missing path skips the walk, and the delete below returns false. Exceptions during
            // the walk are swallowed, and the final delete is still tried.
            if (file.exists()) {
                File[] files = file.listFiles();
                if (files == null) {
                    return file.delete();
                }

                /*
                 * 删除文件夹下的所有文件(包括子目录)
                 */
                for (File file2 : files) {
                    if (file2.isDirectory()) {
                        deleteDirectory(file2);
                    } else {
                        file2.delete();
                    }
                }
            }
        } catch (Exception e) {
        }

        /*
         * 删除文件夹本身
         */
        return file.delete();
    }

    /**
     * 获取文件大小<br>
     * 以byte为单位
     *
     * @param strFileName 文件名
     * @return 文件大小
     */
    public static long getFileSize(String strFileName) {
        // -1 marks a blank path, a missing path or a directory, so it can be told apart from the 0
        // of an empty file.
        if (StringUtils.isBlank(strFileName)) {
            return -1;
        }

        File file = new File(strFileName);

        if (file.exists() && file.isFile()) {
            return file.length();
        }

        return -1;
    }

    /**
     * Read from file.
     *
     * @param fileName the file name
     * @return the string (base64编码)
     */
    public static String readFromFile(final String fileName) {
        // Reads the file with one read() call into a buffer sized by available(), and returns the
        // bytes as Base64 text. Any failure, including a missing file, gives "" after the error is
        // printed.
        FileInputStream fis;
        try {
            fis = new FileInputStream(fileName);
            byte[] buf = new byte[fis.available()];
            fis.read(buf);
            fis.close();
            return new String(Base64.encodeBase64(buf), Charset.forName("utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";

    }

    /**
     * 读取文件中的数据
     *
     * @param file 文件
     * @return 字节数组
     */
    public static byte[] getFileByte(File file) {

        // You cannot create an array using a long type.
        // It needs to be an int type.
        // Before converting to an int type, check
        // to ensure that file is not larger than Integer.MAX_VALUE.
        long longlength = file.length();
        // Returns null for an empty file as well as for one too large for an int-sized array. A
        // missing file reports length 0, so it also gives null.
        if (longlength > Integer.MAX_VALUE || longlength == 0) {
            System.out.println("file too big...");
            return null;
        }

        int length = (int) longlength;

        // Create the byte array to hold the data
        byte[] bytes = new byte[length];
        try {
            FileInputStream fin = new FileInputStream(file);
            // A single read call fills the array. An error here is only logged, and the array is
            // still returned.
            fin.read(bytes, 0, length);
            fin.close();
        } catch (Exception e) {
            Log.i("FileUtils", "异常：" + e.toString());
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * Returns true only when a new empty file was created. An existing path, a failed parent
     * mkdirs or a failed createNewFile each gives false and prints a message.
     */
    public static boolean createFile(String destFileName) {
        File file = new File(destFileName);
        if (file.exists()) {
            System.out.println("创建单个文件" + destFileName + "失败，目标文件已存在！");
            return false;
        }
        // A path ending in the separator names a folder, which this method does not create.
        if (destFileName.endsWith(File.separator)) {
            System.out.println("创建单个文件" + destFileName + "失败，目标文件不能为目录！");
            return false;
        }
        //判断目标文件所在的目录是否存在
        if (!file.getParentFile().exists()) {
            //如果目标文件所在的目录不存在，则创建父目录
            System.out.println("目标文件所在目录不存在，准备创建它！");
            if (!file.getParentFile().mkdirs()) {
                System.out.println("创建目标文件所在目录失败！");
                return false;
            }
        }
        //创建目标文件
        try {
            if (file.createNewFile()) {
                System.out.println("创建单个文件" + destFileName + "成功！");
                return true;
            } else {
                System.out.println("创建单个文件" + destFileName + "失败！");
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("创建单个文件" + destFileName + "失败！" + e.getMessage());
            return false;
        }
    }

    /**
     * Replaces the file: any old file is deleted, a new one is created, and the bytes are written
     * through RandomAccessFile in "rwd" mode. That mode writes content updates synchronously to
     * the storage device. Parent folders are not created here; a missing parent makes
     * createNewFile throw, and the method returns false.
     */
    public static boolean write(byte[] contents, File file) {
        try {
            if (file.exists()) {
                file.delete();
            }

            file.createNewFile();
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");
            raf.write(contents);
            raf.close();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Same as the File overload, but missing parent folders are created first.
     */
    public static boolean write(byte[] contents, String filePath) {
        try {

            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }

            // The added separator makes getFolderName, used inside makeDirs, keep the whole
            // parent. For "/a/b/c.bin", the parent "/a/b" becomes "/a/b/", and makeDirs creates it
            // in full.
            String strFolder = file.getParent() + File.separator;
            if (!isFolderExist(strFolder)) {
                makeDirs(strFolder);
            }

            file.createNewFile();
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");
            raf.write(contents);

            raf.close();
            raf = null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Deletes every entry inside dirPath through deleteFile(String) but keeps dirPath itself. Each
     * child's result is ignored, so one failure does not stop the others.
     */
    public static void clearDir(String dirPath) {
        try {
            if (!StringUtils.isBlank(dirPath)) {
                File baseDir = new File(dirPath);
                if (baseDir.isDirectory()) {
                    File[] dirs = baseDir.listFiles();
                    for (File dir : dirs) {
                        FileUtils.deleteFile(dir.getAbsolutePath());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 栈的方式删除文件夹及其子文件
     *
     * @param fileDir
     */
    public static void deleteDir(String fileDir) {
        // Deletes a tree through the shared stack: each call handles one path, then recurses on
        // the next popped entry until the stack is empty. A file is deleted outright. A non-empty
        // folder seen for the first time is recorded in stackedDirs and pushed below its children.
        // An empty folder, or one met again after its children, is deleted. Example: folder A
        // holding x and y pushes A, x, y; y and x are deleted, then A is popped empty and deleted.
        try {
            if (StringUtils.isBlank(fileDir)) {
                // A blank path deletes nothing itself but still takes the next stacked entry, so
                // the chain continues.
                if (stack.size() != 0) {
                    String sss = stack.pop();
                    deleteDir(sss);
                }

                return;
            } else {
                File baseDir = new File(fileDir);

                if (!baseDir.isDirectory()) {
                    if (baseDir.exists())
                        baseDir.delete();

                    if (stack.size() > 0) {
                        String sss = stack.pop();
                        deleteDir(sss);
                    }
                } else {
                    // When the folder cannot be listed, nothing more happens in this call. Entries
                    // still on the stack wait for a later deleteDir.
                    if (baseDir.listFiles() != null) {
                        if (baseDir.listFiles().length > 0 && stackedDirs.add(baseDir.getAbsolutePath())) {
                            // The parent goes in first so it is popped only after every child
                            // above it has been handled. By then it is empty and the plain delete
                            // succeeds, unless a child could not be deleted; then the delete fails
                            // and the next stacked entry follows.
                            stack.push(baseDir.getAbsolutePath());
                            // Children are pushed in listing order, so the last one listed is
                            // handled first.
                            for (File File : baseDir.listFiles()) {
                                stack.push(File.getAbsolutePath());
                            }
                        } else {
                            stackedDirs.remove(baseDir.getAbsolutePath());
                            baseDir.delete();
                            if (stack.size() > 0) {
                                deleteDir(stack.pop());
                            }

                            return;
                        }

                        // Continues with the child on top of the stack.
                        deleteDir(stack.pop());
                    }
                }
            }

        } catch (Exception e) {
            Log.i("FileUtils", "e:" + e.getMessage());
        }
    }

    /**
     * Deletes a path and everything below it with Files.walkFileTree: each file when it is
     * visited, each directory after its contents in postVisitDirectory. The first delete that
     * fails throws out of the walk, and what remains stays; the exception is printed, not passed
     * on. java.nio.file needs Android API 26, and startCompression checks the SDK level before
     * calling this.
     */
    public static void deleteDirectoryPath(Path location) {
        try {
            if (Files.exists(location)) {
                Files.walkFileTree(location, new SimpleFileVisitor<Path>() {
                    @Override
                    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                        // 删除文件
                        Files.delete(file);
                        return FileVisitResult.CONTINUE;
                    }

                    @Override
                    public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
                        // 删除目录
                        Files.delete(dir);
                        return FileVisitResult.CONTINUE;
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 栈方式清理目录
     *
     * @param dirPath 清空的文件夹目录
     */
    public static void clearDirStake(String dirPath) {
        // Stack-based counterpart of clearDir: every child of dirPath is pushed onto the shared
        // stack, and deleteDir drains it, so dirPath itself stays. Entries already waiting on the
        // stack are drained in the same pass.
        try {
            if (!StringUtils.isBlank(dirPath)) {
                File baseDir = new File(dirPath);
                if (baseDir.isDirectory()) {
                    File[] dirs = baseDir.listFiles();
                    for (File dir : dirs) {
                        stack.push(dir.getAbsolutePath());
                    }
                    if (stack.size() > 0) {
                        deleteDir(stack.pop());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the name of the first entry listFiles() reports, which may be a file or a folder;
     * File.listFiles gives no ordering guarantee. null means a blank path, a non-directory or an
     * error. "" means the folder is empty or the first name is blank.
     */
    public static String getFirstFile(String dirPath) {
        try {
            if (StringUtils.isBlank(dirPath)) return null;
            File dir = new File(dirPath);
            if (!dir.isDirectory()) return null;
            File[] filse = dir.listFiles();
            if (filse.length > 0 && filse[0].getName().trim().length() > 0) {
                return filse[0].getName();
            }

            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Differs from getFileName: "/data/x.txt" gives "x.txt". A path whose only separator is its
     * first character, such as "/x.txt", is returned whole. A name without any separator gives
     * null.
     */
    public static String getFileNameFromPath(String path) {
        try {
            if (StringUtils.isBlank(path)) {
                return null;
            }
            if (path.contains(File.separator)) {
                int index = path.lastIndexOf(File.separator);
                if (index > 0) {
                    return path.substring(index + 1, path.length());
                }
                return path;
            }

            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * A null or empty suffix list accepts every name. The part after the last dot is tried both
     * without and with the dot, so entries may be written as "txt" or ".txt". The name's suffix is
     * lowercased even when isIgnoreCase is false, while the entries are then compared as written.
     * Example: "A.TXT" with ["TXT"] gives false when isIgnoreCase is false and true when it is
     * true.
     */
    public static boolean isValidateSuffix(String filename, List<String> suffixs, boolean isIgnoreCase) {
        try {
            if (suffixs == null || suffixs.size() < 1) {
                return true;
            }
            if (StringUtils.isEmpty(filename)) {
                return false;
            }
            int index = filename.lastIndexOf('.');
            if (index < 0) {
                return false;
            }
            String suff = filename.substring(index + 1);
            String suffix = filename.substring(index);

            suff = suff.toLowerCase();
            suffix = suffix.toLowerCase();
            if (isIgnoreCase) {
                suff = suff.toLowerCase();
                suffix = suffix.toLowerCase();

                List<String> lowerCaseSuffixs = new ArrayList<String>(suffixs.size());
                for (String s : suffixs) {
                    lowerCaseSuffixs.add(s.toLowerCase());
                }
                return lowerCaseSuffixs.contains(suff) || lowerCaseSuffixs.contains(suffix);
            }

            return suffixs.contains(suff) || suffixs.contains(suffix);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     *                        路径组合<br>
     * @param pathParts       路径：两个或者两个以上路径组合<br>
     *                        如：c:/a/b/c_1.txt 将按顺序以"/"组合如下：<br>
     *                        FileUtils.combinePath("1", "2", "3"); 返回 1/2/3 <br>
     *                        FileUtils.combinePath("/1", "2", "3"); 返回 /1/2/3 <br>
     *                        FileUtils.combinePath("/1/", "2", "3"); 返回 /1/2/3 <br>
     *                        FileUtils.combinePath("/1/", "/2/", "/3/"); 返回
     *                        /1/2/3/ <br>
     *                        FileUtils.combinePath("/1/", "/2/", "/3//"); 返回
     *                        /1/2/3// <br>
     *                        FileUtils.combinePath("/1/", "2/", "3//");
     *                        返回： /1/2/3// <br>
     *                        FileUtils.combinePath("a/", "b/", "c/"); 返回 a/b/c/
     *                        <br>
     *                        FileUtils.combinePath("a/", "b/", "c/d/"); 返回
     *                        a/b/c/d/
     * @return 返回合并后的路径名，如： c:/a/b/c_1.txt
     */
    public static String combinePath(String... pathParts) {
        return (combinePath(false, false, pathParts));
    }

    /**
     * Any null or empty part makes the result null. From the second part on, leading "./" and
     * separators are stripped. A separator is inserted only when the previous part does not
     * already end with one, and the first part is kept as given. The stripped parts are written
     * back into pathParts, so an array passed in directly is changed.
     */
    public static String combinePath(boolean bFixedStart, boolean bFixedEnd,
                                     String... pathParts) {
        if (pathParts == null || pathParts.length < 1) {
            return null;
        }
        for (String pathPart : pathParts) {
            if (StringUtils.isEmpty(pathPart)) {
                return null;
            }
        }

        try {
            String strTotal = pathParts[0];
            if (pathParts.length > 1) {
                StringBuilder sbTotal = new StringBuilder();

                sbTotal.append(strTotal);

                for (int i = 1; i < pathParts.length; i++) {
                    // Trace for ("/1/", "./2", "3"): "./2" becomes "2". "/1/" already ends with a
                    // separator, so "2" is appended directly. A separator and "3" follow, giving
                    // "/1/2/3".
                    while (pathParts[i].startsWith("./")) {
                        pathParts[i] = pathParts[i].substring(2);
                    }
                    while (pathParts[i].startsWith(File.separator)) {
                        pathParts[i] = pathParts[i].substring(1);
                    }

                    if (!strTotal.endsWith(File.separator)) {
                        sbTotal.append(File.separator);
                    }
                    strTotal = pathParts[i];
                    sbTotal.append(strTotal);
                }

                strTotal = sbTotal.toString();
            }

            // bFixedStart turns on control of the end. With bFixedEnd, the result always ends with
            // a separator. Without it, one trailing separator is removed, so "a/b//" becomes
            // "a/b/". When bFixedStart is false, the end stays as built.
            if (bFixedStart) {
                if (bFixedEnd) {
                    if (!strTotal.endsWith(File.separator)) {
                        strTotal += File.separator;
                    }
                } else {
                    if (strTotal.endsWith(File.separator)) {
                        strTotal = strTotal.substring(0, strTotal.length() - 1);
                    }
                }
            }

            return strTotal;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 递归查找以指定名称结尾的目录路径。
     *
     * @param strPath
     * @param strLastDirName 文件夹的名字
     * @param result         目录路径列表
     * @return 目录路径列表
     */
    public static List<String> getDirPath(String strPath, String strLastDirName,
                                          List<String> result) {
        // Unlike the File overload, returns null when an argument is empty or strPath does not
        // exist.
        if (StringUtils.isEmpty(strPath) || StringUtils.isEmpty(strLastDirName)) {
            return null;
        }
        File dir = new File(strPath);
        if (!dir.exists()) {
            return null;
        }
        return getDirPath(dir, strLastDirName, result);
    }

    /**
     * 递归查找以指定名称结尾的目录路径。
     *
     * @param dir            文件对象
     * @param strLastDirName 文件夹的名字
     * @param result         目录路径列表
     * @return 目录路径列表
     */
    public static List<String> getDirPath(File dir, String strLastDirName,
                                          List<String> result) {
        // A directory matches when its absolute path ends with strLastDirName as plain text, so
        // "olddata" also matches "data". A matching directory is added, and its children are not
        // searched. Otherwise every child directory is searched into the same result list, which
        // is returned. An exception is printed and ends the search of that branch.
        if (result == null) {
            result = new ArrayList<String>();
        }

        if (dir == null || StringUtils.isEmpty(strLastDirName)) {
            return result;
        }

        try {
            if (dir.isDirectory()) {
                if (dir.getAbsolutePath().endsWith(strLastDirName)
                        || (dir.getAbsolutePath().endsWith(strLastDirName + File.separator) && dir.list().length > 0)) {

                    result.add(dir.getAbsolutePath());

                    return result;
                }

                for (File child : dir.listFiles()) {
                    if (child.isDirectory()) {

                        List<String> re = getDirPath(child, strLastDirName, result);
                        if (re != null && re.size() > 0) {
                            for (String dirss : re) {
                                if (!result.contains(dirss))
                                    result.add(dirss);
                            }
                        }
                    }

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * 筛选取真实路径
     * @return
     */
    public static boolean isValidPath(){
        // True when either candidate server folder exists: the fixed one under storagePath, or the
        // one under storagePath's Documents folder built by the helper below.
        String server_path = AppFolderDef.storagePath + File.separator + "lanmerel_acdp" + File.separator + "aliyun";
        File aliyunFile = new File(server_path);
        File documentsAliyunFile = new File(FileUtils.getGoogleAliyunPath());
    if(!aliyunFile.exists() && !documentsAliyunFile.exists()){
        return false;
    }
        return true;
    }

    public static String getGoogleAliyunPath(){
        // combinePath returns null when any part is empty, and so does this method.
        return combinePath(AppFolderDef.storagePath, "Documents", "lanmerel_acdp", AppFolderDef.getServerPath());
    }
    /**
     * 备份userdata文件路径
     */
    public static void copyDataFolder(){

        // Backs up four folder sets only when a server folder exists. Each copyList call merges
        // two source folders, the app's own and the Documents one, into a destination. The
        // matching flag becomes true when that migration reports "ok".
        if(isValidPath()){

        isCopyAtmatchFinish = false;
        isCopyICFinish = false;
        isCopySpfunFinish = false;
        isCopyJsFilesFinsh = false;

        List<String> source_atmatch = new ArrayList<>();
        source_atmatch.add(AppFolderDef.getPath("ATmatch"));
        source_atmatch.add(combinePath(AppFolderDef.storagePath, "Documents", "lanmerel_acdp", AppFolderDef.getServerPath(), "ATmatch"));

            copyList(AppFolderDef.getPath("UserData"), source_atmatch, AppFolderDef.getPath("ATmatch"), new FileOperateCallback() {
                @Override
                public void result(String re) {
                    // "ok".contains(re) is true for "ok" and false for "fail", the two values the
                    // migration callback sends. A copyList that returns early because the server
                    // folder is missing sends nothing and leaves the flag false.
                    if("ok".contains(re)){
                        isCopyAtmatchFinish = true;
                    }
                }
            });

            List<String> source_ic = new ArrayList<>();
            source_ic.add(AppFolderDef.getPath("ic"));
            source_ic.add(combinePath(AppFolderDef.storagePath, "Documents", "lanmerel_acdp", AppFolderDef.getServerPath(), "ic"));

            copyList(AppFolderDef.getPath("IC"), source_ic, AppFolderDef.getPath("ic"), new FileOperateCallback() {
                @Override
                public void result(String re) {
                    if("ok".contains(re)){
                        isCopyICFinish = true;
                    }
                }
            });


            List<String> source_isn = new ArrayList<>();
            source_isn.add(AppFolderDef.getPath("js_files"));
            source_isn.add(combinePath(AppFolderDef.storagePath, "Documents", "lanmerel_acdp", AppFolderDef.getServerPath(), "data", "js_files"));

            copyList(AppFolderDef.getPath("ISN"), source_isn, AppFolderDef.getPath("js_files"), new FileOperateCallback() {
                @Override
                public void result(String re) {
                    if("ok".contains(re)){
                        isCopyJsFilesFinsh = true;
                    }
                }
            });


            List<String> source_spfun = new ArrayList<>();
            source_spfun.add(combinePath(AppFolderDef.getPath(AppFolderDef.getServerPath()), "spfun"));
            source_spfun.add(combinePath(AppFolderDef.storagePath, "Documents", "lanmerel_acdp", AppFolderDef.getServerPath(), "spfun"));

            copyList(AppFolderDef.getPath("spfun"), source_spfun, combinePath(AppFolderDef.getPath(AppFolderDef.getServerPath()), "spfun"), new FileOperateCallback() {
                @Override
                public void result(String re) {
                    if("ok".contains(re)){
                        isCopySpfunFinish = true;
                    }
                }
            });


            // Compression starts only if all four flags are already true at this point. The flags
            // are reset at the start of this run, so only this run's results count.
            if(isCopyAtmatchFinish && isCopyICFinish && isCopySpfunFinish && isCopyJsFilesFinsh){
                startCompression();
            }
        }

        // Runs whether or not the backup above ran. A hidden ".userdata_backup.zip" in the app
        // folder is renamed to the visible name that startCompression writes, and the boolean from
        // renameTo is ignored.
        try {
            String backup = AppFolderDef.getPath("lanmerel_acdp")+"/.userdata_backup.zip";
            File file = new File(backup);
            if(file.exists()){
                file.renameTo(new File(AppFolderDef.getPath("lanmerel_acdp")+"/userdata_backup.zip"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a FileMigrationTool that copies sourceDirs into destinationDir with four threads,
     * keeping sources and empty folders, and records the scanned file list at
     * fileListPath/migration_list.dat. If the fixed server folder that isValidPath checks first is
     * missing, it returns at once without calling callback. Scanning comes before migration, and
     * the tool is shut down in finally whether these steps succeed or throw.
     */
    public static void copyList(String destinationDir,List<String> sourceDirs, String fileListPath, FileOperateCallback callback ) {
        String aliyunDir = AppFolderDef.storagePath + File.separator + "lanmerel_acdp" + File.separator + "aliyun";
        File file = new File(aliyunDir);
        if(!file.exists()){
            return;
        }
        FileMigrationTool migrationTool = new FileMigrationTool.Builder(destinationDir)
                .sourceDirs(sourceDirs)
                .fileListPath(fileListPath + "/migration_list.dat") // 绝对路径
                .threadCount(4)
                .deleteSourceAfterCopy(false)
                .deleteEmptyDirs(false)
                .build();

        try {
            // 设置进度回调
            migrationTool.setMigrationCallback(new FileMigrationTool.MigrationCallback() {
                @Override
                public void onMigrationStart() {
                }

                @Override
                public void onMigrationProgress(int completed, int total, int percentage) {
                }

                @Override
                public void onMigrationCompleted(FileMigrationTool.MigrationResult result) {
                    System.out.println("文件迁移完成: " + result.toString());
                    // Only this completion path sends "ok" and a failure sends "fail". An
                    // exception from scanning or starting sends nothing.
                    callback.result("ok");
                }

                @Override
                public void onMigrationFailed(String error) {
                    callback.result("fail");
                }

            });

            // 1. 扫描生成文件列表
            migrationTool.scanAndGenerateFileList();

            // 2. 启动文件迁移
            migrationTool.startMigration();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            migrationTool.shutdown();
        }
    }


    /**
     * Removes the .using and logs folders under the server path, then zips the rest of that path
     * into userdata_backup.zip in the app folder and deletes the source after compressing. The
     * callback only prints the outcome. The exception is error code 2: on API 26 or later, it
     * deletes the whole server path with deleteDirectoryPath.
     */
    private static   void startCompression() {

        // Deleted before compressing, so these folders are not in the archive.
        deleteDir(combinePath(AppFolderDef.getPath(AppFolderDef.getServerPath()), ".using"));
        deleteDir(combinePath(AppFolderDef.getPath(AppFolderDef.getServerPath()), "logs"));
        DirectoryCompressor compressor = new DirectoryCompressor.Builder(AppFolderDef.getPath(AppFolderDef.getServerPath()))
                .outputPath(AppFolderDef.getPath("lanmerel_acdp")+"/userdata_backup.zip")
                .deleteSourceAfterCompress(true)
                .hideCompressedFile(false)
                .build();

        compressor.setCompressionCallback(new DirectoryCompressor.CompressionCallback() {
            @Override
            public void onCompressionStart() {
            }

            @Override
            public void onCompressionProgress(int current, int total) {
            }

            @Override
            public void onCompressionCompleted(boolean success, String outputPath) {
                if (success) {
                    System.out.println("目录压缩完成: " + outputPath);
                } else {
                    System.err.println("目录压缩失败");
                }
            }

            @Override
            public void onCompressionFailed(int errorCode, String error) {
                if(errorCode == 2){
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                        Path directoryPath = Paths.get(AppFolderDef.getPath(AppFolderDef.getServerPath()));
                        deleteDirectoryPath(directoryPath);

                    }
                }
            }
        });

        // 开始压缩
        compressor.compressDirectory();
    }


    /**
     * 复制文件夹，判断是否存在
     *
     * @param strFolder 原文件路径
     * @param strTargetFolder 目标路径
     */
    public static boolean copyFileIsExists(String strFolder, String strTargetFolder) {
        // Copies a folder tree like copyDir, but never overwrites. The first target file that
        // already exists stops the copy with false, and files copied before it stay. Folders are
        // made level by level with mkdir as the walk goes down. A source that cannot be listed
        // returns false after the target folder has been created.
        try {
            /*1.判断目标文件夹是否为空*/
            if (StringUtils.isEmpty(strFolder)) {
                return false;
            }

            if (StringUtils.isEmpty(strTargetFolder)) {
                return false;
            }

            String[] list = new File(strFolder).list();

            // 创建文件夹
            if (!new File(strTargetFolder).exists()) {
                new File(strTargetFolder).mkdir();
            }

            if (list == null) {
                return false;
            }

            File fInput;
            for (String aList : list) {
                fInput = new File(
                        FileUtils.combinePath(strFolder, aList));
                if (fInput.isDirectory()) {
                    if (!copyFileIsExists(fInput.getAbsolutePath(), FileUtils.combinePath(
                            strTargetFolder, aList))) {
                        return false;
                    }
                } else {
                    File targetFile = new File(combinePath(strTargetFolder, aList));
                    if (targetFile.exists()) {
                        return false;
                    } else {
                        if (!copyFile(fInput.getAbsolutePath(), FileUtils.combinePath(
                                strTargetFolder, aList))) {
                            return false;
                        }
                    }
                }
            }
        }catch (Exception e){
            Log.i("FileUtils", "e:" + e.getMessage());
        }
        return true;
    }

    /**
     * 从Uri中获取文件名
     *
     * @param context 上下文
     * @param uri     文件Uri
     * @return 文件名，获取不到时返回"unknown_file"
     */
    public static String getFileNameFromUri(Context context, Uri uri) {
        // For a content Uri, the resolver row's "_display_name" column (the standard
        // OpenableColumns display name) is tried, then a "name" column, and the first non-empty
        // value wins. For a file Uri, the last segment of its path is used. Any other scheme, a
        // missing row or an error gives "unknown_file".
        String fileName = "unknown_file";
        if (uri == null) {
            Log.w("FileUtils", "Null uri provided");
            return "unknown_file";
        }
        try {
            String scheme = uri.getScheme();
            if (scheme == null) {
                Log.w("FileUtils", "Uri scheme is null: " + uri);
                return "unknown_file";
            }
            if ("content".equals(scheme)) {
                // try-with-resources closes the cursor. A null cursor from query is allowed and
                // leaves the default name.
                try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        // 依次尝试可能存放文件名的列
                        String[] columns = {"_display_name", "_display_name", "name"};
                        for (String column : columns) {
                            int columnIndex = cursor.getColumnIndex(column);
                            if (columnIndex != -1) {
                                String name = cursor.getString(columnIndex);
                                if (name != null && !name.isEmpty()) {
                                    fileName = name;
                                    break;
                                }
                            }
                        }
                    }
                }
                return fileName;
            }
            if ("file".equals(scheme)) {
                String path = uri.getPath();
                if (path != null) {
                    String name = new File(path).getName();
                    if (name != null && !name.isEmpty()) {
                        return name;
                    }
                }
            }
            return "unknown_file";
        } catch (Exception e) {
            Log.e("FileUtils", "Error getting filename from uri", e);
            return fileName;
        }
    }

}
