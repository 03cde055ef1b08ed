package com.telravo.rapairedoutside.sdk.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Md5UtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void computesUpperCaseHexMd5OfFiles() throws Exception {
        File small = folder.newFile();
        Files.write(small.toPath(), "abc".getBytes("US-ASCII"));
        byte[] million = new byte[1000000];
        Arrays.fill(million, (byte) 'a');
        File large = folder.newFile();
        Files.write(large.toPath(), million);

        assertEquals("900150983CD24FB0D6963F7D28E17F72", Md5Util.computeFileMd5(small));
        assertEquals("7707D6AE4E027C70EEA2A935C2296F21", Md5Util.computeFileMd5(large));
        assertNull(Md5Util.computeFileMd5(new File(folder.getRoot(), "missing.apk")));
    }
}
