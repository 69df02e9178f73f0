package com.lanmerel.femv2.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

/**
 * 目录压缩工具类
 * 将一个目录（含子目录、空目录）压缩为zip文件，可选压缩后删除源目录、隐藏压缩文件
 *
 * compressDirectory runs on the calling thread and returns after the last callback.
 */
public class DirectoryCompressor {

    /**
     * Error codes passed to onCompressionFailed.
     * 1: the source directory is missing or not a directory; no zip is written.
     * 2: the zip was written, but deleting the source directory failed (partly).
     * 3: writing the zip failed; any partial zip is removed.
     */
    private static final int ERROR_SOURCE_INVALID = 1;
    private static final int ERROR_DELETE_SOURCE = 2;
    private static final int ERROR_COMPRESS = 3;

    // 进度回调接口
    public interface CompressionCallback {
        void onCompressionStart();

        /**
         * Called after each file or directory entry is written.
         *
         * @param current entries written so far
         * @param total   entries to write
         */
        void onCompressionProgress(int current, int total);

        /**
         * Always the last call of a run.
         *
         * @param success    true when the zip was written completely
         * @param outputPath path of the zip file
         */
        void onCompressionCompleted(boolean success, String outputPath);

        /**
         * Called before onCompressionCompleted when something went wrong.
         */
        void onCompressionFailed(int errorCode, String error);
    }

    private final File sourceDir;
    private final File outputFile;
    private final boolean deleteSourceAfterCompress;
    private CompressionCallback compressionCallback;

    public static class Builder {
        private String sourceDir;
        /**
         * Defaults to "<sourceDir>.zip" next to the source directory.
         */
        private String outputPath;
        private boolean deleteSourceAfterCompress = false;
        private boolean hideCompressedFile = false;

        public Builder(String sourceDir) {
            this.sourceDir = sourceDir;
        }

        public Builder outputPath(String outputPath) {
            this.outputPath = outputPath;
            return this;
        }

        public Builder deleteSourceAfterCompress(boolean delete) {
            this.deleteSourceAfterCompress = delete;
            return this;
        }

        /**
         * When true, a "." is put before the output file name, e.g. "userdata_backup.zip" becomes
         * ".userdata_backup.zip".
         */
        public Builder hideCompressedFile(boolean hide) {
            this.hideCompressedFile = hide;
            return this;
        }

        public DirectoryCompressor build() {
            return new DirectoryCompressor(this);
        }
    }

    private DirectoryCompressor(Builder builder) {
        this.sourceDir = new File(builder.sourceDir == null ? "" : builder.sourceDir);

        File output = builder.outputPath == null
                ? new File(this.sourceDir.getAbsolutePath() + ".zip")
                : new File(builder.outputPath);
        if (builder.hideCompressedFile && !output.getName().startsWith(".")) {
            output = new File(output.getParentFile(), "." + output.getName());
        }
        this.outputFile = output;
        this.deleteSourceAfterCompress = builder.deleteSourceAfterCompress;
    }

    public void setCompressionCallback(CompressionCallback callback) {
        this.compressionCallback = callback;
    }

    /**
     * 压缩目录
     * Entry names are relative to the source directory and use "/", e.g. "data/a.txt"; empty
     * directories are kept as "dir/" entries. An existing output file is replaced.
     */
    public void compressDirectory() {
        String outputPath = outputFile.getAbsolutePath();

        if (compressionCallback != null) {
            compressionCallback.onCompressionStart();
        }

        if (!sourceDir.exists() || !sourceDir.isDirectory()) {
            notifyFailed(ERROR_SOURCE_INVALID, "源目录不存在: " + sourceDir.getAbsolutePath());
            notifyCompleted(false, outputPath);
            return;
        }

        // 收集所有条目（文件及空目录）
        List<File> entries = new ArrayList<>();
        collectEntries(sourceDir, entries);

        try {
            zipEntries(entries);
        } catch (Exception e) {
            e.printStackTrace();
            // 删除不完整的压缩文件
            if (outputFile.exists()) {
                outputFile.delete();
            }
            notifyFailed(ERROR_COMPRESS, "压缩失败: " + e.getMessage());
            notifyCompleted(false, outputPath);
            return;
        }

        // The source is removed only after the zip is closed, so a failed run never loses data.
        if (deleteSourceAfterCompress && !deleteRecursively(sourceDir)) {
            notifyFailed(ERROR_DELETE_SOURCE, "删除源目录失败: " + sourceDir.getAbsolutePath());
        }

        notifyCompleted(true, outputPath);
    }

    /**
     * Adds every file and every empty directory below dir. The output file itself is skipped in
     * case it lies inside the source directory.
     */
    private void collectEntries(File dir, List<File> entries) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }

        for (File file : files) {
            if (file.isDirectory()) {
                File[] children = file.listFiles();
                if (children == null || children.length == 0) {
                    entries.add(file);
                } else {
                    collectEntries(file, entries);
                }
            } else if (!file.getAbsoluteFile().equals(outputFile.getAbsoluteFile())) {
                entries.add(file);
            }
        }
    }

    private void zipEntries(List<File> entries) throws IOException {
        File parent = outputFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }

        int total = entries.size();
        try (ZipOutputStream zos = new ZipOutputStream(
                new BufferedOutputStream(new FileOutputStream(outputFile)))) {
            // Entry names are written as UTF-8 with the language encoding flag set. An empty
            // source gives a valid zip without entries.
            zos.setEncoding("UTF-8");

            byte[] buffer = new byte[8192];
            int current = 0;
            for (File file : entries) {
                String name = getRelativePath(file);
                if (file.isDirectory()) {
                    ZipEntry entry = new ZipEntry(name + "/");
                    entry.setTime(file.lastModified());
                    zos.putNextEntry(entry);
                    zos.closeEntry();
                } else {
                    ZipEntry entry = new ZipEntry(name);
                    entry.setTime(file.lastModified());
                    zos.putNextEntry(entry);
                    try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            zos.write(buffer, 0, len);
                        }
                    }
                    zos.closeEntry();
                }

                current++;
                if (compressionCallback != null) {
                    compressionCallback.onCompressionProgress(current, total);
                }
            }
            zos.finish();
        }
    }

    /**
     * 获取相对于源目录的路径，分隔符统一为"/"
     */
    private String getRelativePath(File file) {
        String basePath = sourceDir.getAbsolutePath();
        String filePath = file.getAbsolutePath();
        String relative = filePath.startsWith(basePath) ? filePath.substring(basePath.length()) : file.getName();
        relative = relative.replace(File.separatorChar, '/');
        while (relative.startsWith("/")) {
            relative = relative.substring(1);
        }
        return relative;
    }

    /**
     * 递归删除目录
     * Keeps going after a failure, so as much as possible is removed.
     */
    private boolean deleteRecursively(File file) {
        boolean ok = true;
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    ok &= deleteRecursively(child);
                }
            }
        }
        return file.delete() && ok;
    }

    private void notifyFailed(int errorCode, String error) {
        System.err.println("目录压缩出错(" + errorCode + "): " + error);
        if (compressionCallback != null) {
            compressionCallback.onCompressionFailed(errorCode, error);
        }
    }

    private void notifyCompleted(boolean success, String outputPath) {
        if (compressionCallback != null) {
            compressionCallback.onCompressionCompleted(success, outputPath);
        }
    }
}
