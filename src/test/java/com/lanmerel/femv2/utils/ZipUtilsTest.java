package com.lanmerel.femv2.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Compress and unzip as the file manager runs them: a folder comes back with its tree, a single
 * file under the archive's name; an entry that leaves the target is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ZipUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<String> results = new ArrayList<>();

    @Test
    public void folderAndSingleFileComeBackFromTheirArchives() throws Exception {
        File folder = tmp.newFolder("car");
        Files.write(new File(folder, "a.bin").toPath(), new byte[]{1, 2});
        new File(folder, "sub").mkdirs();
        Files.write(new File(folder, "sub/b.txt").toPath(), "b".getBytes());
        String zip = tmp.getRoot() + "/car2.zip";
        ZipUtils.zip(folder.getPath(), zip, true, results::add);
        assertTrue(ZipUtils.isZipFileContainsDirectories(zip));
        ZipUtils.unzipAndReplaceFile(zip, tmp.getRoot() + "/car2", results::add);
        assertArrayEquals(new byte[]{1, 2}, Files.readAllBytes(new File(tmp.getRoot(), "car2/a.bin").toPath()));
        assertEquals("b", new String(Files.readAllBytes(new File(tmp.getRoot(), "car2/sub/b.txt").toPath())));

        File single = tmp.newFile("log.txt");
        Files.write(single.toPath(), "log".getBytes());
        String singleZip = tmp.getRoot() + "/log.zip";
        ZipUtils.zip(single.getPath(), singleZip, true, results::add);
        assertFalse(ZipUtils.isZipFileContainsDirectories(singleZip));
        assertTrue(single.delete());
        ZipUtils.unZipSingleFile(singleZip, tmp.getRoot().getPath(), "log", results::add);
        assertEquals("log", new String(Files.readAllBytes(new File(tmp.getRoot(), "log").toPath())));
        assertEquals("[, , , ]", results.toString());
    }

    @Test
    public void listOfFilesReportsItsArchive() throws Exception {
        File a = tmp.newFile("a.txt");
        Files.write(a.toPath(), "a".getBytes());
        File b = tmp.newFile("b.txt");
        Files.write(b.toPath(), "b".getBytes());
        String zip = tmp.getRoot() + "/list.zip";
        ZipUtils.zip(Arrays.asList(a.getPath(), b.getPath()), zip, results::add);
        assertEquals(1, results.size());
        assertEquals("", results.get(0));
        ZipUtils.unzipAndReplaceFile(zip, tmp.getRoot() + "/list", results::add);
        assertEquals("b", new String(Files.readAllBytes(new File(tmp.getRoot(), "list/b.txt").toPath())));
    }

    @Test
    public void archiveWithGbkNamesIsUnzipped() throws Exception {
        String zip = tmp.getRoot() + "/gbk.zip";
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip), Charset.forName("GBK"))) {
            out.putNextEntry(new ZipEntry("资料/说明.txt"));
            out.write('x');
        }
        assertTrue(ZipUtils.isZipFileContainsDirectories(zip));
        ZipUtils.unzipAndReplaceFile(zip, tmp.getRoot() + "/gbk", results::add);
        assertEquals("x", new String(Files.readAllBytes(new File(tmp.getRoot(), "gbk/资料/说明.txt").toPath())));
        assertEquals(1, results.size());
        assertEquals("", results.get(0));
    }

    @Test
    public void refusesEntriesThatLeaveTheTarget() throws Exception {
        String zip = tmp.getRoot() + "/evil.zip";
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("../outside.txt"));
            out.write('x');
        }
        File target = tmp.newFolder("target");
        assertFalse(ZipUtils.unzip(zip, target.getPath(), results::add));
        ZipUtils.unzipAndReplaceFile(zip, target.getPath(), results::add);
        assertEquals("[err, err]", results.toString());
        assertFalse(new File(tmp.getRoot(), "outside.txt").exists());
    }
}
