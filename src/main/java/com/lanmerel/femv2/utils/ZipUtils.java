/*
 * Creates and extracts zip archives on the local file system and reports each outcome through a
 * Callback, where "" means success and a string starting with "err" means failure. Public zip
 * methods feed zip_Inner or zip_Inner2, which open one ZipOutputStream and send sources through
 * zip_Inner_dir and zip_Inner_file. The extract methods stream entries to files under a
 * destination directory, and each of them screens entry names with hasParentSegment. The extract
 * methods other than unzip_Inner pick the entry-name charset with getZipCharset first. Failures
 * are caught inside each method and turned into callback strings, except in
 * isZipFileContainsDirectories, which throws.
 */
package com.lanmerel.femv2.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    /**
     * Receives one result per operation: an empty string on success, or text beginning with "err"
     * on failure, sometimes followed by a message.
     */
    public interface Callback {
        void onFinish(String result);
    }

    /**
     * 压缩文件和文件夹
     *
     * @param srcFilePath      要压缩的文件或文件夹
     * @param zipFilePath      压缩完成的zip路径
     * @param keepDirStructure 是否按目录方式压缩
     * @throws Exception
     */
    public static void zip(String srcFilePath, String zipFilePath, boolean keepDirStructure, Callback callback) throws Exception {
        // With keepDirStructure false the source is stored as one entry under its base name, so a
        // directory source cannot be opened as a file and the callback gets "err".
        zip_Inner(srcFilePath, zipFilePath, keepDirStructure, callback);
    }

    public static void zip(List<String> srcFiles, String zipFilePath, Callback callback) throws Exception {
        zip_Inner2(srcFiles, zipFilePath, callback);
    }

    /**
     * 解压文件到指定目录
     */
    public static boolean unzip(String zipFilePath, String dstPath, Callback callback) {
        // Returns true only when every entry was written; the same outcome also reaches the
        // callback.
        return unzip_Inner(zipFilePath, dstPath, callback);
    }

    public static boolean unzip(File zipFile, String dstPath, Callback callback) {
        return unzip_Inner(zipFile, dstPath, callback);
    }

    /**
     * Streams the archive once and copies file entries in 2048-byte chunks. Directory entries are
     * skipped because getRealFileName creates each file's parent folders. A name with a ".."
     * segment stops the whole extraction and returns false, and files written before it stay in
     * place.
     */
    private static boolean unzip_Inner(File zipFile, String dstPath, Callback callback) {
        int BUFF_SIZE = 2048;
        ZipInputStream zis = null;
        BufferedOutputStream dest = null;
        try {
            FileInputStream fis = new FileInputStream(zipFile);
            BufferedInputStream bis = new BufferedInputStream(fis);
            zis = new ZipInputStream(bis);
            ZipEntry entry;
            // getNextEntry positions the stream at the next entry's data, so the inner read loop
            // ends at -1 when that entry's bytes run out, not at the end of the archive.
            while ((entry = zis.getNextEntry()) != null) {
                int count;
                byte data[] = new byte[BUFF_SIZE];
                if (entry.isDirectory()) {

                } else {
                    if (hasParentSegment(entry.getName())) {
                        throw new IOException("Invalid zip entry: " + entry.getName());
                    }
                    // FileOutputStream replaces any existing file at the same path.
                    FileOutputStream fos = new FileOutputStream(getRealFileName(dstPath, entry.getName()));
                    dest = new BufferedOutputStream(fos);
                    while ((count = zis.read(data)) != -1) {
                        dest.write(data, 0, count);
                    }
                    dest.flush();
                    dest.close();
                    // Clearing dest after closing keeps the catch block from closing it a second
                    // time.
                    dest = null;
                }

            }
            zis.close();
            // The callback runs only after zis is closed, so a failure while closing reports "err"
            // instead of success.
            callback.onFinish("");
            return true;
        } catch (Exception e) {
            closeQuietly(dest);
            closeQuietly(zis);
            callback.onFinish("err");
            return false;
        }
    }

    /**
     * 压缩文件文件夹中的只选择单文件
     */
    public static void unZipSingleFile(String zipFilePath, String dstPath, String filename, Callback callback) {
        // Only the first entry of the archive is read and later entries are ignored. For an
        // archive with no entries, getNextEntry returns null and the failure path reports it.
        ZipInputStream Zin = null;
        BufferedOutputStream out = null;
        try {
            Zin = new ZipInputStream(new FileInputStream(zipFilePath), getZipCharset(new File(zipFilePath)));//输入源zip路径
            ZipEntry entry = Zin.getNextEntry();
            String zipName = entry.getName();
            // Both the entry name and the fallback filename are checked, since either one can
            // become the output file name.
            if (hasParentSegment(zipName) || hasParentSegment(filename)) {
                throw new IOException("Invalid zip entry: " + zipName);
            }
            // The entry is written under its own name, e.g. dstPath "/d", entry "readme.txt" gives
            // "/d/readme.txt"; the app's own zip of one file has an entry without a name, which
            // is written as filename.
            String file = new File(dstPath, zipName.isEmpty() ? filename : zipName).getPath();
            out = new BufferedOutputStream(new FileOutputStream(file));
            int b;
            byte[] buffer = new byte[1024];
            // Reading stops at the end of the first entry's data.
            while ((b = Zin.read(buffer)) != -1) {
                out.write(buffer, 0, b);
            }
            out.close();
            Zin.close();
            callback.onFinish("");
        } catch (Exception e) {
            closeQuietly(out);
            closeQuietly(Zin);
            // The exception's message is appended right after "err", with no separator.
            callback.onFinish("err" + e.getMessage());
        }
    }

    /**
     * 解压ZIP文件到指定目录并替换已存在的文件
     * @param zipFilePath 要解压的ZIP文件路径
     * @param dstPath 解压的目标目录路径
     */
    public static void unzipAndReplaceFile(String zipFilePath, String dstPath, Callback callback) {
        // 参数校验
        File zipFile = new File(zipFilePath);
        // Each check below returns early after one callback call. The archive is opened only when
        // the file exists, is non-empty and the destination directory can be written.
        if (!zipFile.exists()) {
            String errorMsg = "压缩文件不存在: " + zipFilePath;
            callback.onFinish("err: " + errorMsg);
            return;
        }
        if (zipFile.length() == 0) {
            String errorMsg = "压缩文件为空: " + zipFilePath;
            callback.onFinish("err: " + errorMsg);
            return;
        }
        File dstDir = new File(dstPath);
        if (!dstDir.exists() && !dstDir.mkdirs()) {
            String errorMsg = "无法创建目标目录: " + dstPath;
            callback.onFinish("err: " + errorMsg);
            return;
        }
        if (!dstDir.canWrite()) {
            String errorMsg = "目标目录不可写: " + dstPath;
            callback.onFinish("err: " + errorMsg);
            return;
        }

        // 解压核心逻辑
        ZipFile zip = null;
        // entryCount counts every entry seen. extractedCount counts only directories created or
        // already present, plus files written.
        int entryCount = 0;
        int extractedCount = 0;

        try {
            try {
                // If the open fails, the method returns early; the finally block still runs but
                // has nothing to close. 条目名不能按UTF-8读取时以GBK打开
                zip = new ZipFile(zipFilePath, getZipCharset(zipFile));
            } catch (Exception e1) {
                String errorMsg = "无法打开压缩文件: " + e1.getMessage();
                callback.onFinish("err: " + errorMsg);
                return;
            }
            Enumeration<? extends ZipEntry> entries = zip.entries();

            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                entryCount++;
                if (entry == null) continue;

                String entryName = entry.getName();
                // Names with a ".." segment are skipped without stopping the loop, but they still
                // count in entryCount, so the final result becomes "err".
                if (hasParentSegment(entryName)) continue;
                File entryFile = new File(dstDir, entryName);

                if (entry.isDirectory()) {
                    // An existing directory counts as extracted; only a failed mkdirs skips it.
                    if (!entryFile.exists() && !entryFile.mkdirs()) continue;
                    extractedCount++;
                    continue;
                }

                File parentDir = entryFile.getParentFile();
                if (parentDir != null && !parentDir.exists() && !parentDir.mkdirs()) {
                    continue;
                }

                try (InputStream is = zip.getInputStream(entry);
                     FileOutputStream fos = new FileOutputStream(entryFile)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    fos.flush();
                    extractedCount++;
                } catch (IOException e) {
                    // 单个条目失败时删除残留文件，继续处理后续条目
                    if (entryFile.exists()) {
                        entryFile.delete();
                    }
                }
            }

            // 最终回调（根据解压结果判断，非空为err）
            if (extractedCount == 0) {
                callback.onFinish("err");
            } else if (extractedCount < entryCount) {
                callback.onFinish("err");
            } else {
                callback.onFinish("");  // 成功为空字符串
            }
        } catch (Exception e) {
            // Reached by failures not caught per entry, such as one thrown while walking the entry
            // list; the message follows "err: ".
            callback.onFinish("err: " + e.getMessage());  // 传递异常信息
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                    // 忽略
                }
            }
        }
    }

    /**
     * 检查 ZIP 文件中是否包含目录条目
     * @param zipFilePath ZIP 文件路径
     * @return 如果包含目录返回 true，否则返回 false
     * @throws IllegalArgumentException 当路径为 null 或空时
     * @throws FileNotFoundException 当文件不存在时
     * @throws IOException 当读取文件失败时
     */
    public static boolean isZipFileContainsDirectories(String zipFilePath) throws IOException {
        if (zipFilePath == null || zipFilePath.trim().isEmpty()) {
            throw new IllegalArgumentException("ZIP文件路径不能为空");
        }

        File zipFile = new File(zipFilePath);
        if (!zipFile.exists() || !zipFile.isFile()) {
            throw new FileNotFoundException("ZIP文件不存在: " + zipFilePath);
        }

        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile), getZipCharset(zipFile))) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                // 检查是否为目录条目
                if (entry.isDirectory()) {
                    return true;
                }

                // 额外检查：即使 isDirectory() 返回 false，但条目名称以 "/" 结尾也可能是目录
                String entryName = entry.getName();
                // Example: "docs/" returns here.
                if (entryName.endsWith("/") || entryName.endsWith("\\")) {
                    return true;
                }

                // 检查条目路径中是否包含目录分隔符（表示在子目录中）
                if (entryName.contains("/") || entryName.contains("\\")) {
                    // 分隔符不在末尾，说明条目位于子目录中
                    int lastSep = Math.max(
                            entryName.lastIndexOf('/'),
                            entryName.lastIndexOf('\\')
                    );
                    // Example: for "docs/a.txt", lastSep is 4, which is less than 9, so a file
                    // inside a folder also counts as a directory; "a.txt" has no separator and the
                    // loop moves on.
                    if (lastSep < entryName.length() - 1) {
                        return true;
                    }
                }
            }
            // Reached only when every entry is a top-level name without any separator.
            return false;
        }
    }

    /**
     * 解压文件到指定目录
     */
    private static boolean unzip_Inner(String zipFilePath, String dstPath, Callback callback) {
        return unzip_Inner(new File(zipFilePath), dstPath, callback);
    }

    /**
     * Splits on both "/" and "\\", so Windows-style names are checked too. "a/../b" and "..\\x"
     * return true, while "a..b" and "..." return false because a whole segment must equal "..". A
     * null name returns false.
     */
    private static boolean hasParentSegment(String name) {
        if (name == null) {
            return false;
        }
        for (String part : name.split("[/\\\\]")) {
            if ("..".equals(part)) {
                return true;
            }
        }
        return false;
    }

    /**
     * UTF-8, or GBK when the archive's entry names cannot be read as UTF-8 (archives made on
     * Chinese Windows).
     */
    private static Charset getZipCharset(File zipFile) {
        // Opening with ZipFile's default UTF-8 and walking every entry forces each name to be
        // decoded, and a name that is not valid UTF-8 throws. Any other failure, such as a missing
        // or corrupt file, also falls through to GBK.
        try (ZipFile zip = new ZipFile(zipFile)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                entries.nextElement();
            }
            return Charset.forName("UTF-8");
        } catch (Exception e) {
            return Charset.forName("GBK");
        }
    }

    /**
     * Lets catch blocks release streams that may be null or half built without a close error
     * replacing the original failure.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    private static File getRealFileName(String path, String name) {
        // For a non-empty name the limit is positive, so trailing empty parts are kept. Example:
        // path "/d" and name "a/b/c.txt" give ["a","b","c.txt"]; "/d/a/b" is created and
        // "/d/a/b/c.txt" is returned.
        String split[] = name.split("/", name.length());
        File baseFile = new File(path); // 新建一个File对象
        if (split.length > 1) {

            //创建文件夹
            for (int i = 0; i < split.length - 1; i++) {
                baseFile = new File(baseFile, split[i]);
            }
        }
        // This also runs for a top-level name, so dstPath itself is created when missing.
        if (!baseFile.exists()) {
            baseFile.mkdirs();
        }
        return new File(baseFile, split[split.length - 1]);
    }

    private static void zip_Inner(String srcFilePath, String zipFilePath, boolean keepDirStructure, Callback callback)
            throws Exception {
        ZipOutputStream zos = null;
        try {
            // FileOutputStream creates or truncates the archive before any source is read, so a
            // failure after this leaves a partial archive and the callback gets "err".
            zos = new ZipOutputStream(new FileOutputStream(zipFilePath));
            File srcFile = new File(srcFilePath);
            if (keepDirStructure) {
                zip_Inner_dir(zos, srcFile, "", callback);
            } else {
                zip_Inner_file(zos, srcFile, srcFile.getName(), callback);
            }
            zos.close();
            // Success is reported only after zos.close has finished the archive.
            callback.onFinish("");
        } catch (Exception e) {
            closeQuietly(zos);
            e.printStackTrace();
            callback.onFinish("err");
        }
    }

    private static void zip_Inner2(List<String> srcFiles, String zipFilePath, Callback callback)
            throws Exception {
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(zipFilePath));
            for (int i = 0; i < srcFiles.size(); i++) {
                File srcFile = new File(srcFiles.get(i));
                // Entries use only the base name, so two sources with the same name collide in the
                // archive. The callback gets "" once the archive is written, or "err" on a failure.
                zip_Inner_file(zos, srcFile, srcFile.getName(), callback);
            }
            zos.close();
            callback.onFinish("");
        } catch (Exception e) {
            closeQuietly(zos);
            e.printStackTrace();
            callback.onFinish("err");
        }
    }

    /**
     * 压缩一个目录
     */
    private static void zip_Inner_dir(ZipOutputStream zos, File dir, String relativePath, Callback callback)
            throws Exception {
        // Example: called with "" on dir "src" holding "a.txt" and folder "sub" with "b.txt", it
        // writes "/", "a.txt", "sub/" and "sub/b.txt", in the order listFiles returns them. The
        // top folder's own name never appears in entry names.
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            // 写入当前目录条目
            zos.putNextEntry(new org.apache.tools.zip.ZipEntry(relativePath + "/"));
            // 根目录不加前缀，子目录在路径后加上分隔符
            relativePath = relativePath.length() == 0 ? "" : relativePath + "/";
            for (int i = 0; i < files.length; i++) {
                // 若是目录，采用递归的方式进行压缩
                zip_Inner_dir(zos, files[i], relativePath + files[i].getName(), callback);
            }
        } else {
            // 压缩单个文件
            zip_Inner_file(zos, dir, relativePath, callback);
        }
    }

    /**
     * 压缩单个文件
     */
    private static void zip_Inner_file(ZipOutputStream zos, File file, String relativePath, Callback callback) throws Exception {
        // The input is opened before the try, so a missing file throws to the caller's catch
        // before any entry is added.
        FileInputStream fis = new FileInputStream(file);
        BufferedInputStream bis = new BufferedInputStream(fis);
        try {
            byte[] bufs = new byte[1024];
            ZipEntry zipEntry = new org.apache.tools.zip.ZipEntry(relativePath);
            // putNextEntry closes any entry still open from the previous call, so no closeEntry is
            // needed here. The last entry is closed when the caller closes zos.
            zos.putNextEntry(zipEntry);
            // 读取待压缩的文件并写进压缩包里
            int read = 0;
            while ((read = bis.read(bufs)) != -1) {
                zos.write(bufs, 0, read);
                zos.flush();
            }
        } finally {
            // Closing the buffered stream also closes the FileInputStream it wraps.
            bis.close();
        }
    }
}
