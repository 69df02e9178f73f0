package com.lanmerel.femv2.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The listing of the file dialogs: folders first, then files, by name; endings with or without
 * the dot, in any case.
 */
@RunWith(RobolectricTestRunner.class)
public class FileManageUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static List<String> names(List<File> files) {
        List<String> names = new ArrayList<>();
        for (File f : files) {
            names.add(f.getName());
        }
        return names;
    }

    @Test
    public void listsFoldersFirstThenFilesByNameKeepingTheWantedEndings() throws Exception {
        for (String name : new String[]{"b.BIN", "a.hex", "C.bin", "notes.txt"}) {
            tmp.newFile(name);
        }
        tmp.newFolder("zeta");
        tmp.newFolder("Alpha");
        String dir = tmp.getRoot().getPath();

        assertEquals(Arrays.asList("Alpha", "zeta", "a.hex", "b.BIN", "C.bin", "notes.txt"), names(FileManageUtil.lists(dir)));
        assertEquals(Arrays.asList("Alpha", "zeta", "b.BIN", "C.bin"), names(FileManageUtil.lists(dir, Arrays.asList("bin"), true, true)));
        assertEquals(Arrays.asList("a.hex", "b.BIN", "C.bin"), names(FileManageUtil.lists(dir, Arrays.asList(".bin", ".HEX"), false, true)));
        assertEquals(new ArrayList<String>(), names(FileManageUtil.lists(new File(dir, "missing").getPath())));
        assertEquals(new ArrayList<String>(), names(FileManageUtil.lists(null)));
    }
}
