/*
 * Moves files from several source directories into one target directory, keeping each file's path
 * relative to its source, and can resume after an interruption. scanAndGenerateFileList walks the
 * sources and serializes the pending entries to a list file; startMigration reads that list back
 * and submits one task per entry to a fixed thread pool. Each task copies, verifies, optionally
 * deletes the source, then rewrites the list without that entry under a lock, so entries still
 * listed after a crash or failure are retried on the next run. Empty source directories are then
 * removed deepest first, and shutdown stops the pool.
 */
package com.lanmerel.femv2.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 文件迁移工具类
 * 支持多源目录合并到单一目标目录，清理所有空目录
 */
public class FileMigrationTool {

    // 进度回调接口
    public interface MigrationCallback {
        void onMigrationStart();
        /**
         * Called from worker threads inside the synchronized list update, so an implementation
         * runs while the tool's lock is held and should return quickly.
         */
        void onMigrationProgress(int completed, int total, int failed);
        /**
         * Receives the same result object that startMigration returns, including the empty result
         * when the list has no entries.
         */
        void onMigrationCompleted(MigrationResult result);
        void onMigrationFailed(String error);
    }

    // 文件条目类，包含源目录和相对路径信息
    private static class FileEntry implements Serializable {
        /**
         * The list file is written with Java serialization, so this constant must stay fixed for
         * lists written by a previous run to remain readable.
         */
        private static final long serialVersionUID = 1L;
        String sourceDirPath;
        String relativePath;

        /**
         * sourceDirPath is the absolute path of the source root and relativePath is the path below
         * it, joined with the platform separator.
         */
        FileEntry(String sourceDirPath, String relativePath) {
            this.sourceDirPath = sourceDirPath;
            this.relativePath = relativePath;
        }

        /**
         * Value equality is required because the list is read back from disk on every removal, so
         * the entry to remove is never the same object as the one in the freshly deserialized
         * list.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;
            FileEntry that = (FileEntry) obj;
            return Objects.equals(sourceDirPath, that.sourceDirPath) &&
                    Objects.equals(relativePath, that.relativePath);
        }

        @Override
        public int hashCode() {
            return Objects.hash(sourceDirPath, relativePath);
        }

        @Override
        public String toString() {
            return sourceDirPath + "|" + relativePath;
        }
    }

    /**
     * Source roots in the order they were added; this order decides which source wins when two
     * hold the same relative path.
     */
    private final List<File> sourceDirs;
    private final File targetDir;
    /**
     * Persistent record of entries not yet migrated; it is the only state that survives between
     * runs.
     */
    private final File fileListFile;
    private final ExecutorService executor;
    private final boolean deleteSourceAfterCopy;
    private final boolean deleteEmptyDirs;

    /**
     * Counters are updated concurrently by worker tasks and reset at the start of each
     * startMigration call.
     */
    private final AtomicInteger completedFiles = new AtomicInteger(0);
    private final AtomicInteger failedFiles = new AtomicInteger(0);
    private volatile boolean isRunning = false;
    private MigrationCallback migrationCallback;

    public static class Builder {
        private List<String> sourceDirs = new ArrayList<>();
        private String targetDir;
        /**
         * A relative path is resolved against the process working directory.
         */
        private String fileListPath = "file_migration_list.dat";
        /**
         * newFixedThreadPool throws IllegalArgumentException if this is zero or negative when
         * build is called.
         */
        private int threadCount = Runtime.getRuntime().availableProcessors(); // 自动检测CPU核心数
        /**
         * Both deletion options default to true, so a plain build moves files rather than copying
         * them.
         */
        private boolean deleteSourceAfterCopy = true;
        private boolean deleteEmptyDirs = true;

        public Builder(String targetDir) {
            this.targetDir = targetDir;
        }

        public Builder addSourceDir(String sourceDir) {
            this.sourceDirs.add(sourceDir);
            return this;
        }

        public Builder sourceDirs(List<String> sourceDirs) {
            this.sourceDirs.addAll(sourceDirs);
            return this;
        }

        public Builder fileListPath(String fileListPath) {
            this.fileListPath = fileListPath;
            return this;
        }

        public Builder threadCount(int threadCount) {
            this.threadCount = threadCount;
            return this;
        }

        public Builder deleteSourceAfterCopy(boolean delete) {
            this.deleteSourceAfterCopy = delete;
            return this;
        }

        public Builder deleteEmptyDirs(boolean delete) {
            this.deleteEmptyDirs = delete;
            return this;
        }

        public FileMigrationTool build() {
            return new FileMigrationTool(this);
        }
    }

    /**
     * Converts the string paths to File objects, creates the thread pool immediately, and creates
     * the target directory and the list file's parent directory, so construction touches the file
     * system.
     */
    private FileMigrationTool(Builder builder) {
        this.sourceDirs = new ArrayList<>();
        for (String sourceDir : builder.sourceDirs) {
            this.sourceDirs.add(new File(sourceDir));
        }
        this.targetDir = new File(builder.targetDir);
        this.fileListFile = new File(builder.fileListPath);
        this.deleteSourceAfterCopy = builder.deleteSourceAfterCopy;
        this.deleteEmptyDirs = builder.deleteEmptyDirs;
        // The pool lives for the life of the tool and is reused across startMigration calls until
        // shutdown is called.
        this.executor = Executors.newFixedThreadPool(builder.threadCount);

        // 创建必要的目录
        createDirectories();
    }

    public void setMigrationCallback(MigrationCallback callback) {
        this.migrationCallback = callback;
    }

    private void createDirectories() {
        // The mkdirs result is ignored; a directory that cannot be created shows up later as copy
        // failures.
        if (!targetDir.exists()) targetDir.mkdirs();

        File fileListDir = fileListFile.getParentFile();
        if (fileListDir != null && !fileListDir.exists()) {
            fileListDir.mkdirs();
        }
    }

    /**
     * Returns true when the list file is absent or holds no entries, and false when it cannot be
     * read, so a damaged list is never reported as done.
     */
    public boolean isMigrationCompleted() {
        try {
            return readFileList().isEmpty();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Must run before startMigration, which only reads the list file. Missing or non-directory
     * sources are skipped with a message.
     */
    public void scanAndGenerateFileList() throws IOException {
        List<FileEntry> fileEntries = new ArrayList<>();

        // 扫描所有源目录
        for (File sourceDir : sourceDirs) {
            if (!sourceDir.exists() || !sourceDir.isDirectory()) {
                System.err.println("源目录不存在，跳过: " + sourceDir.getAbsolutePath());
                continue;
            }

            System.out.println("扫描源目录: " + sourceDir.getAbsolutePath());
            scanDirectory(sourceDir, "", fileEntries, sourceDir.getAbsolutePath());
        }

        // When nothing is found the method returns without writing, so any list file left by an
        // earlier run stays as it was.
        if (fileEntries.isEmpty()) {
            System.out.println("所有源目录均为空，无需迁移");
            return;
        }

        writeFileList(fileEntries);
        System.out.println("生成文件列表，共 " + fileEntries.size() + " 个文件");
    }

    /**
     * Recurses depth first, building relativePath by appending each name; for example scanning a
     * root with sub/a.txt yields the relative path "sub" then "sub/a.txt" on a slash-separated
     * system. listFiles returning null, as for an unreadable directory, ends that branch silently.
     */
    private void scanDirectory(File currentDir, String relativePath, List<FileEntry> fileEntries, String sourceDirPath) {
        File[] files = currentDir.listFiles();
        if (files == null) return;

        for (File file : files) {
            String relativeFilePath = relativePath.isEmpty() ? file.getName() : relativePath + File.separator + file.getName();

            if (file.isFile()) {
                // A relative path that an earlier source already lists stays in its own source:
                // both would map onto the same target file.
                boolean listed = false;
                for (FileEntry entry : fileEntries) {
                    listed |= entry.relativePath.equals(relativeFilePath);
                }
                if (!listed) fileEntries.add(new FileEntry(sourceDirPath, relativeFilePath));
            } else if (file.isDirectory()) {
                scanDirectory(file, relativeFilePath, fileEntries, sourceDirPath);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void writeFileList(List<FileEntry> fileEntries) throws IOException {
        // FileOutputStream truncates the existing file, so the whole list is replaced on each
        // write rather than appended.
        try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(fileListFile))) {
            oos.writeObject(fileEntries);
            oos.flush();
        }
    }

    @SuppressWarnings("unchecked")
    private List<FileEntry> readFileList() throws IOException {
        if (!fileListFile.exists()) {
            return new ArrayList<>();
        }

        try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(fileListFile))) {
            return (List<FileEntry>) ois.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException("读取文件列表失败: " + e.getMessage(), e);
        }
    }

    /**
     * Synchronized so concurrent workers do not interleave the read, remove and rewrite of the
     * shared list file, which would let one worker's write drop another's removal. Nothing is
     * written or reported when the entry is already absent.
     */
    private synchronized void removeFromFileList(FileEntry entryToRemove) throws IOException {
        List<FileEntry> remainingFiles = readFileList();
        if (remainingFiles.remove(entryToRemove)) {
            writeFileList(remainingFiles);
            System.out.println("从文件列表中移除: " + entryToRemove.relativePath);

            if (migrationCallback != null) {
                // The total is the entries left plus the completed count, since failed entries
                // stay in the list. For example, 6 entries left and 3 completed gives a total of 9.
                int total = remainingFiles.size() + completedFiles.get();
                migrationCallback.onMigrationProgress(completedFiles.get(), total, failedFiles.get());
            }
        }
    }

    /**
     * Streams the file through an MD5 digest in 8 KB chunks and returns lowercase hex, two
     * characters per byte, so a 16-byte digest becomes a 32-character string.
     */
    private String calculateFileHash(File file) throws IOException {
        if (!file.exists()) throw new FileNotFoundException("文件不存在: " + file.getAbsolutePath());
        try (InputStream is = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = is.read(buffer)) > 0) {
                md.update(buffer, 0, bytesRead);
            }
            byte[] hashBytes = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : hashBytes) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IOException("计算文件哈希失败: " + file.getAbsolutePath(), e);
        }
    }

    /**
     * Any missing file, size mismatch or hashing error counts as a mismatch, which makes the
     * caller delete and recopy the target.
     */
    private boolean verifyFileIntegrity(File sourceFile, File targetFile) {
        try {
            if (!sourceFile.exists() || !targetFile.exists()) return false;
            long sourceSize = sourceFile.length();
            if (sourceSize != targetFile.length()) return false;

            // The threshold is 10 × 1024 × 1024 = 10,485,760 bytes; a 12 MB source and target of
            // equal length pass on size alone, while a 2 MB pair is also compared by MD5.
            final long smallFileThreshold = 10 * 1024 * 1024;
            if (sourceSize > smallFileThreshold) {
                return true;
            }

            String sourceHash = calculateFileHash(sourceFile);
            String targetHash = calculateFileHash(targetFile);
            return sourceHash.equals(targetHash);
        } catch (IOException e) {
            return false;
        }
    }

    private void createTargetDirectory(File targetFile) {
        File parentDir = targetFile.getParentFile();
        if (parentDir != null && !parentDir.exists()) {
            parentDir.mkdirs();
        }
    }

    /**
     * Any existing target is overwritten. Errors are logged and reported as false rather than
     * thrown, and the caller turns false into an exception.
     */
    private boolean copyFile(File source, File target) {
        try (InputStream in = new BufferedInputStream(new FileInputStream(source));
             OutputStream out = new BufferedOutputStream(new FileOutputStream(target))) {

            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            System.err.println("拷贝文件失败: " + source.getAbsolutePath() + " -> " + target.getAbsolutePath() + " - " + e.getMessage());
            return false;
        }
    }

    // 判断目录是否为空的工具方法
    private boolean isEmptyDirectory(File directory) {
        if (!directory.exists() || !directory.isDirectory()) {
            return false;
        }
        File[] files = directory.listFiles();
        return files == null || files.length == 0;
    }

    /**
     * 删除空的父目录
     * 从文件所在目录开始向上层递归删除空目录，直到遇到非空目录或到达源目录
     */
    private void deleteEmptyParentDirectories(File file, File sourceDir) {
        // Only directories strictly below sourceDir are considered, because the loop stops on
        // reaching sourceDir or any path outside it, so a source root is never deleted here.
        if (!deleteEmptyDirs || !sourceDir.exists()) {
            return;
        }

        File currentDir = file.getParentFile();

        // 从文件所在目录开始向上遍历
        while (currentDir != null &&
                !currentDir.equals(sourceDir) &&
                currentDir.getAbsolutePath().startsWith(sourceDir.getAbsolutePath())) {

            if (isEmptyDirectory(currentDir)) {
                if (currentDir.delete()) {
                    System.out.println("删除空目录: " + getRelativePath(currentDir, sourceDir));
                    // 继续向上级目录移动
                    currentDir = currentDir.getParentFile();
                } else {
                    // 删除失败，停止向上遍历
                    break;
                }
            } else {
                // 目录不为空，停止向上遍历
                break;
            }
        }
    }

    /**
     * 获取相对于基准目录的相对路径
     */
    private String getRelativePath(File dir, File baseDir) {
        // For base /a/src and dir /a/src/x/y the substring is "/x/y" and the leading separator is
        // dropped, giving "x/y"; a dir outside the base is returned as its full absolute path.
        String basePath = baseDir.getAbsolutePath();
        String dirPath = dir.getAbsolutePath();

        if (dirPath.startsWith(basePath)) {
            String relative = dirPath.substring(basePath.length());
            if (relative.startsWith(File.separator)) {
                relative = relative.substring(1);
            }
            return relative;
        }
        return dirPath;
    }

    /**
     * 清理所有空目录
     * 从最深层的目录开始向上清理
     */
    private void cleanupAllEmptyDirectories() {
        // Catches directories the per-file cleanup did not remove, such as directories that were
        // empty before migration or whose files were skipped.
        if (!deleteEmptyDirs) {
            return;
        }

        for (File sourceDir : sourceDirs) {
            if (!sourceDir.exists()) continue;

            System.out.println("清理源目录空目录: " + sourceDir.getAbsolutePath());

            // 收集所有目录
            List<File> allDirs = new ArrayList<>();
            // Only subdirectories are collected, so the source root itself is never deleted.
            collectDirectories(sourceDir, allDirs);

            // 按路径层级深度降序排序（从最深的目录开始）
            Collections.sort(allDirs, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    // 按路径层级深度降序排序
                    int depth1 = f1.getAbsolutePath().split(File.separator.replace("\\", "\\\\")).length;
                    int depth2 = f2.getAbsolutePath().split(File.separator.replace("\\", "\\\\")).length;
                    // Deeper directories sort first so a parent whose only children were empty
                    // directories is itself empty by the time it is checked in the same pass.
                    return Integer.compare(depth2, depth1);
                }
            });

            // 按从深到浅的顺序删除空目录
            for (File dir : allDirs) {
                if (isEmptyDirectory(dir)) {
                    // A failed delete is silently ignored.
                    if (dir.delete()) {
                        System.out.println("删除空目录: " + getRelativePath(dir, sourceDir));
                    }
                }
            }
        }
    }

    /**
     * 递归收集目录
     */
    private void collectDirectories(File dir, List<File> directories) {
        File[] files = dir.listFiles();
        if (files == null) return;

        for (File file : files) {
            if (file.isDirectory()) {
                directories.add(file);
                collectDirectories(file, directories);
            }
        }
    }

    /**
     * 迁移单个文件（目标文件已完整时避免重复拷贝）
     */
    private void migrateSingleFile(FileEntry fileEntry) {
        // Every outcome that ends with removeFromFileList is final for this entry; an exception
        // leaves it in the list for the next run.
        File sourceDir = new File(fileEntry.sourceDirPath);
        File sourceFile = new File(sourceDir, fileEntry.relativePath);
        // The target path uses only the relative path. The scan lists each relative path once,
        // from the first source that holds it, so no two entries share a target file.
        File targetFile = new File(targetDir, fileEntry.relativePath);

        try {
            // 如果源文件不存在，直接从列表中移除
            if (!sourceFile.exists()) {
                System.out.println("源文件不存在，跳过: " + fileEntry.relativePath + " (来自: " + fileEntry.sourceDirPath + ")");
                removeFromFileList(fileEntry);
                return;
            }

            // 如果目标文件已存在，验证完整性
            if (targetFile.exists()) {
                // A target left by an interrupted earlier run is reused when it verifies, which
                // avoids recopying it.
                if (verifyFileIntegrity(sourceFile, targetFile)) {
                    System.out.println("文件已验证完整: " + fileEntry.relativePath + " (来自: " + fileEntry.sourceDirPath + ")");

                    // 如果配置了删除源文件，直接删除
                    if (deleteSourceAfterCopy) {
                        if (sourceFile.delete()) {
                            System.out.println("删除源文件: " + fileEntry.relativePath + " (来自: " + fileEntry.sourceDirPath + ")");
                            // 删除空的父目录
                            deleteEmptyParentDirectories(sourceFile, sourceDir);
                        } else {
                            System.err.println("删除源文件失败: " + fileEntry.relativePath + " (来自: " + fileEntry.sourceDirPath + ")");
                        }
                    }

                    completedFiles.incrementAndGet();
                    removeFromFileList(fileEntry);
                    return;
                } else {
                    // 如果目标文件损坏，删除后重新复制
                    if (targetFile.delete()) {
                        System.out.println("删除不完整的目标文件并重新迁移: " + fileEntry.relativePath + " (来自: " + fileEntry.sourceDirPath + ")");
                    }
                }
            }

            // 创建目标目录
            createTargetDirectory(targetFile);

            // 复制文件
            if (!copyFile(sourceFile, targetFile)) {
                throw new IOException("文件拷贝失败");
            }

            // 验证文件完整性
            if (!verifyFileIntegrity(sourceFile, targetFile)) {
                throw new IOException("文件完整性验证失败");
            }

            // 删除源文件（如果配置）
            if (deleteSourceAfterCopy) {
                if (sourceFile.delete()) {
                    System.out.println("成功迁移并删除源文件: " + fileEntry.relativePath + " (来自: " + fileEntry.sourceDirPath + ")");

                    // 删除空目录
                    deleteEmptyParentDirectories(sourceFile, sourceDir);
                } else {
                    System.err.println("迁移成功但删除源文件失败: " + fileEntry.relativePath + " (来自: " + fileEntry.sourceDirPath + ")");
                }
            } else {
                System.out.println("成功迁移文件: " + fileEntry.relativePath + " (来自: " + fileEntry.sourceDirPath + ")");
            }

            completedFiles.incrementAndGet();
            removeFromFileList(fileEntry);

        } catch (Exception e) {
            failedFiles.incrementAndGet();
            System.err.println("迁移文件失败: " + fileEntry.relativePath + " (来自: " + fileEntry.sourceDirPath + ") - " + e.getMessage());

            // 删除部分传输的目标文件
            if (targetFile.exists() && sourceFile.exists()) {
                targetFile.delete();
            }
        }
    }

    /**
     * Runs synchronously on the calling thread until every task has finished. Returns an error
     * result with zero counts when a run is already in progress or when reading the list, waiting,
     * or submitting tasks throws, for example after shutdown.
     */
    public MigrationResult startMigration() {
        if (isRunning) {
            System.out.println("迁移任务正在进行中");
            return new MigrationResult(0, 0, 0, true);
        }

        isRunning = true;
        // Counters are reset here, so a result and the progress totals describe only the current
        // run.
        completedFiles.set(0);
        failedFiles.set(0);

        if (migrationCallback != null) {
            migrationCallback.onMigrationStart();
        }

        try {
            List<FileEntry> fileEntries = readFileList();

            if (fileEntries.isEmpty()) {
                System.out.println("文件列表为空，无需迁移");
                MigrationResult result = new MigrationResult(0, 0, 0, false);
                if (migrationCallback != null) {
                    migrationCallback.onMigrationCompleted(result);
                }
                return result;
            }

            System.out.println("开始迁移 " + fileEntries.size() + " 个文件");

            // One latch count per entry; each task counts down in finally, so a task that throws
            // still releases the wait.
            CountDownLatch latch = new CountDownLatch(fileEntries.size());
            List<Future<?>> futures = new ArrayList<>();

            for (FileEntry fileEntry : fileEntries) {
                Future<?> future = executor.submit(() -> {
                    try {
                        migrateSingleFile(fileEntry);
                    } finally {
                        latch.countDown();
                    }
                });
                futures.add(future);
            }

            // 等待所有任务完成
            boolean completed = latch.await(30, TimeUnit.MINUTES);
            // Keeps waiting in 30-minute rounds until the latch reaches zero, or stops once the
            // executor has terminated, for example after shutdown.
            while (!completed && !executor.isTerminated()) {
                System.err.println("等待任务完成超时");
                completed = latch.await(30, TimeUnit.MINUTES);
            }

            // 迁移完成后清理所有空目录
            cleanupAllEmptyDirectories();

            System.out.println("文件迁移完成");

            // Total is the number of entries read at the start; entries removed because their
            // source was missing are in neither the success nor the failure count.
            MigrationResult result = new MigrationResult(
                    fileEntries.size(), completedFiles.get(), failedFiles.get(), false);

            if (migrationCallback != null) {
                migrationCallback.onMigrationCompleted(result);
            }
            return result;

        } catch (Exception e) {
            System.err.println("迁移过程发生异常: " + e.getMessage());
            MigrationResult result = new MigrationResult(0, 0, 0, true);
            if (migrationCallback != null) {
                migrationCallback.onMigrationFailed(e.getMessage());
            }
            return result;
        } finally {
            isRunning = false;
        }
    }

    /**
     * Waits up to 5 seconds for running tasks before interrupting them; after this the tool cannot
     * start another migration.
     */
    public void shutdown() {
        executor.shutdown();
        try {
            if (!executor.awaitTermination(5, TimeUnit.SECONDS)) {
                executor.shutdownNow();
            }
        } catch (InterruptedException e) {
            executor.shutdownNow();
            Thread.currentThread().interrupt();
        }
        isRunning = false;
    }

    /**
     * Uses the same total as the callback progress, entries remaining in the list plus completed
     * in this run, so failed entries are counted in the total.
     */
    public void printProgress() {
        try {
            int remaining = readFileList().size();
            int total = remaining + completedFiles.get();
            System.out.printf("迁移进度: 完成%d/%d (失败: %d)%n",
                    completedFiles.get(), total, failedFiles.get());
        } catch (IOException e) {
            System.err.println("获取进度失败: " + e.getMessage());
        }
    }

    public boolean isRunning() {
        return isRunning;
    }

    /**
     * A read error returns 0, the same value as a finished migration; use isMigrationCompleted to
     * tell these apart.
     */
    public int getRemainingFileCount() {
        try {
            return readFileList().size();
        } catch (IOException e) {
            return 0;
        }
    }

    // 迁移结果类
    public static class MigrationResult {
        /**
         * Counts are those of a single startMigration call; hasError is true only when the run
         * could not start or was aborted by an exception.
         */
        private final int totalFiles;
        private final int successFiles;
        private final int failedFiles;
        private final boolean hasError;

        public MigrationResult(int totalFiles, int successFiles, int failedFiles, boolean hasError) {
            this.totalFiles = totalFiles;
            this.successFiles = successFiles;
            this.failedFiles = failedFiles;
            this.hasError = hasError;
        }

        public int getTotalFiles() { return totalFiles; }
        public int getSuccessFiles() { return successFiles; }
        public int getFailedFiles() { return failedFiles; }
        public boolean hasError() { return hasError; }

        @Override
        public String toString() {
            // When hasError is set the counts are not shown, since they are all zero in that case.
            if (hasError) {
                return "迁移过程发生错误";
            }
            return String.format("迁移完成: 总计%d个文件, 成功%d个, 失败%d个",
                    totalFiles, successFiles, failedFiles);
        }
    }

}
