/*
 * Extracts zip archives into a directory, reads streams fully into byte arrays, hex-encodes bytes
 * and closes resources without throwing. The three extract methods share one flow. Each validates
 * the destination suffix, walks the entries and rejects any entry whose canonical path leaves the
 * destination via checkEntryInside. It then creates directories or parent folders and copies bytes
 * through a 1024-byte buffer. Extract methods turn every failure into false, while readStream and
 * readStreamWithBufferSize let IOException propagate and readAllBytes returns null.
 */
package com.xiaomi.gamecenter.sdk.utils;

import com.xiaomi.gamecenter.sdk.log.Logger;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import strings.encrypted.runtime.decoding.impl.StringDecoderAlt;
import strings.encrypted.runtime.decoding.impl.StringDecoder;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class IOUtils {

    private static final String TAG = null;
    // Hot-patch hook: when a patch supports a method, its result is returned instead.
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * A null argument is ignored, and any exception from close is printed, never rethrown, so it
     * can sit in finally blocks without replacing an earlier exception.
     */
    public static void closeQuietly(Closeable closeable) {
        if (PatchProxy.proxy(new Object[]{closeable}, null, changeQuickRedirect, true, 1643,
                new Class[]{Closeable.class}, void.class).isSupported) {
            return;
        }
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Throws IOException when the canonical form of base plus entryName falls outside base; the
     * name is appended with no separator, matching how the extract methods build output paths.
     * With base /data/out/ and entry ../x.txt the target resolves to /data/x.txt, which fails the
     * prefix test. Appending the separator before startsWith stops a sibling such as /data/outer
     * from passing as a child of /data/out.
     */
    private static void checkEntryInside(final String base, final String entryName) throws IOException {
        final File baseDir = new File(base).getCanonicalFile();
        final File target = new File(base + entryName).getCanonicalFile();
        if (!target.equals(baseDir) && !target.getPath().startsWith(baseDir.getPath() + File.separator)) {
            throw new IOException("Entry is outside the target directory: " + entryName);
        }
    }

    private static void ensureDirectory(final String base, final String relativeName) {
        if (PatchProxy.proxy(new Object[]{base, relativeName}, null, changeQuickRedirect, true, 1638,
                new Class[]{String.class, String.class}, void.class).isSupported) {
            return;
        }
        // Builds base plus a decoded delimiter plus the entry name; the boolean from mkdirs is
        // ignored.
        final File path = new File(base + StringDecoderAlt.decode(new byte[]{}, 125) + relativeName);
        if (!path.isDirectory()) {
            path.mkdirs();
        }
    }

    // An invalid destination is reported by returning false, not by throwing.
    public static boolean extractZip(final File zipFile,
                                     final String destFilePath) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{zipFile, destFilePath}, null, changeQuickRedirect,
                true, 1641, new Class[]{File.class, String.class}, boolean.class);
        if (proxyResult.isSupported) {
            return (Boolean) proxyResult.result;
        }
        ZipFile file = null;
        try {
            // The suffix matters because checkEntryInside and the output paths append entry names
            // to destFilePath with nothing in between.
            if (destFilePath == null || !destFilePath.endsWith(StringDecoder.decode(new byte[]{}, 18))) {
                throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, 52));
            }
            file = new ZipFile(zipFile);
            final Enumeration<? extends ZipEntry> entries = file.entries();
            ZipEntry entry = null;
            final byte data[] = new byte[1024];
            while (entries.hasMoreElements()) {
                entry = entries.nextElement();
                Logger.e(StringDecoderAlt.decode(new byte[]{}, 175),
                        StringDecoderAlt.decode(new byte[]{}, 102) + entry.getName());
                // Checked before anything is written for this entry. A failure aborts the
                // remaining entries and returns false, but files already extracted stay on disk.
                checkEntryInside(destFilePath, entry.getName());
                if (entry.isDirectory()) {
                    ensureDirectory(destFilePath, entry.getName());
                } else {
                    ensureParentDirectory(destFilePath, entry.getName());
                    // Opened before the try, so if getInputStream throws, the finally still closes
                    // this output; an existing file at the same path is overwritten.
                    final FileOutputStream output = new FileOutputStream(destFilePath + entry.getName());
                    BufferedInputStream input = null;
                    try {
                        input = new BufferedInputStream(file.getInputStream(entry));
                        int count;
                        // read returns -1 only at the end of the entry, so every byte is copied;
                        // the last chunk may hold fewer than 1024 bytes.
                        while ((count = input.read(data, 0, 1024)) != -1) {
                            output.write(data, 0, count);
                        }
                    } finally {
                        closeQuietly(input);
                        closeQuietly(output);
                    }
                }
            }
            // The finally block still closes the ZipFile after this return; a close failure is
            // only printed and does not change the true result.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    // Extracts only the entries whose names match the given pattern.
    public static boolean extractZipMatching(final File zipFile,
                                             final String destFilePath, final String regx) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{zipFile, destFilePath, regx}, null,
                changeQuickRedirect, true, 1642, new Class[]{File.class, String.class, String.class}, boolean.class);
        if (proxyResult.isSupported) {
            return (Boolean) proxyResult.result;
        }

        ZipFile file = null;
        try {
            if (destFilePath == null || !destFilePath.endsWith(StringDecoderAlt.decode(new byte[]{}, 85))) {
                throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, 87));
            }
            // A null or invalid regx throws here, so the method returns false before the archive
            // is opened.
            Pattern pattern = Pattern.compile(regx);
            file = new ZipFile(zipFile);
            final Enumeration<? extends ZipEntry> entries = file.entries();
            ZipEntry entry = null;
            final byte data[] = new byte[1024];
            while (entries.hasMoreElements()) {
                entry = entries.nextElement();
                Logger.e(StringDecoderAlt.decode(new byte[]{}, 53),
                        StringDecoder.decode(new byte[]{}, 74) + entry.getName());
                Matcher matcher = pattern.matcher(entry.getName());
                // find matches anywhere in the name, so a pattern like lib/ selects every entry
                // whose name contains it. Non-matching entries are skipped before the path check.
                if (matcher == null || !matcher.find()) {
                    continue;
                }
                checkEntryInside(destFilePath, entry.getName());
                if (entry.isDirectory()) {
                    ensureDirectory(destFilePath, entry.getName());
                } else {
                    // A matched file whose parent directory entry did not match still gets its
                    // folders from ensureParentDirectory.
                    ensureParentDirectory(destFilePath, entry.getName());
                    final FileOutputStream output = new FileOutputStream(destFilePath + entry.getName());
                    BufferedInputStream input = null;
                    try {
                        input = new BufferedInputStream(file.getInputStream(entry));
                        int count;
                        while ((count = input.read(data, 0, 1024)) != -1) {
                            output.write(data, 0, count);
                        }
                    } finally {
                        closeQuietly(input);
                        closeQuietly(output);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    public static boolean extractZipStream(final InputStream in, final String destFilePath) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{in, destFilePath}, null, changeQuickRedirect, true,
                1640, new Class[]{InputStream.class, String.class}, boolean.class);
        if (proxyResult.isSupported) {
            return (Boolean) proxyResult.result;
        }
        ZipInputStream zipIn = null;
        try {
            // Same suffix rule as extractZip, but here any failure, including this one, returns
            // false without printing anything.
            if (destFilePath == null || !destFilePath.endsWith(StringDecoderAlt.decode(new byte[]{}, 51))) {
                throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, 18));
            }
            ZipEntry entry;
            final byte buffer[] = new byte[1024];
            zipIn = new ZipInputStream(in);
            while ((entry = zipIn.getNextEntry()) != null) {
                Logger.e(StringDecoder.decode(new byte[]{}, 54),
                        StringDecoder.decode(new byte[]{}, 41) + entry.getName());
                checkEntryInside(destFilePath, entry.getName());
                if (entry.isDirectory()) {
                    ensureDirectory(destFilePath, entry.getName());
                } else {
                    ensureParentDirectory(destFilePath, entry.getName());
                    final FileOutputStream output = new FileOutputStream(destFilePath + entry.getName());
                    try {
                        int len;
                        // zipIn.read returns -1 at the end of the current entry, not the whole
                        // stream; closeEntry then lets getNextEntry advance to the next header.
                        while ((len = zipIn.read(buffer, 0, 1024)) != -1) {
                            output.write(buffer, 0, len);
                        }
                        zipIn.closeEntry();
                    } finally {
                        output.close();
                    }
                }
            }
            zipIn.close();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (zipIn != null) {
                try {
                    zipIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The caller's stream is closed in every outcome, including when validation fails
            // before zipIn exists.
            closeQuietly(in);
        }
    }

    public static byte[] readStream(InputStream in) throws IOException {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{in}, null, changeQuickRedirect, true, 1634,
                new Class[]{InputStream.class}, byte[].class);
        if (proxyResult.isSupported) {
            return (byte[]) proxyResult.result;
        }
        // The 1024-byte chunk affects only how many reads happen, not the bytes returned.
        return readStreamWithBufferSize(in, 1024);
    }

    public static byte[] readStreamWithBufferSize(InputStream in, int bufferSize) throws IOException {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{in, bufferSize}, null,
                changeQuickRedirect, true, 1635, new Class[]{InputStream.class, int.class}, byte[].class);
        if (proxyResult.isSupported) {
            return (byte[]) proxyResult.result;
        }
        // A null stream returns null instead of an empty array.
        if (in == null) {
            return null;
        }
        // Sizes below 1 are raised to 1: a zero-length buffer would make read return 0 forever and
        // never reach -1, and a negative size could not be allocated.
        if (bufferSize < 1) {
            bufferSize = 1;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] tmpBuffer = new byte[bufferSize];
        int count;
        while ((count = in.read(tmpBuffer)) != -1) {
            out.write(tmpBuffer, 0, count);
        }
        // Both streams are closed only after a full read. If read throws, the exception leaves
        // before in.close, and the stream stays open for the caller.
        out.close();
        in.close();
        return out.toByteArray();
    }

    private static void ensureParentDirectory(final String base, final String path) {
        if (PatchProxy.proxy(new Object[]{base, path}, null, changeQuickRedirect, true, 1639,
                new Class[]{String.class, String.class}, void.class).isSupported) {
            return;
        }
        if (path == null) {
            return;
        }
        // Keeps the text up to and including the last decoded delimiter as the folder part. With
        // no delimiter the index is -1, the entry sits directly under base and nothing is created.
        final int index = path.lastIndexOf(StringDecoderAlt.decode(new byte[]{}, 169));
        if (index >= 0) {
            final String directory = path.substring(0, index + 1);
            final File dirPath = new File(base + StringDecoder.decode(new byte[]{}, 174) + directory);
            if (!dirPath.isDirectory()) {
                // The mkdirs result is ignored; a failure shows up when the following
                // FileOutputStream cannot be opened, and the extraction then returns false.
                dirPath.mkdirs();
            }
        }
    }

    public static String bytesToHex(byte[] value) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{value}, null, changeQuickRedirect, true, 1637,
                new Class[]{byte[].class}, String.class);
        if (proxyResult.isSupported) {
            return (String) proxyResult.result;
        }
        // Null and empty arrays both give an empty string.
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        int length = value.length;
        String str = null;
        for (int i = 0; i < length; i++) {
            // Masking with 0xFF maps a signed byte to 0..255, so -1 becomes ff instead of
            // ffffffff; the bytes {0x1F, (byte) 0xA0} give 1f and a0, joined as 1fa0.
            str = Integer.toHexString(value[i] & 0xFF);
            // Values below 16 produce one hex digit and are left-padded with a decoded string
            // until the piece is at least two characters long.
            while (str.length() < 2) {
                str = StringDecoderAlt.decode(new byte[]{}, 94) + str;
            }
            sb.append(str);
        }
        return sb.toString();
    }

    // Returns null if reading fails; both streams are closed in every case.
    public static byte[] readAllBytes(InputStream inputStream) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{inputStream}, null, changeQuickRedirect, true,
                1636, new Class[]{InputStream.class}, byte[].class);
        if (proxyResult.isSupported) {
            return (byte[]) proxyResult.result;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] data = new byte[8192];
        try {
            while (true) {
                final int read = inputStream.read(data, 0, data.length);
                // A return of 0 also ends the loop, just like end of stream; a null inputStream
                // throws inside the try and yields null.
                if (read <= 0) {
                    return baos.toByteArray();
                }
                baos.write(data, 0, read);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the ByteArrayOutputStream has no effect, and the returned bytes were already
            // copied out by toByteArray before this runs.
            closeQuietly(inputStream);
            closeQuietly(baos);
        }
        return null;
    }
}
