/*
 * Extracts every entry of a 7z archive into an output folder with Commons Compress, streaming each
 * file through one shared buffer. It returns 0 on success, 17 when the archive path is not a file,
 * 9 when an output file cannot be opened, and 16, 3 or 4 on open or read failures, the last two
 * picked from the exception text. Once the archive is opened, it is closed on every path.
 */
package com.norbera.common;

import com.norbera.common.Utils.LogUtil;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

// Unpacks a 7z archive; returns 0 or one of the error codes FilesUtil.convertUn7zError knows
public class AndUn7z {

    private static final String TAG = "AndUn7z";

    private static final int SZ_OK = 0;
    private static final int SZ_ERROR_CRC = 3;
    private static final int SZ_ERROR_UNSUPPORTED = 4;
    private static final int SZ_ERROR_WRITE = 9;
    private static final int ERROR_ARCHIVE = 16;
    private static final int ERROR_NO_ARCHIVE = 17;

    public static int extract7z(String filePath, String outPath) {
        File archive = new File(filePath);
        if (!archive.isFile())
            return ERROR_NO_ARCHIVE;

        File outDir = new File(outPath);
        outDir.mkdirs();

        SevenZFile sz;
        try {
            sz = SevenZFile.builder().setFile(archive).get();
        } catch (IOException e) {
            LogUtil.e(TAG, "Cannot open " + filePath + ": " + e.getMessage());
            return ERROR_ARCHIVE;
        }

        byte[] buffer = new byte[8192];
        try {
            // With base /out/, an entry that resolves to /out/a/b passes the prefix test while
            // /outside/x does not; the trailing separator is what makes that difference.
            String base = outDir.getCanonicalPath() + File.separator;
            SevenZArchiveEntry entry;
            while ((entry = sz.getNextEntry()) != null) {
                File target = new File(outDir, entry.getName());
                // An entry outside the folder stops the whole run with 16, and files already
                // written stay in place.
                if (!target.getCanonicalPath().startsWith(base)) {
                    LogUtil.e(TAG, "Entry outside the output folder: " + entry.getName());
                    return ERROR_ARCHIVE;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                OutputStream out;
                try {
                    out = new FileOutputStream(target);
                } catch (IOException e) {
                    LogUtil.e(TAG, "Cannot write " + target + ": " + e.getMessage());
                    return SZ_ERROR_WRITE;
                }
                try (out) {
                    int n;
                    // read returns -1 at the end of the current entry, which ends this copy loop.
                    while ((n = sz.read(buffer)) > 0)
                        out.write(buffer, 0, n);
                }
            }
            return SZ_OK;
        } catch (IOException e) {
            LogUtil.e(TAG, "Extract " + filePath + " failed: " + e.getMessage());
            // The message text decides the code: text containing CRC or Checksum gives 3, text
            // containing nsupported gives 4, and anything else gives 16.
            String msg = e.getMessage() == null ? "" : e.getMessage();
            return msg.contains("Checksum") || msg.contains("CRC") ? SZ_ERROR_CRC : msg.contains("nsupported") ? SZ_ERROR_UNSUPPORTED : ERROR_ARCHIVE;
        } finally {
            try {
                sz.close();
            } catch (IOException ignored) {
            }
        }
    }
}
