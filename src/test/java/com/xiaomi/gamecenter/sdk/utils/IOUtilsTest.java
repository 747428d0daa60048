/*
 * Exercises the stream, hex and zip helpers of IOUtils against in-memory streams and temporary
 * files. A Stream subclass records whether close was called and can be made to fail, so the tests
 * can check that every path closes its input. The zip tests build archives holding only directory
 * entries and check that names resolving outside the destination are refused without writing
 * anything. A final test shows that patched method numbers replace real results.
 */
package com.xiaomi.gamecenter.sdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.xiaomi.gamecenter.sdk.Patch;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class IOUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void removePatch() {
        IOUtils.changeQuickRedirect = null;
    }

    /** A stream that remembers being closed, and fails to read and close when told to. */
    static class Stream extends ByteArrayInputStream {
        /**
         * Set before close can fail, so a test still sees that close was attempted.
         */
        boolean closed;
        final boolean failing;

        Stream(byte[] data, boolean failing) {
            super(data);
            this.failing = failing;
        }

        @Override
        public synchronized int read(byte[] b, int off, int len) {
            // The failure is unchecked, so readAllBytes meets a runtime exception; the test
            // expects null and a closed stream.
            if (failing) {
                throw new IllegalStateException("read failed");
            }
            return super.read(b, off, len);
        }

        @Override
        public void close() throws IOException {
            closed = true;
            if (failing) {
                throw new IOException("close failed");
            }
        }
    }

    /**
     * One empty entry per name; every name used here ends in "/", so each entry is a directory.
     */
    private static byte[] zip(String... names) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : names) {
                zip.putNextEntry(new ZipEntry(name));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /**
     * Writes the same archive to a fresh temporary file for the helpers that read an archive from
     * a File.
     */
    private File zipFile(String... names) throws IOException {
        File file = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(zip(names));
        }
        return file;
    }

    @Test
    public void readsStreamsAndClosesQuietly() throws IOException {
        // A stream whose close throws: closeQuietly must swallow the IOException yet still call
        // close, and must accept null.
        Stream quiet = new Stream(new byte[0], true);
        IOUtils.closeQuietly(quiet);
        IOUtils.closeQuietly(null);
        assertTrue(quiet.closed);

        assertArrayEquals("hello".getBytes(), IOUtils.readStream(new ByteArrayInputStream("hello".getBytes())));
        // A buffer size of 0 still yields the whole stream.
        assertArrayEquals("abc".getBytes(), IOUtils.readStreamWithBufferSize(new ByteArrayInputStream("abc".getBytes()), 0));
        assertNull(IOUtils.readStreamWithBufferSize(null, 8));

        Stream read = new Stream("all of it".getBytes(), false);
        assertArrayEquals("all of it".getBytes(), IOUtils.readAllBytes(read));
        assertTrue(read.closed);
        Stream failing = new Stream("x".getBytes(), true);
        assertNull(IOUtils.readAllBytes(failing));
        assertTrue(failing.closed);

        // Each byte becomes two lowercase hex digits, and 0xab is not sign-extended into extra
        // digits.
        assertEquals("1fab7f", IOUtils.bytesToHex(new byte[]{0x1f, (byte) 0xab, 0x7f}));
        assertEquals("", IOUtils.bytesToHex(null));
    }

    @Test
    public void extractsFoldersAndRefusesEntriesOutsideTheTarget() throws IOException {
        String dest = tmp.newFolder("out").getPath() + File.separator;
        assertTrue(IOUtils.extractZip(zipFile("a/", "a/b/"), dest));
        assertTrue(new File(dest, "a/b").isDirectory());
        // An entry that climbs out with .. makes the call return false, and nothing appears beside
        // the destination.
        assertFalse(IOUtils.extractZip(zipFile("../escaped/"), dest));
        assertFalse(new File(tmp.getRoot(), "escaped").exists());
        assertFalse(IOUtils.extractZip(zipFile("a/"), null));

        // Only names matching ^keep are extracted; skip/ and ../skipped/ do not match, so they are
        // passed over and the call still succeeds.
        assertTrue(IOUtils.extractZipMatching(zipFile("keep/", "skip/", "../skipped/"), dest, "^keep"));
        assertTrue(new File(dest, "keep").isDirectory());
        assertFalse(new File(dest, "skip").exists());
        // A name that matches the pattern but resolves outside the destination is still refused.
        assertFalse(IOUtils.extractZipMatching(zipFile("keep/../../escaped/"), dest, "^keep"));
        assertFalse(new File(tmp.getRoot(), "escaped").exists());

        Stream in = new Stream(zip("s/"), false);
        assertTrue(IOUtils.extractZipStream(in, dest));
        assertTrue(new File(dest, "s").isDirectory());
        // The stream form closes its input after extracting.
        assertTrue(in.closed);
        assertFalse(IOUtils.extractZipStream(new ByteArrayInputStream(zip("../escaped/")), dest));
        assertFalse(new File(tmp.getRoot(), "escaped").exists());
    }

    @Test
    public void aPatchThatSupportsAMethodAnswersForIt() throws IOException {
        // 1635 and 1637 are the numbers that readStream and bytesToHex consult; their patched
        // results come back whatever the input.
        IOUtils.changeQuickRedirect = new Patch().with(1635, new byte[]{7}).with(1637, "patched");
        assertArrayEquals(new byte[]{7}, IOUtils.readStream(new ByteArrayInputStream(new byte[]{1})));
        assertEquals("patched", IOUtils.bytesToHex(new byte[]{0x20}));
    }
}
